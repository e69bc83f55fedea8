/*
 * Maps three Volley error types to fixed prompt texts for the user.
 */
package com.liu.mframe.helps;

import com.android.volley.NetworkError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

/**
 * Volley 错误转成提示文字
 */
public class VolleyErrorHelper {

    /**
     * 超时、无网络连接、服务器错误各返回一句提示，其他错误返回 null
     */
    public static String getMessage(VolleyError error) {
        // In Volley, NoConnectionError extends NetworkError, so it gets the connection prompt.
        // AuthFailureError, ParseError and a null error all fall through to null.
        if (error instanceof TimeoutError) {
            return "网络请求超时，请稍后再试！";
        } else if (error instanceof NetworkError) {
            return "网络连接失败，请检查网络设置！";
        } else if (error instanceof ServerError) {
            return "服务器错误，请稍后再试！";
        }
        return null;
    }
}

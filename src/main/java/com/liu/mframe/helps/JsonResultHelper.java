/*
 * Reads the JSON body returned by the server: whether its status means success, a named string
 * field, or the error text under "msg". Malformed JSON or a missing key is printed and yields
 * false or an empty string.
 */
package com.liu.mframe.helps;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json返回辅助类
 * 
 */
public class JsonResultHelper {

	/**
	 * 获取返回值是否成功
	 * 
	 * @param result
	 * @return boolean
	 */
	public static boolean isSuccess(String result) {
		boolean flag = false;
		try {
			JSONObject jsonObject = new JSONObject(result);
			int code = jsonObject.getInt("status");
			// Status 0 is success. Status 2 also clears the stored ISLOGIN flag and still returns
			// false.
			if (code == 0) {
				flag = true;
			} else if (code == 2) {
				// 清除本地登录状态
				PreferenceHelper.remove("ISLOGIN");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return flag;
	}

	public static String getSuccessData(String result, String feild) {
		String data = "";
		try {
			JSONObject jsonObject = new JSONObject(result);
			data = jsonObject.getString(feild);
			if (data == null)
				data = "";

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data;
	}

	public static String getErrorMessage(String result) {
		String msg = "";
		try {
			JSONObject jsonObject = new JSONObject(result);
			msg = jsonObject.getString("msg");
			if (msg == null)
				msg = "";

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return msg;
	}

}

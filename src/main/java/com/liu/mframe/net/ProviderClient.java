/*
 * Posts form data with Volley and drives a ViewActionHandle through start, then success or errors,
 * then finish for each call. One static queue serves every instance and is made from the first
 * constructor's application context. Subclasses call post with a parser. JsonResultHelper judges
 * the reply, and the session cookie is read from PreferenceHelper each time a request's headers
 * are built. Every request carries this client's tag, which cancleAllRequest uses.
 */
package com.liu.mframe.net;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.liu.mframe.Constants;
import com.liu.mframe.common.ViewActionHandle;
import com.liu.mframe.helps.JsonResultHelper;
import com.liu.mframe.helps.PreferenceHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends form posts through one shared Volley queue and reports each step to the
 * ViewActionHandle, as ImageUpLoader does. Requests are tagged with the handle, so a new client
 * for the same screen can cancel them all.
 */
public class ProviderClient {

    /**
     * Created once and shared by all clients; building it from the application context keeps it
     * from pinning an activity.
     */
    private static RequestQueue requestQueue;

    protected Context context;
    protected ViewActionHandle actionHandle;
    private Object tag;

    public ProviderClient(Context context, ViewActionHandle actionHandle, String tag) {
        this.context = context;
        this.actionHandle = actionHandle;
        // A null or empty tag falls back to the handle itself, so requests are grouped per handle
        // object.
        this.tag = TextUtils.isEmpty(tag) ? actionHandle : tag;
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
    }

    /**
     * Turns a successful reply into the object handed to handleActionSuccess.
     */
    public interface ResultParser {
        Object parse(String result) throws Exception;
    }

    /**
     * Posts the params to url. Status 0 hands the parsed reply to handleActionSuccess; any other
     * status reports the server's msg under "serverError", then an error under actionName.
     */
    protected void post(final String actionName, String url, final Map<String, String> params, final ResultParser parser) {
        // Start is reported synchronously, before the request is even queued.
        actionHandle.handleActionStart(actionName, null);
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String content) {
                // Every path below ends in exactly one finish; the parse-failure branch returns
                // right after its own finish so finish isn't reported twice.
                if (JsonResultHelper.isSuccess(content)) {
                    Object result;
                    try {
                        result = parser.parse(content);
                    } catch (Exception e) {
                        // A parser exception becomes two errors: a general one naming the
                        // exception class, then one under actionName.
                        actionHandle.handleActionError(Constants.ViewActionHandle_Error_Exception, "数据解析错误_" + e.getClass().getSimpleName());
                        actionHandle.handleActionError(actionName, null);
                        actionHandle.handleActionFinish(actionName, null);
                        return;
                    }
                    actionHandle.handleActionSuccess(actionName, result);
                } else {
                    // A non-success reply reports the server's message under a separate error key
                    // before the action's own error.
                    actionHandle.handleActionError(Constants.ViewActionHandle_Error_Server, JsonResultHelper.getErrorMessage(content));
                    actionHandle.handleActionError(actionName, null);
                }
                actionHandle.handleActionFinish(actionName, null);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network, timeout and HTTP failures pass the VolleyError itself to the handle,
                // followed by the action's error and finish.
                actionHandle.handleActionError(Constants.ViewActionHandle_Error_VOLLEY, error);
                actionHandle.handleActionError(actionName, null);
                actionHandle.handleActionFinish(actionName, null);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> form = new HashMap<String, String>();
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // Null values are dropped because Volley's form encoding can't take them; the
                    // caller's map is left unchanged.
                    if (entry.getValue() != null) {
                        form.put(entry.getKey(), entry.getValue());
                    }
                }
                return form;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                // The session values are read when the headers are built, so a login stored after
                // this client was made still applies.
                headers.put("cookie", ";UID=" + PreferenceHelper.getString("UID", "")
                        + ";SESSIONID=" + PreferenceHelper.getString("SESSIONID", ""));
                return headers;
            }
        };
        // 20 s timeout and zero retries, so a failed post is never sent a second time.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
        // Not cached, so every post reaches the server.
        request.setShouldCache(false);
        request.setTag(tag);
        requestQueue.add(request);
    }

    public void cancleAllRequest() {
        // Cancels every queued request with this tag, including requests from other clients given
        // the same tag or handle; cancelled requests get no callbacks, so their finish never
        // arrives.
        requestQueue.cancelAll(tag);
    }
}

/*
 * Posts files as multipart requests and reports each request's progress to a ViewActionHandle
 * under an action name chosen by the caller. Callers build RequestParams with one of the
 * getRequestParam overloads, then pass them to uploadFile. uploadFile adds a session cookie taken
 * from PreferenceHelper before posting. The response handler calls handleActionStart and
 * handleActionFinish around the request, and handleActionSuccess when JsonResultHelper accepts the
 * body. Otherwise it reports errors under both "serverError" and the action name.
 */
package com.liu.mframe.net;

import android.util.Log;

import com.liu.mframe.common.ViewActionHandle;
import com.liu.mframe.helps.JsonResultHelper;
import com.liu.mframe.helps.PreferenceHelper;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * <b>FileUploader<class>
 * <p>
 * 文件上传类
 */
public class FileUploader {

	private final ViewActionHandle actionHandle; // 动作事件接收
	/**
	 * One client per uploader, so its timeout and cookie header carry over to every upload made
	 * through this instance.
	 */
	private final AsyncHttpClient asyncHttpClient = new AsyncHttpClient();// 请求客户端

	public FileUploader(ViewActionHandle actionHandle) {
		// 20000 ms, i.e. 20 seconds.
		asyncHttpClient.setTimeout(20000);// 设置超时时间
		this.actionHandle = actionHandle;
	}

	/**
	 * 添加头信息
	 */
	private void addHeader() {
		if (asyncHttpClient != null) {
			// Builds ";UID=<uid>;SESSIONID=<id>", leading semicolon included, with empty values
			// when the preferences are unset. It runs before each post, so the session values
			// stored at that moment are sent.
			StringBuffer buffer = new StringBuffer(";");
			String uid = PreferenceHelper.getString("UID", "");
			buffer.append("UID" + "=" + uid);
			buffer.append(";");
			String sessionId = PreferenceHelper.getString("SESSIONID",
					"");
			buffer.append("SESSIONID" + "=" + sessionId);

			asyncHttpClient.addHeader("cookie", buffer.toString());
		}
	}

	
	/**
	 * 上传
	 * @param url
	 * @param actionName
	 * @param params
	 */
	public void uploadFile(String url, String actionName, RequestParams params) {
		uploadFile(url, actionName, params, null);
	}

	/**
	 * 获取参数-单个文件
	 * @param path
	 * @return
	 */
	public RequestParams getRequestParam(String path) {
		RequestParams params = new RequestParams();

		try {
			String uid = PreferenceHelper.getString("UID", "");
			String sessionId = PreferenceHelper.getString("SESSIONID",
					"");
			params.put("file", new File(path));
			params.put("uid", uid);
			params.put("sessionid",sessionId);
		} catch (FileNotFoundException e) {
			// A missing file is rethrown unchecked, so the caller gets no handler callback for it.
			throw new RuntimeException("file not found!");
		}
		
		return params;
	}
	
	/**
	 * 获取参数-多个文件
	 * 
	 * @param pathList
	 * @return RequestParams
	 */
	public RequestParams getRequestParam(List<String> pathList) {
		RequestParams params = new RequestParams();

		try {
			for (String path : pathList) {
				// Unlike the single-file form, uid and sessionid are not added here. Each file
				// goes under its own key (file0, file1, ...), since a key holds one file.
				params.put("file" + pathList.indexOf(path), new File(path));
			}
		} catch (FileNotFoundException e) {
			throw new RuntimeException("file not found!");
		}

		return params;
	}

	/**
	 * 上传文件数据
	 * 
	 * @param url
	 * @param actionName
	 * @param data
	 */
	private void uploadFile(String url, final String actionName,
			RequestParams params, final Map<String, String> data) {
		addHeader();
		asyncHttpClient.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				Log.i(null, "-----updataimg---" + "start");
				actionHandle.handleActionStart(actionName, null);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				actionHandle.handleActionFinish(actionName, null);
			}

			@Override
			public void onFailure(int statusCode, Throwable error,
					String content) {
				super.onFailure(statusCode, error, content);
				// A failure reports two errors: a user-facing message under "serverError", then a
				// null error under actionName.
				actionHandle.handleActionError("serverError",
						"图片上传失败，请检查网络");
				actionHandle.handleActionError(actionName, null);

			}

			@Override
			public void onSuccess(final String content) {
				// A null body gets no success or error callback; only the start and finish
				// callbacks fire.
				if (content != null) {
					Log.i("success", "-----updataimg---" + content);

					if (JsonResultHelper.isSuccess(content)) {
						try {
							actionHandle.handleActionSuccess(actionName, content);
						} catch (Exception e) {
							// Exceptions thrown by the success handler are caught here. An error
							// goes to actionName, and the three Gson exception classes, matched by
							// class name, also report a parsing message under "serverError". Any
							// other exception is only printed.
							String exception = e.getClass().getName();
							actionHandle.handleActionError(actionName, null);

							if (exception
									.equals("com.google.gson.JsonParseException")) {
								actionHandle.handleActionError(
										"serverError",
										"Gson解析错误_JsonParseException");
							} else if (exception
									.equals("com.google.gson.JsonSyntaxException")) {
								actionHandle.handleActionError(
										"serverError",
										"Gson解析错误_JsonSyntaxException");
							} else if (exception
									.equals("com.google.gson.JsonIOException")) {
								actionHandle.handleActionError(
										"serverError",
										"Gson解析错误_JsonIOException");
							} else {
								try {
									throw e;
								} catch (Exception e1) {
									e1.printStackTrace();
								}
							}
						}

					} else {

						// Server-side rejection: the body's "msg" text is shown under
						// "serverError".
						String errorMsg = JsonResultHelper
								.getErrorMessage(content);
						actionHandle.handleActionError("serverError",
								errorMsg);
						actionHandle.handleActionError(actionName, null);

					}
				}

			}

		});
	}

}

/*
 * Uploads one image, or several files with extra form fields, and reports progress to a
 * ViewActionHandle. Each upload builds its RequestParams and returns early with an error callback
 * if a file is missing. Otherwise it posts with the shared client. Responses are checked with
 * JsonResultHelper: success goes to handleActionSuccess. A rejected status or a network failure is
 * reported under "serverError" and under the upload's key, and start and finish callbacks bracket
 * each request. The single upload uses imageName as its key; the multi-file upload always uses
 * "uploadImageMuti".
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
import java.util.Map;

/**
 * 图片上传类
 * 
 */
public class ImageUpLoader{
	
	private ViewActionHandle actionHandle; //动作事件接收
	/**
	 * Shared by all uploads from this instance, so the timeout set in the constructor applies to
	 * each.
	 */
	private AsyncHttpClient client = new AsyncHttpClient();//请求客户端
	
	public ImageUpLoader(ViewActionHandle actionHandle){
		client.setTimeout(20000);//设置超时时间
		this.actionHandle = actionHandle;
	}
	
	/**
	 * 添加头信息
	 */
	private void addHeader(){
		if(client!=null){			
			// Builds a cookie of the form ";UID=<uid>;SESSIONID=<id>", with empty values when the
			// preferences are unset.
			StringBuffer buffer=new StringBuffer(";");
			String uid=PreferenceHelper.getString("UID", "");
			buffer.append("UID"+"="+uid);
			buffer.append(";");
			String sessionId = PreferenceHelper.getString("SESSIONID", "");
			buffer.append("SESSIONID"+"="+sessionId);
			
			client.addHeader("cookie", buffer.toString());
		}
	}
	
	public void uploadImage(String url, final String imageName, File file){
		// No extra form fields; only the file is sent.
		uploadImage(url, imageName, file, null);
	}
	
	/**
	 * 图片上传
	 */
	public void uploadImage(String url, final String imageName, File file, Map<String, String> data){
		
		RequestParams params = new RequestParams();
		// Extra fields are added first as plain string parameters; a null map adds none.
		try {
			//编辑数据包
			if(data != null){
				for(String key : data.keySet()){
					params.put(key, data.get(key));
				}
			}
			// The file goes under imageName, which is also the handler's action key. If the file
			// is missing, an error is reported under imageName and nothing is posted.
			params.put(imageName, file);
		} catch (FileNotFoundException e2) {
			e2.printStackTrace();
			actionHandle.handleActionError(imageName, null);
			return;
		}
		
		client.post(url, params, new AsyncHttpResponseHandler(){

			@Override
			public void onStart() {
				super.onStart();
				Log.i(null, "-----updataimg---"+"start");
				actionHandle.handleActionStart(imageName, null);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				actionHandle.handleActionFinish(imageName, null);
			}

			@Override
			public void onFailure(int statusCode, Throwable error,
					String content) {
				super.onFailure(statusCode, error, content);
				actionHandle.handleActionError("serverError", "图片上传失败，请检查网络");
				actionHandle.handleActionError(imageName, null);

			}

			@Override
			public void onSuccess(final String content) {
				// A null body triggers no success or error callback, only start and finish.
				if(content!=null){
					Log.i("success", "-----updataimg---" + content);

					if(JsonResultHelper.isSuccess(content)){
						try {
							actionHandle.handleActionSuccess(imageName, content);
						} catch (Exception e) {
							// Exceptions from the success handler are caught. Gson parse failures,
							// matched by class name, add a "serverError" message; others are only
							// printed.
							String exception = e.getClass().getName();
							actionHandle.handleActionError("uploadImage", null);

							if (exception.equals("com.google.gson.JsonParseException")) {
								actionHandle.handleActionError("serverError","Gson解析错误_JsonParseException");
							}
							else if (exception.equals("com.google.gson.JsonSyntaxException")) {
								actionHandle.handleActionError("serverError","Gson解析错误_JsonSyntaxException");
							}
							else if (exception.equals("com.google.gson.JsonIOException")) {
								actionHandle.handleActionError("serverError","Gson解析错误_JsonIOException");
							}
							else {
								try {
									throw e;
								} catch (Exception e1) {
									e1.printStackTrace();
								}
							}
						}

					}
					else {

						// The server's "msg" text is passed on as the user-facing error.
						String errorMsg  = JsonResultHelper.getErrorMessage(content);
						actionHandle.handleActionError("serverError", errorMsg);
						actionHandle.handleActionError(imageName, null);
					}
				}
			}
			
		});
	}
	
	public void uploadImageMuti(String url, Map<String, String> data, Map<String, File> fileMap){
		// String fields need no try block, and a null data map adds nothing.
		RequestParams params = new RequestParams();
		if(data != null){
			for(String key : data.keySet()){
				params.put(key, data.get(key));
			}
		}
		
		try{
			// Each file is sent under its map key with an application/octet-stream content type. A
			// null or empty fileMap posts only the fields.
			if(fileMap != null){
				for(String key : fileMap.keySet()){
					// A missing file reports an error under "uploadImageMuti" and nothing is
					// posted.
					params.put(key, fileMap.get(key), "application/octet-stream");
				}
			}
		}catch (FileNotFoundException e) {
			e.printStackTrace();
			actionHandle.handleActionError("uploadImageMuti", null);
			return;
		}
		
		client.post(url, params, new AsyncHttpResponseHandler(){

			@Override
			public void onStart() {
				super.onStart();
				Log.i(null, "-----uploadImageMuti---"+"start");
				actionHandle.handleActionStart("uploadImageMuti", null);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				actionHandle.handleActionFinish("uploadImageMuti", null);
			}

			@Override
			public void onFailure(int statusCode, Throwable error,
					String content) {
				super.onFailure(statusCode, error, content);
				actionHandle.handleActionError("serverError", "图片上传失败，请检查网络");
				actionHandle.handleActionError("uploadImageMuti", null);

			}

			@Override
			public void onSuccess(final String content) {
				if(content!=null){
					Log.i("success", "-----uploadImageMuti---" + content);

					// Same handling as the single upload, but every callback is keyed
					// "uploadImageMuti".
					if(JsonResultHelper.isSuccess(content)){
						try {
							actionHandle.handleActionSuccess("uploadImageMuti", content);
						} catch (Exception e) {
							String exception = e.getClass().getName();
							actionHandle.handleActionError("uploadImageMuti", null);

							if (exception.equals("com.google.gson.JsonParseException")) {
								actionHandle.handleActionError("serverError","Gson解析错误_JsonParseException");
							}
							else if (exception.equals("com.google.gson.JsonSyntaxException")) {
								actionHandle.handleActionError("serverError","Gson解析错误_JsonSyntaxException");
							}
							else if (exception.equals("com.google.gson.JsonIOException")) {
								actionHandle.handleActionError("serverError","Gson解析错误_JsonIOException");
							}
							else {
								try {
									throw e;
								} catch (Exception e1) {
									e1.printStackTrace();
								}
							}
						}

					}
					else {

						String errorMsg  = JsonResultHelper.getErrorMessage(content);
						actionHandle.handleActionError("serverError", errorMsg);
						actionHandle.handleActionError("uploadImageMuti", null);
					}
				}
			}
			
		});
	}
}

/*
 * Runs a ShareSDK third-party authorization for a named platform and hands the resulting user
 * profile to a caller-supplied listener. authLogin looks up the Platform by name, and loginAuth
 * attaches a PlatformActionListener and then starts authorize. On completion the token, gender,
 * icon, user id and name are read from the platform's PlatformDb and passed to success, while both
 * an error and a user cancel end in cancle.
 */
package com.britetor.kkpsy.provider;

import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;

import java.util.HashMap;

/**
 * 第三方授权登录工具
 *
 */
public class AuthLoginUtil {

	public static void authLogin(String needfulPlatform,AuthLoginListener authLoginListener) {
		Platform plat = ShareSDK.getPlatform(needfulPlatform);
		loginAuth(plat, authLoginListener);
	}
	private static void loginAuth( Platform plat,final AuthLoginListener authLoginListener) {
		plat.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
				Log.i("--", "  ------------------------  ");
				PlatformDb db = platform.getDb();
				String token = db.getToken();   			//授权码
				String sex = db.getUserGender();   			//性别
				String logo = db.getUserIcon(); 			//获取用户头像
				String uid=db.getUserId(); 					//获取用户在此平台的ID
				String nickname=db.getUserName(); 		    //获取用户名字

				Log.i("sex", "  ----  " + sex);
				Log.i("logo", "  ----  " + logo);
				Log.i("userId", "  ----  " + uid);
				Log.i("userName", "  ----  " + nickname);

				Log.i("Thread", "  ----  " + Thread.currentThread().getName()); //获取当前线程的名称---用来测试是否是子线程

				if (authLoginListener != null) {
					// Argument order is uid, nickname, sex, token, then the icon URL, which
					// arrives in the picurl parameter.
					authLoginListener.success(uid, nickname, sex, token, logo);
				}
			}
			@Override
			public void onError(Platform platform, int i, Throwable throwable) {
				Log.e("AuthLoginUtil", "authorize error", throwable);
				if (authLoginListener != null)
					authLoginListener.cancle();
			}
			@Override
			public void onCancel(Platform platform, int i) {
				if (authLoginListener != null)
					authLoginListener.cancle();
			}
		});
		// The listener is attached before authorize is called, so every outcome of this request
		// reaches it.
		plat.authorize();
	}

	//结束授权回调
	public static interface AuthLoginListener {
		void success(final String uid,final String nickname, final String sex, final String token, final String picurl);
		void cancle();
	}
}

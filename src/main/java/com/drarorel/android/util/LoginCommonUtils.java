/*
 * Keeps one web cookie in a static field and uses it in two single sign-on posts. httpPostLogin
 * and httpLoginOut both take the app's sync token and exchange it through SyncUtis.getLoginUid for
 * a uid. They then post that uid in a token= body together with the stored cookie, so setWebCookie
 * must run first for a cookie to be sent.
 */
package com.drarorel.android.util;

import android.util.Log;

import com.drarorel.android.cnkilaw.CnkiLawApplication;
import com.drarorel.android.data.server.SyncUtis;

/**
 * 
 * 单点登录 便捷方法
 * 
 */
public class LoginCommonUtils {

	protected static final String TAG = "LoginCommonUtils";
	private static boolean getCookie = false;
	private static String cookie;

	public static void setWebCookie(String cookie0) {
		cookie = cookie0;

	}

	public static String getWebCookie() {

		return cookie;
	}

	public static void httpPostLogin() {
		{
			String token = CnkiLawApplication.GetSyncUtility().getToken();
			Log.i("debuguser", " 获得token");
			// 获取人员信息
			if (token != null) {

				// The body's token field carries the uid returned here, not the sync token itself;
				// a null uid skips the post.
				String personal = SyncUtis.getLoginUid(
						"https://cloud-service.example/ms/users/getuid", token);
				if (personal != null) {
					String bodyString = new String("" + "token=" + personal);
					Log.i("debuguser", "获得personal");
					Log.i("debuguser", "现在的cookie");
					// 发送请求
					Httputil.httpWebPost("https://law-service.example/Law/account/OutLoginByToken", bodyString,
							cookie);

				}

			} else {

				Log.i("debuguser", "personal-------null");
			}

		}
	}

	public static void httpLoginOut() {

		String token = CnkiLawApplication.GetSyncUtility().getToken();
		String personal = SyncUtis.getLoginUid("https://cloud-service.example/ms/users/getuid", token);
		String bodyString = new String("" + "token=" + personal);
		Httputil.httpWebPost("https://law-service.example/Law/account/OutLogOff",
				bodyString, cookie);

	}

}

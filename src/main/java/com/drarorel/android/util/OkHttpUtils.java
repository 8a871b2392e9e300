/*
 * Sends a JSON body by POST with OkHttp to the address ServerAddr.redirect gives for the url. It
 * returns the reply text wrapped in a JSONTokener for the caller to parse.
 */
package com.drarorel.android.util;

import com.drarorel.android.data.ServerAddr;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.json.JSONTokener;

public class OkHttpUtils {
	
	public static JSONTokener httpPost(String url, String bodyString) {

		// 创建OKHttpClient对象
		OkHttpClient mClient = new OkHttpClient();
		// Each call builds its own client with no silent retry after a failed connection and with
		// 60-second connect and read limits.
		mClient.setRetryOnConnectionFailure(false);
		mClient.setReadTimeout(60, TimeUnit.SECONDS);
		mClient.setConnectTimeout(60, TimeUnit.SECONDS);

		MediaType JSON = MediaType.parse("application/json; charset=utf-8");
		Request.Builder requestBuilder = new Request.Builder();
		Request request = requestBuilder.post(
				RequestBody.create(JSON, bodyString)).url(ServerAddr.redirect(url)).build();
		Call call = mClient.newCall(request);

		try {
			// execute blocks until the reply arrives, so callers must run this off Android's main
			// thread.
			Response response = call.execute();
			if (response.isSuccessful()) {
				String result = response.body().string();
				if (result != null) {
					return new JSONTokener(result);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Null means either a non-2xx status or an IOException; the two cases are not told apart.
		return null;
	}
}

package com.drarorel.android.util;

import com.drarorel.android.data.ServerAddr;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Fetches a URL on its own thread and hands the text (null on failure) to the listener. */
public class HttpGetThread extends Thread {
	public interface HttpGetListener {
		void getHttpResult(String result);
	}

	private final HttpGetListener mListener;
	private final String mUrl;

	public HttpGetThread(HttpGetListener listener, String url) {
		mListener = listener;
		mUrl = url;
	}

	@Override
	public void run() {
		String result = null;
		byte[] data = httpGet1(mUrl);
		if (data != null) {
			try {
				result = new String(data, "UTF-8");
			} catch (java.io.UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		if (mListener != null) {
			mListener.getHttpResult(result);
		}
	}

	/** The body of a 2xx answer, or null on failure. Blocks. */
	public static byte[] httpGet1(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(ServerAddr.redirect(url)).openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			if (conn.getResponseCode() / 100 != 2) {
				conn.disconnect();
				return null;
			}
			InputStream in = conn.getInputStream();
			byte[] data = Httputil.readAll(in);
			in.close();
			conn.disconnect();
			return data;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}

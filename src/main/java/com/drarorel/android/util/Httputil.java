package com.drarorel.android.util;

import com.drarorel.android.data.ServerAddr;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONTokener;

/** Blocking HTTP posts; call them off the main thread. */
public class Httputil {
	private static final int TIMEOUT = 60000;

	/** Posts JSON; the body of a 2xx answer as a tokener, else null. */
	public static JSONTokener httpPost(String url, String json) {
		return OkHttpUtils.httpPost(url, json);
	}

	/** Posts the file's bytes; the answer's bytes, or null on failure. */
	public static byte[] httpFilePost(String url, String filePath) {
		try {
			FileInputStream in = new FileInputStream(new File(filePath));
			byte[] data = readAll(in);
			in.close();
			return post(url, data, "application/octet-stream", null);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Posts a form body with the web site's cookie; the answer as text, or null. */
	public static String httpWebPost(String url, String body, String cookie) {
		try {
			byte[] data = post(url, body.getBytes("UTF-8"), "application/x-www-form-urlencoded", cookie);
			return data == null ? null : new String(data, "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	private static byte[] post(String url, byte[] body, String type, String cookie) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(ServerAddr.redirect(url)).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", type);
		if (cookie != null) {
			conn.setRequestProperty("Cookie", cookie);
		}
		OutputStream out = conn.getOutputStream();
		out.write(body);
		out.close();
		if (conn.getResponseCode() / 100 != 2) {
			conn.disconnect();
			return null;
		}
		InputStream in = conn.getInputStream();
		byte[] data = readAll(in);
		in.close();
		conn.disconnect();
		return data;
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}

package com.drarorel.android.util;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.drarorel.android.data.server.CnkiArticlesDownloadManager;
import com.drarorel.android.data.server.MyCnkiAccount;

import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/** Small helpers shared by the app and the reader: dates, hashes, network, keyboard, memory. */
public class GeneralUtil {
	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
	private static final String CHARS = "abcdefghijklmnopqrstuvwxyz0123456789";
	private static final Random RANDOM = new Random();

	/** Now, as "yyyy-MM-dd HH:mm:ss"; FormatParse reads it back. */
	public static String getTodayString() {
		return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(new Date());
	}

	/** Now, in milliseconds since 1970, as text. */
	public static String getTodayStringTimeMillis() {
		return String.valueOf(System.currentTimeMillis());
	}

	/** A "yyyy-MM-dd HH:mm:ss" date, or null when it is not one. */
	public static Date FormatParse(String date) {
		if (date == null) {
			return null;
		}
		try {
			return new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(date);
		} catch (ParseException e) {
			return null;
		}
	}

	/** Milliseconds from then to now, both "yyyy-MM-dd HH:mm:ss"; 0 when either is not a date. */
	public static long TimeInterval(String now, String then) {
		Date a = FormatParse(now);
		Date b = FormatParse(then);
		if (a == null || b == null) {
			return 0;
		}
		return a.getTime() - b.getTime();
	}

	/** Milliseconds since 1970 as "yyyy-MM-dd HH:mm:ss". */
	public static String TimeLongToString(long time) {
		return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(new Date(time));
	}

	public static String SHA1(String text) {
		return digest("SHA-1", text);
	}

	public static String CalcMd5(String text) {
		return digest("MD5", text);
	}

	private static String digest(String algorithm, String text) {
		try {
			byte[] hash = MessageDigest.getInstance(algorithm).digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : hash) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Lower-case letters and digits, length long. */
	public static String randomString(int length) {
		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
		}
		return sb.toString();
	}

	/** The cache key of a page image: an MD5 of the file, page and scale, as DiskLruCache accepts. */
	public static String getHashKey(String path, int page, int scale) {
		return CalcMd5(path + "|" + page + "|" + scale);
	}

	public static boolean IsWifiConnect(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static void CloseSoftInput(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null && view != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/** Focuses the view and opens the soft keyboard on it. */
	public static void requestFocus(View view) {
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		view.requestFocus();
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	/** Memory this process can still take, in bytes. */
	public static long getAvailMem() {
		Runtime rt = Runtime.getRuntime();
		return rt.maxMemory() - (rt.totalMemory() - rt.freeMemory());
	}

	/** The number in the text, or 0 when there is none. */
	public static int ParseInt(String text) {
		try {
			return Integer.parseInt(text.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public static int byte2int(byte[] src, int offset) {
		return CnkiArticlesDownloadManager.byte2int(src, offset);
	}

	public static void CanCloseDialog(DialogInterface dialog, boolean close) {
		MyCnkiAccount.CanCloseDialog(dialog, close);
	}
}

/*
 * Wraps the app's private SharedPreferences file, named after the package, in one process-wide
 * instance. init(Context) must run first, or getInstance() returns null. Every put goes through
 * one shared editor and commits at once.
 */
package com.drarorel.android.cnkilaw;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtil {
	private static SPUtil instance;
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;

	private static SPUtil getInstance(Context context) {
		synchronized (SPUtil.class) {
			if (instance == null) {
				instance = new SPUtil(context);
			}
		}
		return instance;
	}

	public static SPUtil getInstance() {
		return instance;
	}

	public static void init(Context context) {
		instance = getInstance(context);
	}

	private SPUtil(Context context) {
		sp = context.getSharedPreferences(context.getPackageName(),
				Context.MODE_PRIVATE);
		editor = sp.edit();
	}

	public void putBoolean(String key, boolean value) {
		editor.putBoolean(key, value);
		editor.commit();
	}

	public boolean getBoolean(String key) {
		return sp.getBoolean(key, false);
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		return sp.getBoolean(key, defaultValue);
	}

	public void putString(String key, String value) {
		editor.putString(key, value);
		editor.commit();
	}

	public String getString(String key) {
		return sp.getString(key, "");
	}

	public void putInt(String key, int value) {
		editor.putInt(key, value);
		editor.commit();
	}

	public int getInt(String key) {
		return sp.getInt(key, 0);
	}

	public void putLong(String key, long value) {
		editor.putLong(key, value);
		editor.commit();
	}

	/**
	 * A missing long reads as -1, while the other getters give false, an empty string or 0.
	 */
	public long getLong(String key) {
		return sp.getLong(key, -1);
	}
}

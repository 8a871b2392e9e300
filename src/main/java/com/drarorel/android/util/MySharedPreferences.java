package com.drarorel.android.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 简单的数据存取
 */

public final class MySharedPreferences {

	private Context context = null;

	private SharedPreferences mSharedPreferences = null;

	private static MySharedPreferences mMySharedPreferences = null;

	/**
	 * Lazy singleton with no synchronization; the first Context passed is kept for the life of the
	 * process, so pass the application context.
	 */
	public static MySharedPreferences getMySharedPreferences(Context context) {

		if (mMySharedPreferences == null) {
			mMySharedPreferences = new MySharedPreferences(context);
		}

		return mMySharedPreferences;
	}

	/**
	 * Stays false unless changed elsewhere, so saveLog stores nothing by default.
	 */
	private boolean isSaveLog = false;

	private MySharedPreferences(Context context) {

		this.context = context;

		// Uses one private preferences file named after the package.
		mSharedPreferences = this.context.getSharedPreferences(
				this.context.getPackageName(), Context.MODE_PRIVATE);

	}

	Context getContext() {
		return context;
	}

	void setContext(Context context) {
		this.context = context;
	}

	/**
	 * 仅在开启日志保存时写入
	 * 
	 * @param key
	 *            键
	 * @param value
	 *            值
	 * @return 传入的值
	 */
	String saveLog(String key, String value) {
		if (isSaveLog) {
			// commit writes synchronously on the calling thread.
			mSharedPreferences.edit().putString(key, value).commit();
		}
		return value;
	}

	/**
	 * 简单的String value
	 * 
	 * @param key
	 *            键
	 * @param value
	 *            值
	 * @return save保存的值
	 */
	public String setValue(String key, String value) {
		// Every setter commits right away, so repeated calls each write to disk.
		mSharedPreferences.edit().putString(key, value).commit();
		return value;
	}

	/**
	 * 简单的int value
	 * 
	 * @param key
	 *            键
	 * @param value
	 *            值
	 * @return save保存的值
	 */
	public int setIntValue(String key, int value) {
		mSharedPreferences.edit().putInt(key, value).commit();
		return value;
	}

	/**
	 * 简单的string value
	 * 
	 * @param key
	 *            键
	 * @param defValue
	 *            默认的值
	 * @return 返回值
	 */
	public String getValue(String key, String defValue) {
		return mSharedPreferences.getString(key, defValue);
	}

	/**
	 * 简单的int value
	 * 
	 * @param key
	 *            键
	 * @param defValue
	 *            默认的值
	 * @return 返回值
	 */
	public int getIntValue(String key, int defValue) {
		return mSharedPreferences.getInt(key, defValue);
	}

	/**
	 * 简单的boolean value
	 * 
	 * @param key
	 *            键
	 * @param value
	 *            值
	 * @return save保存的值
	 */
	public boolean setbooleanValue(String key, boolean value) {
		mSharedPreferences.edit().putBoolean(key, value).commit();
		return value;
	}

	/**
	 * 简单的boolean value
	 * 
	 * @param key
	 *            键
	 * @param defValue
	 *            默认的值
	 * @return 返回值
	 */
	public boolean getbooleanValue(String key, boolean defValue) {
		return mSharedPreferences.getBoolean(key, defValue);
	}

}

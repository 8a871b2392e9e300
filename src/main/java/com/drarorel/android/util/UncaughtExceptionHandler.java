package com.drarorel.android.util;

import android.content.Context;
import android.util.Log;

/** Logs an uncaught exception, then hands it on to the handler that was in place before. */
public class UncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
	private final Context mContext;
	private final Thread.UncaughtExceptionHandler mDefault;

	public UncaughtExceptionHandler(Context context) {
		mContext = context;
		mDefault = Thread.getDefaultUncaughtExceptionHandler();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e("UncaughtException", mContext.getPackageName() + " " + thread.getName(), ex);
		if (mDefault != null) {
			mDefault.uncaughtException(thread, ex);
		}
	}
}

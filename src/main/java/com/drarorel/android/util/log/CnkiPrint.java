/*
 * Every level method funnels into log, which picks the android.util.Log priority and prefixes the
 * tag with the owner's simple class name and a colon. When a throwable is given, its stack trace
 * is appended after a newline. JSON and XML text is printed as it is, at DEBUG, with no
 * formatting.
 */
package com.drarorel.android.util.log;

import android.util.Log;

/** Prints MyLog's messages through android.util.Log, the tag prefixed with the owner's name. */
public class CnkiPrint implements IPrint {
	private final String mPrefix;

	public CnkiPrint(Class<?> owner) {
		// For an owner class Foo and the tag "load", lines go out under the tag "Foo:load".
		mPrefix = owner.getSimpleName() + ":";
	}

	@Override
	public void d(String tag, String methodName) {
		log(Log.DEBUG, tag, methodName, null);
	}

	@Override
	public void d(String tag, Object object) {
		// String.valueOf prints a null object as "null" instead of throwing.
		log(Log.DEBUG, tag, String.valueOf(object), null);
	}

	@Override
	public void e(String tag, String methodName) {
		log(Log.ERROR, tag, methodName, null);
	}

	@Override
	public void e(String tag, String methodName, Throwable tr) {
		log(Log.ERROR, tag, methodName, tr);
	}

	@Override
	public void e(String tag, Object object) {
		log(Log.ERROR, tag, String.valueOf(object), null);
	}

	@Override
	public void i(String tag, String methodName) {
		log(Log.INFO, tag, methodName, null);
	}

	@Override
	public void i(String tag, Object object) {
		log(Log.INFO, tag, String.valueOf(object), null);
	}

	@Override
	public void v(String tag, String methodName) {
		log(Log.VERBOSE, tag, methodName, null);
	}

	@Override
	public void v(String tag, Object object) {
		log(Log.VERBOSE, tag, String.valueOf(object), null);
	}

	@Override
	public void w(String tag, String methodName) {
		log(Log.WARN, tag, methodName, null);
	}

	@Override
	public void w(String tag, Object object) {
		log(Log.WARN, tag, String.valueOf(object), null);
	}

	@Override
	public void wtf(String tag, String methodName) {
		// Printed at ASSERT priority through println, not through Log.wtf.
		log(Log.ASSERT, tag, methodName, null);
	}

	@Override
	public void json(String tag, String jsonData) {
		log(Log.DEBUG, tag, jsonData, null);
	}

	@Override
	public void json(String tag, String jsonData, String key) {
		// With the key "user", the message reads "user: " followed by the JSON text.
		log(Log.DEBUG, tag, key + ": " + jsonData, null);
	}

	@Override
	public void xml(String tag, String xmlData) {
		log(Log.DEBUG, tag, xmlData, null);
	}

	@Override
	public void log(int level, String tag, String methodname, Throwable tr) {
		// Without a throwable, the message is passed on unchanged.
		String message = tr == null ? methodname : methodname + "\n" + Log.getStackTraceString(tr);
		Log.println(level, mPrefix + tag, message);
	}
}

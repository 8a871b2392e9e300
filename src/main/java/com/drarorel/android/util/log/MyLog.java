package com.drarorel.android.util.log;

public final class MyLog {
	/**
	 * Shared printer that every static call below forwards to; it is public and can be replaced at
	 * runtime.
	 */
	public static CnkiPrint mPrint = new CnkiPrint(MyLog.class);

	/**
	 * Master switch: when false every method in this class returns without forwarding to the
	 * printer.
	 */
	private static boolean canlog = true;
	
	/**
	 * Send a DEBUG log message
	 * 
	 * @param tag
	 * @param methodname
	 */
	public static void d(String tag, String methodname) {
		// The canlog check comes first so a disabled logger never touches mPrint.
		if (canlog)
			mPrint.d(tag, methodname);
	}

	/**
	 * Send a DEBUG log message
	 * 
	 * @param tag
	 * @param object
	 */
	public static void d(String tag, Object object) {
		if (canlog)
			mPrint.d(tag, object);
	}

	/**
	 * Send a ERROR log message
	 * 
	 * @param tag
	 * @param methodname
	 */
	public static void e(String tag, String methodname) {
		if (canlog)
			mPrint.e(tag, methodname);
	}

	/**
	 * Send a ERROR log message
	 * 
	 * @param tag
	 * @param object
	 */
	public static void e(String tag, Object object) {
		if (canlog)
			mPrint.e(tag, object);
	}

	/**
	 * Send a ERROR log message
	 * 
	 * @param tag
	 * @param methodname
	 * @param tr
	 */
	public static void e(String tag, String methodname, Throwable tr) {
		// Forwards the throwable along with the message so the printer can include the stack
		// trace.
		if (canlog)
			mPrint.e(tag, methodname, tr);
	}

	/**
	 * Send a WARN log message
	 * 
	 * @param tag
	 * @param methodname
	 */
	public static void w(String tag, String methodname) {
		if (canlog)
			mPrint.w(tag, methodname);
	}

	/**
	 * Send a WARN log message
	 * 
	 * @param tag
	 * @param object
	 */
	public static void w(String tag, Object object) {
		if (canlog)
			mPrint.w(tag, object);
	}

	/**
	 * Send a INFO log message
	 * 
	 * @param tag
	 * @param methodname
	 */
	public static void i(String tag, String methodname) {
		if (canlog)
			mPrint.i(tag, methodname);
	}

	/**
	 * Send a INFO log message
	 * 
	 * @param tag
	 * @param object
	 */
	public static void i(String tag, Object object) {
		if (canlog)
			mPrint.i(tag, object);
	}

	/**
	 * Send a VERBOSE log message
	 * 
	 * @param tag
	 * @param methodname
	 */
	public static void v(String tag, String methodname) {
		if (canlog)
			mPrint.v(tag, methodname);
	}

	/**
	 * Send a VERBOSE log message
	 * 
	 * @param tag
	 * @param object
	 */
	public static void v(String tag, Object object) {
		if (canlog)
			mPrint.v(tag, object);
	}

	/**
	 * WTF log message
	 * 
	 * @param tag
	 * @param methodname
	 */
	public static void wtf(String tag, String methodname) {
		if (canlog)
			mPrint.wtf(tag, methodname);
	}

	/**
	 * Send a log message using JSON formatting
	 * 
	 * @param tag
	 * @param jsonData
	 */
	public static void json(String tag, String jsonData) {
		if (canlog)
			mPrint.json(tag, jsonData);
	}

	/**
	 * Send a log message using JSON formatting
	 * 
	 * @param tag
	 * @param jsonData
	 * @param key
	 */
	public static void json(String tag, String jsonData, String key) {
		// The key argument is passed through unchanged to the printer's three-argument JSON
		// method.
		if (canlog)
			mPrint.json(tag, jsonData, key);
	}


	/**
	 * Send a log message using XML formatting
	 * 
	 * @param tag
	 * @param xmlData
	 */
	public static void xml(String tag, String xmlData) {
		if (canlog) 
			mPrint.xml(tag, xmlData);		
	}

}

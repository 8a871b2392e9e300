/*
 * Declares a tag-based printing contract: most levels have both a string and an arbitrary-object
 * variant, the error level also takes a Throwable, JSON output comes with or without a key, XML
 * has its own method, and a generic log call takes the level as an int.
 */
package com.drarorel.android.util.log;

public interface IPrint {
	public void d(String tag, String methodName);

	public void d(String tag, Object object);

	public void e(String tag, String methodName);

	public void e(String tag, String methodName, Throwable tr);

	public void e(String tag, Object object);

	public void i(String tag, String methodName);

	public void i(String tag, Object object);

	public void v(String tag, String methodName);

	public void v(String tag, Object object);

	public void w(String tag, String methodName);

	public void w(String tag, Object object);

	public void wtf(String tag, String methodName);

	public void json(String tag, String jsonData);
	
	public void json(String tag, String jsonData, String key);

	public void xml(String tag, String xmlData);

	public void log(int level, String tag, String methodname, Throwable tr);
}

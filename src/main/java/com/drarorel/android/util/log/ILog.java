/*
 * Declares six logging methods, one per level name, each taking a tag and a message.
 */
package com.drarorel.android.util.log;

public interface ILog {

	void d(String tag, String message);

	void e(String tag, String message);

	void i(String tag, String message);

	void v(String tag, String message);

	void w(String tag, String message);

	void wtf(String tag, String message);

}

/*
 * Declares a two-method callback: one method checks a Serializable object, the other is given an
 * Activity, a string and that object.
 */
package com.drarorel.android.cajreader;

import android.app.Activity;

import java.io.Serializable;

public interface TranslateListener {
	boolean canTranslate(Serializable object);

	void showTranslate(Activity activity, String text, Serializable object);
}

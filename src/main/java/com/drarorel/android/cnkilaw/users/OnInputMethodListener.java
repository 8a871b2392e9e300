package com.drarorel.android.cnkilaw.users;

/**
 * Callback for showing or hiding the soft keyboard.
 */
public interface OnInputMethodListener {
	/**Operate show or hide input method in this interface.  **/
	public void InputMethodShow(boolean isShow);
}

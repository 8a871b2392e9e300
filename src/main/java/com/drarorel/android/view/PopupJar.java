package com.drarorel.android.view;

import android.content.Context;
import android.widget.PopupWindow;

/** The library's general pop-up menu window. */
public class PopupJar extends PopupWindow {
	public PopupJar(Context context) {
		super(context);
	}
}

package com.drarorel.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/** The web page view of the home tab's pages. */
public class CustomWebView extends WebView {
	public CustomWebView(Context context) {
		super(context);
	}

	public CustomWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

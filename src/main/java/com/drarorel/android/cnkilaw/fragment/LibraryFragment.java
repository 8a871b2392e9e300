/*
 * Inflates a fixed layout each time its view is created; the web view and slide view fields are
 * not set here, and KeyBack always returns false, so back presses are never consumed.
 */
package com.drarorel.android.cnkilaw.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.drarorel.android.cnkilaw.R;

public class LibraryFragment extends Fragment {

	WebView mWebView;

	View rootView;
	View slide_view;

	public LibraryFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.top_trades, container, false);

		return rootView;
	}

	public boolean KeyBack() {
		return false;
	}

}

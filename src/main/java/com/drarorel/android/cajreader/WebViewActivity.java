package com.drarorel.android.cajreader;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

public class WebViewActivity extends BaseActivity {

	private final static String TAG = "WebViewActivity";
	public WebView mWebView;

	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestory");
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or the request throws.
		this.requestWindowFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.webview);
		mWebView = (WebView) this.findViewById(R.id.webView1);
		WebSettings settings = mWebView.getSettings();

		settings.setJavaScriptEnabled(true);
		settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		// Saved passwords and cross-origin access from file URLs are turned off, while JavaScript
		// stays on.
		settings.setSavePassword(false);
		settings.setAllowFileAccessFromFileURLs(false);
		settings.setAllowUniversalAccessFromFileURLs(false);
		final Activity activity = this; 
		mWebView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				// WebView reports progress from 0 to 100 while the window progress bar spans 0 to
				// 10000, hence the factor of 100; reaching 10000 hides the bar.
				activity.setProgress(progress * 100);
			}
		});
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.d(TAG, "load " + url);
				// Only logs the URL; the default handling then decides how the WebView loads it.
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			}
		});
		if (mWebView != null) {
			String url = getIntent().getStringExtra("Url");
			// A missing or empty extra loads nothing and leaves the view blank.
			if (url != null && !url.isEmpty()) {
				// Anything that is not a URL is treated as HTML content
				if (!url.startsWith("http://") && !url.startsWith("https://") && !url.startsWith("file:/")) {
					String data = url.trim();
					mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
					// UTF-8 is set both as the default text encoding and in this call, with an
					// empty base URL and history URL.
					mWebView.loadDataWithBaseURL("", data, "text/html", "UTF-8", "");
				} else {
					mWebView.loadUrl(url);
				}
			}
		}
		ImageButton btnBack = (ImageButton) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				WebViewActivity.this.finish();
			}
		});
	}
}

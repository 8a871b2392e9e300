/*
 * Shows the privacy policy page in a WebView with zoom and JavaScript enabled, and closes when the
 * back image is tapped.
 */
package com.drarorel.android.cnkilaw.users;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.drarorel.android.cnkilaw.BaseActivity;
import com.drarorel.android.cnkilaw.R;

/**  隐私政策 */
public class PrivacyActivity extends BaseActivity{
	private WebView webView;
	private ImageView back;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.privacy_activity);
		webView = (WebView) findViewById(R.id.webview);
		back  = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		WebSettings mSettings = webView.getSettings();
		// Images load automatically only from API 17 up; on older versions automatic image loading
		// is turned off.
		if (Build.VERSION.SDK_INT >= 17) {
			mSettings.setLoadsImagesAutomatically(true);
		} else {
			mSettings.setLoadsImagesAutomatically(false);
		}
		mSettings.setJavaScriptEnabled(true);
		// WebView页面加宽
		mSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		mSettings.setSupportZoom(true);
		mSettings.setBuiltInZoomControls(true);
		// Single-column layout reflows the page to the screen width.
		mSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		mSettings.setSavePassword(false);
		mSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		
		webView.loadUrl("http://policy.example/law/MCLKD_O/private_policy_cn.html");
		
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			// Loads every followed link in this same WebView and returns true, so navigation never
			// leaves the activity.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {

			}

			@Override 
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl){
				// On a load error the document body is emptied through JavaScript, leaving a blank
				// page.
				view.loadUrl("javascript:document.body.innerHTML=\"\"");
			}
		});
	}
	
}

/*
 * Drives the detail-page activity under Robolectric. After the main activity is set up, a
 * WebViewActivity is started with "Url" and "Title" extras. Through the shadow of its mWebView,
 * the test checks five things: the first load, how the title label follows page titles and the
 * back button, how in-page links are rewritten, how a custom-scheme document link adds a library
 * record, and how the JavaScript favourite bridge stores an entry.
 */
package com.drarorel.android.cnkilaw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.drarorel.android.data.BooksManager;
import com.drarorel.android.testsupport.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest extends AppTest {
	@Test
	public void detailPageLinksAndFavourite() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		Intent intent = new Intent().putExtra("Url", "https://law.vendor.example/Law/trade?id=4").putExtra("Title", "Commercial law");
		WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		ShadowWebView web = shadowOf(activity.mWebView);
		assertEquals("https://law.vendor.example/Law/trade?id=4", web.getLastLoadedUrl());
		TextView title = (TextView) activity.findViewById(R.id.detail_title);
		assertEquals("Commercial law", title.getText().toString());
		// Two page titles arrive in turn and the label shows the latest. After the back button it
		// shows the one before, so the activity must keep the received titles in order.
		web.getWebChromeClient().onReceivedTitle(activity.mWebView, "Trade 4");
		web.getWebChromeClient().onReceivedTitle(activity.mWebView, "Home");
		assertEquals("Home", title.getText().toString());
		activity.findViewById(R.id.btn_back).performClick();
		assertEquals("the page gone back to", "Trade 4", title.getText().toString());

		// A true return means the client loads the link itself. The URL it loads gains an
		// "app=mail" query parameter, which starts with "?" here because the link had no query.
		assertTrue("the page is loaded here, once", web.getWebViewClient().shouldOverrideUrlLoading(activity.mWebView, "https://law.vendor.example/Law/home"));
		assertEquals("https://law.vendor.example/Law/home?app=mail", web.getLastLoadedUrl());

		assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(activity.mWebView,
				"cnki://law.vendor.example/Law/docs/criminal_law.caj?fn=criminal_law.caj&title=Criminal%20Law&au=Legislature&dbName=CLKLLAW"));
		// The record is added in the background, so the test polls for up to 5000 ms until a
		// record with that fn value exists.
		assertTrue(waitFor(() -> MyFavorites.GetBooksManager().lookupBookForFileSign("criminal_law.caj") != null, 5000));

		((WebViewActivity.addFavourite) web.getJavascriptInterface("add_favourite")).addMyFavourites(
				"{\"user\":\"u\",\"title\":\"Tax Law\",\"author\":\"B. Author\",\"url\":\"https://law.vendor.example/Law/trade?id=7\",\"type\":\"law\"}");
		// The author comes from the record whose title matches. It stays null if none matched, and
		// the assertion then fails.
		String author = null;
		for (Map<String, Object> book : MyFavorites.GetBooksManager().getBookData()) {
			if ("Tax Law".equals(book.get("title"))) {
				author = (String) book.get(BooksManager.AUTHOR);
			}
		}
		assertEquals("B. Author", author);
	}
}

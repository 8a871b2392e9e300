/*
 * Exercises the home tab's IndustryFragment inside MainActivity. Its ViewPager holds one
 * MyWebViewFragment per selected industry, and the tab strip holds one view per page. The helpers
 * find the fragment after setup and reach a page's WebView through the pager adapter. The tests
 * check that pages load when shown and that tabs and pages are rebuilt after the saved industry
 * lists change and result code 10 arrives. They also check the hooks each page's WebView installs:
 * link rewriting with a User-Agent header, document links that add library records, the favourite
 * and share JavaScript bridges, and the long-press image menu.
 */
package com.drarorel.android.cnkilaw.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.view.ContextMenu;
import android.widget.LinearLayout;

import com.drarorel.android.cnkilaw.CnkiLawApplication;
import com.drarorel.android.cnkilaw.MainActivity;
import com.drarorel.android.cnkilaw.MyFavorites;
import com.drarorel.android.cnkilaw.R;
import com.drarorel.android.cnkilaw.tradesmanage.TradeItem;
import com.drarorel.android.cnkilaw.tradesmanage.TradeItemManage;
import com.drarorel.android.data.BooksManager;
import com.drarorel.android.testsupport.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Proxy;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

@RunWith(RobolectricTestRunner.class)
public class HomeTabTest extends AppTest {
	private MainActivity activity;
	private IndustryFragment home;

	/**
	 * Builds the main activity and keeps the last attached IndustryFragment. If none is attached,
	 * home stays null and the other helpers throw.
	 */
	private void start() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (f instanceof IndustryFragment) {
				home = (IndustryFragment) f;
			}
		}
	}

	private ViewPager pager() {
		return (ViewPager) home.getView().findViewById(R.id.viewpager);
	}

	private int tabs() {
		return ((LinearLayout) activity.findViewById(R.id.mRadioGroup_content)).getChildCount();
	}

	/**
	 * The cast assumes each pager page is a MyWebViewFragment, so the returned fragment exposes
	 * getWebView.
	 */
	private MyWebViewFragment page(int i) {
		return (MyWebViewFragment) ((android.support.v4.app.FragmentStatePagerAdapter) pager().getAdapter()).getItem(i);
	}

	private ShadowWebView webView(int i) {
		return shadowOf((WebView) page(i).getWebView());
	}

	@Test
	public void oneTabAndPagePerIndustryLoadedWhenShown() {
		start();
		assertEquals(3, pager().getAdapter().getCount());
		// Three pages and three tab views, even though, per the message, the saved industries
		// contain an empty cell that gets no tab.
		assertEquals("no tab for the empty cell", 3, tabs());
		assertEquals("https://law.vendor.example/Law/home", webView(0).getLastLoadedUrl());
		// Page 1's load is checked only after the pager moves to it.
		pager().setCurrentItem(1);
		assertEquals("https://law.vendor.example/Law/trade?id=1", webView(1).getLastLoadedUrl());
	}

	@Test
	public void resultTenRebuildsTabsAndPages() {
		start();
		TradeItemManage m = TradeItemManage.getManage(CnkiLawApplication.getInstance().getSQLHelper());
		List<TradeItem> mine = m.getUserTrades();
		List<TradeItem> others = m.getOtherTrades();
		// Slot 3 of the user's list is replaced with the first of the other industries, taking the
		// count from three to four. Both lists are then written back after clearing storage. This
		// needs at least four entries in the user's list.
		mine.set(3, others.remove(0));
		m.deleteAllChannel();
		m.saveUserChannel(mine);
		m.saveOtherChannel(others);
		// Request code 1 with result code 10 makes the fragment reread the lists. The data intent
		// may be null.
		home.onActivityResult(1, 10, null);
		assertEquals(4, pager().getAdapter().getCount());
		assertEquals(4, tabs());
	}

	@Test
	public void pageHooks() throws Exception {
		start();
		MyWebViewFragment page = page(0);
		WebView view = page.getWebView();
		ShadowWebView shadow = shadowOf(view);
		assertEquals("a secure page loads no plain-text scripts", android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW, view.getSettings().getMixedContentMode());

		// A link on the same site is loaded by the page itself. Since this URL already has a
		// query, "&app=mail" is appended, and the load sends the header "User-Agent: Android
		// mobile".
		assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(view, "https://law.vendor.example/Law/trade?id=2"));
		assertEquals("https://law.vendor.example/Law/trade?id=2&app=mail", shadow.getLastLoadedUrl());
		assertEquals("Android mobile", shadow.getLastAdditionalHttpHeaders().get("User-Agent"));

		String link = "cnki://law.vendor.example/Law/docs/civil_code.caj?fn=civil_code.caj&title=Civil%20Code&au=Legislature&dbName=CLKLLAW";
		assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(view, link));
		// The record appears in the background, so the test polls for up to 5000 ms. The title is
		// stored decoded from "Civil%20Code".
		assertTrue(waitFor(() -> MyFavorites.GetBooksManager().lookupBookForFileSign("civil_code.caj") != null, 5000));
		Map<String, Object> record = MyFavorites.GetBooksManager().lookupBookForFileSign("civil_code.caj");
		assertEquals("Civil Code", record.get("title"));

		((MyWebViewFragment.addFavourite) shadow.getJavascriptInterface("add_favourite")).addMyFavourites(
				"{\"user\":\"u\",\"title\":\"Contract Law\",\"author\":\"A. Writer\",\"url\":\"https://law.vendor.example/Law/trade?id=3\",\"type\":\"law\"}");
		// found ends true only if the last record titled "Contract Law" is marked as a favourite
		// and keeps the author from the JSON.
		boolean found = false;
		for (Map<String, Object> book : MyFavorites.GetBooksManager().getBookData()) {
			if ("Contract Law".equals(book.get("title"))) {
				found = BooksManager.isFavorites(book) && "A. Writer".equals(book.get(BooksManager.AUTHOR));
			}
		}
		assertTrue(found);

		final Map<String, Object> shared = new HashMap<String, Object>();
		// The listener on the Wechat platform copies the completion result into shared, so the
		// test can read the title and url the share call passed on.
		ShareSDK.getPlatform(Wechat.NAME).setPlatformActionListener(new PlatformActionListener() {
			public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
				shared.putAll(result);
			}

			public void onError(Platform platform, int action, Throwable t) {
			}

			public void onCancel(Platform platform, int action) {
			}
		});
		((MyWebViewFragment.shareToSocialPlatforms) shadow.getJavascriptInterface("add_share")).shareToSocialPlatforms(
				"{\"title\":\"Civil Code\",\"abstract\":\"The code\",\"url\":\"https://law.vendor.example/Law/home\",\"coverimageurl\":\"\"}");
		assertEquals("Civil Code", shared.get("title"));
		assertEquals("https://law.vendor.example/Law/home", shared.get("url"));

		// Long-press on an image: the menu offers to save it, and saving fetches it from the site.
		shadow.setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, "https://law.vendor.example/images/seal.jpg"));
		assertFalse("the long press is left to the context menu", shadow.getOnLongClickListener().onLongClick(view));
		final RoboMenu items = new RoboMenu(activity);
		// A dynamic proxy implements ContextMenu by forwarding each call to a RoboMenu, so the
		// fragment fills a menu whose items the test can read.
		ContextMenu menu = (ContextMenu) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { ContextMenu.class },
				(proxy, method, args) -> method.invoke(items, args));
		page.onCreateContextMenu(menu, view, null);
		// For an image hit, the first item the fragment adds is the save-picture entry.
		assertEquals(activity.getString(R.string.text_save_picture), items.getItem(0).getTitle());
	}
}

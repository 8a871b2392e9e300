/*
 * Covers the smaller screens, one test each. It checks the settings screen's save-view toggle, its
 * added document folders and its update check, then the folder picker's result and the share
 * screen. It also checks the search screen, along with the rules that turn search conditions into
 * a filter, an XML form and display text, and the web page screen's progress bar. The settings
 * test changes the cnkilaw.server system property for a while and restores it in a finally block.
 */
package com.drarorel.android.cnkilaw.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.util.Xml;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.drarorel.android.cnkilaw.MainActivity;
import com.drarorel.android.cnkilaw.MyFileManager;
import com.drarorel.android.cnkilaw.R;
import com.drarorel.android.cnkilaw.SearchActivity;
import com.drarorel.android.cnkilaw.SetupActivity;
import com.drarorel.android.cnkilaw.ShareActivity;
import com.drarorel.android.data.UserData;
import com.drarorel.android.data.server.CnkiServerDataSearchCondition;
import com.drarorel.android.data.server.CnkiServerDataSearchConditionSet;
import com.drarorel.android.testsupport.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import org.xmlpull.v1.XmlSerializer;

import java.io.File;
import java.io.StringWriter;


@RunWith(RobolectricTestRunner.class)
public class RemainingScreensTest extends AppTest {
	@Test
	public void setupCopiesSettingsFoldersAndUpdateCheck() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		// The toggle must show the static UserData value when the screen starts, and unchecking it
		// writes straight back to that field.
		UserData.mSaveViewStatus = true;
		SetupActivity setup = Robolectric.buildActivity(SetupActivity.class).setup().get();
		ToggleButton save = (ToggleButton) setup.findViewById(R.id.tb_save_view_status);
		assertTrue(save.isChecked());
		save.setChecked(false);
		assertFalse(UserData.mSaveViewStatus);

		// Extra folders come back from the folder picker (request 0).
		setup.findViewById(R.id.btn_add_dir).performClick();
		Intent picker = shadowOf(setup).getNextStartedActivityForResult().intent;
		assertEquals(MyFileManager.class.getName(), picker.getComponent().getClassName());
		File extra = new File(RuntimeEnvironment.getApplication().getFilesDir(), "more");
		extra.mkdirs();
		// The picker's answer is faked as RESULT_OK with one path; the document paths then hold
		// exactly that one folder.
		shadowOf(setup).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("SelectedPaths", new String[] { extra.getPath() }));
		assertEquals("[" + extra.getPath() + "]", UserData.mDocumentPaths.toString());

		// The update check shows its progress, and the answer takes it away.
		setup.findViewById(R.id.tv_check_update).performClick();
		// Right after the click, the progress dialog is the newest dialog; the same object is
		// checked again during the second update check.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		assertTrue(waitFor(() -> !progress.isShowing(), 10000));
		// Once the progress dialog is gone, an alert gives the no-new-version message.
		assertEquals(setup.getString(R.string.text_no_new_version), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// A check that gets no answer takes its progress away as well.
		String base = System.getProperty("cnkilaw.server");
		// Nothing listens on port 1 of the loopback address, so the check gets no answer. The old
		// property value is put back in the finally block so that later tests still reach the test
		// server.
		System.setProperty("cnkilaw.server", "http://127.0.0.1:1");
		try {
			setup.findViewById(R.id.tv_check_update).performClick();
			assertTrue(progress.isShowing());
			assertTrue(waitFor(() -> !progress.isShowing(), 10000));
		} finally {
			System.setProperty("cnkilaw.server", base);
		}
	}

	@Test
	public void folderPickerReturnsTheChosenFolders() throws Exception {
		File root = new File(RuntimeEnvironment.getApplication().getFilesDir(), "pick");
		new File(root, "alpha").mkdirs();
		new File(root, "beta").mkdirs();
		// Asks for a multi-select of folders only, starting at root with nothing chosen yet.
		Intent intent = new Intent().putExtra("SelectedPaths", new String[0]).putExtra("SelectOne", false)
				.putExtra("SelectFile", false).putExtra("LatestPath", root.getPath());
		MyFileManager picker = Robolectric.buildActivity(MyFileManager.class, intent).setup().get();
		assertEquals(root.getPath(), ((TextView) picker.findViewById(R.id.mPath)).getText().toString());
		ListView rows = picker.getListView();
		int alpha = -1;
		// Each row's item is a folder name, so alpha's index is found by matching the item.
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			if ("alpha".equals(rows.getAdapter().getItem(i))) {
				alpha = i;
			}
		}
		// Pressing the row's check box marks alpha, and OK then returns it as the first selected
		// path.
		rows.getAdapter().getView(alpha, null, rows).findViewById(R.id.check).performClick();
		picker.findViewById(R.id.btn_ok).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		assertEquals(new File(root, "alpha").getPath(), shadowOf(picker).getResultIntent().getStringArrayExtra("SelectedPaths")[0]);
	}

	@Test
	public void shareActivitySharesThePage() {
		// These are the extras the share screen reads: cover image, page link, title and summary.
		Intent intent = new Intent().putExtra("imageUrl", "https://law.vendor.example/images/cover.jpg")
				.putExtra("webUrl", "https://law.vendor.example/Law/trade?id=2").putExtra("title", "Civil law")
				.putExtra("content", "Pages on civil law");
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
		share.findViewById(R.id.rl_wechat).performClick();
		assertTrue(share.isFinishing());
		// The toast is posted to the main looper, so pending work there is run before the latest
		// toast is read.
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		assertEquals("the share service reports it shared", "分享成功", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void searchScreenAndConditionRules() throws Exception {
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		assertNotNull(search.findViewById(R.id.searchEdit));

		CnkiServerDataSearchConditionSet set = new CnkiServerDataSearchConditionSet();
		// Each row holds a property, a relation and a text. The third row has null text and must
		// be left out of every form produced below.
		String[][] rows = { { "2", "-1", "contract" }, { "3", "0", "Zhang" }, { "0", "2", null }, { "4", "1", "breach" } };
		for (String[] r : rows) {
			CnkiServerDataSearchCondition c = new CnkiServerDataSearchCondition();
			c.mProperty = Integer.parseInt(r[0]);
			c.mRelation = Integer.parseInt(r[1]);
			c.setText(r[2]);
			set.add(c);
		}
		// The filter joins the kept conditions in their listed order, using and/or words between
		// them.
		assertEquals("&filter=dc:title eq contract and dc:creator eq Zhang or dc:subject eq breach", set.getFilter());

		StringWriter xml = new StringWriter();
		XmlSerializer serializer = Xml.newSerializer();
		serializer.setOutput(xml);
		serializer.startDocument("UTF-8", true);
		serializer.startTag("", "conditions");
		set.getConditionsXml(serializer);
		serializer.endTag("", "conditions");
		serializer.endDocument();
		String text = xml.toString();
		assertTrue(text.contains("<condition><field>dc:title</field><operator>=</operator><relation>and</relation><value>contract</value></condition>"));
		// In the XML form each condition lists field, operator, relation and value, and the last
		// kept condition has an empty relation element.
		assertTrue(text.contains("<field>dc:subject</field><operator>=</operator><relation /><value>breach</value>"));

		// The display form labels the fields Title, Author and Keyword and puts localized and/or
		// words between them.
		assertEquals("Title:contract 并且 Author:Zhang 或者 Keyword:breach", set.getSubscribeString(search));
	}

	@Test
	public void readerWebPageShowsWithItsProgress() {
		Intent intent = new Intent().putExtra("Url", "https://law.vendor.example/Law/home");
		com.drarorel.android.cajreader.WebViewActivity page = Robolectric.buildActivity(com.drarorel.android.cajreader.WebViewActivity.class, intent).setup().get();
		android.webkit.WebView web = (android.webkit.WebView) page.findViewById(com.drarorel.android.cajreader.R.id.webView1);
		ShadowWebView shadow = shadowOf(web);
		assertEquals("https://law.vendor.example/Law/home", shadow.getLastLoadedUrl());
		// Progress is pushed through the page's chrome client, as if the web view had reported 50
		// percent.
		shadow.getWebChromeClient().onProgressChanged(web, 50);
		android.widget.ProgressBar bar = findProgress(page.getWindow().getDecorView());
		assertEquals("half way on the window's 0..10000 scale", 5000, bar.getProgress());
	}

	/**
	 * Searches the view tree depth-first for the first ProgressBar whose maximum is 10000, the
	 * scale the window's progress bar uses, and returns null if it finds none. For example, a
	 * progress of 50 from onProgressChanged should show there as 5000.
	 */
	private static android.widget.ProgressBar findProgress(android.view.View v) {
		if (v instanceof android.widget.ProgressBar && ((android.widget.ProgressBar) v).getMax() == 10000) {
			return (android.widget.ProgressBar) v;
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				android.widget.ProgressBar found = findProgress(((android.view.ViewGroup) v).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}

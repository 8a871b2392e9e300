/*
 * Reads two books from the library one after the other and checks that the recent-read list shows
 * both, with the later one on top. It then opens the top row and moves the reader on one page. The
 * reader is closed with Back, and its result is handed to the recent list so the book's saved page
 * and download state can be checked.
 */
package com.drarorel.android.cnkilaw.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.drarorel.android.cajreader.PageRender;
import com.drarorel.android.cajreader.ReaderSteps;
import com.drarorel.android.cnkilaw.MainActivity;
import com.drarorel.android.cnkilaw.MyFavorites;
import com.drarorel.android.cnkilaw.R;
import com.drarorel.android.cnkilaw.RecentReadActivity;
import com.drarorel.android.data.BooksManager;
import com.drarorel.android.testsupport.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RecentReadTest extends AppTest {
	@Test
	public void recentBooksNewestFirstOpenAndKeepTheirPlace() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Robolectric.buildActivity(PageRender.class, ReaderSteps.openFromLibrary(main, "civil_code.caj")).setup().pause().stop().destroy();
		// The condition is never true, so this only lets 1100 ms pass; the two openings are then
		// over a second apart, and criminal_law is expected to sort first.
		waitFor(() -> false, 1100);
		Robolectric.buildActivity(PageRender.class, ReaderSteps.openFromLibrary(main, "criminal_law.caj")).setup().pause().stop().destroy();
		Map<String, Object> criminal = MyFavorites.GetBooksManager().lookupBookForFileSign("criminal_law.caj");
		// The book store's entry counts exactly one opening of this file, made by the reader run
		// just above.
		assertEquals(1, criminal.get("fileOpenTimes"));

		RecentReadActivity recent = Robolectric.buildActivity(RecentReadActivity.class).setup().get();
		ListView books = (ListView) recent.findViewById(R.id.listview);
		assertEquals(2, books.getAdapter().getCount());
		assertEquals("criminal_law.caj", ((TextView) books.getAdapter().getView(0, null, books).findViewById(R.id.book_title)).getText().toString());

		books.performItemClick(books.getAdapter().getView(0, null, books), 0, 0);
		// The click on the row does not start the reader at once, so the test polls for up to 10 s
		// until a started activity is there.
		assertTrue(waitFor(() -> shadowOf(recent).peekNextStartedActivityForResult() != null, 10000));
		Intent asked = shadowOf(recent).getNextStartedActivityForResult().intent;
		assertEquals(PageRender.class.getName(), asked.getComponent().getClassName());
		assertNotNull("notes made here are saved", asked.getStringExtra("NotePath"));

		PageRender reader = Robolectric.buildActivity(PageRender.class, asked).setup().get();
		ReaderSteps.tapMiddle(reader);
		// From the popup raised by the middle tap, pressing progress and then next page moves the
		// reader on by one page.
		ReaderSteps.latestPopup().getContentView().findViewById(com.drarorel.android.cajreader.R.id.btn_progress).performClick();
		ReaderSteps.latestPopup().getContentView().findViewById(com.drarorel.android.cajreader.R.id.btn_next_page).performClick();
		waitFor(() -> false, 300);
		reader.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
		// Robolectric does not pass results between activities by itself, so the reader's result
		// intent is handed to the recent list by hand, with request code 1.
		shadowOf(recent).receiveResult(asked, 1, shadowOf(reader).getResultIntent());
		assertEquals(2, criminal.get("LastReadPage"));
		assertTrue(BooksManager.isDownloadComplete(criminal));
	}
}

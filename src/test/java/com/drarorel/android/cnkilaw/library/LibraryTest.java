/*
 * Drives the library tab of MainActivity end to end. start() opens the tab, downloads two
 * documents through ReaderSteps and stores one favourite, so the four pager pages have known rows:
 * all, downloaded, downloading and favourites. page(i) moves the pager to a page and returns its
 * fragment, whose data list supplies the rows. Much of the work runs in the background, so results
 * are polled with waitFor under a time limit. The tests cover row contents and tab layout, pausing
 * and resuming a download, a failed download, sorting, scan download, search, bulk delete and
 * favourites.
 */
package com.drarorel.android.cnkilaw.library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drarorel.android.cajreader.PageRender;
import com.drarorel.android.cnkilaw.MainActivity;
import com.drarorel.android.cnkilaw.MyFavorites;
import com.drarorel.android.cnkilaw.R;
import com.drarorel.android.cnkilaw.WebViewActivity;
import com.drarorel.android.cnkilaw.fragment.LibraryBookListFragment;
import com.drarorel.android.data.BooksManager;
import com.drarorel.android.data.UserData;
import com.drarorel.android.data.server.CnkiServerData;
import com.drarorel.android.testsupport.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest extends AppTest {
	private MainActivity main;
	private MyFavorites library;

	/** The main screen on the library tab, with the two documents of the stand-in server downloaded and one favourite. */
	private void start() throws Exception {
		openLibrary();
		download("civil_code.caj", "Civil Code", "Zhang");
		download("criminal_law.caj", "Criminal Law", "Li");
		// The favourite is built from key and value pairs. addFavorites must return true before
		// RefreshView asks the lists to update.
		CnkiServerData favourite = new CnkiServerData();
		favourite.add("cnki:user", "u");
		favourite.add("dc:title", "Tax Law");
		favourite.add("cnki:author", "Wang");
		favourite.add("cnki:url", "https://law.vendor.example/Law/trade?id=7");
		assertTrue(MyFavorites.GetBooksManager().addFavorites(favourite));
		MyFavorites.RefreshView();
		// The condition is never true, so this call only waits out 200 ms.
		waitFor(() -> false, 200);
	}

	/** The main screen on the library tab. */
	private void openLibrary() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tab_library_layout).performClick();
		// Pending transactions are run at once so the library fragment is attached before
		// MyFavorites.getInstance() is read.
		main.getSupportFragmentManager().executePendingTransactions();
		library = MyFavorites.getInstance();
	}

	private void download(String fn, String title, String author) throws Exception {
		com.drarorel.android.cajreader.ReaderSteps.download(main, fn, title, author);
	}

	private LibraryBookListFragment page(int i) {
		ViewPager pager = (ViewPager) library.getView().findViewById(R.id.viewpager);
		pager.setCurrentItem(i);
		return (LibraryBookListFragment) ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(i);
	}

	private static List<String> titles(LibraryBookListFragment page) {
		List<String> titles = new ArrayList<String>();
		for (Map<String, Object> book : page.getData()) {
			// String.valueOf turns a record without a title into "null" rather than throwing.
			titles.add(String.valueOf(book.get("title")));
		}
		return titles;
	}

	@Test
	public void fourPagesAndTheirRows() throws Exception {
		start();
		// Page 0 holds both downloads, page 1 holds the two finished ones, and page 3 holds only
		// the favourite.
		assertTrue(titles(page(0)).containsAll(java.util.Arrays.asList("Civil Code", "Criminal Law")));
		assertEquals(2, page(1).getData().size());
		assertEquals("[Tax Law]", titles(page(3)).toString());
		Map<String, Object> civil = MyFavorites.GetBooksManager().lookupBookForFileSign("civil_code.caj");
		assertTrue("the engine fetched it", new File(BooksManager.getPath(civil)).isFile());
		// The thumbnail is made in the background, so the test polls for up to 10 seconds.
		assertTrue("the thumbnail is made", waitFor(() -> new File(MyFavorites.getNotePath(civil), "thumbnail.png").isFile(), 10000));

		LibraryBookListFragment downloaded = page(1);
		ListView list = downloaded.getListView();
		View row = list.getAdapter().getView(titles(downloaded).indexOf("Civil Code"), null, list);
		assertEquals("Civil Code", ((TextView) row.findViewById(R.id.book_title)).getText().toString());
		assertEquals("Zhang", ((TextView) row.findViewById(R.id.author)).getText().toString());
		// The row shows the record's latest-read-time value unchanged.
		assertEquals(civil.get(BooksManager.LATEST_READ_TIME), ((TextView) row.findViewById(R.id.date_time)).getText().toString());

		// The four list tabs stand side by side on the screen, each on one line.
		org.robolectric.shadows.ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
		// right holds the previous tab's right edge. Each tab must sit on one line, start at or
		// after that edge, and end within the screen width.
		int right = 0;
		for (int id : new int[] { R.id.allDocuments, R.id.downloadedDocuments, R.id.downloadingDocuments, R.id.myfavourite }) {
			TextView tab = (TextView) main.findViewById(id);
			int[] at = new int[2];
			tab.getLocationOnScreen(at);
			assertEquals(1, tab.getLineCount());
			assertTrue(tab.getWidth() > 0 && at[0] >= right);
			right = at[0] + tab.getWidth();
			assertTrue(right <= main.getResources().getDisplayMetrics().widthPixels);
		}
	}

	@Test
	public void downloadButtonPausesAndResumes() throws Exception {
		start();
		// A server that sends half of a document and the rest once released.
		java.util.concurrent.CountDownLatch release = new java.util.concurrent.CountDownLatch(1);
		// The handler declares 200000 bytes but sends and flushes only 100000. It then blocks on
		// the latch, so the download stays half done until countDown. Port 0 lets the system pick
		// a free port.
		com.sun.net.httpserver.HttpServer slow = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
		slow.createContext("/", ex -> {
			ex.sendResponseHeaders(200, 200000);
			ex.getResponseBody().write(new byte[100000]);
			ex.getResponseBody().flush();
			try {
				release.await();
				ex.getResponseBody().write(new byte[100000]);
			} catch (InterruptedException | java.io.IOException e) {
			}
			ex.close();
		});
		slow.start();
		// The old property value is restored in finally, together with releasing the latch and
		// stopping the server, even when an assertion fails.
		String standIn = System.getProperty("cnkilaw.server");
		System.setProperty("cnkilaw.server", "http://127.0.0.1:" + slow.getAddress().getPort());
		try {
			// With the property pointing at the local server, this download receives the half-sent
			// file.
			main.webViewDownload("http://law.vendor.example/Law/docs/paused.caj?fn=paused.caj", "paused.caj", "Paused", "Zhou", "CLKL", false);
			assertTrue(waitFor(() -> titles(page(2)).contains("Paused"), 10000));
			Map<String, Object> book = MyFavorites.GetBooksManager().lookupBookForFileSign("paused.caj");
			ListView list = page(2).getListView();
			View row = list.getAdapter().getView(titles(page(2)).indexOf("Paused"), null, list);
			assertEquals("the running download shows its progress", View.VISIBLE, row.findViewById(R.id.download_progress).getVisibility());
			// Tapping the button of a running download pauses it, and after 300 ms its
			// downloadrunning flag is FALSE. The latch is released only afterwards, so a file
			// still at most 100000 bytes shows that nothing more was written.
			row.findViewById(R.id.btn_download).performClick();
			waitFor(() -> false, 300);
			assertEquals(Boolean.FALSE, book.get("downloadrunning"));
			File file = new File(BooksManager.getPath(book));
			release.countDown();
			waitFor(() -> false, 500);
			assertTrue("the paused download stops growing", file.length() <= 100000);
			assertFalse(BooksManager.isDownloadComplete(book));

			// Tapped again, the paused download resumes and completes.
			list.getAdapter().getView(titles(page(2)).indexOf("Paused"), null, list).findViewById(R.id.btn_download).performClick();
			assertTrue(waitFor(() -> titles(page(1)).contains("Paused"), 15000));
			assertTrue(BooksManager.isDownloadComplete(book));
			assertEquals(200000, file.length());
			View done = page(1).getListView().getAdapter().getView(titles(page(1)).indexOf("Paused"), null, page(1).getListView());
			assertEquals(View.GONE, done.findViewById(R.id.download_progress).getVisibility());
		} finally {
			release.countDown();
			slow.stop(0);
			System.setProperty("cnkilaw.server", standIn);
		}
	}

	@Test
	public void aDocumentTheServerLacksIsReportedAndAnEarlierDownloadOpens() throws Exception {
		start();
		// The server has no such document, so the failed-download toast must appear within 10
		// seconds.
		main.webViewDownload("http://law.vendor.example/Law/docs/missing.caj?fn=missing.caj", "missing.caj", "Missing", "Zhou", "CLKL", false);
		assertTrue(waitFor(() -> main.getString(R.string.text_download_failed).equals(ShadowToast.getTextOfLatestToast()), 10000));

		// Of the two downloaded, the first one opens when tapped.
		ListView list = page(1).getListView();
		int civil = titles(page(1)).indexOf("Civil Code");
		// Documents open for a result, so the check reads the queue of activities started for
		// results and their "Title" extra.
		list.performItemClick(list.getAdapter().getView(civil, null, list), civil, civil);
		assertTrue(waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null, 10000));
		assertEquals("Civil Code", shadowOf(main).getNextStartedActivityForResult().intent.getStringExtra("Title"));
	}

	@Test
	public void sortByTitleAndAuthorBothWays() throws Exception {
		start();
		// The first tap sets mSortBy to 1, and a second tap reverses the order. With two titles,
		// the first of one order must be the second of the other, and either direction is
		// accepted.
		main.findViewById(R.id.Text_order_bytitle).performClick();
		assertEquals(1, UserData.mSortBy);
		List<String> first = titles(page(1));
		main.findViewById(R.id.Text_order_bytitle).performClick();
		List<String> second = titles(page(1));
		assertEquals(first.get(0), second.get(1));
		assertTrue(java.util.Arrays.asList("[Civil Code, Criminal Law]", "[Criminal Law, Civil Code]").contains(first.toString()));
		int as = UserData.mSortAs;
		// Sorting by author sets mSortBy to 2. Criminal Law (Li) comes first when mSortAs is 0 and
		// Civil Code (Zhang) comes first otherwise.
		main.findViewById(R.id.Text_order_byauthor).performClick();
		assertEquals(2, UserData.mSortBy);
		List<String> byAuthor = titles(page(1));
		assertEquals(UserData.mSortAs == 0 ? "[Criminal Law, Civil Code]" : "[Civil Code, Criminal Law]", byAuthor.toString());
		assertTrue(as == 0 || as == 1);
	}

	@Test
	public void scannedCodeDownloadSavesTheFile() throws Exception {
		openLibrary();
		// The map carries the address, name and target path. downloadQrCaj stores DownloadStatus
		// in that same map when finished, and the saved bytes must equal the file under
		// stubs/server/docs.
		File target = new File(main.getFilesDir(), "scan/criminal_law.caj");
		Map<String, Object> scanned = new java.util.HashMap<String, Object>();
		scanned.put("Url", "https://law.vendor.example/Law/docs/criminal_law.caj");
		scanned.put("Name", "criminal_law.caj");
		scanned.put("Path", target.getPath());
		library.downloadQrCaj(scanned);
		assertTrue(waitFor(() -> Integer.valueOf(BooksManager.DOWNLOAD_COMPLETE).equals(scanned.get("DownloadStatus")), 10000));
		assertArrayEquals(java.nio.file.Files.readAllBytes(new File("stubs/server/docs/criminal_law.caj").toPath()),
				java.nio.file.Files.readAllBytes(target.toPath()));
	}

	@Test
	public void searchFindsByTitleOrAuthorAndOpens() throws Exception {
		start();
		// A download not yet named is in the list without a title.
		Map<String, Object> untitled = new java.util.HashMap<String, Object>();
		untitled.put("fn", "pending.caj");
		MyFavorites.GetBooksManager().getBookData().add(untitled);
		main.findViewById(R.id.Button_search).performClick();
		PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View content = popup.getContentView();
		((EditText) content.findViewById(R.id.searchEdit)).setText("li");
		ListView found = (ListView) content.findViewById(R.id.book_search_listview);
		assertEquals(1, found.getAdapter().getCount());
		((EditText) content.findViewById(R.id.searchEdit)).setText("law");
		assertEquals(2, found.getAdapter().getCount());
		((EditText) content.findViewById(R.id.searchEdit)).setText("criminal");
		// Tapping the only hit for "criminal" must start PageRender for a result within 10
		// seconds. The queue is peeked so that an empty queue gives null.
		found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
		assertTrue(waitFor(() -> {
			Intent next = shadowOf(main).peekNextStartedActivityForResult() == null ? null : shadowOf(main).peekNextStartedActivityForResult().intent;
			return next != null && PageRender.class.getName().equals(next.getComponent().getClassName());
		}, 10000));
	}

	@Test
	public void editSelectAllAndDelete() throws Exception {
		start();
		// The downloaded page is selected first, so select-all takes its two rows and both
		// documents go.
		page(1);
		Map<String, Object> civil = MyFavorites.GetBooksManager().lookupBookForFileSign("civil_code.caj");
		File file = new File(BooksManager.getPath(civil));
		File notes = new File(MyFavorites.getNotePath(civil));
		main.findViewById(R.id.editButton).performClick();
		main.findViewById(R.id.selectall).performClick();
		main.findViewById(R.id.deletefile).performClick();
		// Confirming deletes the records in the background. Both the document file and its notes
		// folder must be gone afterwards.
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(waitFor(() -> MyFavorites.GetBooksManager().lookupBookForFileSign("civil_code.caj") == null, 5000));
		assertNull(MyFavorites.GetBooksManager().lookupBookForFileSign("criminal_law.caj"));
		assertFalse(file.exists());
		assertFalse(notes.exists());

		// A new manager initialised for the account reads the saved list, so the deletion must
		// have been written out.
		BooksManager reloaded = new BooksManager();
		reloaded.initial(com.drarorel.android.cnkilaw.CnkiLawApplication.GetMyCnkiAccount());
		assertNull("the list was saved", reloaded.lookupBookForFileSign("civil_code.caj"));
	}

	@Test
	public void favouriteOpensItsPageAndIsDeletedAlone() throws Exception {
		start();
		LibraryBookListFragment favourites = page(3);
		ListView list = favourites.getListView();
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		// Tapping the favourite starts WebViewActivity with the favourite's address as the "Url"
		// extra.
		Intent web = shadowOf(main).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("https://law.vendor.example/Law/trade?id=7", web.getStringExtra("Url"));

		// A second favourite with only a title and an address is still accepted. Each favourite
		// gets its own fn value, and removing one leaves exactly one favourite.
		CnkiServerData other = new CnkiServerData();
		other.add("dc:title", "Labour Law");
		other.add("cnki:url", "https://law.vendor.example/Law/trade?id=5");
		assertTrue(MyFavorites.GetBooksManager().addFavorites(other));
		List<Map<String, Object>> both = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> b : MyFavorites.GetBooksManager().getBookData()) {
			if (BooksManager.isFavorites(b)) {
				both.add(b);
			}
		}
		assertEquals(2, both.size());
		assertFalse("each favourite has its own sign", both.get(0).get("fn").equals(both.get(1).get("fn")));
		MyFavorites.GetBooksManager().removeDoc(both.get(0));
		assertEquals(1, MyFavorites.GetBooksManager().getBookData().stream().filter(BooksManager::isFavorites).count());
		assertNotNull(list);
	}
}

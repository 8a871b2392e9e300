/*
 * Checks library rules that need no running activity, with Robolectric supplying only the Android
 * environment. Covered are ordering book maps by pinyin of title, by author and by read time; date
 * helpers; saving and reading the plist book list with typed values; dropping duplicates; counting
 * opens; whether a partial download may be shared; and the list adapters' search and check
 * reading. Records are plain maps, and the helper fills the "title", "Author" and "Latest Read
 * Time" keys.
 */
package com.drarorel.android.cnkilaw.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.ListView;

import com.drarorel.android.cnkilaw.MyFavorites;
import com.drarorel.android.cnkilaw.R;
import com.drarorel.android.cnkilaw.RecentReadActivity;
import com.drarorel.android.cnkilaw.reader.ShareObject;
import com.drarorel.android.data.BooksManager;
import com.drarorel.android.data.UserData;
import com.drarorel.android.util.GeneralUtil;
import com.drarorel.android.util.PinYin;
import com.drarorel.android.view.CollectBookListAdapter;
import com.drarorel.android.view.SearchConditionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LibraryRulesTest {
	/**
	 * Builds a minimal record. The time may be null, which the later tests use for records with no
	 * read time.
	 */
	private static Map<String, Object> book(String title, String author, String time) {
		Map<String, Object> b = new HashMap<String, Object>();
		b.put("title", title);
		b.put("Author", author);
		b.put("Latest Read Time", time);
		return b;
	}

	private static String order(List<Map<String, Object>> books) {
		List<String> titles = new ArrayList<String>();
		for (Map<String, Object> b : books) {
			titles.add((String) b.get("title"));
		}
		return titles.toString();
	}

	@Test
	public void sortOrdersWithPinyin() {
		List<Map<String, Object>> books = new ArrayList<Map<String, Object>>(Arrays.asList(
				book("刑法", "赵", "2026-01-03 10:00:00"), book("民法典", "王", "2026-01-01 10:00:00"),
				book("Admin Law", "Lee", "2026-01-02 10:00:00")));
		// Chinese text is compared through its pinyin. Here 刑法 gives "xingfa", so by title 民法典
		// falls between "Admin Law" and 刑法.
		assertEquals("xingfa", PinYin.getPinYin("刑法"));
		MyFavorites.SortBooks sort = new MyFavorites.SortBooks();
		books.sort(sort::compareByTitle);
		assertEquals("[Admin Law, 民法典, 刑法]", order(books));
		// The authors read Zhao, Wang and Lee in pinyin, so ascending order is Lee, Wang, Zhao,
		// which here is the same title order as before.
		books.sort(sort::compareByAuthor);
		assertEquals("by author: Lee, Wang, Zhao", "[Admin Law, 民法典, 刑法]", order(books));
		// The read times 01-01, 01-02 and 01-03 sort ascending, oldest first.
		books.sort(sort::compareByDate);
		assertEquals("[民法典, Admin Law, 刑法]", order(books));
	}

	@Test
	public void dateHelpersRoundTrip() throws Exception {
		String now = GeneralUtil.getTodayString();
		// Today's string must survive parsing to a Date and formatting back. TimeInterval gives
		// the first time minus the second, here 3600000 ms for one hour.
		assertEquals(now, GeneralUtil.TimeLongToString(GeneralUtil.FormatParse(now).getTime()));
		assertEquals(3600000L, GeneralUtil.TimeInterval("2026-01-01 11:00:00", "2026-01-01 10:00:00"));
		// A string that does not parse gives null rather than an exception.
		assertNull(GeneralUtil.FormatParse("yesterday"));
		// The hash of a path with a space and slashes must use only lowercase letters, digits, "_"
		// and "-", with 1 to 64 characters.
		assertTrue(GeneralUtil.getHashKey("/a b/c.caj", 3, 150).matches("[a-z0-9_-]{1,64}"));
	}

	@Test
	public void plistKeepsTypesAndDuplicatesGoByTitleOrName() {
		UserData.init(RuntimeEnvironment.getApplication());
		BooksManager books = new BooksManager();
		Map<String, Object> b = book("Civil Code", "Zhang", GeneralUtil.getTodayString());
		b.put("fn", "civil_code.caj");
		b.put("Name", "civil_code.caj");
		b.put("fileOpenTimes", 3);
		b.put("IsUserFile", true);
		books.getBookData().add(b);
		File plist = new File(RuntimeEnvironment.getApplication().getFilesDir(), "books.plist");
		// The filter accepts every record. Reading the file back must keep the open count as an
		// Integer and the user-file flag as a Boolean.
		assertTrue(books.saveBookList(plist, book -> true));
		BooksManager read = new BooksManager();
		read.readBookList(plist);
		Map<String, Object> again = read.lookupBookForFileSign("civil_code.caj");
		assertEquals(3, again.get("fileOpenTimes"));
		assertEquals(Boolean.TRUE, again.get("IsUserFile"));
		assertEquals("Civil Code", again.get("title"));

		Map<String, Object> untitled = new HashMap<String, Object>();
		untitled.put("fn", "x.caj");
		// The list holds b, a record with no title, and a second "Civil Code" by another author.
		// Removal leaves two records, so the same title counts as one whatever the author, and the
		// untitled record is kept.
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>(Arrays.asList(b, untitled, book("Civil Code", "Li", null)));
		MyFavorites.removeDuplicate(list);
		assertEquals(2, list.size());
		assertTrue(list.contains(untitled));
	}

	@Test
	public void openCountsAndSharingFollowTheRecord() throws Exception {
		Map<String, Object> imported = new HashMap<String, Object>();
		imported.put("fileOpenTimes", 0);
		// Opening a record raises its count from 0 to 1 and sets a ReadStatus_android value.
		RecentReadActivity.AddOpenTimes(imported);
		assertEquals(1, imported.get("fileOpenTimes"));
		assertTrue(imported.get("ReadStatus_android") != null);

		File partial = File.createTempFile("part", ".caj");
		Map<String, Object> downloading = book("Part", "Li", null);
		downloading.put("fn", "part.caj");
		downloading.put("Path", partial.getPath());
		// With DownloadStatus 1 the file is not offered. After the status becomes
		// DOWNLOAD_COMPLETE and the record is passed in again, it is offered.
		downloading.put("DownloadStatus", 1);
		ShareObject share = new ShareObject();
		share.setShareFile(downloading);
		assertFalse("a partial download is not offered", share.canShareFile());
		downloading.put("DownloadStatus", BooksManager.DOWNLOAD_COMPLETE);
		share.setShareFile(downloading);
		assertTrue(share.canShareFile());
	}

	@Test
	public void listsKeepWhatTheyAreGiven() {
		Context app = RuntimeEnvironment.getApplication();
		// setListData replaces the single starting record. Searching "civil" matches "Civil Code"
		// despite the case, and an empty search shows both rows again.
		CollectBookListAdapter collect = new CollectBookListAdapter(app, new ArrayList<Map<String, Object>>(Arrays.asList(book("Old Statute", "Li", null))));
		collect.setListData(new ArrayList<Map<String, Object>>(Arrays.asList(book("Civil Code", "Li", null), book("Criminal Law", "Wu", null))));
		collect.search("civil");
		assertEquals(1, collect.getCount());
		collect.search("");
		assertEquals(2, collect.getCount());

		ListView conditions = new ListView(app);
		conditions.setAdapter(new SearchConditionManager(app, new Boolean[] { false, false, false }, new String[] { "Title", "Author", "Source" }));
		// Clicking the check box in row 1's view marks that row. readData returns a flag for every
		// row, including rows without a view on screen.
		conditions.getAdapter().getView(1, null, conditions).findViewById(R.id.check).performClick();
		assertEquals("rows not on screen are read too", "[false, true, false]", Arrays.toString(SearchConditionManager.readData(conditions)));
	}
}

/*
 * Drives the reader end to end: each test downloads a document from the server the tests run
 * against into the library, takes the intent the library starts for PageRender, and builds that
 * activity to work its taps, toolbars, keys and touch gestures. NATIVE graphics mode makes drawing
 * produce real pixels for drawnPixels to count. Work on other threads is awaited with waitFor, and
 * a condition that never holds, as in waitFor(() -> false, 300), lets that much time pass so
 * turning, scrolling and rendering settle before state is read. Page numbers such as mCurPage and
 * getPageScale's argument count from 1, while pageRects is indexed from 0.
 */
package com.drarorel.android.cajreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drarorel.android.cnkilaw.MainActivity;
import com.drarorel.android.cnkilaw.MyFavorites;
import com.drarorel.android.data.BooksManager;
import com.drarorel.android.testsupport.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderTest extends AppTest {
	/**
	 * Kept so a test can download a second document on the same activity and hand the reader's
	 * result back to it.
	 */
	private MainActivity main;

	/**
	 * Builds a fresh MainActivity on each call, so a second document in the same test goes through
	 * ReaderSteps with this main instead.
	 */
	private Intent openFromLibrary(String fn) throws Exception {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		return ReaderSteps.openFromLibrary(main, fn);
	}

	@Test
	public void pagesShowAndTheReaderReturnsWhereItWas() throws Exception {
		// Another document is pending before this one.
		openFromLibrary("criminal_law.caj");
		// Same main activity, so the library now holds both documents and this one is opened
		// second.
		Intent intent = ReaderSteps.openFromLibrary(main, "civil_code.caj");
		ActivityController<PageRender> c = Robolectric.buildActivity(PageRender.class, intent).setup();
		PageRender reader = c.get();
		// The civil code document has three pages, and the reader starts in the continuous layout.
		assertEquals(3, reader.mPageCount);
		assertEquals(PageRender.PLM_CONTINUOUS, reader.layoutMode);
		// Rendering runs asynchronously; the page counts as shown once its image has a bitmap.
		assertTrue("page 1 is rendered", waitFor(() -> {
			PixmapObject p = reader.myview.getPageImage(1, reader.getPageScale(1), 1);
			return p != null && p.getBitmap() != null;
		}, 10000));
		// A page image on disk, asked for in auto mode, is kept under that mode: asked again, the same one.
		com.drarorel.android.cajreader.pageview.CacheQueue disk = new com.drarorel.android.cajreader.pageview.CacheQueue(reader);
		assertFalse(disk.bitmapInDiskCache("none"));
		// The key is built as the renderer builds it: path, page 1 and zoom in percent, so a scale
		// of 1.5 gives 150.
		disk.addBitmapToCache(com.drarorel.android.util.GeneralUtil.getHashKey(reader.getFileObject().getPathName(), 1, (int) (reader.getPageScale(1) * 100)),
				android.graphics.Bitmap.createBitmap(10, 10, android.graphics.Bitmap.Config.ARGB_8888));
		com.drarorel.android.cajreader.pageview.ImageCacheObject kept = disk.objectForPage(1, reader.getPageScale(1), true);
		assertNotNull(kept);
		// assertSame rather than equals: asking twice in auto mode must return the kept object,
		// not build a new one.
		assertSame(kept, disk.objectForPage(1, reader.getPageScale(1), true));

		reader.nextPage();
		reader.nextPage();
		waitFor(() -> false, 300);
		// Two turns from page 1 reach page 3 of 3.
		assertEquals(3, reader.mCurPage);

		// The display toolbar switches to single pages.
		ReaderSteps.tapMiddle(reader);
		android.view.View toolbar = ReaderSteps.latestPopup().getContentView();
		// More than 100 pixels differing from the corner colour shows the buttons were really
		// drawn, not just laid out.
		assertTrue("the bottom toolbar draws its buttons", ReaderSteps.drawnPixels(toolbar, toolbar) > 100);
		// The display setting button opens another popup, so latestPopup is read again before the
		// mode button is found.
		ReaderSteps.latestPopup().getContentView().findViewById(R.id.btn_display_setting).performClick();
		ReaderSteps.latestPopup().getContentView().findViewById(R.id.btn_read_mode1).performClick();
		assertEquals(PageRender.PLM_SINGLE, reader.layoutMode);

		// Back finishes the reader with result code 1 and the extras read below.
		reader.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
		ShadowActivity shadow = shadowOf(reader);
		assertEquals(1, shadow.getResultCode());
		Intent result = shadow.getResultIntent();
		assertEquals(3, result.getIntExtra("LastReadPage", 0));
		assertEquals(PageRender.PLM_SINGLE, result.getIntExtra("LastPageMode", -1));
		// The reading time only needs to be present and not negative.
		assertTrue(result.getIntExtra("ReadDuration", -1) >= 0);

		// The library keeps it, and the book opens there again.
		shadowOf(main).receiveResult(intent, 1, result);
		Map<String, Object> record = MyFavorites.GetBooksManager().lookupBookForFileSign("civil_code.caj");
		// After the result is handed back with request code 1, the library record stores page 3.
		assertEquals(3, record.get("LastReadPage"));
		c.pause().stop().destroy();
		// The reader closes the document behind it.
		assertTrue(waitFor(() -> CAJReaderManager.Instance().getObjectFromFileName(BooksManager.getPath(record)) == null, 5000));
		MyFavorites.getInstance().openBook(record, MyFavorites.READDOWNLOAD.READ);
		assertTrue(waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null, 10000));
		Intent again = shadowOf(main).getNextStartedActivityForResult().intent;
		// Reopening puts the stored page into the reader's intent.
		assertEquals(3, again.getIntExtra("LastReadPage", 0));
		PageRender reopened = Robolectric.buildActivity(PageRender.class, again).setup().get();
		waitFor(() -> false, 300);
		// The reopened reader starts on that stored page, page 3.
		assertEquals(3, reopened.mCurPage);
	}

	@Test
	public void catalogTurnsToItsPage() throws Exception {
		PageRender reader = Robolectric.buildActivity(PageRender.class, openFromLibrary("civil_code.caj")).setup().get();
		ReaderSteps.tapMiddle(reader);
		// The catalog button starts the catalog activity for a result, which is read from the
		// reader's shadow.
		ReaderSteps.latestPopup().getContentView().findViewById(R.id.btn_catalog).performClick();
		Intent nav = shadowOf(reader).getNextStartedActivityForResult().intent;
		assertEquals(DocContentNavActivity.class.getName(), nav.getComponent().getClassName());
		DocContentNavActivity catalog = Robolectric.buildActivity(DocContentNavActivity.class, nav).setup().get();
		ListView list = (ListView) catalog.findViewById(R.id.lv_content_list);
		// Three entries in this document's catalog, the second titled as asserted below.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Chapter Two: Natural Persons", ((com.drarorel.android.cajreader.pageview.CatalogElement) list.getAdapter().getItem(1)).Title);
		// After its delayed selection the catalog tab is still the selected one.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
		assertTrue(catalog.findViewById(R.id.btn_day).isSelected());
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		Intent chosen = shadowOf(catalog).getResultIntent();
		// The third row, position 2, points at page 3.
		assertEquals(3, chosen.getIntExtra("Page", 0));
		// The result is handed to the reader by hand, with request code 2 and result code 1, since
		// the two activities are built separately.
		reader.onActivityResult(2, 1, chosen);
		waitFor(() -> false, 300);
		assertEquals(3, reader.mCurPage);

		// Opening the catalog again does not repeat it.
		ReaderSteps.tapMiddle(reader);
		ReaderSteps.latestPopup().getContentView().findViewById(R.id.btn_catalog).performClick();
		// The static catalog still holds three entries, so a second opening does not add them
		// again.
		assertEquals(3, PageRender.getCatalog().size());
	}

	@Test
	public void fullTextSearchFindsAndTurns() throws Exception {
		PageRender reader = Robolectric.buildActivity(PageRender.class, openFromLibrary("civil_code.caj")).setup().get();
		// The search activity is built with no intent while the reader keeps the civil code
		// document open.
		TextSearchActivity search = Robolectric.buildActivity(TextSearchActivity.class).setup().get();
		((EditText) search.findViewById(R.id.edit_search_text)).setText("civil");
		search.findViewById(R.id.btn_text_search).performClick();
		ListView results = (ListView) search.findViewById(R.id.lv_search_result_list);
		// The wait requires both five rows and rectangles on the fifth hit, not the row count
		// alone.
		assertTrue(waitFor(() -> results.getAdapter().getCount() == 5 && !((TextSearchResultItem) results.getAdapter().getItem(4)).mRects.isEmpty(), 10000));
		TextSearchResultItem last = (TextSearchResultItem) results.getAdapter().getItem(4);
		assertEquals(3, last.mPage);
		// The matched word is wrapped in H tags inside the hit text.
		assertTrue(last.mText.contains("<H>civil</H>"));
		// A second search shows its own hits and count, not the first one's as well.
		search.findViewById(R.id.btn_text_search).performClick();
		android.widget.Button button = (android.widget.Button) search.findViewById(R.id.btn_text_search);
		// The search button's label returns to its normal text when the second search has
		// finished.
		assertTrue(waitFor(() -> button.getText().toString().equals(search.getString(R.string.text_search)), 10000));
		assertEquals(5, results.getAdapter().getCount());
		// The summary line is formatted with this search's own count of 5.
		assertEquals(search.getString(R.string.text_search_result_count, 5), ((TextView) search.findViewById(R.id.tv_search_result)).getText().toString());
		results.performItemClick(results.getAdapter().getView(4, null, results), 4, 4);
		Intent chosen = shadowOf(search).getResultIntent();
		assertEquals(3, chosen.getIntExtra("Page", 0));
		// The Y extra is the top of the hit's joined rectangles.
		assertEquals(last.bounds().top, chosen.getIntExtra("Y", -1));
		assertNotNull(reader);
	}

	@Test
	public void bothLayoutsPlaceAndTurnPages() throws Exception {
		PageRender reader = Robolectric.buildActivity(PageRender.class, openFromLibrary("civil_code.caj")).setup().get();
		waitFor(() -> false, 200);
		// Continuous: stacked top to bottom at one scale, each centred across.
		for (int i = 1; i < reader.mPageCount; i++) {
			// Each page starts below the bottom of the one before it, at the same left edge and
			// the same scale to within 0.0001.
			assertTrue(reader.pageRects.get(i).top > reader.pageRects.get(i - 1).bottom);
			assertEquals(reader.pageRects.get(0).left, reader.pageRects.get(i).left);
			assertEquals(reader.getPageScale(1), reader.getPageScale(i + 1), 0.0001);
		}
		reader.myview.turnToPage(2, -1, -1);
		waitFor(() -> false, 500);
		// Turning to page 2 scrolls to the top of its rectangle, index 1.
		assertEquals(reader.pageRects.get(1).top, reader.myview1.getScrollY());

		// Single: every page in the same place, one at a time.
		ReaderSteps.tapMiddle(reader);
		ReaderSteps.latestPopup().getContentView().findViewById(R.id.btn_display_setting).performClick();
		ReaderSteps.latestPopup().getContentView().findViewById(R.id.btn_read_mode1).performClick();
		waitFor(() -> false, 200);
		// In single pages the first and third rectangles share a top, as every page sits in the
		// same place.
		assertEquals(reader.pageRects.get(0).top, reader.pageRects.get(2).top);
		reader.myview.turnToPage(3, -1, -1);
		waitFor(() -> false, 1200);
		assertEquals(3, reader.mCurPage);
		// After the turn both the current and the top page are page 3.
		assertEquals(3, reader.mTopPage);
	}

	@Test
	public void sideStripTapsScrollByScreens() throws Exception {
		PageRender reader = Robolectric.buildActivity(PageRender.class, openFromLibrary("civil_code.caj")).setup().get();
		waitFor(() -> false, 200);
		android.util.DisplayMetrics dm = reader.getResources().getDisplayMetrics();
		// The width of the tap strip along the screen side; taps at half of it fall inside the
		// strip.
		int strip = StaticData.mTapBoxWidth;
		// Low in the left strip: a screen further down.
		reader.myview.onClick(strip / 2, reader.myview1.getScrollY() + dm.heightPixels - strip / 2);
		waitFor(() -> false, 500);
		int down = reader.myview1.getScrollY();
		assertTrue(down > 0);
		// High in the strip, as seen on the screen: back up.
		reader.myview.onClick(strip / 2, reader.myview1.getScrollY() + strip / 2);
		waitFor(() -> false, 500);
		assertTrue(reader.myview1.getScrollY() < down);
		// A double tap high in the strip, as seen on the screen, goes to the first page, also when scrolled down.
		reader.myview.onClick(strip / 2, reader.myview1.getScrollY() + dm.heightPixels - strip / 2);
		waitFor(() -> false, 500);
		assertTrue(reader.myview1.getScrollY() > 0);
		reader.myview.doubleTap(strip / 2, reader.myview1.getScrollY() + strip / 2);
		waitFor(() -> false, 500);
		// The double tap returns to the top of the first page's rectangle.
		assertEquals(reader.pageRects.get(0).top, reader.myview1.getScrollY());
	}

	@Test
	public void pageControlsSeekListZoomAndSwipe() throws Exception {
		PageRender reader = Robolectric.buildActivity(PageRender.class, openFromLibrary("civil_code.caj")).setup().get();
		waitFor(() -> false, 200);
		// The seek bar, moved by the user, turns to its page.
		ReaderSteps.tapMiddle(reader);
		ReaderSteps.latestPopup().getContentView().findViewById(R.id.btn_progress).performClick();
		android.view.View bar = ReaderSteps.latestPopup().getContentView();
		android.widget.SeekBar seek = (android.widget.SeekBar) bar.findViewById(R.id.page_progress);
		// Progress counts from 0, so three pages give a maximum of 2 and progress 2 means page 3.
		assertEquals(2, seek.getMax());
		// Calls the bar's listener directly with fromUser true, as a drag by the user would.
		shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 2, true);
		waitFor(() -> false, 500);
		assertEquals(3, reader.mCurPage);

		// The page number opens the list of pages; a row turns there.
		bar.findViewById(R.id.page_no).performClick();
		// The page list popup has one row per page; row 0 turns to page 1.
		ListView pages = (ListView) ReaderSteps.latestPopup().getContentView();
		assertEquals(3, pages.getAdapter().getCount());
		pages.performItemClick(pages.getAdapter().getView(0, null, pages), 0, 0);
		waitFor(() -> false, 500);
		assertEquals(1, reader.mCurPage);

		// In single pages a swipe turns the page.
		ReaderSteps.tapMiddle(reader);
		ReaderSteps.tapMiddle(reader);
		ReaderSteps.latestPopup().getContentView().findViewById(R.id.btn_display_setting).performClick();
		ReaderSteps.latestPopup().getContentView().findViewById(R.id.btn_read_mode1).performClick();
		waitFor(() -> false, 300);
		// A finger drawn slowly left, well past the swipe's distance, turns one page.
		android.view.ViewGroup swiped = (android.view.ViewGroup) reader.findViewById(R.id.render_parent);
		long t = android.os.SystemClock.uptimeMillis();
		int x = reader.getResources().getDisplayMetrics().widthPixels - 20;
		// The finger goes down 20 px from the right edge at y 300 and then moves 30 px left each
		// second.
		swiped.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, 300, 0));
		for (int i = 1; i <= 4; i++) {
			swiped.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 1000 * i, android.view.MotionEvent.ACTION_MOVE, x - 30 * i, 300, 0));
			waitFor(() -> false, 300);
		}
		// Lifted 120 px left of where it started, 5000 ms later: a slow drag, not a fling.
		swiped.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 5000, android.view.MotionEvent.ACTION_UP, x - 120, 300, 0));
		waitFor(() -> false, 1200);
		// From page 1 the drag turns exactly one page, to page 2.
		assertEquals(2, reader.mCurPage);

		// A double tap in the page zooms it.
		float scale = reader.getScale();
		reader.myview.doubleTap(reader.getResources().getDisplayMetrics().widthPixels / 2, 100);
		waitFor(() -> false, 300);
		// Only a change of scale is checked, not its direction.
		assertTrue(reader.getScale() != scale);

		// Two fingers pinched together shrink the page.
		scale = reader.getScale();
		android.view.ViewGroup parent = (android.view.ViewGroup) reader.findViewById(R.id.render_parent);
		// One finger goes down first, then a second one 500 px to its right.
		parent.dispatchTouchEvent(pinch(android.view.MotionEvent.ACTION_DOWN, 0, 500, 0));
		// Shifting 1 by 8 puts pointer index 1 into the action's pointer-index bits, marking the
		// second finger.
		parent.dispatchTouchEvent(pinch(android.view.MotionEvent.ACTION_POINTER_DOWN | (1 << 8), 10, 500, 2));
		for (int i = 1; i <= 5; i++) {
			// The gap shrinks by 60 px each move, from 500 down to 200 after five moves.
			parent.dispatchTouchEvent(pinch(android.view.MotionEvent.ACTION_MOVE, 10 + 20 * i, 500 - 60 * i, 2));
		}
		parent.dispatchTouchEvent(pinch(android.view.MotionEvent.ACTION_POINTER_UP | (1 << 8), 120, 200, 2));
		waitFor(() -> false, 300);
		assertTrue(reader.getScale() < scale);

		// The volume key brightens the page up to full, and no further.
		for (int i = 0; i < 20; i++) {
			// Twenty presses are more than enough to reach the top, so the brightness must stop at
			// exactly 1.0.
			reader.onKeyDown(android.view.KeyEvent.KEYCODE_VOLUME_UP, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_VOLUME_UP));
		}
		assertEquals(1.0f, reader.getWindow().getAttributes().screenBrightness, 0.0001f);

		// Zoomed in (a double tap fits the width, another doubles it), the page is taller than the
		// screen: a swipe turns it only from the bottom.
		reader.myview.doubleTap(reader.getResources().getDisplayMetrics().widthPixels / 2, 100);
		reader.myview.doubleTap(reader.getResources().getDisplayMetrics().widthPixels / 2, 100);
		waitFor(() -> false, 300);
		// More than 1 px of vertical range, so one pixel above the bottom is a different position
		// from the bottom.
		assertTrue(reader.getScrollMaxY() > 1);
		reader.myview1.scrollTo(0, reader.getScrollMaxY() - 1);
		reader.myview.swipeLeft();
		waitFor(() -> false, 300);
		// One pixel short of the bottom, the swipe leaves the page at 2.
		assertEquals(2, reader.mCurPage);
		reader.myview1.scrollTo(0, reader.getScrollMaxY());
		reader.myview.swipeLeft();
		waitFor(() -> false, 1200);
		// At the bottom the same swipe turns to page 3.
		assertEquals(3, reader.mCurPage);

	}

	/** A touch event of one finger at 100,400 and, with two pointers, another one span pixels to its right. */
	private static android.view.MotionEvent pinch(int action, long time, int span, int pointers) {
		// Asked for 0 pointers, the event still gets one, as a single-finger down needs.
		android.view.MotionEvent.PointerProperties[] props = new android.view.MotionEvent.PointerProperties[Math.max(1, pointers)];
		android.view.MotionEvent.PointerCoords[] coords = new android.view.MotionEvent.PointerCoords[props.length];
		for (int i = 0; i < props.length; i++) {
			props[i] = new android.view.MotionEvent.PointerProperties();
			props[i].id = i;
			props[i].toolType = android.view.MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new android.view.MotionEvent.PointerCoords();
			// Pointer i sits span pixels further right per index, all on the line y 400.
			coords[i].x = 100 + i * span;
			coords[i].y = 400;
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		// Down time 0, no meta or button state, precision 1, device 0, no edge flags, from the
		// touchscreen source.
		return android.view.MotionEvent.obtain(0, time, action, props.length, props, coords, 0, 0, 1, 1, 0, 0, android.view.InputDevice.SOURCE_TOUCHSCREEN, 0);
	}
}

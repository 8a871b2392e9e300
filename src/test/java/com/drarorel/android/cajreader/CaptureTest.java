/*
 * Robolectric tests, with native graphics, of the reader's capture features. A reader is opened
 * through the recent-read list and a region is dragged on the capture layer. The tests then check
 * the saved capture, the OCR request reaching the test server, the image-search answer, and which
 * menu entries stay visible depending on how the reader was opened. Helpers read PageRender's
 * private pop-ups by field name, so renaming those fields breaks these tests.
 */
package com.drarorel.android.cajreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.drarorel.android.cajreader.pageview.DrawView;
import com.drarorel.android.cnkilaw.MainActivity;
import com.drarorel.android.cnkilaw.RecentReadActivity;
import com.drarorel.android.testsupport.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaptureTest extends AppTest {
	private PageRender reader;
	private Intent asked;

	/** The reader as opened from the recent list, which shows the OCR, share and image search entries. */
	private void openFromRecent() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The book is first opened from the library and its reader taken through pause, stop and
		// destroy, so that the recent list has a row to click.
		Robolectric.buildActivity(PageRender.class, ReaderSteps.openFromLibrary(main, "civil_code.caj")).setup().pause().stop().destroy();
		RecentReadActivity recent = Robolectric.buildActivity(RecentReadActivity.class).setup().get();
		ListView books = (ListView) recent.findViewById(com.drarorel.android.cnkilaw.R.id.listview);
		books.performItemClick(books.getAdapter().getView(0, null, books), 0, 0);
		// The recent list starts the reader for a result; that intent is captured and used to
		// build the reader under test.
		assertTrue(waitFor(() -> shadowOf(recent).peekNextStartedActivityForResult() != null, 10000));
		asked = shadowOf(recent).getNextStartedActivityForResult().intent;
		reader = Robolectric.buildActivity(PageRender.class, asked).setup().get();
		// Waits up to 10 s for page 1 to have a rendered bitmap, so later taps land on a drawn
		// page.
		assertTrue(waitFor(() -> {
			PixmapObject p = reader.myview.getPageImage(1, reader.getPageScale(1), 1);
			return p != null && p.getBitmap() != null;
		}, 10000));
	}

	private PopupWindow popup(String name) throws Exception {
		Field f = PageRender.class.getDeclaredField(name);
		// setAccessible lets the test read a private field; a missing name throws
		// NoSuchFieldException.
		f.setAccessible(true);
		return (PopupWindow) f.get(reader);
	}

	/** Taps the page, then the top toolbar's "more", then the entry. */
	private View fromMoreMenu(int id) throws Exception {
		ReaderSteps.tapMiddle(reader);
		popup("mTopToolbar").getContentView().findViewById(R.id.btn_more).performClick();
		// The more menu is the newest pop-up, so the entry is looked up in it.
		return ReaderSteps.latestPopup().getContentView().findViewById(id);
	}

	/** Drags a rectangle over the capture layer. */
	private void dragOverPage() throws Exception {
		ViewGroup layer = (ViewGroup) popup("sharePopupWindow").getContentView().findViewById(R.id.sharedrawview);
		// The capture view is the first child of the layer inside sharePopupWindow.
		DrawView draw = (DrawView) layer.getChildAt(0);
		long t = SystemClock.uptimeMillis();
		// One stroke goes from (5, 5) through (200, 100) to (315, 200), with all three events at
		// the same time.
		draw.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		draw.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 200, 100, 0));
		draw.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 315, 200, 0));
		// The condition never holds, so this only lets about 100 ms pass for the capture to
		// finish.
		waitFor(() -> false, 100);
	}

	@Test
	public void ocrReadsTheCapture() throws Exception {
		openFromRecent();
		fromMoreMenu(R.id.btn_ocr).performClick();
		dragOverPage();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The drag must have written the capture file and shown the dialog used below.
		assertTrue(new File(StaticData.shareImagePath).isFile());
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		EditText text = (EditText) dialog.findViewById(R.id.tv_text);
		// The test takes the text field becoming enabled as the sign that the OCR answer came
		// back, and allows up to 30 s for it.
		assertTrue(waitFor(text::isEnabled, 30000));
		assertTrue(server.requests().contains("/ocronline/gettext.ashx"));
	}

	@Test
	public void ocrRoundTripReadsRenderedText() throws Exception {
		// A 600 by 120 white image with "CIVIL LAW" drawn at 56 px in the default black paint is
		// saved as a JPEG at quality 95. CloudOCR.OCR must return that same text once trimmed.
		android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(600, 120, android.graphics.Bitmap.Config.ARGB_8888);
		android.graphics.Canvas canvas = new android.graphics.Canvas(bitmap);
		canvas.drawColor(android.graphics.Color.WHITE);
		android.graphics.Paint paint = new android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(56);
		canvas.drawText("CIVIL LAW", 30, 80, paint);
		File image = new File(org.robolectric.RuntimeEnvironment.getApplication().getFilesDir(), "text.jpg");
		java.io.FileOutputStream out = new java.io.FileOutputStream(image);
		bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 95, out);
		out.close();
		assertEquals("CIVIL LAW", com.drarorel.android.util.CloudOCR.OCR(image.getPath()).trim());
	}

	@Test
	public void imageSearchOpensTheAnswer() throws Exception {
		openFromRecent();
		ReaderSteps.tapMiddle(reader);
		popup("mTopToolbar").getContentView().findViewById(R.id.btn_isearch).performClick();
		dragOverPage();
		// After the drag, the reader starts a VIEW intent. Its URL is fetched again, and the
		// returned bytes must decode as an image.
		assertTrue(waitFor(() -> shadowOf(reader).peekNextStartedActivity() != null, 10000));
		Intent view = shadowOf(reader).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		String url = view.getData().toString();
		byte[] stored = com.drarorel.android.util.HttpGetThread.httpGet1(url);
		assertNotNull(stored);
		assertNotNull("the server hands back the captured picture", BitmapFactory.decodeByteArray(stored, 0, stored.length));
	}

	@Test
	public void entriesACallerHidesStayHidden() throws Exception {
		openFromRecent();
		View ocr = fromMoreMenu(R.id.btn_ocr);
		View menu = ReaderSteps.latestPopup().getContentView();
		assertEquals("recent list (1): OCR shown", View.VISIBLE, ocr.getVisibility());
		assertEquals(View.VISIBLE, menu.findViewById(R.id.btn_share).getVisibility());
		// On the reader opened from the recent list, the share entry is shown but disabled.
		assertEquals("its listener cannot share", false, menu.findViewById(R.id.btn_share).isEnabled());
		// The entries, which have no background of their own, draw their image and text in the menu.
		assertTrue(ReaderSteps.drawnPixels(menu, menu.findViewById(R.id.btn_text_search)) > 100);

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent fromLibrary = ReaderSteps.openFromLibrary(main, "criminal_law.caj");
		reader = Robolectric.buildActivity(PageRender.class, fromLibrary).setup().get();
		// Any entry leads to the menu's root view; btn_ocr is still found there even though it is
		// hidden.
		menu = fromMoreMenu(R.id.btn_ocr).getRootView();
		assertEquals("library (57): OCR, share and file share hidden", View.GONE, menu.findViewById(R.id.btn_ocr).getVisibility());
		assertEquals(View.GONE, menu.findViewById(R.id.btn_share).getVisibility());
		assertEquals(View.GONE, menu.findViewById(R.id.btn_share_file).getVisibility());
		assertEquals(View.VISIBLE, menu.findViewById(R.id.btn_text_search).getVisibility());

		// The library's share listener sends the book file.
		CAJReaderManager.Instance().getShareListener().shareFile(reader, fromLibrary.getSerializableExtra("ShareObject"));
		// The chooser is the activity the direct shareFile call just started. It wraps a SEND
		// intent whose stream must end with the book's file name.
		Intent chooser = shadowOf(reader).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("criminal_law.caj"));
	}

}

package com.drarorel.android.cajreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.PopupWindow;

import com.drarorel.android.cnkilaw.MainActivity;
import com.drarorel.android.cnkilaw.MyFavorites;
import com.drarorel.android.cnkilaw.fragment.LibraryBookListFragment;
import com.drarorel.android.data.BooksManager;
import com.drarorel.android.testsupport.AppTest;

import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/** What a user does to reach and work the reader. */
public final class ReaderSteps {
	/**
	 * Downloads the stand-in server's document and waits, as a user does, until the library's
	 * Downloaded page shows it: the engine's thread marks the record complete before it has
	 * finished with it, and only then tells the lists.
	 */
	public static void download(MainActivity main, String fn, String title, String author) throws Exception {
		main.webViewDownload("http://law.vendor.example/Law/docs/" + fn + "?fn=" + fn, fn, title, author, "CLKL", false);
		ViewPager pager = (ViewPager) MyFavorites.getInstance().getView().findViewById(R.id.viewpager);
		LibraryBookListFragment downloaded = (LibraryBookListFragment) ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(1);
		assertTrue(AppTest.waitFor(() -> {
			Map<String, Object> r = MyFavorites.GetBooksManager().lookupBookForFileSign(fn);
			return r != null && BooksManager.isDownloadComplete(r) && downloaded.getData().contains(r);
		}, 15000));
	}

	/** Downloads the stand-in server's document and opens it from the library; the reader's intent. */
	public static Intent openFromLibrary(MainActivity main, String fn) throws Exception {
		download(main, fn, fn, "Zhang");
		MyFavorites.getInstance().openBook(MyFavorites.GetBooksManager().lookupBookForFileSign(fn), MyFavorites.READDOWNLOAD.READ);
		assertTrue(AppTest.waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null, 10000));
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(PageRender.class.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** A tap in the middle of the page, which shows the toolbars. */
	public static void tapMiddle(PageRender reader) {
		android.util.DisplayMetrics dm = reader.getResources().getDisplayMetrics();
		reader.myview.onClick(dm.widthPixels / 2 + reader.myview1.getScrollX(), dm.heightPixels / 2 + reader.myview1.getScrollY());
	}

	/**
	 * Draws the view as its window draws it, 480 px wide, and counts the pixels inside part (the
	 * view itself or one of its children) that are not the colour at the view's corner.
	 */
	public static int drawnPixels(View view, View part) {
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.AT_MOST));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(shot));
		int background = shot.getPixel(0, 0), n = 0;
		for (int x = part.getLeft(); x < part.getRight(); x++) {
			for (int y = part.getTop(); y < part.getBottom(); y++) {
				n += shot.getPixel(x, y) != background ? 1 : 0;
			}
		}
		return n;
	}

	public static PopupWindow latestPopup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}
}

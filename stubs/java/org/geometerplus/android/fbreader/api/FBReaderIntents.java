package org.geometerplus.android.fbreader.api;

import android.content.Intent;

/** Stand-in for the FBReader e-book engine (not rebuilt):  how a book's path travels in an intent. */
public class FBReaderIntents {
	public static final String BOOK_PATH_KEY = "fbreader.book.path";

	public static void putBookPathExtra(Intent intent, String path) {
		intent.putExtra(BOOK_PATH_KEY, path);
	}

	public static String getBookPathExtra(Intent intent) {
		return intent.getStringExtra(BOOK_PATH_KEY);
	}
}

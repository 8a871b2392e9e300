package org.geometerplus.fbreader.book;

/** Stand-in for the FBReader e-book engine (not rebuilt):  a place marked in a book, with its text and when it was made. */
public class Bookmark {
	public enum DateType { Creation, Modification, Access }

	public final int ParagraphIndex;
	private final String mText;
	private final long mCreated;

	public Bookmark(int paragraphIndex, String text) {
		ParagraphIndex = paragraphIndex;
		mText = text;
		mCreated = System.currentTimeMillis();
	}

	public String getText() {
		return mText;
	}

	public long getTimestamp(DateType type) {
		return mCreated;
	}
}

package org.geometerplus.zlibrary.text.view;

/** Stand-in for the FBReader e-book engine (not rebuilt):  a place in a book's text. */
public abstract class ZLTextPosition {
	public abstract int getParagraphIndex();

	public abstract int getElementIndex();

	public abstract int getCharIndex();
}

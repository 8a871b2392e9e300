package org.geometerplus.zlibrary.text.view;

import org.geometerplus.zlibrary.core.util.ZLColor;

/** Stand-in for the FBReader e-book engine (not rebuilt):  the view of a book's text; here it only keeps the reading place. */
public class ZLTextView {
	private ZLTextFixedPosition mPosition = new ZLTextFixedPosition(0, 0, 0);

	public ZLColor getHighlightingBackgroundColor() {
		return new ZLColor(255, 240, 120);
	}

	public void gotoPosition(int paragraphIndex, int elementIndex, int charIndex) {
		mPosition = new ZLTextFixedPosition(paragraphIndex, elementIndex, charIndex);
	}

	public ZLTextFixedPosition getStartCursor() {
		return mPosition;
	}
}

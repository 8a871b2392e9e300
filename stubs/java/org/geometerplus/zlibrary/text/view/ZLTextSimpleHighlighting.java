package org.geometerplus.zlibrary.text.view;

import org.geometerplus.zlibrary.core.util.ZLColor;

/** Stand-in for the FBReader e-book engine (not rebuilt):  a marked stretch of a book's text. */
public abstract class ZLTextSimpleHighlighting {
	protected final ZLTextView View;
	protected final ZLTextPosition Start;
	protected final ZLTextPosition End;

	protected ZLTextSimpleHighlighting(ZLTextView view, ZLTextPosition start, ZLTextPosition end) {
		View = view;
		Start = start;
		End = end;
	}

	public abstract ZLColor getBackgroundColor();

	public abstract ZLColor getForegroundColor();

	public abstract ZLColor getOutlineColor();

	public abstract boolean isHighlighting();

	public abstract boolean isStrikeout();

	public abstract boolean isUnderline();
}

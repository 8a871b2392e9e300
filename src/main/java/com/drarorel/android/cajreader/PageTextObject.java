package com.drarorel.android.cajreader;

import java.util.ArrayList;
import java.util.List;

/** The text lines of a page as the engine reports them, in page units. */
public class PageTextObject {
	public int page;
	public List<TextLineObject> lines = new ArrayList<TextLineObject>();

	public PageTextObject(int page) {
		this.page = page;
	}

	/** The line under the point, or null. */
	public TextLineObject hitTest(int x, int y) {
		for (TextLineObject line : lines) {
			if (line.hitTest(x, y)) {
				return line;
			}
		}
		return null;
	}
}

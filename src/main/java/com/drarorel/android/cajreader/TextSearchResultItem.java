package com.drarorel.android.cajreader;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

/** One search hit: its page, text and rectangles in page units. */
public class TextSearchResultItem {
	public int mPage;
	public String mText;
	public List<Rect> mRects = new ArrayList<Rect>();

	public TextSearchResultItem(int page, String text) {
		mPage = page;
		mText = text;
	}

	public void addRect(int l, int t, int r, int b) {
		mRects.add(new Rect(l, t, r, b));
	}

	/** The union of the hit's rectangles; empty when it has none. */
	public Rect bounds() {
		Rect bounds = new Rect();
		for (Rect rect : mRects) {
			bounds.union(rect);
		}
		return bounds;
	}
}

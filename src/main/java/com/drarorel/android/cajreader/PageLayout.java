package com.drarorel.android.cajreader;

import android.graphics.Rect;

import com.drarorel.android.cajreader.pageview.LayoutObject;

import java.util.List;

/**
 * Places the document's pages in the reader's content area. szTotal is the content size in
 * pixels, contentRect the part that holds pages; page sizes are in page units (1/7200 inch).
 */
public abstract class PageLayout {
	/** A mutable size in pixels. */
	public static class Size {
		public int width;
		public int height;
	}

	public Size szTotal = new Size();
	public Rect contentRect = new Rect();

	/** a * b / c in floating point: page units to pixels and back. */
	public static float mulDiv(float a, float b, float c) {
		return a * b / c;
	}

	/** Sets the scale, szTotal and every page's box. */
	public abstract void layoutPages(PageRender render);

	/** Sets mTopPage, mLastPage (and mCurPage) for the view scrolled to (x, y). */
	public abstract void calcViewPage(PageRender render, int x, int y);

	/** Adds a layout object for each page in view. */
	public abstract void getViewPages(PageRender render, Rect drawRect, List<LayoutObject> viewObjs);

	/** Shows page index, scrolled so that page position (x, y) in pixels is at the top, or its top when x is -1. */
	public abstract void turnToPage(PageRender render, int index, int x, int y);

	/** turnToPage without animation. */
	public abstract void turnToPageQuick(PageRender render, int index, int x, int y);
}

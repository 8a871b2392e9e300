package com.drarorel.android.cajreader.pageview;

/** A page's size in page units (1/7200 inch), or a margin in pixels. */
public class PageSize {
	public int cx;
	public int cy;

	public PageSize() {
	}

	public PageSize(int cx, int cy) {
		this.cx = cx;
		this.cy = cy;
	}
}

package com.drarorel.android.cajreader.pageview;

import android.graphics.Point;
import android.graphics.Rect;

/** Where a page stands in the reader's content, in pixels, with its scale. */
public class PageBox {
	public int left;
	public int top;
	public int right;
	public int bottom;
	/** The exact box as laid out; the int edges may be moved after. */
	public Rect rcBox = new Rect();
	/** Zoom of this page, 1 = 100%. */
	public float scale;
	/** Pixels per inch of this page at its zoom (scale times the device dpi). */
	public float scaleF;

	public void setRect(float l, float t, float r, float b) {
		rcBox.set((int) l, (int) t, (int) r, (int) b);
		left = (int) l;
		top = (int) t;
		right = (int) r;
		bottom = (int) b;
	}

	public Point TopLeft() {
		return new Point(left, top);
	}

	public int width() {
		return right - left;
	}

	public int height() {
		return bottom - top;
	}

	public int contentLeft() {
		return left;
	}

	public int contentTop() {
		return top;
	}

	public boolean contains(int x, int y) {
		return x >= left && x < right && y >= top && y < bottom;
	}
}

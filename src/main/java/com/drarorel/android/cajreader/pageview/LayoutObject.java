package com.drarorel.android.cajreader.pageview;

import android.graphics.Point;
import android.graphics.Rect;

/** One page in view: its place in the content (ptViewOrg1, width, height) and its scale. */
public class LayoutObject {
	public int type;
	public int page;
	public Point ptViewOrg = new Point();
	public Point ptViewOrg1 = new Point();
	public Rect box = new Rect();
	public int width;
	public int height;
	public float scale;
}

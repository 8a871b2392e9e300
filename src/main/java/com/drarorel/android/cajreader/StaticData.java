package com.drarorel.android.cajreader;

import android.content.Context;
import android.content.res.Resources;

import java.io.File;

/** The reader's sizes in pixels, read from the dimensions, and where the screenshot goes. */
public class StaticData {
	public static int mTapBoxWidth;
	public static int resize_box_width;
	public static int arrow_margin;
	public static String shareImagePath;

	public static void init(Context context, String root) {
		Resources res = context.getResources();
		mTapBoxWidth = res.getDimensionPixelSize(R.dimen.tap_box_width);
		resize_box_width = res.getDimensionPixelSize(R.dimen.resize_box_width);
		arrow_margin = res.getDimensionPixelSize(R.dimen.arrow_margin);
		shareImagePath = new File(root, "share.jpg").getAbsolutePath();
	}
}

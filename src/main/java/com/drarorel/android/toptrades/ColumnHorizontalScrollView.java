package com.drarorel.android.toptrades;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/** The scrolling strip of industry tabs on the home tab. */
public class ColumnHorizontalScrollView extends HorizontalScrollView {
	public ColumnHorizontalScrollView(Context context) {
		super(context);
	}

	public ColumnHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

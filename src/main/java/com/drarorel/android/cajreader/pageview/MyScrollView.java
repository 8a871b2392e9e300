package com.drarorel.android.cajreader.pageview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.drarorel.android.cajreader.PageRender;

/** The reader's vertical scroller; tells the page view of each scroll so it shows the right pages. */
public class MyScrollView extends ScrollView {
	public PageRender.MyView view1;

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (view1 != null) {
			view1.onScrollChanged(l, t, oldl, oldt);
		}
	}
}

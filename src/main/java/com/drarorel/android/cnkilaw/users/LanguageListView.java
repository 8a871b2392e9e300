/*
 * A ListView that measures itself tall enough to show every row instead of scrolling within its
 * own bounds.
 */
package com.drarorel.android.cnkilaw.users;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class LanguageListView extends ListView{

	public LanguageListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}
	
	public LanguageListView(Context context, AttributeSet attrs)
	{
		super(context,attrs);
	}
	
	
	public LanguageListView(Context context)
	{
		super(context);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		 // The top two bits of a measure spec hold the mode, so Integer.MAX_VALUE shifted right by
		 // two is the largest size that fits.
		 int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
		         MeasureSpec.AT_MOST);
		 super.onMeasure(widthMeasureSpec, expandSpec);
	}

}

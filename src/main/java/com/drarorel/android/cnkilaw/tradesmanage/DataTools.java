package com.drarorel.android.cnkilaw.tradesmanage;

import android.content.Context;

public class DataTools {
	/** dp to pixels on this screen, rounded. */
	public static int dip2px(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}
}

package com.drarorel.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

/** A spinner of the advanced search whose current id is the chosen position. */
public class MySpinner extends Spinner {
	public MySpinner(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.spinnerStyle, MODE_DROPDOWN);
	}

	public int getCurId() {
		return getSelectedItemPosition();
	}
}

/*
 * Calls the listener when its height changes, passing whether it shrank along with the old and new
 * heights.
 */
package com.drarorel.android.cnkilaw.users;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/** The log-in screen's root; reports the soft keyboard showing (height shrinks) or hiding. */
public class UserLogRelativeLayout extends RelativeLayout {
	public interface OnSizeChangedListenner {
		void onSizeChange(boolean shown, int oldHeight, int newHeight);
	}

	private OnSizeChangedListenner mListener;

	public UserLogRelativeLayout(Context context) {
		super(context);
	}

	public UserLogRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnSizeChangedListenner(OnSizeChangedListenner listener) {
		mListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// An oldh of 0 is the first layout and is skipped, as are width-only changes; example: a
		// change from 1800 to 1000 reports shown true.
		if (mListener != null && oldh != 0 && h != oldh) {
			mListener.onSizeChange(h < oldh, oldh, h);
		}
	}
}

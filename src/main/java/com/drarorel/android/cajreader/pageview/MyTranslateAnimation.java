/*
 * Binds a TranslateAnimation to the view it moves. When the animation ends, it reports the four
 * deltas to an optional listener and then clears the animation from that view. The listener is
 * read only at the end, so it can be set any time before then.
 */
package com.drarorel.android.cajreader.pageview;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class MyTranslateAnimation extends TranslateAnimation{
	
	private View mView;
	/**
	 * Kept so the end callback can pass the deltas back to the listener.
	 */
	private float mFromXDelta, mFromYDelta, mToXDelta, mToYDelta;
	public MyTranslateAnimation(float fromXDelta, float toXDelta, float fromYDelta, float toYDelta, View view) {
		super(fromXDelta, toXDelta, fromYDelta, toYDelta);
		mView = view;
		mFromXDelta = fromXDelta;
		mToXDelta = toXDelta;
		mFromYDelta = fromYDelta;
		mToYDelta = toYDelta;
		
		this.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// Exceptions from the listener or clearAnimation are caught and printed; if the
				// listener throws, clearAnimation is skipped.
				try {
					if (mListener != null) {
						mListener.end(mView, mFromXDelta, mToXDelta, mFromYDelta, mToYDelta);
					}
					mView.clearAnimation();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
	}
	public void startAnimation() {
		// Always animates the view given to the constructor.
		mView.startAnimation(this);
	}
	private TranslateAnimationListener mListener;
	public interface TranslateAnimationListener {
		public void end(View view, float fromXDelta, float toXDelta, float fromYDelta, float toYDelta);
	}
	public void setTranslateAnimationListener(TranslateAnimationListener listener) {
		mListener = listener;
	}

}

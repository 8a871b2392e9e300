/*
 * Routes touches to a PageRender.MyView, detects one horizontal swipe per gesture and turns
 * two-finger pinches into relative scale steps. onInterceptTouchEvent sees each event first. It
 * runs swipe detection, lets view1 claim the event, and intercepts two-pointer down and move
 * events so the pinch reaches the ScaleGestureDetector through onTouchEvent. view1 must be set
 * before any touch arrives because it is used without a null check, while mListener may stay null.
 */
package com.drarorel.android.cajreader.pageview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.LinearLayout;

import com.drarorel.android.cajreader.PageRender;

public class MyLinearLayout extends LinearLayout {

	public static String TAG = "MyLinearLayout";
	
	public PageRender.MyView view1;
	public ScaleGestureDetector scaleGestureDetector;
	
    /**
     * Measured in event x units (pixels).
     */
    static final int MIN_DISTANCE = 20;
    private float downX, upX;
    // Set once a gesture has swiped; its later moves turn no more pages.
    private boolean swiped;
    
	public interface OnSwipeGestureListener {
		void swipeLeft();
		void swipeRight();
	}
	
	public MyLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	public MyLinearLayout(Context context) {
		super(context);
		init(context);
	}
	private void init(Context c) {
		scaleGestureDetector = new ScaleGestureDetector(c, scaleGestureListener);
	}
	public OnSwipeGestureListener mListener = null;
	ScaleGestureDetector.OnScaleGestureListener scaleGestureListener = new ScaleGestureDetector.OnScaleGestureListener() {
		private float newDist; 
		private float oldDist;
		@SuppressWarnings("deprecation")
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			newDist = detector.getCurrentSpan();
			// The ratio is taken against the previous callback, not the gesture start: spans 200,
			// 220, 242 each give 1.1, so view1 applies the zoom in steps.
			float zoomScale = newDist/oldDist;
			Log.d(TAG, "onScale " + zoomScale); 
			view1.onScale(zoomScale);
			oldDist = newDist;
			return true;
		}
		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			Log.d(TAG, "onScaleBegin " + detector.getScaleFactor()); 
			newDist = detector.getCurrentSpan();
			oldDist = newDist;
			return true;
		}
		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
			Log.d(TAG, "onScaleEnd " + detector.getScaleFactor()); 
		}
	};
        
	/**
	 * 识别水平滑动手势
	 */
	public boolean onTouch1(MotionEvent event) {

		// Uses the unmasked action, so only plain down and move events are handled here.
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				downX = event.getX();
				swiped = false;
				return true;
			}
			case MotionEvent.ACTION_MOVE: {
				upX = event.getX();
				
				// Positive when the finger moved left, e.g. down at 300 and now at 250 gives 50,
				// which calls swipeLeft.
				float deltaX = downX - upX;
				
				// swipe horizontal?
				if (Math.abs(deltaX) > MIN_DISTANCE)
				{
					if (swiped)
						return true;
					swiped = true;
					// left or right
					if (deltaX < 0) { 
						if (this.mListener != null) {
							this.mListener.swipeRight(); 
							return true; 
						}
					}
					if (deltaX > 0) { 
						if (this.mListener != null) {
							this.mListener.swipeLeft(); 
							return true; 
						}
					}
					
					// A move past the threshold is consumed even when no listener is set.
					return true; 
				}
				else {
					Log.i(TAG, "Swipe was only " + Math.abs(deltaX) + " long, need at least " + MIN_DISTANCE);
					return false; // We don't consume the event
				}
			}
		}
		return false; 
	}

	@Override
    public boolean onTouchEvent(MotionEvent event) 
    {
    	Log.d(TAG, "onTouchEvent " + event.getAction());
		// view1 gets the first chance; the scale detector is fed only when view1 declines.
		if (view1.touchEvent(event)) {
			return true;
		}
        scaleGestureDetector.onTouchEvent(event); 
        return true; 
    } 
    
	public boolean onInterceptTouchEvent(MotionEvent event)
	{
    	Log.d(TAG, "onInterceptTouchEvent " + event.getAction() + " Pointer=" + event.getPointerCount());
    	// The result is ignored; onTouch1 is called only for its swipe side effects.
    	onTouch1(event);
		if (view1.touchEvent(event)) {
			return true;
		}
	    final int action = event.getAction()&MotionEvent.ACTION_MASK;
	    
	    switch(action) {
	        case MotionEvent.ACTION_DOWN:
	        case MotionEvent.ACTION_POINTER_DOWN:
	        case MotionEvent.ACTION_MOVE: {
	        	//需要同时按下两个手指并且是放大/缩小的操作才拦截事件
	            if (event.getPointerCount() == 2) {
	                // Forwards the intercepted event directly, because returning true here sends
	                // only later events to this layout's onTouchEvent.
	                onTouchEvent(event);
	                return true;
	            }
	        }
	    }
	    
	    return super.onInterceptTouchEvent(event);
	}
}

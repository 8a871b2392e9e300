package com.drarorel.android.util;

/** Swipes across a view. */
public class SwipeGesture {
	public interface OnSwipeGestureListener {
		void swipeLeft(SwipeEvent event);

		void swipeRight(SwipeEvent event);
	}
}

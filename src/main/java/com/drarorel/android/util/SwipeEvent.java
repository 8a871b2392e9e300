package com.drarorel.android.util;

/** A swipe handed to an OnSwipeGestureListener. */
public class SwipeEvent {
}

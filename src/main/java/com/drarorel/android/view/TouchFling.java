/*
 * Forwards left and right swipe callbacks to a Handler as messages whose what is the id given at
 * construction, whose arg1 is the direction constant and whose obj is the swipe event;
 * TouchDispatch uses the same direction constants.
 */
package com.drarorel.android.view;

import android.os.Handler;
import android.os.Message;

import com.drarorel.android.util.SwipeEvent;
import com.drarorel.android.util.SwipeGesture;

public class TouchFling implements SwipeGesture.OnSwipeGestureListener{

	Handler mHandler;
	int mBackId;
	public static final int TOUCHFLING_LEFT = 0;
	public static final int TOUCHFLING_RIGHT = 1;
	
	public TouchFling(Handler handler, int backId)
	{
		mHandler = handler;
		mBackId = backId;
	}
	@Override
	public void swipeLeft(SwipeEvent event) {
		Message msg = mHandler.obtainMessage();
		msg.what = mBackId;
		msg.arg1 = TOUCHFLING_LEFT;
		msg.obj = event;
		mHandler.sendMessage(msg);
		
	}

	@Override
	public void swipeRight(SwipeEvent event) {
		Message msg = mHandler.obtainMessage();
		msg.what = mBackId;
		msg.arg1 = TOUCHFLING_RIGHT;
		msg.obj = event;
		mHandler.sendMessage(msg);
	}

}

/*
 * Turns raw touches on a view into left or right fling messages posted to MainActivity's static
 * handler, and ignores every touch on large screens. ACTION_DOWN stores the start point,
 * ACTION_MOVE decides whether the motion already counts as a horizontal swipe, and ACTION_UP
 * either completes that decision or makes its own. The time of the last posted fling is kept
 * between gestures, so a new fling is refused until MIN_DISTANCE_TIME has passed.
 */
package com.drarorel.android.view;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.drarorel.android.cnkilaw.CnkiLawApplication;
import com.drarorel.android.cnkilaw.MainActivity;

public class TouchDispatch implements View.OnTouchListener {

	public static final int BIG_VIEW                = 0;
	public static final int LITTLE_VIEW             = 1;
	
	private int mTouchFirstX;
	private int mTouchFirstY;
	private int mTouchStatus = 0;
	Handler mHandler;
	private long mTimeMilles = 0;
	private int MIN_DISTANCE = 30;
	private int MIN_DISTANCE_TIME = 600;
	private  boolean bResult = false;
	private int mType =BIG_VIEW;
	/**
	 * A motion qualifies only when horizontal travel is more than twice the vertical travel, so dx
	 * 50 with dy 20 passes but dx 50 with dy 30 does not.
	 */
	final float TAN = 2.0f;
	
	
	public TouchDispatch()
	{
		super();
		// Compound assignment truncates the scaled product back to int, so a scale of 1.5 gives 45
		// pixels here and 900 milliseconds on the next line.
		MIN_DISTANCE *= CnkiLawApplication.GetScreenInfomation().getScale();
		MIN_DISTANCE_TIME *= CnkiLawApplication.GetScreenInfomation().getScale();
	}

	public void setType(int type)
	{
		mType = type;
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (CnkiLawApplication.GetScreenInfomation().isLarge()) {
			return false;
		}
		float touchSlop = 0;
		float touchYSlop = 0;
		int eventaction = event.getAction();

		switch (eventaction) {

		case MotionEvent.ACTION_DOWN:
			Log.d("move", "touch listener down"+event.getX()+":"+event.getY()+":"+mType);
			// touch down code
			mTouchFirstX = (int) event.getX();
			mTouchFirstY = (int) event.getY();
			break;

		case MotionEvent.ACTION_MOVE:

			Log.d("move", "touch listener move"+event.getX()+":"+event.getY()+":"+mType);
			touchSlop = Math.abs(event.getX() - mTouchFirstX);
			touchYSlop = Math.abs(event.getY() - mTouchFirstY);
			// LITTLE_VIEW posts its fling during the move itself, while BIG_VIEW only records
			// bResult here and posts on ACTION_UP.
			if(touchSlop > MIN_DISTANCE && (touchSlop > (touchYSlop * TAN)) &&  System.currentTimeMillis() - mTimeMilles > MIN_DISTANCE_TIME)
			{
				bResult = true;
				if(mType == LITTLE_VIEW)
				{
					// a view tagged true swallows this swipe once
					if(v != null)
					{
						Object obj = v.getTag();
						if(obj != null && ((Boolean)obj).booleanValue())
						{
							v.setTag(false);
							return false;
						}
					}
					// Stamping the time here stops later moves of the same drag from posting again
					// until MIN_DISTANCE_TIME has passed.
					mTimeMilles = System.currentTimeMillis();
					mHandler = MainActivity.msHandler;
					// touch move code
					Message msg = mHandler.obtainMessage();
					msg.what = MainActivity.FLING_MSG;
					// arg1 is TOUCHFLING_LEFT when the finger moved left of the down point and TOUCHFLING_RIGHT
					// otherwise.
					if(event.getX() - mTouchFirstX < 0)
					{
						msg.arg1 = TouchFling.TOUCHFLING_LEFT;
					}
					else
					{
						msg.arg1 = TouchFling.TOUCHFLING_RIGHT;
					}
					mHandler.sendMessage(msg);
				}
			}
			else
			{
				bResult = false;
			}

			break;
			
		case MotionEvent.ACTION_UP:
			touchSlop = Math.abs(event.getX() - mTouchFirstX);
			touchYSlop = Math.abs(event.getY() - mTouchFirstY);
			// This check leaves out MIN_DISTANCE, so a short, mostly horizontal drag still counts
			// once the time gap has passed, even if no move set bResult.
			if(bResult || ((touchSlop > (touchYSlop * TAN)) && System.currentTimeMillis() - mTimeMilles > MIN_DISTANCE_TIME))
			{
				bResult = false;
				if(mType == BIG_VIEW)
				{
					// a view tagged true swallows this swipe once
					if(v != null)
					{
						Object obj = v.getTag();
						if(obj != null && ((Boolean)obj).booleanValue())
						{
							v.setTag(false);
							return false;
						}
					}
					mTimeMilles = System.currentTimeMillis();
					mHandler = MainActivity.msHandler;
					Message msg = mHandler.obtainMessage();
					msg.what = MainActivity.FLING_MSG;
					if(event.getX() - mTouchFirstX < 0)
					{
						msg.arg1 = TouchFling.TOUCHFLING_LEFT;
					}
					else
					{
						msg.arg1 = TouchFling.TOUCHFLING_RIGHT;
					}
					mHandler.sendMessage(msg);
				}
				
				// Only BIG_VIEW consumes the up event; LITTLE_VIEW returns false so the event
				// carries on to other handling.
				return (mType == BIG_VIEW) ? true :  false;
			}
			break;
		default:
			break;
		}
		return false;
	}

}

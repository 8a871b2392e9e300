/*
 * A ListView that tells a horizontal drag on one row apart from vertical scrolling and reports it
 * to a SlidingListener. dispatchTouchEvent records the down point and the row under it. It sets
 * isSliding once horizontal travel exceeds the touch slop while vertical travel stays below it.
 * onTouchEvent then passes step-by-step x offsets and the final direction to the listener instead
 * of scrolling, and clears isSliding on release.
 */
package com.drarorel.android.cajreader.pageview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

public class MyListView extends ListView  
{  
    private int touchSlop;// touch slop是相对滑动的距离，可根据速率和实践做调整  
    /**
     * xMove1 holds the last reported x, so offsets are deltas between consecutive moves.
     */
    private int xDown, yDown, xMove, yMove, xMove1;// 触屏时X,Y坐标点  
    private SlidingListener mListener;  
    private View mCurrentView;// 触屏时的View  
    private int mCurrentViewPos;// 触屏时View的位置  
    private boolean isSliding = false;// 判断是否移动了一定的距离来决定滑动后的动作  
    private static final String TAG = "MyListView"; 
    
    /**
     * Direction of the most recent move; reset on each down.
     */
    boolean toleft = false;
    /** 
     * 滑动接口,主要在相应的方法中调用 
     * @param listener 
     */  
    public void setSlidingListener(SlidingListener listener)  
    {  
        this.mListener = listener;  
    }  
    
    public MyListView(Context context, AttributeSet attrs)  
    {  
        super(context, attrs);  
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();  
    }  
    
    @Override  
    public boolean dispatchTouchEvent(MotionEvent ev)  
    { 

        // Unmasked action, so multi-pointer events skip both cases.
        switch (ev.getAction())  
        {  
        case MotionEvent.ACTION_DOWN:  
            xDown = (int) ev.getX();  
            yDown = (int) ev.getY(); 
            xMove1 = (int) ev.getX();
            mCurrentViewPos = pointToPosition(xDown, yDown);// 获得当前触屏View的位置  
            // When no row is under the touch, pointToPosition gives INVALID_POSITION and
            // getChildAt returns null, so the listener can receive a null view.
            mCurrentView = getChildAt(mCurrentViewPos - getFirstVisiblePosition());  
            
            toleft = false;
            break;  
        case MotionEvent.ACTION_MOVE:  
            xMove = (int) ev.getX();  
            yMove = (int) ev.getY();  
  
            // 判断若是左右滑动的距离大于一定距离则禁止掉ListView的滚动  
            int adX = Math.abs(xMove - xDown);  
            int adY = Math.abs(yMove - yDown);  
            // With a slop of 16, dx 20 and dy 5 start sliding, but dx 20 and dy 16 do not; once
            // set, the flag stays until release.
            if (adX > touchSlop && adY < touchSlop)  
            {  
                isSliding = true;  
            }  
            break;  
        }  
  
        return super.dispatchTouchEvent(ev);  
    }  
  
    @Override  
    public boolean onTouchEvent(MotionEvent ev)  
    {  
        boolean action = false;  
        switch (ev.getAction())  
        {  
            case MotionEvent.ACTION_MOVE:  
                if (isSliding)  
                {  
                    if(mListener != null)
                    {  
                        // Offset from the previous move, e.g. x going from 100 to 90 reports -10
                        // and sets toleft.
                        mListener.sliding(mCurrentView, (int) ev.getX() - xMove1);  
                    }
                    
                    toleft = (((int) ev.getX() - xMove1) < 0);
                      
                    xMove1 = (int) ev.getX();
                    action = true;  
                }
                break;  
            case MotionEvent.ACTION_UP:  
                if (isSliding)  
                {  
                    isSliding = false;  
                    if (mListener != null)  
                    {  
                    	mListener.slidingUp(mCurrentView, toleft);
                    }
                    action = true;  
                }  
                break;  
            default:  
                break;  
        }  
        // 如果是左右滑动则不进行ListView的滚动  
        if (action || isSliding)  
        {  
            return true;  
        }  
        return super.onTouchEvent(ev);  
    }  
      
    public interface SlidingListener  
    {  
        public void sliding(View v, int offsetX);  
        public void slidingUp(View v, boolean toLeft);  
    }  
  
}

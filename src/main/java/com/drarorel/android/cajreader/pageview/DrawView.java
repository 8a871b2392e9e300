/*
 * Lets the user drag out a rectangle over a page and hands it to PageRender. A touch-down records
 * the start corner. In-bounds moves update a live corner and redraw a blue outline. Release, or a
 * move past the view bounds, fixes the final corner and sends the rectangle to mBackId through
 * PageRender.SendMessage as a Vector of four Integers, in drag order. A rectangle with zero width
 * or height is never sent.
 */
package com.drarorel.android.cajreader.pageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.drarorel.android.cajreader.PageRender;

import java.util.Vector;

public class DrawView extends View {
	private Paint paint;
	private int mShareStartX;	//左上角x坐标
	private int mShareStartY;	//左上角y坐标
	private int mShareFinalX;	//右下角x坐标
	private int mShareFinalY;	//右下角y坐标
	
	int mStep;		//步骤（0：未选择，1：按下，2：拖动中）
	int mWidth;
	int mHeight;
	/**
	 * Target id passed to PageRender.SendMessage with the selected rectangle.
	 */
	private int mBackId;
		
	/**
	 * Live corner drawn during the drag; mShareFinalX/Y are set only when the selection ends.
	 */
	private int mLastx2;
	private int mLasty2;
	
	public DrawView(Context c, int width, int height, int backViewId) {
		super(c);
		mBackId = backViewId;
		mWidth = width;
		mHeight = height;
		
		paint = new Paint(Paint.DITHER_FLAG); 
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1);
		paint.setColor(Color.BLUE);
		paint.setAntiAlias(true);
		mStep = 0;
	}
	/**
	 * This constructor leaves mWidth, mHeight and mBackId at zero.
	 */
	public DrawView(Context c, AttributeSet attrs) {
		super(c);
		paint = new Paint(Paint.DITHER_FLAG); 
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1);
		paint.setColor(Color.BLUE);
		paint.setAntiAlias(true);
		setSize(500, 500);
	}
	public void setSize(int width, int height) {
		
	}
	public int getX1() {
		return mShareStartX;
	}
	public int getY1() {
		return mShareStartY;
	}
	public int getX2() {
		return mShareFinalX;
	}
	public int getY2() {
		return mShareFinalY;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		Rect r = new Rect();
		r.set(mShareStartX, mShareStartY, mLastx2, mLasty2);
		// sort swaps edges so left <= right and top <= bottom, which lets an up-left drag draw;
		// isEmpty is true right after a down, when both corners match.
		r.sort();
		if (!r.isEmpty()) {
			canvas.drawRect(r, paint);
		}
	}
	
	public boolean onTouchEvent(MotionEvent event) { 
		int action = event.getAction();
		switch (action&MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				mShareStartX = (int) event.getX();
				mShareStartY = (int) event.getY();
				mLastx2 = (int) event.getX();
				mLasty2 = (int) event.getY();
				mStep = 1;
				break;
			case MotionEvent.ACTION_MOVE: {
				if (mStep != 0) {
	                int x = (int) event.getX();
	                int y = (int) event.getY();
	                // Leaving the view ends the selection with the last in-bounds corner, not the
	                // outside point.
	                if (x >= 0 && y >= 0 && x < mWidth && y < mHeight) {
	                	mLastx2 = x;
		                mLasty2 = y;
		                invalidate();
		                mStep = 2;
	                } else {
	                	mShareFinalX = mLastx2;
	                	mShareFinalY = mLasty2;
	                	// endSelect resets mStep to 0, so later moves and the release are ignored
	                	// until the next down.
	                	endSelect();
	                }
		        }
				break;
			}
			case MotionEvent.ACTION_UP:
				// A release with no in-bounds move (mStep 1) sends nothing.
				if (mStep == 2) {
					mShareFinalX = (int) event.getX();
					mShareFinalY = (int) event.getY();
					// An equal x or y means a zero-size rectangle, which is discarded through
					// eraseLast instead of being sent.
					if (mShareFinalX == mShareStartX || mShareFinalY == mShareStartY) {
						eraseLast();
					} else {
						endSelect();
					}
				}
				break;
		}
		return true; 
	} 
	private void endSelect() {
		mStep = 0;
		if (mShareStartX == mShareFinalX || mShareStartY == mShareFinalY) {
			return;
		}
		// View-pixel coordinates, unsorted, e.g. a drag from (120,80) to (40,200) sends [120, 80,
		// 40, 200].
		Vector<Object> rect = new Vector<Object>();
		rect.add(mShareStartX);
		rect.add(mShareStartY);
		rect.add(mShareFinalX);
		rect.add(mShareFinalY);
		
		//发送选择的矩形
		PageRender.SendMessage(mBackId, 0, 0, rect);
	}
	/**
	 * Swaps the corners so that x,y is top-left, then sets outline pixels one at a time with
	 * setPixel, drawing edges at x, x+width, y and y+height.
	 */
	private Bitmap drawRectangle(Bitmap bitmap,int x, int y, int x2, int y2) {
		if (null == bitmap) { return null;}
		
		int width = 0, height = 0;
		if (x2 > x) {
			width = x2 - x;
		} else {
			width = x - x2;
			x = x2;
		}
		if (y2 > y) {
			height = y2 - y;
		} else {
			height = y - y2;
			y = y2;
		}
		
		for (int i = x; i < x + width; i++) {
			bitmap.setPixel(i, y, Color.BLUE);
			bitmap.setPixel(i, y+height, Color.BLUE);
		}

		for (int j = y; j < y + height; j++) {
			bitmap.setPixel(x, j, Color.BLUE);
			bitmap.setPixel(x+width, j, Color.BLUE);
		}

		return bitmap;
	}
	
	public void eraseLast() {
		invalidate();
		mStep = 0;
	}

	@SuppressWarnings("unused")
	private Bitmap eraseRectangle(Bitmap bitmap,int x, int y, int x2, int y2) {
		if (null == bitmap) { return null;}
		
		int width = 0, height = 0;
		if (x2 > x) {
			width = x2 - x;
		} else {
			width = x - x2;
			x = x2;
		}
		if (y2 > y) {
			height = y2 - y;
		} else {
			height = y - y2;
			y = y2;
		}
		
		for (int i = x; i < x + width; i++) {
			bitmap.setPixel(i, y, Color.TRANSPARENT);
			bitmap.setPixel(i, y+height, Color.TRANSPARENT);
		}

		for (int j = y; j < y + height; j++) {
			bitmap.setPixel(x, j, Color.TRANSPARENT);
			bitmap.setPixel(x+width, j, Color.TRANSPARENT);
		}

		return bitmap;
	}
}

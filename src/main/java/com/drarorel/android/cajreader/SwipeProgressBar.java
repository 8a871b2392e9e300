/*
 * Draws a bar a third of the view wide that sweeps left to right every 1.2 seconds while running.
 * It redraws itself about every 30 ms until stop() clears the flag.
 */
package com.drarorel.android.cajreader;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** A thin bar that sweeps while a search runs. */
public class SwipeProgressBar extends View {
	private static final long SWEEP_MS = 1200;
	private final Paint mPaint = new Paint();
	private boolean mRunning;
	private long mStart;

	public SwipeProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(Color.rgb(30, 90, 168));
	}

	public void start() {
		mRunning = true;
		mStart = System.currentTimeMillis();
		invalidate();
	}

	public void stop() {
		mRunning = false;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (!mRunning) {
			return;
		}
		// phase runs from 0 to 1 over each 1200 ms. At 600 ms on a 300-pixel view, phase is 0.5
		// and the bar spans 50 to 150.
		float phase = ((System.currentTimeMillis() - mStart) % SWEEP_MS) / (float) SWEEP_MS;
		float w = getWidth();
		canvas.drawRect(phase * w - w / 3, 0, phase * w, getHeight(), mPaint);
		// Schedules the next frame. Once stopped, onDraw returns early and the loop ends.
		postInvalidateDelayed(30);
	}
}

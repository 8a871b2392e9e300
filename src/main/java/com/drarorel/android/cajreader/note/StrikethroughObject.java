package com.drarorel.android.cajreader.note;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/** Struck-out text (type 2): a line through the middle of each line. */
public class StrikethroughObject extends TextMarkObject {
	public StrikethroughObject(int type, int color) {
		super(type, color);
	}

	@Override
	void drawLine(Canvas canvas, Paint paint, Rect r) {
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2);
		paint.setColor(color);
		canvas.drawLine(r.left, r.centerY(), r.right, r.centerY(), paint);
	}
}

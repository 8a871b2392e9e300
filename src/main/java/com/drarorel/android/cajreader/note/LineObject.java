package com.drarorel.android.cajreader.note;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/** A line (type 4) from its box's first corner to the opposite one. */
public class LineObject extends ShapeObject {
	public LineObject(int type, int color) {
		super(type, color);
	}

	@Override
	void drawShape(Canvas canvas, Paint paint, Rect r) {
		canvas.drawLine(r.left, r.top, r.right, r.bottom, paint);
	}
}

/*
 * Base of the one-box shapes. draw turns the page-unit box into pixels, sets a 3-pixel stroke in
 * the note's colour, lets the subclass draw, and then adds the selection box.
 */
package com.drarorel.android.cajreader.note;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

/** A shape drawn in one box (line, rectangle, ellipse); it can be dragged and resized. */
abstract class ShapeObject extends NoteObject {
	private static final int SIZE = 7200;

	ShapeObject(int type, int color) {
		super(type, color);
		canSelect = true;
	}

	@Override
	public void setCenterPoint(int centerX, int centerY) {
		rects.clear();
		// A new shape is 7200 by 3600 units, one inch by half an inch, centred on the point.
		rects.add(new Rect(centerX - SIZE / 2, centerY - SIZE / 4, centerX + SIZE / 2, centerY + SIZE / 4));
	}

	@Override
	public void draw(Canvas canvas, Paint paint, Point ptOffset, float logicalDpi) {
		if (rects.isEmpty()) {
			return;
		}
		Rect r = PointtoDP(rects.get(0), logicalDpi);
		r.offset(ptOffset.x, ptOffset.y);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(3);
		paint.setColor(color);
		drawShape(canvas, paint, r);
		drawSelectResizeBox(canvas, paint, r);
	}

	abstract void drawShape(Canvas canvas, Paint paint, Rect r);
}

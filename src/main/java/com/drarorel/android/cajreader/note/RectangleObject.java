/*
 * Draws the note as an outline on the pixel box that ShapeObject has scaled, offset and given a
 * 3-pixel stroke.
 */
package com.drarorel.android.cajreader.note;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/** A rectangle (type 9). */
public class RectangleObject extends ShapeObject {
	public RectangleObject(int type, int color) {
		super(type, color);
	}

	@Override
	void drawShape(Canvas canvas, Paint paint, Rect r) {
		canvas.drawRect(r, paint);
	}
}

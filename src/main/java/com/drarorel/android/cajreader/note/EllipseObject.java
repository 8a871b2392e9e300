/*
 * Draws the note as the oval inscribed in the pixel box that ShapeObject has already scaled,
 * offset and styled.
 */
package com.drarorel.android.cajreader.note;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

/** An ellipse (type 10) in its box. */
public class EllipseObject extends ShapeObject {
	public EllipseObject(int type, int color) {
		super(type, color);
	}

	@Override
	void drawShape(Canvas canvas, Paint paint, Rect r) {
		canvas.drawOval(new RectF(r), paint);
	}
}

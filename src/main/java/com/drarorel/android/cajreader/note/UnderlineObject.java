/*
 * Strokes a 2-pixel line in the note's colour along the bottom edge of each marked line's
 * rectangle.
 */
package com.drarorel.android.cajreader.note;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/** Underlined text (type 3): a line under each line. */
public class UnderlineObject extends TextMarkObject {
	public UnderlineObject(int type, int color) {
		super(type, color);
	}

	@Override
	void drawLine(Canvas canvas, Paint paint, Rect r) {
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2);
		paint.setColor(color);
		// r.bottom puts the stroke at the rectangle's lower edge, below the glyphs.
		canvas.drawLine(r.left, r.bottom, r.right, r.bottom, paint);
	}
}

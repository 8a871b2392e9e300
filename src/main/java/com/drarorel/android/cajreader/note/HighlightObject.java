/*
 * Fills each marked line's rectangle with the note's colour at a fixed translucency.
 */
package com.drarorel.android.cajreader.note;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/** Highlighted text (type 1): a translucent fill over each line. */
public class HighlightObject extends TextMarkObject {
	public HighlightObject(int type, int color) {
		super(type, color);
	}

	@Override
	void drawLine(Canvas canvas, Paint paint, Rect r) {
		paint.setStyle(Paint.Style.FILL);
		// Keeps the RGB and forces alpha to 0x60 (96 of 255), so the text beneath shows through.
		paint.setColor((color & 0x00FFFFFF) | 0x60000000);
		canvas.drawRect(r, paint);
	}
}

package com.drarorel.android.cajreader.note;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

/** A mark over text lines (highlight, strikethrough, underline), drawn on each line's rectangle. */
abstract class TextMarkObject extends NoteObject {
	TextMarkObject(int type, int color) {
		super(type, color);
	}

	@Override
	public void draw(Canvas canvas, Paint paint, Point ptOffset, float logicalDpi) {
		for (Rect rect : rects) {
			Rect r = PointtoDP(rect, logicalDpi);
			r.offset(ptOffset.x, ptOffset.y);
			drawLine(canvas, paint, r);
		}
	}

	abstract void drawLine(Canvas canvas, Paint paint, Rect r);
}

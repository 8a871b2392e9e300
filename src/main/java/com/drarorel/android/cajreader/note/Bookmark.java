package com.drarorel.android.cajreader.note;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

/** A page's bookmark (type 0): its icon at the page's top left corner. */
public class Bookmark extends NoteObject {
	public static Bitmap icon;

	public Bookmark(int type, int color) {
		super(type, color);
	}

	@Override
	public void draw(Canvas canvas, Paint paint, Point ptOffset, float logicalDpi) {
		drawIcon(icon, this, canvas, paint, ptOffset, logicalDpi);
	}

	/** Draws the icon over the note's first rectangle, the page's units turned to pixels. */
	static void drawIcon(Bitmap icon, NoteObject note, Canvas canvas, Paint paint, Point ptOffset, float logicalDpi) {
		if (icon == null || note.rects.isEmpty()) {
			return;
		}
		Rect r = PointtoDP(note.rects.get(0), logicalDpi);
		r.offset(ptOffset.x, ptOffset.y);
		canvas.drawBitmap(icon, null, r, paint);
	}
}

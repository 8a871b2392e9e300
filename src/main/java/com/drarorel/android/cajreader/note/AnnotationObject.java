/*
 * Shows an annotation as the shared icon in a square of 3200 page units. setCenterPoint centres
 * the square on a point and dragging shifts it. When the note is selected, a resize box is drawn
 * around the icon.
 */
package com.drarorel.android.cajreader.note;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

/** A text annotation (type 5): an icon on the page, its text in desc; it can be dragged. */
public class AnnotationObject extends NoteObject {
	public static Bitmap icon;
	/**
	 * 3200 of the 7200 units per inch is about 0.44 inch.
	 */
	private static final int SIZE = 3200;

	public AnnotationObject(int type, int color) {
		super(type, color);
		canSelect = true;
	}

	@Override
	public void setCenterPoint(int centerX, int centerY) {
		rects.clear();
		rects.add(new Rect(centerX - SIZE / 2, centerY - SIZE / 2, centerX + SIZE / 2, centerY + SIZE / 2));
	}

	@Override
	public void moveOrResize(int hitCode, int dx, int dy) {
		// Every hit code moves the whole square and keeps its size. A first rectangle must exist
		// before this is called.
		rects.get(0).offset(dx, dy);
	}

	@Override
	public void draw(Canvas canvas, Paint paint, Point ptOffset, float logicalDpi) {
		Bookmark.drawIcon(icon, this, canvas, paint, ptOffset, logicalDpi);
		if (isSelected && !rects.isEmpty()) {
			Rect r = PointtoDP(rects.get(0), logicalDpi);
			r.offset(ptOffset.x, ptOffset.y);
			drawSelectResizeBox(canvas, paint, r);
		}
	}
}

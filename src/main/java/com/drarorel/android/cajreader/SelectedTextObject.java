package com.drarorel.android.cajreader;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.drarorel.android.ConstantConfig.ConstantConfig;
import com.drarorel.android.cajreader.note.NoteObject;

/**
 * The current text selection: its line rectangles in page units, drawn shaded with an anchor at
 * its start (0, top left) and one at its end (1, bottom right), which can be dragged.
 */
public class SelectedTextObject extends NoteObject {
	private int mWordPos = -1;

	public SelectedTextObject() {
		super(XOB_TEXT, 0x603399FF);
	}

	/** The character under the press that started the selection, or -1. */
	public void setSelectWordPos(int pos) {
		mWordPos = pos;
	}

	public Point getTopLeftPoint() {
		Rect first = rects.get(0);
		return new Point(first.left, first.top);
	}

	public Point getBottomRightPoint() {
		Rect last = rects.get(rects.size() - 1);
		return new Point(last.right, last.bottom);
	}

	/** 0 or 1 when (x, y), in page pixels at logicalDpi, is on that anchor; else -1. */
	public int anchorHitTest(int x, int y, float logicalDpi) {
		if (rects.isEmpty()) {
			return -1;
		}
		int half = ConstantConfig.getText_select_anchor_hittest_width() / 2;
		Point[] anchors = { PointtoDP(getTopLeftPoint(), logicalDpi), PointtoDP(getBottomRightPoint(), logicalDpi) };
		for (int i = 0; i < anchors.length; i++) {
			if (Math.abs(x - anchors[i].x) <= half && Math.abs(y - anchors[i].y) <= half) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public void draw(Canvas canvas, Paint paint, Point ptOffset, float logicalDpi) {
		if (rects.isEmpty()) {
			return;
		}
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(color);
		for (Rect rect : rects) {
			Rect r = PointtoDP(rect, logicalDpi);
			r.offset(ptOffset.x, ptOffset.y);
			canvas.drawRect(r, paint);
		}
		int size = ConstantConfig.getText_select_anchor_width();
		paint.setColor(0xFF3399FF);
		Point start = PointtoDP(getTopLeftPoint(), logicalDpi);
		Point end = PointtoDP(getBottomRightPoint(), logicalDpi);
		canvas.drawCircle(start.x + ptOffset.x, start.y + ptOffset.y - size / 2, size / 2, paint);
		canvas.drawCircle(end.x + ptOffset.x, end.y + ptOffset.y + size / 2, size / 2, paint);
	}
}

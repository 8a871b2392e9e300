package com.drarorel.android.cajreader.note;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import java.util.ArrayList;
import java.util.List;

/** The notes of one page, drawn and hit-tested together; the last added lies on top. */
public class PageNoteObjects {
	public final int page;
	private final List<NoteObject> mObjects = new ArrayList<NoteObject>();

	public PageNoteObjects(int page) {
		this.page = page;
	}

	public void addObject(NoteObject obj) {
		mObjects.add(obj);
	}

	public void removeObject(NoteObject obj) {
		mObjects.remove(obj);
	}

	/** The topmost note whose rectangle holds (x, y) in page units, or null. */
	public NoteObject getObject(int x, int y) {
		return hitTest(new Point(x, y));
	}

	public NoteObject hitTest(Point pt) {
		for (int i = mObjects.size() - 1; i >= 0; i--) {
			if (mObjects.get(i).hitTest(pt)) {
				return mObjects.get(i);
			}
		}
		return null;
	}

	public void draw(Canvas canvas, Paint paint, Point ptOffset, float logicalDpi) {
		for (NoteObject obj : mObjects) {
			obj.draw(canvas, paint, ptOffset, logicalDpi);
		}
	}
}

package com.drarorel.android.cajreader;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

/** The engine's answer to a text selection: how many characters, their text and rectangles. */
public class SelectTextObject {
	public int Found;
	public String FoundText;
	public List<Rect> Rects = new ArrayList<Rect>();
}

/*
 * Holds one text line's geometry: a left x for each character, one shared character width, and a
 * band from yMax to yMax+ySize. hitTest and getWordPos work in these raw units, while
 * getLineRect(scale) passes each edge, with scale and 72*100, through PageLayout.mulDiv.
 */
package com.drarorel.android.cajreader;

import android.graphics.Rect;

public class TextLineObject
{
	public TextLineObject(int chars, int ySize, int yMax, int[] xLeft, int xSize, String text) {

		this.chars = chars;
		this.ySize = ySize;
		this.yMax = yMax;
		// A null xLeft becomes a zero-filled array of length chars.
		if (xLeft == null) {
			this.xLeft = new int[chars];
		}
		else {
			this.xLeft = xLeft;
		}

		this.xSize = xSize;
		this.text = text;
	}

	public boolean hitTest(int x, int y) {
		if (chars <= 0)
			return false;
		// The box runs from the first character's left edge to the last character's left edge plus
		// xSize; Rect.contains excludes the right and bottom edges.
		return new Rect(xLeft[0], yMax, xLeft[chars-1]+xSize, yMax+ySize).contains(x, y);
	}

	// 先按比例估算字符位置，再向前或向后调整到x所在的字符
	public int getWordPos(int x, int y) {
		if (!hitTest(x, y))
			return -1;

		// Proportional first guess; with lefts 0,10,…,90, xSize 10 and x=35, index is 3, and since
		// xLeft[4]=40 is not below 35, 3 is returned. A jump of +2 followed by the loop's
		// decrement steps forward by one.
		int index = (int)((x-xLeft[0])/(float)(xLeft[chars-1]+xSize-xLeft[0])*chars);
		for (;; --index)
		{
			if (index <= chars-2) {
				if (xLeft[index] <= x) {
					if (xLeft[index+1] < x) {
						index += 2;
						continue;
					}
					return index;
				}
			}
			else if (index != chars-1 || xLeft[index] <= x) {
				return chars-1;
			}
		}
	}
	
	public Rect getLineRect() {
		return new Rect(xLeft[0], yMax, xLeft[chars-1]+xSize, yMax+ySize);
	}
	
	public Rect getLineRect(float scale) {
		int left   = (int)PageLayout.mulDiv(xLeft[0], scale, 72f*100f);
		int top	   = (int)PageLayout.mulDiv(yMax, scale, 72f*100f);
		int right  = (int)PageLayout.mulDiv(xLeft[chars-1]+xSize, scale, 72f*100f);
		int bottom = (int)PageLayout.mulDiv(yMax+ySize, scale, 72f*100f);
		return new Rect(left, top, right, bottom);
	}

	public int chars;
	public int ySize, yMax;
	public int xLeft[];
	public int xSize;
	public String text;
	
}

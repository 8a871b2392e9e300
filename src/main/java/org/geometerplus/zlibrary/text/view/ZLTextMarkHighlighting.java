/*
 * Holds a user mark over the text range from a start to an end position, with its Type, color,
 * text, offset, length, a string id and a creation time. The first constructor makes a new mark
 * with a random 16-character id and the current time, while the second restores both values as
 * given. The mark's color is served as the foreground color, and the background comes from the
 * view. The three rendering flags report false.
 */
package org.geometerplus.zlibrary.text.view;

import com.drarorel.android.util.GeneralUtil;

import org.geometerplus.zlibrary.core.util.ZLColor;

public class ZLTextMarkHighlighting extends ZLTextSimpleHighlighting
{
	public enum Type { HIGHLIGHT, UNDERLINE }

	private int myOffset;
	private int myLength;
	private Type myType;
	private ZLColor myColor;
	private String myId;
	private String myText;
	private long myCreationTimestamp;

	ZLTextMarkHighlighting(ZLTextView textView, Type type,
			ZLTextPosition start, ZLTextPosition end, String text,
			ZLColor color, int offset, int length)
	{
		super(textView, start, end);
		myColor = color;
		myType = type;
		myOffset = offset;
		myLength = length;
		myId = GeneralUtil.randomString(16);
		myText = text;
		myCreationTimestamp = System.currentTimeMillis();
	}
	
	ZLTextMarkHighlighting(ZLTextView textView, Type type,
			ZLTextPosition start, ZLTextPosition end, String text,
			ZLColor color, int offset, int length, String id, long timestamp)
	{
		super(textView, start, end);
		myColor = color;
		myType = type;
		myOffset = offset;
		myLength = length;
		myId = id;
		myText = text;
		myCreationTimestamp = timestamp;
	}

	public long getCreationTimestamp()
	{
		return myCreationTimestamp;
	}

	public String getId()
	{
		return myId;
	}

	public String getText()
	{
		return myText;
	}

	public int getOffset()
	{
		return myOffset;
	}

	public int getLength()
	{
		return myLength;
	}

	public void setColor(ZLColor color)
	{
		myColor = color;
	}

	public void setType(Type type)
	{
		myType = type;
	}

	public Type getType()
	{
		return myType;
	}

	@Override
	public ZLColor getBackgroundColor()
	{
		return View.getHighlightingBackgroundColor();
	}

	@Override
	public ZLColor getForegroundColor()
	{
		return myColor;
	}

	@Override
	public ZLColor getOutlineColor()
	{
		return null;
	}

	@Override
	public boolean isHighlighting()
	{
		// Returns false even when myType is HIGHLIGHT, because the stored type does not drive
		// these rendering flags.
		return false;
	}

	@Override
	public boolean isStrikeout()
	{
		return false;
	}

	@Override
	public boolean isUnderline()
	{
		return false;
	}
}

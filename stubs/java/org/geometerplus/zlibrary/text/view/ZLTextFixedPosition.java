package org.geometerplus.zlibrary.text.view;

/** Stand-in for the FBReader e-book engine (not rebuilt):  a stored place in a book's text. */
public class ZLTextFixedPosition extends ZLTextPosition {
	public final int ParagraphIndex;
	public final int ElementIndex;
	public final int CharIndex;

	public ZLTextFixedPosition(int paragraphIndex, int elementIndex, int charIndex) {
		ParagraphIndex = paragraphIndex;
		ElementIndex = elementIndex;
		CharIndex = charIndex;
	}

	@Override
	public int getParagraphIndex() {
		return ParagraphIndex;
	}

	@Override
	public int getElementIndex() {
		return ElementIndex;
	}

	@Override
	public int getCharIndex() {
		return CharIndex;
	}

	/** A stored place with the time it was stored. */
	public static class WithTimestamp extends ZLTextFixedPosition {
		public final long Timestamp;

		public WithTimestamp(int paragraphIndex, int elementIndex, int charIndex, long timestamp) {
			super(paragraphIndex, elementIndex, charIndex);
			Timestamp = timestamp;
		}
	}
}

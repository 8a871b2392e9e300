package org.geometerplus.fbreader.bookmodel;

import org.geometerplus.zlibrary.core.tree.ZLTree;

/** Stand-in for the FBReader e-book engine (not rebuilt):  a book's table of contents, each entry pointing at a paragraph. */
public class TOCTree extends ZLTree<TOCTree> {
	private final String mText;
	private final Reference mReference;

	public TOCTree(TOCTree parent, String text, int paragraphIndex) {
		super(parent);
		mText = text;
		mReference = paragraphIndex < 0 ? null : new Reference(paragraphIndex);
	}

	public String getText() {
		return mText;
	}

	public Reference getReference() {
		return mReference;
	}

	public static class Reference {
		public final int ParagraphIndex;

		public Reference(int paragraphIndex) {
			ParagraphIndex = paragraphIndex;
		}
	}
}

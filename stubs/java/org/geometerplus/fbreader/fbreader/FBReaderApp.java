package org.geometerplus.fbreader.fbreader;

import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.book.Bookmark;
import org.geometerplus.fbreader.bookmodel.TOCTree;
import org.geometerplus.zlibrary.core.application.ZLApplication;
import org.geometerplus.zlibrary.text.view.ZLTextFixedPosition;
import org.geometerplus.zlibrary.text.view.ZLTextView;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the FBReader e-book engine (not rebuilt):  the open book, its bookmarks and the reading place. */
public class FBReaderApp extends ZLApplication {
	/** The open book's model: its table of contents. */
	public static class BookModel {
		public final TOCTree TOCTree;

		BookModel(TOCTree toc) {
			TOCTree = toc;
		}
	}

	public final BookModel Model;
	public final List<Bookmark> Bookmarks = new ArrayList<Bookmark>();
	public final ZLTextView BookTextView = new ZLTextView();
	/** The reading place last saved; a real engine stores it with the book. */
	private ZLTextFixedPosition mSavedPosition;

	public FBReaderApp(Book book) {
		Model = new BookModel(book.getTOC());
	}

	public void gotoBookmark(Bookmark bookmark, boolean exactly) {
		BookTextView.gotoPosition(bookmark.ParagraphIndex, 0, 0);
		showBookTextView();
	}

	/** The stand-in's reader always shows the book's text. */
	public void showBookTextView() {
	}

	public void savePosition() {
		mSavedPosition = BookTextView.getStartCursor();
	}

	/** Where the reader was when the position was last saved, for the reader to show. */
	public ZLTextFixedPosition getSavedPosition() {
		return mSavedPosition;
	}
}

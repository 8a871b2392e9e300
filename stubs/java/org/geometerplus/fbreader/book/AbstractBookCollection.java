/*
 * Only abstract declarations are kept here. FBReader's own AbstractBookCollection also keeps the
 * list of listeners and the methods that add, remove and notify them.
 */
package org.geometerplus.fbreader.book;

import java.util.List;

import org.geometerplus.zlibrary.text.view.ZLTextFixedPosition;
import org.geometerplus.zlibrary.text.view.ZLTextPosition;

/** Stand-in for the FBReader e-book engine (not rebuilt):  what a book collection must answer. */
public abstract class AbstractBookCollection<B extends Book> implements IBookCollection<B> {
	public abstract B createBook(long bookId, String path, String title, String encoding, String language);

	public abstract String getCoverUrl(B book);

	public abstract int getDefaultHighlightingStyleId();

	public abstract ZLTextFixedPosition.WithTimestamp getStoredPosition(long bookId);

	public abstract String getDescription(B book);

	public abstract String getHash(B book, boolean force);

	public abstract boolean isHyperlinkVisited(B book, String linkId);

	public abstract void markHyperlinkAsVisited(B book, String linkId);

	public abstract void purgeBookmarks(List<String> uids);

	public abstract void saveBookmark(Bookmark bookmark);

	public abstract void deleteBookmark(Bookmark bookmark);

	public abstract List<String> deletedBookmarkUids();

	public abstract void setDefaultHighlightingStyleId(int styleId);

	public abstract HighlightingStyle getHighlightingStyle(int styleId);

	public abstract List<HighlightingStyle> highlightingStyles();

	public abstract void saveHighlightingStyle(HighlightingStyle style);

	public abstract void setHash(B book, String hash);

	public abstract void rescan(String path);

	public abstract List<FormatDescriptor> formats();

	public abstract void storePosition(long bookId, ZLTextPosition position);

	public abstract boolean setActiveFormats(List<String> formatIds);
}

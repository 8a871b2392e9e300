/*
 * Backs the book-collection interface with a BookCollection built in the constructor from the
 * context's system info and the book path. Lookups by file, id, UID and hash fetch from that
 * collection and pass the result through SerializerUtil's serialize and deserializeBook, which
 * binds the returned Book to this shadow. The titles method sends its query through the same round
 * trip first. The size, hasBooks, hasSeries, series and labels methods delegate directly. Most
 * other operations ignore their arguments and return an empty list, null or false, or do nothing.
 */
package org.geometerplus.fbreader.book;

import android.content.Context;
import android.os.RemoteException;

import java.util.Collections;
import java.util.List;

import org.geometerplus.fbreader.Paths;
import org.geometerplus.zlibrary.text.view.ZLTextFixedPosition;
import org.geometerplus.zlibrary.text.view.ZLTextPosition;

public class BookCollectionShadow extends AbstractBookCollection<Book> {
	private BookCollection myCollection;
	/**
	 * Volatile, and read only in the constructor to get the system info for the collection.
	 */
	private volatile Context myContext;

	private interface ListCallable<T> {
		java.util.List<T> call() throws RemoteException;
	}

	public BookCollectionShadow(Context context) {
		myContext = context;
		myCollection = new BookCollection(Paths.systemInfo(myContext), Paths.bookPath());
	}

	public synchronized int size() {
		return myCollection.size();
	}
	
	/**
	 * Returns an empty list for any query, whatever the query holds.
	 */
	public List<Book> books(BookQuery query) {
		return Collections.emptyList();
	}

	public synchronized boolean hasBooks(Filter filter) {
		return myCollection.hasBooks(filter);
	}

	public List<Book> recentlyAddedBooks(int count) {
		return Collections.emptyList();
	}

	public List<Book> recentlyOpenedBooks(int count) {
		return Collections.emptyList();
	}

	public synchronized Book getRecentBook(int number) {
		return null;
	}

	/**
	 * Synchronized like the other lookups, so the fetch and the serialize/deserialize round trip
	 * both run under this object's lock. The deserializeBook call receives this object as the
	 * collection for the rebuilt Book.
	 */
	public synchronized Book getBookByFile(String filePath) {
		return SerializerUtil.deserializeBook(
			SerializerUtil.serialize(myCollection.getBookByFile(filePath)), this
		);
	}

	public synchronized Book getBookById(long bookId) {
		return SerializerUtil.deserializeBook(
			SerializerUtil.serialize(myCollection.getBookById(bookId)), this
		);
	}

	public synchronized Book getBookByUid(UID uid) {
		return SerializerUtil.deserializeBook(
			SerializerUtil.serialize(myCollection.getBookByUid(uid)), this
		);
	}

	public synchronized Book getBookByHash(String hash) {
		return SerializerUtil.deserializeBook(
			SerializerUtil.serialize(myCollection.getBookByHash(hash)), this
		);
	}

	public List<Author> authors() {
		return Collections.emptyList();
	}

	public List<Tag> tags() {
		return Collections.emptyList();
	}

	public synchronized boolean hasSeries() {
		return myCollection.hasSeries();
	}

	public List<String> series() {
		return myCollection.series();
	}

	/**
	 * The query goes through serialize and deserializeBookQuery before it reaches the collection,
	 * so the collection receives the object rebuilt by deserializeBookQuery.
	 */
	public List<String> titles(BookQuery query) {
		return myCollection.titles(SerializerUtil.deserializeBookQuery(
			SerializerUtil.serialize(query)
		));
	}

	public List<String> firstTitleLetters() {
		return Collections.emptyList();
	}

	/**
	 * Reports false and stores nothing; the removal and recent-list methods below likewise change
	 * no state.
	 */
	public synchronized boolean saveBook(Book book) {
		return false;
	}

	public synchronized boolean canRemoveBook(Book book, boolean deleteFromDisk) {
		return false;
	}

	public synchronized void removeBook(Book book, boolean deleteFromDisk) {
	}

	public synchronized void addToRecentlyOpened(Book book) {
	}

	public synchronized void removeFromRecentlyOpened(Book book) {
	}

	private synchronized <T> List<T> listCall(ListCallable<T> callable) {
		return Collections.emptyList();
	}

	public List<String> labels() {
		return myCollection.labels();
	}

	@Override
	public Book createBook(long bookId, String path, String title, String encoding, String language) {
		// Drops the first seven characters of path before building the Book, so "abcdefgh/x.epub"
		// becomes "h/x.epub". A path shorter than seven characters makes substring throw
		// StringIndexOutOfBoundsException.
		return new Book(bookId, path.substring(7), title, encoding, language);
	}

	@Override
	public String getCoverUrl(Book book) {
		return null;
	}

	@Override
	public int getDefaultHighlightingStyleId() {
		// Fixed at 1, and setDefaultHighlightingStyleId below does not change it.
		return 1;
	}

	@Override
	public synchronized ZLTextFixedPosition.WithTimestamp getStoredPosition(long bookId) {
		return null;
	}

	@Override
	public String getDescription(Book book) {
		return null;
	}

	@Override
	public String getHash(Book book, boolean force) {
		return null;
	}

	@Override
	public synchronized boolean isHyperlinkVisited(Book book, String linkId) {
		return false;
	}

	@Override
	public synchronized void markHyperlinkAsVisited(Book book, String linkId) {
	}
	
	@Override
	public void purgeBookmarks(List<String> uids) {
	}

	@Override
	public synchronized void saveBookmark(Bookmark bookmark) {
	}

	@Override
	public synchronized void deleteBookmark(Bookmark bookmark) {
	}

	@Override
	public synchronized List<String> deletedBookmarkUids() {
		return Collections.emptyList();
	}

	@Override
	public void setDefaultHighlightingStyleId(int styleId) {
	}

	@Override
	public synchronized HighlightingStyle getHighlightingStyle(int styleId) {
		return null;
	}

	@Override
	public List<HighlightingStyle> highlightingStyles() {
		return Collections.emptyList();
	}

	@Override
	public synchronized void saveHighlightingStyle(HighlightingStyle style) {
	}

	@Override
	public void setHash(Book book, String hash) {
	}

	@Override
	public synchronized void rescan(String path) {
	}

	@Override
	public org.geometerplus.fbreader.book.IBookCollection.Status status() {
		// Returns null rather than a Status value, so callers get no status from this collection.
		return null;
	}

	@Override
	public List<FormatDescriptor> formats() {
		return Collections.emptyList();
	}

	@Override
	public synchronized void storePosition(long bookId, ZLTextPosition position) {
	}

	@Override
	public synchronized boolean setActiveFormats(List<String> formatIds) {
		return false;
	}
}

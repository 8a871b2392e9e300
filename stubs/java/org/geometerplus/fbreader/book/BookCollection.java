package org.geometerplus.fbreader.book;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Stand-in for the FBReader e-book engine (not rebuilt):  the books found in the book folder, opened on demand. */
public class BookCollection {
	private final String mBookPath;

	public BookCollection(String systemInfo, String bookPath) {
		mBookPath = bookPath;
	}

	private List<Book> books() {
		List<Book> books = new ArrayList<Book>();
		File[] files = new File(mBookPath).listFiles();
		if (files != null) {
			for (File f : files) {
				Book book = getBookByFile(f.getPath());
				if (book != null) {
					books.add(book);
				}
			}
		}
		return books;
	}

	public int size() {
		return books().size();
	}

	public boolean hasBooks(Filter filter) {
		return size() > 0;
	}

	public Book getBookByFile(String path) {
		Book book = Book.open(path);
		return book.bookIsOk() ? book : null;
	}

	/**
	 * Here the id is a position in the folder listing, and each call reopens every file.
	 * FBReader's own collection looks the id up among the books it already knows.
	 */
	public Book getBookById(long id) {
		List<Book> books = books();
		return id >= 0 && id < books.size() ? books.get((int) id) : null;
	}

	public Book getBookByUid(UID uid) {
		return null;
	}

	public Book getBookByHash(String hash) {
		return null;
	}

	public boolean hasSeries() {
		return false;
	}

	public List<String> series() {
		return new ArrayList<String>();
	}

	public List<String> titles(BookQuery query) {
		List<String> titles = new ArrayList<String>();
		for (Book book : books()) {
			titles.add(book.getTitle());
		}
		return titles;
	}

	public List<String> labels() {
		return new ArrayList<String>();
	}
}

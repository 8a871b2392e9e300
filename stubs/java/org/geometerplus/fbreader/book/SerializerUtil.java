package org.geometerplus.fbreader.book;

/** Stand-in for the FBReader e-book engine (not rebuilt):  hands books and queries across as text (the book's path). */
public class SerializerUtil {
	public static String serialize(Book book) {
		return book == null ? null : book.getPath();
	}

	public static String serialize(BookQuery query) {
		return "";
	}

	public static <B extends Book> B deserializeBook(String text, AbstractBookCollection<B> collection) {
		if (text == null) {
			return null;
		}
		Book book = Book.open(text);
		return collection.createBook(0, "file://" + text, book.getTitle(), null, null);
	}

	public static BookQuery deserializeBookQuery(String text) {
		return new BookQuery();
	}
}

package org.geometerplus.fbreader.book;

/** Stand-in for the FBReader e-book engine (not rebuilt):  the book collection's face. */
public interface IBookCollection<B extends Book> {
	enum Status { NotStarted, Started, Succeeded, Failed }

	Status status();
}

package org.geometerplus.fbreader.book;

/** Stand-in for the FBReader e-book engine (not rebuilt):  a book's author. */
public class Author {
}

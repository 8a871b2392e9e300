package org.geometerplus.fbreader.book;

/** Stand-in for the FBReader e-book engine (not rebuilt):  a query over the collection. */
public class BookQuery {
}

package org.geometerplus.fbreader.book;

/** Stand-in for the FBReader e-book engine (not rebuilt):  a book format. */
public class FormatDescriptor {
}

package org.geometerplus.fbreader.book;

/** Stand-in for the FBReader e-book engine (not rebuilt):  a test that books pass or fail. */
public class Filter {
}

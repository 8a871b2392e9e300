package org.geometerplus.fbreader.book;

/** Stand-in for the FBReader e-book engine (not rebuilt):  a way of marking text. */
public class HighlightingStyle {
}

package org.geometerplus.zlibrary.core.util;

/** Stand-in for the FBReader e-book engine (not rebuilt):  a colour. */
public class ZLColor {
	public final int Red;
	public final int Green;
	public final int Blue;

	public ZLColor(int r, int g, int b) {
		Red = r;
		Green = g;
		Blue = b;
	}
}

/*
 * Keeps font face names grouped by character set code. A list is made the first time a set gets a
 * face, and an unknown set yields a new, empty list that is not stored.
 */
package com.drarorel.android.cajreader;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

/** The engine's fonts for each character set (134 zh-CN, 136 zh-TW, 129 ko, 128 ja). */
public class FontList {
	private final SparseArray<List<String>> mFonts = new SparseArray<List<String>>();

	public void addFont(int charset, String face) {
		List<String> list = mFonts.get(charset);
		if (list == null) {
			list = new ArrayList<String>();
			mFonts.put(charset, list);
		}
		list.add(face);
	}

	public List<String> getFontList(int charset) {
		List<String> list = mFonts.get(charset);
		// A known set returns the stored list itself, so a caller's changes to it reach mFonts.
		return list == null ? new ArrayList<String>() : list;
	}
}

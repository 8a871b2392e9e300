/*
 * Shared base for the book list adapters. It holds two lists: books, the rows currently shown, and
 * mAllBooks, the unfiltered source. It also holds the editing and flag switches that subclasses
 * read while drawing rows. search rebuilds books from mAllBooks by title and then redraws the
 * list.
 */
package com.drarorel.android.view;

import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class BookListBaseAdapter extends BaseAdapter {

	public LayoutInflater mInflater;
	public List<Map<String, Object>> books;

	public boolean editing = false;
	public boolean flag = false;
	public List<Map<String, Object>> mAllBooks;

	public abstract void clear();

	public void search(String find) {
		// An empty query makes books the very same list object as mAllBooks, which undoes any
		// earlier filter.
		if (find.isEmpty())
			books = mAllBooks;
		else {
			// A fresh list is built on each search, so mAllBooks itself is never changed by
			// filtering.
			books = new ArrayList<Map<String, Object>>();
			int total = mAllBooks.size();
			for (int index = 0; index < total; ++index) {
				Map<String, Object> itemMap = mAllBooks.get(index);
				Object objBookTitle = itemMap.get("title");
				// Entries with no "title" value are never matched.
				if (objBookTitle == null)
					continue;
				// Only the title is lowercased before the substring test. For example, a title
				// "Civil Law" matches "law" but not "Law".
				String title = new String(objBookTitle.toString()).toLowerCase();
				if (title.indexOf(find) >= 0)
					books.add(itemMap);
			}
		}
		this.notifyDataSetChanged();
	}
}

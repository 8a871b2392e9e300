/*
 * Shows the title and author of each map in the list it is given, which it holds by reference, not
 * as a copy. A row is inflated only when no recycled one is passed in.
 */
package com.drarorel.android.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.drarorel.android.cnkilaw.R;
import com.drarorel.android.data.BooksManager;

import java.util.List;
import java.util.Map;

/** The library search's rows: title and author of each book found. */
public class LibrarySearchBookAdapter extends BaseAdapter {
	private final Context mContext;
	private final List<Map<String, Object>> mBooks;

	public LibrarySearchBookAdapter(Context context, List<Map<String, Object>> books) {
		mContext = context;
		mBooks = books;
	}

	@Override
	public int getCount() {
		return mBooks.size();
	}

	@Override
	public Object getItem(int position) {
		// Unlike the library adapter, an out-of-range position here throws from List.get.
		return mBooks.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.library_search_row, parent, false);
		}
		Map<String, Object> book = mBooks.get(position);
		// A missing title or author shows as empty text.
		LibraryBookListAdapter.setText(convertView, R.id.book_title, book.get("title"));
		LibraryBookListAdapter.setText(convertView, R.id.author, book.get(BooksManager.AUTHOR));
		return convertView;
	}
}

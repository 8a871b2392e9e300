/*
 * Shows the first count strings as padded white text rows, with the row at the marked position in
 * yellow. No row is marked until setSpecitalItem is called.
 */
package com.drarorel.android.cajreader.pageview;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/** A list of strings (the page numbers) with one row, the current page, marked. */
public class ListViewArrayStringsAdapter extends BaseAdapter {
	private final Context mContext;
	private final String[] mItems;
	/**
	 * count, not the array length, sets how many rows show, so it must not exceed items.length.
	 */
	private final int mCount;
	private int mSpecialItem = -1;

	public ListViewArrayStringsAdapter(Context context, String[] items, int count) {
		mContext = context;
		mItems = items;
		mCount = count;
	}

	public void setSpecitalItem(int position) {
		mSpecialItem = position;
	}

	@Override
	public int getCount() {
		return mCount;
	}

	@Override
	public Object getItem(int position) {
		return mItems[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses a recycled TextView or makes a new one. The colour is set on every bind so a
		// reused row does not keep the yellow mark.
		TextView text = convertView instanceof TextView ? (TextView) convertView : new TextView(mContext);
		text.setText(mItems[position]);
		text.setPadding(24, 16, 24, 16);
		text.setTextColor(position == mSpecialItem ? Color.YELLOW : Color.WHITE);
		return text;
	}
}

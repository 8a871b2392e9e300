/*
 * Adapter for popup window rows. Each item is a Pair of label and Integer id, shown as a single
 * text line, with getItemId returning the id. It also carries public edit-state fields that
 * endEdit resets together.
 */
package com.drarorel.android.view;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarorel.android.cnkilaw.R;

import java.util.List;

public class GeneralPopupWindowListAdapter extends BaseAdapter {
	private int right_margin = 0;
	private LayoutInflater mInflater;
	List<Pair<String, Object>> bookclass;
	public boolean editing = false;
	public boolean text_editing = false;
	/**
	 * -1 means no row is being edited.
	 */
	public int in_edit_position = -1;

	public GeneralPopupWindowListAdapter(Context context, List<Pair<String, Object>> data) {
		mInflater = LayoutInflater.from(context);
		this.bookclass = data;
	}

	/**
	 * Resets all three edit fields at once, returning the adapter to its non-editing state.
	 */
	public void endEdit() {
		this.in_edit_position = -1;
		this.editing = false;
		this.text_editing = false;
	}

	@Override
	public int getCount() {
		return bookclass.size();
	}

	@Override
	public String getItem(int position) {
		return bookclass.get(position).first;
	}

	@Override
	public long getItemId(int position) {
		// Throws ClassCastException unless the pair's second value is an Integer.
		return (Integer) bookclass.get(position).second;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		TextView text;

		// A new row stores its TextView as the tag, and a recycled row reads it back instead of
		// searching the layout again.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.general_popup_window_row, null);
			text = (TextView) convertView.findViewById(R.id.general_popup_window_row_content);
			// Tag
			convertView.setTag(text);
		} else {
			text = (TextView) convertView.getTag();
		}

		text.setText(bookclass.get(position).first);

		return convertView;
	}
}

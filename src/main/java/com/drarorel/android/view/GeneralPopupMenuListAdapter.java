/*
 * Adapter for popup menu rows. Each item is a Pair of label and Integer id: the label is drawn as
 * the row text and getItemId returns the id.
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

public class GeneralPopupMenuListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	List<Pair<String, Object>> data;

	public GeneralPopupMenuListAdapter(Context context, List<Pair<String, Object>> data) {
		mInflater = LayoutInflater.from(context);
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public String getItem(int position) {
		return data.get(position).first;
	}

	@Override
	public long getItemId(int position) {
		// Throws ClassCastException unless the pair's second value is an Integer.
		return (Integer) data.get(position).second;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		TextView text;

		// The TextView itself serves as the tag, so a recycled row skips the view lookup.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.general_popup_menu_row, null);
			text = (TextView) convertView.findViewById(R.id.general_popup_menu_row_content);
			// Tag
			convertView.setTag(text);
		} else {
			text = (TextView) convertView.getTag();
		}

		text.setText(data.get(position).first);

		return convertView;
	}
}

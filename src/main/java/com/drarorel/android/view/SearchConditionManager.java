/*
 * Adapter for a ListView that shows one row per item, each with a title and a checkbox. items and
 * selected are parallel arrays, and the row count is items.length. The selected array is stored as
 * given, not copied, and checkbox taps write straight into it, so the caller's array changes as
 * well. readData copies the current states into a new array.
 */
package com.drarorel.android.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.drarorel.android.cnkilaw.R;

public class SearchConditionManager extends BaseAdapter {
	final private LayoutInflater mInflater;
	private Context mContext;
	
	private int mCount;
	private String[] mItems;
	private Boolean[] mSelected;

	public SearchConditionManager(Context context, Boolean[] selected, String[] items) {
		mInflater = LayoutInflater.from(context);
		mContext = context;
		
		mItems = items;
		mSelected = selected;
		
		// selected must be at least as long as items, since getView indexes both by position.
		mCount = items.length;
	}

	@Override
	public int getCount() {
		return mCount;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.search_condition_manager_row, null);
		}
		
		TextView title = (TextView) convertView.findViewById(android.support.coreui.R.id.title);
		title.setText(mItems[position]);
		
		CheckBox check = (CheckBox) convertView.findViewById(R.id.check);
		check.setChecked(mSelected[position]);
		// A tap is kept in selected, so the row shows it again when it is rebound.
		check.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSelected[position] = ((CheckBox) v).isChecked();
			}
		});
		
		return convertView;
	}
	
	/**
	 * Reads checkbox states from the list's adapter, which keeps every row's state whether or not
	 * the row is on screen.
	 */
	public static Boolean[] readData(ListView list) {
		// The cast requires the list's adapter to be this class itself, or a ClassCastException
		// follows. The result is a new array, so later taps do not change it.
		int count = list.getCount();
		Boolean[] data = new Boolean[count];
		SearchConditionManager adapter = (SearchConditionManager) list.getAdapter();
		
		for (int position = 0; position < count; position += 1) {
			data[position] = adapter.mSelected[position];
		}
		
		return data;
	}
}

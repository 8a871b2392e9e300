/*
 * Adapter for a single-choice list of labels. Each row is a Pair whose first value is the shown
 * text and whose second value is an Integer id. getItemId returns that id, and getView marks with
 * a check only the row whose id equals the checkedItem given at construction.
 */
package com.drarorel.android.view;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.drarorel.android.cnkilaw.R;

import java.util.List;

public class CheckTitleListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	List<Pair<String, Object>> bookclass;
	/**
	 * Holds a row id, not a row position.
	 */
	int checkedItem;

	public CheckTitleListAdapter(Context context, List<Pair<String, Object>> data, int index) {
		mInflater = LayoutInflater.from(context);
		this.bookclass = data;
		this.checkedItem = index;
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
		// Throws ClassCastException unless every pair's second value is an Integer.
		return (Integer) bookclass.get(position).second;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.checktitlelist_row, null);

		}

		CheckedTextView ctextview = (CheckedTextView) convertView.findViewById(android.support.coreui.R.id.title);
		ctextview.setText(bookclass.get(position).first);

		// The match uses the pair's id, not its position. For example, with ids 3 and 7 and
		// checkedItem 7, only the second row is checked.
		boolean isCheck = (Integer) bookclass.get(position).second == checkedItem;
		if (isCheck) {
			ctextview.setCheckMarkDrawable(R.drawable.check1);
			ctextview.setChecked(true);
		} else {
			// A recycled row may still show an earlier mark, so this branch clears both the
			// drawable and the checked state.
			ctextview.setCheckMarkDrawable(0);
			ctextview.setChecked(false);
		}
		return convertView;
	}
}

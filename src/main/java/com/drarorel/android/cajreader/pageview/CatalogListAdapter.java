/*
 * Adapts a catalog element list to a list view. Each row inflates cataloglist_row only when no
 * view is recycled, shows the title, and indents it 40 pixels per level.
 */
package com.drarorel.android.cajreader.pageview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarorel.android.cajreader.R;

import java.util.List;

/** The catalog rows, each title indented by its level. */
public class CatalogListAdapter extends BaseAdapter {
	private final Context mContext;
	/**
	 * Kept as given, not copied, so the row count follows the caller's list.
	 */
	private final List<CatalogElement> mElements;

	public CatalogListAdapter(Context context, List<CatalogElement> elements) {
		mContext = context;
		mElements = elements;
	}

	@Override
	public int getCount() {
		return mElements.size();
	}

	@Override
	public Object getItem(int position) {
		return mElements.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.cataloglist_row, parent, false);
		}
		CatalogElement ce = mElements.get(position);
		TextView text = (TextView) convertView.findViewById(R.id.tv_text);
		text.setText(ce.Title);
		// Level 0 has no indent and level 2 starts 80 pixels in. The padding is set on every bind
		// so a reused row drops its old indent.
		text.setPadding(ce.Level * 40, 0, 0, 0);
		return convertView;
	}
}

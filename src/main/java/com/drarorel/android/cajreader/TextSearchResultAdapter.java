/*
 * Shows the search results in a ListView, one row per item, with the page number and the item's
 * text, its matched part colored red. Rows are recycled: a view is inflated only when none is
 * passed in, and its two TextViews are kept in a tag holder so they are not looked up again. The
 * list is held by reference, so its owner changes it and then calls notifyDataSetChanged.
 */
package com.drarorel.android.cajreader;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class TextSearchResultAdapter extends BaseAdapter {
	Context mContext;
	LayoutInflater mInflater;
	List<TextSearchResultItem> elements;

	public TextSearchResultAdapter(Context context, List<TextSearchResultItem> elements) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		this.elements = elements;
	}

	@Override
	public int getCount() {
		return elements.size();
	}

	@Override
	public Object getItem(int position) {
		return elements.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they change when the list changes.
		return position;
	}

	private class ViewHolder {
		TextView page;
		TextView text;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.text_search_result_item, null);
			holder = new ViewHolder();
			holder.page = (TextView) convertView.findViewById(R.id.tv_search_result);
			holder.text = (TextView) convertView.findViewById(R.id.tv_result_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.page.setText(String.format(mContext.getResources().getString(R.string.text_search_result_page), elements.get(position).mPage));
		// The matched part is enclosed in <H>...</H>; strip the markers and highlight it
		String text = elements.get(position).mText;
		// For ab<H>cd</H>ef, begin is 2, hiddenText is abcd</H>ef so end is 4, and the red span
		// covers cd in abcdef; end is taken after <H> is removed so both indexes fit the final
		// string.
		int begin = text.indexOf("<H>");
		String hiddenText = text.replace("<H>", "");
		int end = hiddenText.indexOf("</H>");
		CharSequence showText = hiddenText.replace("</H>", "");
		SpannableString s = new SpannableString(showText);
		s.setSpan(new ForegroundColorSpan(Color.parseColor("#CC0000")), begin, end, 0);
		holder.text.setText(s);
		return convertView;
	}
}

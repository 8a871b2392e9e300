/*
 * Adapter for the collected-books list, built on the base class's books and mAllBooks. setListData
 * points both lists at the new data, so search can later restore the full set. getView reuses rows
 * through a tag-stored ViewHolder and fills each row from the item map. The editing and flag
 * switches decide whether checkboxes appear, which row background is used and which read label is
 * shown.
 */
package com.drarorel.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarorel.android.cnkilaw.R;

import java.util.List;
import java.util.Map;

public class CollectBookListAdapter extends BookListBaseAdapter {

	private Context mContext = null;
	private float scaledDensity;

	public CollectBookListAdapter(Context context) {
		super();
		mContext = context;
	}

	/**
	 * Only this constructor sets mInflater and scaledDensity; after the one-argument constructor,
	 * getView fails until those are assigned, and search until setListData is called.
	 */
	public CollectBookListAdapter(Context context, List<Map<String, Object>> data) {

		super();
		mInflater = LayoutInflater.from(context);
		this.books = data;
		// Aliasing mAllBooks to the same list gives search its unfiltered source.
		mAllBooks = books;
		mContext = context;
		// Used in getView to turn pixel dimensions back into sp sizes.
		scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;

	}

	public void setListData(List<Map<String, Object>> data) {
		// Resetting both lists drops any search filter that was in effect.
		books = data;
		mAllBooks = books;
		this.notifyDataSetChanged();
	}

	public List<Map<String, Object>> getListData() {
		return books;
	}

	@Override
	public int getCount() {
		return books.size();
	}

	@Override
	public Object getItem(int position) {
		// Positions past the end return null instead of throwing.
		if (position >= books.size())
			return null;
		return books.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// The holder is stored as the row's tag, so findViewById runs only when a row is first
		// inflated.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.collect_booklist_row, null);

			holder = new ViewHolder();
			holder.checkbox = (ImageView) convertView.findViewById(R.id.item_check);
			holder.read_status = (TextView) convertView.findViewById(R.id.read_status);
			holder.icon = (ImageView) convertView.findViewById(android.support.coreui.R.id.icon);

			holder.bookTitle = (TextView) convertView.findViewById(R.id.book_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Guards against a position beyond the current list, which can happen after books was
		// swapped for a shorter one. The inflated row is returned without binding.
		if (position >= books.size()) {
			return convertView;
		}
		Map<String, Object> item = books.get(position);

		// The "Name" key must hold a non-null value, or toString throws. Note that search in the
		// base class filters on the "title" key.
		holder.bookTitle.setText(item.get("Name").toString());
		// getDimension returns pixels and setTextSize takes sp by default, so dividing by
		// scaledDensity keeps the intended size. For example, 27px at density 1.5 gives 18sp.
		holder.bookTitle.setTextSize(mContext.getResources().getDimension(R.dimen.font_big) / scaledDensity);

		BitmapFactory.Options bitmapFatoryOptions = new BitmapFactory.Options();

		// When inPurgeable is set, decoded bitmaps can be purged if the system
		// needs to reclaim memory.
		bitmapFatoryOptions.inPurgeable = true;
		// Set the scaledn flag to false when you don't want the bitmap to be
		// scaledn before returning.
		bitmapFatoryOptions.inScaled = false;
		bitmapFatoryOptions.inInputShareable = true;
		Bitmap bitmapPicture = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.collect_ico);
		holder.icon.setImageBitmap(bitmapPicture);

		// flag applies to every row alike. Both branches set the same colour and size and differ
		// only in text.
		if (flag) {
			holder.read_status.setText(R.string.text_collect_hasread);
			holder.read_status.setTextColor(mContext.getResources().getColor(R.color.text_noread));
			holder.read_status.setTextSize(mContext.getResources().getDimension(R.dimen.font_middle) / scaledDensity);
		} else {
			holder.read_status.setText(R.string.text_noread);
			holder.read_status.setTextColor(mContext.getResources().getColor(R.color.text_noread));
			holder.read_status.setTextSize(mContext.getResources().getDimension(R.dimen.font_middle) / scaledDensity);
		}
		refreshCheckBox(holder, item);
		// Editing picks style2/style3 and normal mode picks style/style1. Even positions get the
		// first of each pair.
		convertView.setBackgroundResource(editing ? (position % 2 == 0 ? R.drawable.booklist_row_style2 : R.drawable.booklist_row_style3)
				: (position % 2 == 0 ? R.drawable.booklist_row_style : R.drawable.booklist_row_style1));
		return convertView;

	}

	/**
	 * A missing or false "Selected" shows the unchecked image. Outside editing the checkbox is
	 * hidden with GONE so it takes no space.
	 */
	private void refreshCheckBox(ViewHolder holder, Map<String, Object> item) {
		if (editing) {
			Boolean sel = (Boolean) item.get("Selected");
			holder.checkbox.setVisibility(View.VISIBLE);
			if (sel != null && sel)
				holder.checkbox.setImageResource(R.drawable.checkbox_on);
			else
				holder.checkbox.setImageResource(R.drawable.checkbox_off);
		} else
			holder.checkbox.setVisibility(View.GONE);
	}

	/**
	 * Caches one inflated row's child views between reuses.
	 */
	private class ViewHolder {
		ImageView checkbox;
		ImageView img_status;
		ImageView icon;
		TextView bookTitle;
		TextView read_status;
	}

	@Override
	public void clear() {

	}

}

/*
 * Adapter for a list of sort options, where each row shows a label, an icon and a direction arrow.
 * One position, mHighLightId, is the current sort key: it gets the selected background and its
 * highlight icon, and the others get the normal icon. mOrder holds a flag per position, where true
 * shows the ascending arrow and false the descending one. normal, highlight and types are parallel
 * arrays, and the count comes from normal.length. Every setter except setOrder refreshes the list.
 */
package com.drarorel.android.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarorel.android.cnkilaw.R;

public class SearchOrderPopupWindowListAdapter extends BaseAdapter {

	final private LayoutInflater mInflater;
	private Context mContext;
	private String[] mTypes;
	private int[] mNormal;
	private int[] mHighlight;
	private int mCount;
	private int mHighLightId;
	private boolean[] mOrder;

	/**
	 * Every direction starts as false, so every row shows the descending arrow.
	 */
	public SearchOrderPopupWindowListAdapter(Context context, int[] normal,
			int[] highlight, String[] types, int hightlightId) {
		mInflater = LayoutInflater.from(context);
		mContext = context;
		mTypes = types;
		mCount = normal.length;
		mHighLightId = hightlightId;
		mNormal = normal;
		mHighlight = highlight;
		initialOrder();
	}

	/**
	 * After all directions are reset, only the highlighted key takes the given order. hightlightId
	 * must lie in 0 to count-1.
	 */
	public SearchOrderPopupWindowListAdapter(Context context, int[] normal,
			int[] highlight, String[] types, int hightlightId, boolean order) {
		mInflater = LayoutInflater.from(context);
		mContext = context;
		mTypes = types;
		mCount = normal.length;
		mHighLightId = hightlightId;
		mNormal = normal;
		mHighlight = highlight;
		initialOrder();
		mOrder[mHighLightId] = order;
	}

	/**
	 * 0时是未点击时，否则为点击时
	 * 
	 * @param position
	 *            位置
	 * @param type
	 *            0/1
	 */
	public Drawable getImageNormal(int position, int type) {
		// Type 0 gives the normal drawable; any other value gives the highlight drawable.
		if (type == 0) {
			return mContext.getResources().getDrawable(mNormal[position]);
		} else {
			return mContext.getResources().getDrawable(mHighlight[position]);
		}
	}

	private void initialOrder() {
		mOrder = new boolean[mCount];
		for (int i = 0; i < mCount; i++) {
			mOrder[i] = false;
		}
	}

	/**
	 * Flips one key's direction and redraws. For example, key 2 going from false to true switches
	 * its arrow to ascending.
	 */
	public void changeOrder(int key) {
		mOrder[key] = !mOrder[key];
		notifyDataSetChanged();
	}

	/**
	 * Does not call notifyDataSetChanged, so the caller must refresh the list to show the change.
	 */
	public void setOrder(int key, boolean order) {
		mOrder[key] = order;
	}

	public void setHighLightId(int hightlightId) {
		mHighLightId = hightlightId;
		notifyDataSetChanged();
	}

	/**
	 * Sets the new key's direction in the same step, so the arrow is right on the first redraw.
	 */
	public void setHighLightId(int hightlightId, boolean order) {
		mHighLightId = hightlightId;
		mOrder[mHighLightId] = order;
		notifyDataSetChanged();
	}

	public int getHightId() {
		return mHighLightId;
	}

	/**
	 * Gives the direction of the highlighted key only.
	 */
	public boolean getOrder() {
		return mOrder[mHighLightId];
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
	public View getView(int position, View convertView, ViewGroup parent) {
		int bg_color;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.order_row, null);
		}

		TextView title = (TextView) convertView.findViewById(R.id.row_content);
		title.setText(mTypes[position]);

		ImageView icon = (ImageView) convertView.findViewById(R.id.imageView1);
		if (position != mHighLightId) {
			bg_color = mContext.getResources().getColor(
					R.color.invisible_color);
			icon.setImageResource(mNormal[position]);
		} else {
			bg_color = mContext.getResources().getColor(
					R.color.selected_row_color);
			icon.setImageResource(mHighlight[position]);
		}
		convertView.findViewById(R.id.row).setBackgroundColor(bg_color);

		ImageView desc = (ImageView) convertView.findViewById(R.id.desc_aesc);
		if (mOrder[position]) {
			desc.setImageResource(R.drawable.order_asc);
		} else {
			desc.setImageResource(R.drawable.order_desc);
		}

		title.setTag(position);
		return convertView;
	}
}

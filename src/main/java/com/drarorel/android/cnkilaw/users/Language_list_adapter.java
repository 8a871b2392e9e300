/*
 * Supplies one row per string in the given list. Each row shows the text with its selection icon
 * hidden and has a fixed height taken from resources. The adapter keeps no selected state;
 * Language_setting_oper marks the chosen row after layout.
 */
package com.drarorel.android.cnkilaw.users;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarorel.android.cnkilaw.R;

import java.util.List;

public class Language_list_adapter extends BaseAdapter
{

	private Context mContext;
	private 	List<String> mLanguage;
	private LayoutInflater mInflater;
	private int mListItemHeight;
	
	public Language_list_adapter(Context context,List<String> lanLst)
	{
		mContext = context;
		mLanguage = lanLst;
		mInflater = LayoutInflater.from(context);
		// Read once so every row gets the same pixel height.
		mListItemHeight = context.getResources().getDimensionPixelSize(R.dimen.language_list);
	}
	
	@Override
	public int getCount() {
		return mLanguage.size();
	}

	@Override
	public Object getItem(int position) {
		return mLanguage.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView,
			ViewGroup parent) {
		
		ViewHolder holder = null;
		
		// A recycled row already carries its ViewHolder in its tag, so the findViewById lookups
		// happen only when a row is first inflated.
		if(convertView == null)
		{
			convertView = mInflater.inflate(R.layout.language_setting_cell, null);
			holder = new ViewHolder();
			holder.selected_ico = (ImageView) convertView.findViewById(R.id.language_select);
			
			holder.language_txt = (TextView) convertView.findViewById(R.id.language_txt);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		
		//设置高度为dimen.xml中设置属性
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, mListItemHeight);
		convertView.setLayoutParams(params);
		holder.language_txt.setText(mLanguage.get(position));
		// Every bind hides the icon again, so a recycled row does not keep the mark of the row it
		// showed before.
		holder.selected_ico.setVisibility(View.INVISIBLE);
		return convertView;
	}
	
	/**
	 * Caches the two child views of one row so they are not looked up on every bind.
	 */
	public final  class ViewHolder
	{
		public TextView language_txt;
		public ImageView selected_ico;
	}

}

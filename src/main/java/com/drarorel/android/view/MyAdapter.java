/*
 * Lists parallel name and path lists for a folder picker, showing the names "b1" and "b2" as "/"
 * and "..". A check box on each directory row, hidden in file mode, adds its path to or removes it
 * from the caller's selected set. That set is changed in place.
 */
package com.drarorel.android.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.drarorel.android.cnkilaw.R;

import java.io.File;
import java.util.List;
import java.util.Set;

/**
 * The folder picker's rows: "b1" is the way to the root, "b2" to the parent, the rest are folders
 * (and files in file mode) with a box that adds the folder to the selected set.
 */
public class MyAdapter extends BaseAdapter {
	private final Context mContext;
	private List<String> mItems;
	private List<String> mPaths;
	private final Set<String> mSelected;
	private final boolean mSelectOne;
	private final boolean mSelectFile;

	public MyAdapter(Context context, List<String> items, List<String> paths, Set<String> selected,
			boolean selectOne, boolean selectFile) {
		mContext = context;
		mItems = items;
		mPaths = paths;
		mSelected = selected;
		mSelectOne = selectOne;
		mSelectFile = selectFile;
	}

	/**
	 * Both lists must stay the same length, since getView reads both at the same position.
	 */
	public void setData(List<String> items, List<String> paths) {
		mItems = items;
		mPaths = paths;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.file_row, parent, false);
		}
		String item = mItems.get(position);
		final String path = mPaths.get(position);
		TextView name = (TextView) convertView.findViewById(R.id.text1);
		CheckBox check = (CheckBox) convertView.findViewById(R.id.check);
		boolean special = item.equals("b1") || item.equals("b2");
		name.setText(item.equals("b1") ? "/" : item.equals("b2") ? ".." : item);
		// The old listener is removed before setChecked; otherwise restoring a recycled row's
		// state would fire the previous row's listener and change the set.
		check.setOnCheckedChangeListener(null);
		// The box stays hidden for "b1" and "b2", in file mode, and for any path that is not an
		// existing directory.
		check.setVisibility(special || mSelectFile || !new File(path).isDirectory() ? View.GONE : View.VISIBLE);
		check.setChecked(mSelected.contains(path));
		check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean checked) {
				if (checked) {
					if (mSelectOne) {
						// In single-select mode the set is emptied first, so this tap leaves just
						// the one path.
						mSelected.clear();
					}
					mSelected.add(path);
				} else {
					mSelected.remove(path);
				}
				// Redraws every row, so the boxes of paths dropped by the clear show as unchecked.
				notifyDataSetChanged();
			}
		});
		return convertView;
	}
}

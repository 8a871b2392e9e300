/*
 * Shows bookmarks as list rows with creation time, text and a delete button. Rows read the list
 * passed to the constructor directly, without a copy. Deleting a row removes it from that same
 * list and refreshes the view, so anything else holding the list sees the removal too.
 */
package org.geometerplus.android.fbreader;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.drarorel.android.cajreader.R;
import com.drarorel.android.util.GeneralUtil;

import java.util.List;

import org.geometerplus.fbreader.book.Bookmark;

public class BookmarkListAdapter  extends BaseAdapter {
	LayoutInflater mInflater;
	public static final int TABHOST_BACKGROUND_COLOR = 0xffebeff2;
	public List<Bookmark> Bookmarks;
	public BookmarkListAdapter(Context context,List<Bookmark> bookmarks) {
		mInflater = LayoutInflater.from(context);
		this.Bookmarks = bookmarks;
	}

	@Override
	public final int getCount() {
		return Bookmarks.size();
	}

	@Override
	public final Bookmark getItem(int position) {
		return Bookmarks.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * Positions after pos shift down by one. notifyDataSetChanged makes the list redraw and hand
	 * out fresh positions to each row.
	 */
	public void remove(int pos) {
		Bookmarks.remove(pos);
		this.notifyDataSetChanged();
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A recycled row is reused as it is, so every field below must be set again for each
			// position.
			convertView = mInflater.inflate(R.layout.bookmarklist_row, null);
		}
		convertView.setBackgroundColor(TABHOST_BACKGROUND_COLOR);//初始化为灰色

		TextView date = (TextView) convertView.findViewById(R.id.note_date);
		TextView desc = (TextView) convertView.findViewById(R.id.note_desc);

		Bookmark treeNode = Bookmarks.get(position);

		desc.setText(treeNode.getText());
		date.setText(GeneralUtil.TimeLongToString(treeNode.getTimestamp(Bookmark.DateType.Creation)));
		
		
		// The tag is reset on every bind because recycled rows keep the position of an earlier
		// item. The listener reads the tag at click time, so it deletes the row currently shown
		// rather than the one the view was first built for.
		Button Delete = (Button) convertView.findViewById(R.id.btn_delete);
		Delete.setTag(position);
		Delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Integer position = (Integer) v.getTag();
				remove(position);
			}
		});



		return convertView;
	}
}

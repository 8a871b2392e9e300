/*
 * Shows NoteObjects as list rows with type, description, page, date and a delete button. It uses
 * the ViewHolder pattern: the row's child views are looked up once and cached in the row's tag.
 * Each delete button carries its row position in its tag. A click passes that note to
 * PageRender.deleteNote and refreshes the list.
 */
package com.drarorel.android.cajreader.pageview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.drarorel.android.cajreader.PageRender;
import com.drarorel.android.cajreader.R;
import com.drarorel.android.cajreader.note.NoteObject;

import java.util.List;

public class NoteListAdapter extends BaseAdapter {

	Context mContext;
	LayoutInflater mInflater;
	List<NoteObject> elements;
	
	public NoteListAdapter(Context c, List<NoteObject> elements) {
		mContext = c;
		mInflater = LayoutInflater.from(mContext);
		this.elements = elements;
	}
	@Override
	public int getCount() {
		return elements.size();
	}

	@Override
	public Object getItem(int p) {
		return elements.get(p);
	}

	@Override
	public long getItemId(int p) {
		// The position doubles as the id, so ids shift after a deletion.
		return p;
	}
	/** Deletes the note in the reader: from its page too, and marked for saving. */
	private void remove(int position) {
		PageRender.Instance().deleteNote(elements.get(position));
		this.notifyDataSetChanged();
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (null == convertView) {
			convertView = mInflater.inflate(R.layout.notelist_row, null);
			holder = new ViewHolder();
			holder.type = (TextView) convertView.findViewById(R.id.note_type);
			holder.desc = (TextView) convertView.findViewById(R.id.note_desc);
			holder.page = (TextView) convertView.findViewById(R.id.note_page);
			holder.date = (TextView) convertView.findViewById(R.id.note_date);
			holder.button = (Button) convertView.findViewById(R.id.btn_delete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Opaque colour (alpha FF), set on every bind so recycled rows get the same background.
		int color = 0xFFEBEFF2;
		convertView.setBackgroundColor(color);
		NoteObject no = (NoteObject) getItem(position);
		holder.desc.setText(no.desc);
		// The page string resource is used as a format template for the page number.
		holder.page.setText(String.format(mContext.getResources().getString(R.string.text_search_result_page), no.page));
		holder.date.setText(no.date);
		holder.type.setText(mContext.getResources().getString(no.getTypeStringResId()));
		// Rewritten on every bind because a recycled button would otherwise hold an old row's
		// position.
		holder.button.setTag(Integer.valueOf(position));
		// A new listener is attached on each bind, replacing the previous one.
		holder.button.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
            	Integer p = (Integer) v.getTag();
            	// The reader removes it from the shared list passed to the constructor, so the
            	// caller's list changes too.
            	NoteListAdapter.this.remove(p);
            }
    	});
		return convertView;
	}
	private class ViewHolder {
		TextView type;
		TextView desc;
		TextView page;
		TextView date;
		Button button;
	}
}

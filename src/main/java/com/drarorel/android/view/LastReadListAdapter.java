/*
 * Adapter for the recently read list. Each row shows a 1-based order number, title, author, cover
 * and an optional epub badge. Rows of other than type 2 also get read status and last-read time.
 * getView reuses rows through a tag-stored ViewHolder and hands the item map to refreshView.
 * refreshView looks up the book's note folder through MyFavorites to choose between a stored
 * thumbnail and a default cover. The base class's editing switch controls checkboxes and row
 * backgrounds.
 */
package com.drarorel.android.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarorel.android.cnkilaw.CnkiLawApplication;
import com.drarorel.android.cnkilaw.MyFavorites;
import com.drarorel.android.cnkilaw.R;
import com.drarorel.android.data.UserData;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.List;
import java.util.Map;

public class LastReadListAdapter extends BookListBaseAdapter {

	private Context mContext = null;

	/**
	 * Only books is assigned. mAllBooks is not set here or in setListData.
	 */
	public LastReadListAdapter(Context context, List<Map<String, Object>> data) {
		super();
		mContext = context;
		books = data;
		mInflater = LayoutInflater.from(context);
	}

	private void loadImage(String strImgPath, ImageView tvIcon) {
		String s_imgPath = strImgPath;
		s_imgPath = "file://" + s_imgPath;
		ImageLoader.getInstance().displayImage(s_imgPath, tvIcon, CnkiLawApplication.msDisplayImageOptions, null);
	}

	public void setListData(List<Map<String, Object>> data) {
		books = data;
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

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.library_booklist_lastread, null);

			holder = new ViewHolder();
			holder.checkbox = (ImageView) convertView.findViewById(R.id.item_check);
			holder.icon = (ImageView) convertView.findViewById(android.support.coreui.R.id.icon);
			holder.filetype = (ImageView) convertView.findViewById(R.id.file_type);
			holder.bookOrder = (TextView) convertView.findViewById(R.id.book_order);
			holder.bookTitle = (TextView) convertView.findViewById(R.id.book_title);
			holder.author = (TextView) convertView.findViewById(R.id.author);
			holder.readStatus = (TextView) convertView.findViewById(R.id.read_status);
			holder.recent_read = (TextView) convertView.findViewById(R.id.date_time);
			holder.percent = (TextView) convertView.findViewById(R.id.text_download_process);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Guards against a position beyond the current list. The inflated row is returned without
		// binding.
		if (position >= books.size()) {
			return convertView;
		}
		Map<String, Object> item = books.get(position);

		// Numbering is 1-based, so position 0 shows "1.".
		holder.bookOrder.setText(((Integer) (position + 1)).toString() + ".");
		// The "title" key must hold a non-null value, or toString throws.
		String strBookTitle = item.get("title").toString();
		if (strBookTitle != null || !strBookTitle.isEmpty())
			holder.bookTitle.setText(strBookTitle.toString());

		refreshView(holder, item, position);

		// True for even positions (0, 2, ...), which take the first style of each pair.
		boolean odd = position % 2 == 0;
		convertView.setBackgroundResource(editing ? (odd ? R.drawable.booklist_row_style2 : R.drawable.booklist_row_style3)
				: (odd ? R.drawable.booklist_row_style : R.drawable.booklist_row_style1));
		return convertView;

	}

	private void refreshView(ViewHolder holder, Map<String, Object> item, int pos) {
		String book = MyFavorites.getInstance().getNotePath(item);
		// The thumbnail is loaded from the note folder only if that folder exists on disk.
		// Otherwise the default cover is shown.
		if (book != null) {
			if (new File(book).exists()) {
				loadImage(book + "/thumbnail.png", holder.icon);
			} else {
				holder.icon.setImageResource(R.drawable.bookcover);
			}
		} else {
			holder.icon.setImageResource(R.drawable.bookcover);
		}
		refreshCheckBox(holder, item);
		Object objRecordType = item.get("RecordType");
		// A missing RecordType counts as 0. Type 2 rows skip this block, so their read status and
		// last-read time views are not set here.
		int recordType = objRecordType == null ? 0 : (Integer) objRecordType;

		if (recordType != 2) {
			Object objReadDuration = item.get("ReadDuration");
			int readMinute = 0;
			if (objReadDuration != null) {
				int ReadDuration = (Integer) objReadDuration;
				// Seconds are rounded up to whole minutes: 0 gives 0, 60 gives 1 and 61 gives 2.
				readMinute = (ReadDuration + 59) / 60;
			}

			Object objReadCnt = item.get("fileOpenTimes");
			if (objReadCnt != null) {
				int hasRead = (Integer) objReadCnt;
				// Any positive open count shows "read". Zero or less shows "unread". A missing
				// count leaves the text as it was.
				if (hasRead > 0) {
					holder.readStatus.setText(mContext.getResources().getString(R.string.text_hasread));
				} else {
					holder.readStatus.setText(mContext.getResources().getString(R.string.text_noread));
				}
			}

			Integer IntegerLastReadPage = (Integer) item.get("LastReadPage");
			int LastReadPage = IntegerLastReadPage == null ? 0 : IntegerLastReadPage.intValue();
			Integer IntegerPageCount = (Integer) item.get("PageCount");
			int PageCount = IntegerPageCount == null ? 0 : IntegerPageCount.intValue();

			// 最近阅读时间
			holder.recent_read.setText(item.get("Latest Read Time").toString());
		}

		// 作者
		Object objAuthor = item.get("Author");
		if (objAuthor != null) {
			holder.author.setText(objAuthor.toString());
		} else {
			// The text is cleared so a recycled row does not keep another book's author.
			holder.author.setText("");
		}
		holder.icon.setVisibility(View.VISIBLE);

		// Only a non-null result from UserData.IsEpub shows the epub badge. Otherwise the badge is
		// hidden with GONE.
		if (UserData.IsEpub(item) == null) {
			holder.filetype.setVisibility(View.GONE);
		} else {
			holder.filetype.setImageResource(R.drawable.epub);
			holder.filetype.setVisibility(View.VISIBLE);

		}

	}

	/**
	 * A missing or false "Selected" shows the unchecked image. Outside editing the checkbox is
	 * hidden.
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
		ImageView icon;
		ImageView filetype;
		TextView bookOrder;
		TextView bookTitle;
		TextView author;
		TextView readStatus;
		TextView recent_read;
		TextView percent;
	}

	@Override
	public void clear() {

	}
}

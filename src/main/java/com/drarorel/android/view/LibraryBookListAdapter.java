/*
 * Binds each book map in the list to a library row, reusing recycled rows. The same list is stored
 * both as books and as mAllBooks, and setListData replaces the two together and then notifies. The
 * inherited editing flag shows the check boxes and switches the row backgrounds. Each row's
 * download button posts a message carrying that row's map to the handler given through setHandler.
 */
package com.drarorel.android.view;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drarorel.android.cnkilaw.CnkiLawApplication;
import com.drarorel.android.cnkilaw.MyFavorites;
import com.drarorel.android.cnkilaw.R;
import com.drarorel.android.data.BooksManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * The library's rows: thumbnail, title, author, last read time and, while a book downloads, its
 * percent with a button that goes on with the download through MyFavorites' handler.
 */
public class LibraryBookListAdapter extends BookListBaseAdapter {
	private final Context mContext;
	/**
	 * Null until setHandler is called; while it is null, taps on the download button are dropped.
	 */
	private Handler mHandler;

	public LibraryBookListAdapter(Context context, List<Map<String, Object>> data) {
		mContext = context;
		books = data;
		mAllBooks = data;
		mInflater = LayoutInflater.from(context);
	}

	public void setListData(List<Map<String, Object>> data) {
		books = data;
		mAllBooks = data;
		notifyDataSetChanged();
	}

	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	@Override
	public int getCount() {
		return books.size();
	}

	@Override
	public Object getItem(int position) {
		// Past the end of the list this returns null instead of throwing.
		return position < books.size() ? books.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.library_booklist, parent, false);
		}
		// A position beyond the list gets the inflated or recycled row back unbound.
		if (position >= books.size()) {
			return convertView;
		}
		final Map<String, Object> item = books.get(position);
		setText(convertView, R.id.book_title, item.get("title"));
		setText(convertView, R.id.author, item.get(BooksManager.AUTHOR));
		setText(convertView, R.id.date_time, item.get(BooksManager.LATEST_READ_TIME));

		ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
		String profile = MyFavorites.getNotePath(item);
		// The thumbnail is thumbnail.png inside the book's note folder, loaded through the image
		// loader as a file URI. With no folder or no such file, the bundled cover is shown
		// instead.
		if (profile != null && new File(profile, "thumbnail.png").exists()) {
			ImageLoader.getInstance().displayImage("file://" + profile + "/thumbnail.png", icon, CnkiLawApplication.msDisplayImageOptions);
		} else {
			icon.setImageResource(R.drawable.bookcover);
		}

		ImageView check = (ImageView) convertView.findViewById(R.id.item_check);
		// A missing "Selected" entry counts as unselected.
		Boolean selected = (Boolean) item.get("Selected");
		check.setVisibility(editing ? View.VISIBLE : View.GONE);
		check.setImageResource(selected != null && selected ? R.drawable.checkbox_on : R.drawable.checkbox_off);

		boolean downloading = BooksManager.isDownloading(item);
		// The bar and label are written on every bind, so a recycled row never keeps another
		// book's percent. All three download controls show only while the book is downloading.
		int percent = BooksManager.getDownloadPercent(item);
		ProgressBar progress = (ProgressBar) convertView.findViewById(R.id.download_progress);
		TextView percentText = (TextView) convertView.findViewById(R.id.text_download_process);
		ImageView button = (ImageView) convertView.findViewById(R.id.btn_download);
		progress.setProgress(percent);
		percentText.setText(percent + "%");
		int shown = downloading ? View.VISIBLE : View.GONE;
		progress.setVisibility(shown);
		percentText.setVisibility(shown);
		button.setVisibility(shown);
		button.setImageResource(isRunning(item) ? R.drawable.button_doc_continue_download : R.drawable.button_doc_stop_download);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Asked at the tap, since a pause or resume changes only the icon, not this row.
				boolean running = isRunning(item);
				if (mHandler != null) {
					// While the download is running, a tap sends STOP_DOWNLOAD_CUR_FILE; otherwise
					// it sends OPENBOOK_BOOKDATA. In both cases the row's map is the message
					// object.
					mHandler.sendMessage(mHandler.obtainMessage(running ? MyFavorites.STOP_DOWNLOAD_CUR_FILE : MyFavorites.OPENBOOK_BOOKDATA, item));
				}
			}
		});

		// Positions 0, 2 and 4 get booklist_row_style (style2 while editing), and 1, 3 and 5 get
		// style1 (style3 while editing), so neighbouring rows alternate.
		boolean odd = position % 2 == 0;
		convertView.setBackgroundResource(editing ? (odd ? R.drawable.booklist_row_style2 : R.drawable.booklist_row_style3)
				: (odd ? R.drawable.booklist_row_style : R.drawable.booklist_row_style1));
		return convertView;
	}

	private static boolean isRunning(Map<String, Object> item) {
		// Only a stored Boolean.TRUE counts; a missing key or any other value reads as not
		// running.
		return Boolean.TRUE.equals(item.get("downloadrunning"));
	}

	/**
	 * Also used by LibrarySearchBookAdapter; a null value sets the field to an empty string.
	 */
	static void setText(View row, int id, Object value) {
		((TextView) row.findViewById(id)).setText(value == null ? "" : value.toString());
	}

	@Override
	public void clear() {
		// Clears the list in place, so mAllBooks empties too, since this class only ever sets it
		// to the same list object.
		books.clear();
		notifyDataSetChanged();
	}
}

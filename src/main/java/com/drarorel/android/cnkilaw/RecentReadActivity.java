/*
 * Lists the books opened at least once and opens a tapped one in the CAJ reader, then stores the
 * reader's progress back into that book's map. A tap queues the book's lowercased fn in the static
 * mWillOpenBooks and its map in mWillOpenBooksList, and openBook asks CAJReaderManager to open the
 * file. OpenCajListener.onOpenSuccess marks the queued entry as opened and posts the handle to the
 * handler, which raises the open count and starts the reader activity. onActivityResult matches
 * the returned title against mWillOpenBooksList to copy page, mode and reading time into that map.
 */
package com.drarorel.android.cnkilaw;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.drarorel.android.cajreader.CAJObject;
import com.drarorel.android.cajreader.CAJReaderManager;
import com.drarorel.android.cajreader.CommentListener;
import com.drarorel.android.cajreader.OpenListener;
import com.drarorel.android.cajreader.ShareListener;
import com.drarorel.android.cnkilaw.reader.CommentActivity;
import com.drarorel.android.cnkilaw.reader.ShareObject;
import com.drarorel.android.data.BooksManager;
import com.drarorel.android.data.ReadStatus;
import com.drarorel.android.data.ServerAddr;
import com.drarorel.android.data.UserData;
import com.drarorel.android.data.server.comment.ArticleComments;
import com.drarorel.android.util.GeneralUtil;
import com.drarorel.android.view.LastReadListAdapter;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class RecentReadActivity extends Activity implements View.OnClickListener {

	/**
	 * Latest created activity; the static OpenCajListener reaches the handler through it.
	 */
	private static RecentReadActivity instance;
	private ListView listView;
	private List<Map<String, Object>> recentBooks = new ArrayList<Map<String, Object>>();
	private RelativeLayout rl_nodata;
	private LastReadListAdapter adapter;
	private CAJReaderManager cajManager;
	private CAJObject curHandle;
	private ImageView back;
	private Activity activity;
	public static final int START_READER_ACTIVITY = 0;
	private CAJObject mCurOpenedHandle;
	/**
	 * Pairs of lowercased fn and whether the open has reached the reader; static because the open
	 * callback is not tied to an activity instance, and cleared on a matching reader result.
	 */
	private static LinkedList<Pair<String, Boolean>> mWillOpenBooks = new LinkedList<Pair<String, Boolean>>();
	private Map<String, Object> mCurItem;
	/**
	 * Set when a row is tapped; the handler ignores open messages while it is false.
	 */
	private boolean mOpeningBook;
	private final int OPEN_BOOK = 0;
	/**
	 * Book maps awaiting a reader result, deduplicated by fn; onActivityResult removes the one
	 * whose title matches.
	 */
	private List<Map<String, Object>> mWillOpenBooksList = new ArrayList<Map<String, Object>>();
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// onOpenSuccess sends what 0 through obtainMessage(0, ...), which is the value of
			// OPEN_BOOK.
			if (msg.what == OPEN_BOOK) {
				if (!mOpeningBook) {
					return;
				}
				ReadObj readObj = (ReadObj) msg.obj;
				curHandle = readObj.getHandle();

				mCurOpenedHandle = curHandle;

				Map<String, Object> item = readObj.getDataItem();
				mCurItem = item;
				// Counting the open here keeps the book in this list, since initData only keeps
				// books whose fileOpenTimes is above zero.
				AddOpenTimes(mCurItem);
				ArticleComments articleComments = getComments(mCurItem);
				// The comments are the document's own, keyed as the library keys them.
				if (articleComments != null)
					articleComments.setArticleInfo(mCurItem.get("fn") == null ? "" : mCurItem.get("fn").toString(), "CLKJ");
				ShareObject shareObject = new ShareObject();

				Object savedPageObject = item.get("LastReadPage");
				Object savedModeObject = item.get("LastPageMode");
				// Resume at the stored page and mode, each defaulting to 1 for a book without
				// saved state.
				int savedPage = (savedPageObject != null) ? (Integer) savedPageObject
						: 1;
				int savedMode = (savedModeObject != null) ? (Integer) savedModeObject
						: 1;

				if (cajManager != null) {
					cajManager.startReaderActivity(activity, curHandle,
							item.get("title").toString(), true, MyFavorites.getNoteFile(item).getAbsolutePath(),
							savedPage, savedMode,
							UserData.mBlockIntoStandby, new CommentListener() {

								@Override
								public void showComment(Activity activity,
										Serializable commentObject) {
									// The comment object from the reader is passed to
									// CommentActivity, which is started for a result from the
									// reader's activity.
									Intent intent = new Intent(activity,
											CommentActivity.class);
									try {
										intent.putExtra("CommentObject",
												commentObject);
										activity.startActivityForResult(intent,
												0);
									} catch (Exception e) {
										e.printStackTrace();
									}

								}

								@Override
								public boolean canComment(
										Serializable commentObject) {
									return true;
								}

							}, articleComments, new ShareListener() {

								@Override
								public void shareFile(Activity activity,
										Serializable shareObject) {

								}

								@Override
								public void share(Activity activity,
										String title, String text,
										Serializable shareObject) {

								}

								@Override
								public boolean canShareFile(
										Serializable shareObject) {
									return false;
								}

								// Both share checks end in canShareFile, which returns false, so
								// sharing is reported as unavailable.
								@Override
								public boolean canShare(Serializable shareObject) {
									return canShareFile(shareObject);
								}

							}, null, 1);
				}
			}
		}
	};
	ArticleComments mComments = null;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_book_lastread);
		this.activity = this;
		instance = this;

		initView();
		initData();
	}

	private void initData() {
		recentBooks.clear();
		// cajManager comes from MainActivity; when it is null, openBook and onActivityResult
		// return early.
		cajManager = MainActivity.getCajReaderManager();

		// sort by time, descending
		UserData.mSortBy = 0;
		UserData.mSortAs = 1;

		List<Map<String, Object>> _allBooks = MyFavorites.GetBooksManager()
				.getBookDataClone();
		if (_allBooks.size() > 0) {
			for (Map<String, Object> temp : _allBooks) {
				// Each book map must hold an Integer fileOpenTimes; books never opened are left
				// out.
				int _openTime = (Integer) temp.get("fileOpenTimes");
				if (_openTime > 0) {
					recentBooks.add(temp);
				}
			}
			// If sorting throws, the list stays in filter order and is still shown.
			try {
				Collections.sort(recentBooks, new MyFavorites.SortBooks());
				adapter.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
			adapter.notifyDataSetChanged();

		} else {
			listView.setVisibility(View.GONE);
			rl_nodata.setVisibility(View.VISIBLE);
		}
	}

	private void initView() {

		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);

		rl_nodata = (RelativeLayout) findViewById(R.id.rl_nodata);
		listView = (ListView) findViewById(R.id.listview);
		adapter = new LastReadListAdapter(this, recentBooks);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new MyOnItemClickListener());

	}

	private class MyOnItemClickListener implements
			android.widget.AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// fn and the map are queued here and again in openBook; both add methods skip
			// duplicates, so one entry each results.
			Map<String, Object> item = recentBooks.get(position);
			mOpeningBook = true;
			Object fn = item.get("fn");
			if (fn != null) {
				addWillOpenBooks(fn.toString());
			}
			addWillOpenBookItems(item);
			openBook(item);

		}

	}

	public void openBook(Map<String, Object> data) {
		if (data == null) {
			return;
		}

		try {
			if (cajManager == null) {
				return;
			}
			Object fn = data.get("fn");
			if (fn != null) {
				addWillOpenBooks(fn.toString());
			}
			addWillOpenBookItems(data);
			// A null path stops with a toast; a path whose file is missing shows the same toast,
			// but the open is still attempted.
			String path = BooksManager.getPath(data);
			if (path == null) {
				Toast.makeText(
						activity,
						activity.getResources().getString(
								R.string.text_not_found_file)
								+ data.get("title").toString(),
						Toast.LENGTH_SHORT).show();

				return;
			} else {
				if (!new File(path).exists()) {
					Toast.makeText(
							activity,
							activity.getResources().getString(
									R.string.text_not_found_file)
									+ data.get("title").toString(),
							Toast.LENGTH_SHORT).show();
				}
			}
			cajManager.open(path, new OpenCajListener(fn.toString()));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Static and Serializable, so it holds only the fn string and reaches the activity through
	 * getInstance().
	 */
	private static class OpenCajListener implements OpenListener, Serializable {
		String fn;

		public OpenCajListener(String fn) {
			this.fn = fn;
		}

		@Override
		public void onBeforeOpen(String bookName) {

		}

		@Override
		public void onDownload(CAJObject data, int len, int fileLength) {

		}

		@Override
		public void onDownloadComplete(CAJObject handle) {

		}

		@Override
		public void onOpenFailed(CAJObject handle) {

		}

		@Override
		public void onOpenSuccess(CAJObject handle) {
			BooksManager bookmansger = MyFavorites.GetBooksManager();
			Map<String, Object> data = bookmansger.lookupBookForFileSign(fn);
			if (data == null) {
				return;
			}
			synchronized (mWillOpenBooks) {
				Object fn = data.get("fn");

				// Posts only when the newest queued entry is this book and is not yet marked as
				// opened, so a repeated success callback for one open does not start a second
				// reader.
				if (fn != null
						&& !mWillOpenBooks.isEmpty()
						&& mWillOpenBooks.getLast() != null
						&& mWillOpenBooks.getLast().first
								.equals(fn.toString().toLowerCase())
						&& !mWillOpenBooks.getLast().second) {

					mWillOpenBooks.remove();
					mWillOpenBooks.add(new Pair<String, Boolean>(fn.toString()
							.toLowerCase(), true));

					getInstance().handler.sendMessage(getInstance().handler
							.obtainMessage(0, getInstance().new ReadObj(handle,
									data)));
				}
			}
		}
	}

	class ReadObj {
		private CAJObject handle;
		private Map<String, Object> dataItem;

		public ReadObj(CAJObject handle, Map<String, Object> dataItem) {
			this.handle = handle;
			this.dataItem = dataItem;
		}

		public CAJObject getHandle() {
			return handle;
		}

		public void setHandle(CAJObject handle) {
			this.handle = handle;
		}

		public Map<String, Object> getDataItem() {
			return dataItem;
		}

		public void setDataItem(Map<String, Object> dataItem) {
			this.dataItem = dataItem;
		}

	}

	private void addWillOpenBooks(String fn) {
		for (int i = 0; i < mWillOpenBooks.size(); i++) {
			// Case-insensitive: fn is lowercased before comparing and storing, so AB01 and ab01
			// count as one book.
			if (fn.toLowerCase().equals(mWillOpenBooks.get(i).first)) {
				return;
			}
		}
		mWillOpenBooks.add(new Pair<String, Boolean>(fn.toLowerCase(), false));
	}

	private void addWillOpenBookItems(Map<String, Object> data) {
		for (int i = 0; i < mWillOpenBooksList.size(); i++) {
			Object fn = mWillOpenBooksList.get(i).get("fn");
			Object fnData = data.get("fn");
			if (fn != null
					&& fn.toString().toLowerCase()
							.equals(fnData.toString().toLowerCase())) {
				return;
			}
		}
		mWillOpenBooksList.add(data);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.back) {
			finish();
			overridePendingTransition(R.anim.animation_to_left,
					R.anim.animation_to_right);
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		finish();
		overridePendingTransition(R.anim.animation_to_left,
				R.anim.animation_to_right);
	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (cajManager == null) {
			return;
		}

		cajManager.onReaderActivityResult(resultCode, data);

		// Only the reader's request with its first-user result copies the reader state back; the
		// whole open queue is cleared either way.
		if (data != null && requestCode == CAJReaderManager.PAGERENDER_REQUEST_CODE && resultCode == RESULT_FIRST_USER) {
			mWillOpenBooks.clear();
			Map<String, Object> reBook = null;
			for (int i = 0; i < mWillOpenBooksList.size(); i++) {
				Object title = mWillOpenBooksList.get(i).get("title");
				if (title != null
						&& title.toString().equals(
								data.getStringExtra("Title"))) {
					reBook = mWillOpenBooksList.get(i);
					mWillOpenBooksList.remove(i);
					break;
				}
			}

			if (reBook == null) {
				return;
			}
			// Page and mode default to 0 when the reader sends none, and they replace the values
			// used for resuming.
			int lastPage = data.getIntExtra("LastReadPage", 0);
			int lastMode = data.getIntExtra("LastPageMode", 0);
			boolean update = data.getBooleanExtra("NoteUpdate", false);
			reBook.put("LastReadPage", lastPage);
			reBook.put("LastPageMode", lastMode);
			reBook.put("NoteUpdate", update);

			int duration = data.getIntExtra("ReadDuration", -1);
			// A ReadDuration of -1 means none was sent; otherwise it is added to the total, so 120
			// stored plus 30 gives 150, and today becomes the latest read and sync time.
			if (duration != -1) {
				Object seconds = reBook.get("ReadDuration");
				reBook.put("ReadDuration", (seconds == null ? 0
						: (Integer) seconds) + duration);

				String today = GeneralUtil.getTodayString();

				reBook.put("Latest Read Time", today);
				reBook.put("SyncTime", today);
				reBook.put("ReadStatusUpdate", true);

				Object readStatusObject = reBook
						.get("ReadStatus_" + "android");
				String latestStr = (reBook.get("Latest Read Time")
						.toString() != null) ? reBook
						.get("Latest Read Time").toString() : "N/A";
				// The android ReadStatus is created on first use with zero counts, then gets the
				// same duration and latest-read time.
				if (readStatusObject == null) {
					readStatusObject = new ReadStatus("android", 0, 0,
							latestStr);
					reBook.put("ReadStatus_" + "android", readStatusObject);
				}
				((ReadStatus) readStatusObject).addReadDuration(duration);
				((ReadStatus) readStatusObject).setLatestRead(latestStr);
			}
			adapter.notifyDataSetChanged();
			// MyFavorites receives the raw result together with the updated map.
			MyFavorites.getInstance().activityResult(requestCode,
					resultCode, data, reBook);
		}
		// Cleared after every result once cajManager exists, whatever the request.
		curHandle = null;

	}

	public ArticleComments getComments(Map<String, Object> data) {
		// One ArticleComments is created lazily with the cloud address and sync token and is
		// reused for every book; only its title changes per call.
		if (mComments == null) {
			mComments = new ArticleComments();
			mComments.initial(ServerAddr.URL_USER_TOKEN_CLOUD,
					CnkiLawApplication.GetSyncUtility().getToken());
		}
		Object obj = data.get("instance");
		// A book without an instance entry gets no comments object, and the reader is then started
		// with null.
		if (obj == null) {
			return null;
		}

		mComments.setTitle(data.get("title").toString());
		return mComments;
	}

	public static void AddOpenTimes(Map<String, Object> data) {
		// Adds one to the open count, so 3 becomes 4; the zero branch gives the same result. A
		// missing android ReadStatus is created, seeded with the stored latest read time or N/A.
		int fileOpenTimes = (Integer) (data.get("fileOpenTimes"));
		if (fileOpenTimes == 0)
			data.put("fileOpenTimes", 1);
		else
			data.put("fileOpenTimes", ((Integer) fileOpenTimes).intValue() + 1);

		Object readStatusObject = data.get("ReadStatus_" + "android");
		if (readStatusObject == null) {
			String latestStr = (data.get("Latest Read Time") != null) ? data
					.get("Latest Read Time").toString() : "N/A";
			readStatusObject = new ReadStatus("android", 0, 0, latestStr);
			data.put("ReadStatus_" + "android", readStatusObject);
		}
		((ReadStatus) readStatusObject).addOpenTimes(1);
	}

	private static RecentReadActivity getInstance() {
		return instance;
	}
}

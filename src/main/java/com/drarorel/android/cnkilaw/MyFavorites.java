/*
 * Shows the user's document library as four pager tabs (all documents, downloaded, downloading,
 * favorites), each a filtered and sorted view of the records held by the shared BooksManager.
 * Every record is a string-keyed map whose status fields are rewritten as downloads start,
 * progress, finish or fail, and as the reader reports pages and reading time. Work from download
 * utilities, reader-engine listeners, worker threads and static helpers reaches the fragment as
 * messages on one Handler, which updates the records, saves the list and redraws the tabs. Opening
 * a document first queues its lowercased file sign; the reader is launched only when an open
 * result matches the newest queued sign that has not yet been started. onCreate must run before
 * the static helpers work, because it publishes the instance and its handler through static
 * fields; the tab lists exist only after onViewCreated.
 */
package com.drarorel.android.cnkilaw;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarorel.android.ScanUrls;
import com.drarorel.android.cajreader.CAJObject;
import com.drarorel.android.cajreader.CAJReaderManager;
import com.drarorel.android.cajreader.CommentListener;
import com.drarorel.android.cajreader.OpenListener;
import com.drarorel.android.cajreader.PixmapObject;
import com.drarorel.android.cajreader.ReaderExLib;
import com.drarorel.android.cajreader.ShareListener;
import com.drarorel.android.cajreader.note.AnnotationObject;
import com.drarorel.android.cajreader.note.Bookmark;
import com.drarorel.android.cnkilaw.fragment.LibraryBookListFragment;
import com.drarorel.android.cnkilaw.fragment.MyFragmentStatePagerAdapter;
import com.drarorel.android.cnkilaw.reader.CommentActivity;
import com.drarorel.android.cnkilaw.reader.ShareObject;
import com.drarorel.android.data.BooksManager;
import com.drarorel.android.data.ReadStatus;
import com.drarorel.android.data.UserData;
import com.drarorel.android.data.server.CnkiArticlesDownloadManager;
import com.drarorel.android.data.server.MyCnkiAccount;
import com.drarorel.android.data.server.SyncUtis;
import com.drarorel.android.data.server.comment.ArticleComments;
import com.drarorel.android.util.DownloadUtility;
import com.drarorel.android.util.GeneralUtil;
import com.drarorel.android.util.HanziToPinyin;
import com.drarorel.android.util.PinYin;
import com.drarorel.android.util.ShareWindow;
import com.drarorel.android.util.log.MyLog;
import com.drarorel.android.view.LastReadListAdapter;
import com.drarorel.android.view.LibrarySearchBookAdapter;
import com.drarorel.android.view.PopupJar;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * One live fragment is assumed: onCreate stores it in the static instance and its handler in
 * msHandler, and static code such as OpenCajListener, RefreshView and OpenBookData reaches the
 * fragment only through those two fields.
 */
public class MyFavorites extends Fragment implements View.OnClickListener {
	// Collections.sort uses the legacy merge sort
	static {
		// Set once when the class loads, before any sort here runs. With it the standard library's
		// list sort uses the older merge sort, which does not check that a comparator's answers
		// agree with each other, and SortBooks reads changing global sort settings and caches
		// values into the records it compares.
		System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
	}
	/**
	 * 没有Sdcard
	 */
	private final static int NO_ROOT_DIR_DIALOG_KEY = 1;
	/**
	 * 删除文件
	 */
	private final static int DELETE_CONFIRM_DIALOG_KEY = 2;
	/**
	 * Keys for showdialog; only NO_ROOT_DIR_DIALOG_KEY and FILE_NOT_EXIST_DIALOG_KEY build a
	 * dialog there, and any other key shows nothing.
	 */
	private final static int REFRESH_DIALOG_KEY = 0;
	private final static int DELETE_CONFIRM_DIALOG_KEY2 = 6;
	/**
	 * 文件不存在
	 */
	private final static int FILE_NOT_EXIST_DIALOG_KEY = 7;

	private final static int REFRESH_PROGRESS_DIALOG_KEY = 8;
	/**
	 * Codes sent as msg.what to handler, mostly through msHandler; a code with no case in its
	 * switch falls to default and is dropped.
	 */
	public static final int SHOW_CONTINUE_DOWNLOAD_DIALOG = 7;
	public static final int REFRESH_DONE = 1;
	public static final int ARTICLE_DOWNLOAD_MANAGER_BACK = 17;
	public static final int REFRESH_VIEW = 16;

	public static final int CLOSE_FILE = 8;
	public static final int PEEK_MESSAGE = 9;
	public static final int REFRESH_ALL_DOWNLOAD = 10;
	public static final int OPEN_URL_DONE = 5;
	public static final int OPEN_URL_DONE1 = 6;
	public static final int OPEN_URL_DONE2 = 11;
	public static final int OPEN_URL_QUEUE_EMPTY = 12;
	public static final int UPDATE_BOOK_LIST = 25;
	public static final int TOAST = 27;

	public static final int REFRESH_ITEM_IMAGE = 39;
	public static final int REFRESH_FRAGMENT_LISTS = 41;
	public static final int SHOW_INPUTMETHOD = 40;
	public static final int REFRESH_FAV_VIEW = 42;
	public static final int Message_Delay = 42;
	public static final int START_READER_ACTIVITY = 43;
	protected static String TAG = "MyFavorites";
	public static final int OPEN_FAILED = 44;
	public static final int REFRESHVIEW = 45;
	public static final int DOWNLOAD_FAILED = 46;
	public static final int REFRESH_PROGRESS = 47;
	public static final int REFRESH_DOWNLOAD_IMG = 48;
	public static final int DOWNLOAD_COMPLETE_FRAGMENTLISTS = 49;
	public static final int REFRESH_IMG_STATUS = 50;
	public static final int NEED_SYNC = 26;
	public static final int KEY_BACK = 30;
	public static final int OPENBOOK_BOOKDATA = 29;
	public static final int MENU_MSG = 31;
	public static final int DOWNLOAD_COMPLETE = 32;
	public static final int DOWNLOAD_QR_FILE = 33;
	public static final int DOWNLOAD_EPUB_FILE = 34;
	public static final int FETCH_DOWNLOAD_URL = 35;
	public static final int SHOW_DOC_DETAIL = 36;
	public static final int SHOW_COMMENTS = 37;
	public static final int MYFAVORITES_GET_DOWNLOADURL = 18;
	public static final int OPEN_BOOK_EXTERNAL = 19;
	public static final int REFESH_FAVORITY_ADAPTER = 20;
	public static final int DELETE_FILES = 24;

	/**
	 * Filled in onCreate from MainActivity.mdm when that is set, otherwise from the default
	 * display's metrics.
	 */
	public static float mScaleDensity = 1.0f;
	/**
	 * Both managers are static and created lazily by GetBooksManager and
	 * GetCnkiArticlesDownloadManager, so they outlive a single fragment view and are shared with
	 * the static OpenCajListener.
	 */
	private static BooksManager msBooksManager = null;
	private static CnkiArticlesDownloadManager mArticlesDownloadManager = null;
	/**
	 * These values only choose which triangle indicator under the sort headers is visible; the
	 * actual sort key and direction live in UserData.mSortBy and UserData.mSortAs.
	 */
	private static int ORDER_BY_TIME = 1;
	private static int ORDER_BY_TITILE = 2;
	private static int ORDER_BY_AUTHOR = 3;

	/**
	 * Public static pixel sizes read once in onCreate from dimension resources.
	 */
	public static int arrow_margin;
	public static int mTapBoxWidth;
	public static int resize_box_width;
	public static int text_select_anchor_hittest_width;
	public static int text_select_anchor_width;

	/**
	 * Null until onCreate runs; getInstance returns it to callbacks that hold no reference to the
	 * fragment.
	 */
	private static MyFavorites instance;
	/**
	 * Queue of lowercased file signs, each paired with a flag that turns true once the reader has
	 * been started for it. Only the last entry matters: openCajReaderActivity launches the reader
	 * only for it, and onFileDownloadComplete closes a finished download's handle when it matches
	 * and is still unstarted.
	 */
	private static LinkedList<Pair<String, Boolean>> mWillOpenBooks = new LinkedList<Pair<String, Boolean>>();
	/** 下载管理 */
	public static DownloadManager msDownloadManager;

	/**
	 * Static senders post through this handler; RefreshView, OpenBookData and
	 * sendDownloadComplereFragmentLists do nothing while it is null, and OpenExternal parks its
	 * request instead.
	 */
	public static Handler msHandler;
	private PopupJar mGeneralPopupWindow;
	private PopupWindow mSearchPopupWindow;
	private PopupWindow mRecentBooksPopupWindow;

	private ImageView search_image_delete;

	private LibrarySearchBookAdapter bookSearchAdapter;
	private Drawable[] bookorderDwawable;
	private LastReadListAdapter adapter;
	private ListView recentListView;
	private TextView btn_book_selectall, btn_book_delete, btn_book_move;

	private ImageView book_edit;
	private SyncUtis mSyncUtility;

	private CAJReaderManager cajManager;
	private Context mContext;
	private ScanUrls mScanUrls;
	private com.drarorel.android.cajreader.utils.DownloadUtility mDownloadUtility;
	/** 单开书标志 */
	public static boolean mOpeningBook = false;
	private EditText mSearchBox;
	private RelativeLayout mColumnGroup_content, mColumnGroup_content2;

	private ViewPager viewPager;
	private RelativeLayout topbar;
	private MyFragmentStatePagerAdapter pageAdapter;
	/**
	 * Fixed order: 0 all documents, 1 downloaded, 2 downloading, 3 favorites. Many methods fetch a
	 * tab by index, so the order in initPageFragment must not change.
	 */
	private List<Fragment> fragmentLists = new ArrayList<Fragment>();

	private MyFragmentStatePagerAdapter.OnExtraPageChangeListener mOnExtraPageChangeListener;

	private View rootView;
	private int mCurViewId;
	/**
	 * One list per tab; ChangeFragmentListsData clears and refills the same list objects rather
	 * than replacing them, so each fragment keeps working on the list it was given.
	 */
	private List<Map<String, Object>> collectBooks;
	private List<Map<String, Object>> downloadingBooks;
	private List<Map<String, Object>> downloadedBooks;
	private List<Map<String, Object>> recentReadBooks;
	private List<Map<String, Object>> allBooks;
	private List<Map<String, Object>> recentBooks;

	/**
	 * Maps a record's file path (and, in the second map, its EPUB path) to the record, so
	 * QrDownloadListener can find the record from a job's path name; filled by mapAddItem.
	 */
	private Map<String, Map<String, Object>> mapCajPathItem = new HashMap<>();
	private Map<String, Map<String, Object>> mapEpubPathItem = new HashMap<>();
	private List<Map<String, Object>> searchListData;
	private LibraryBookListFragment libraryFragment;
	private LibraryBookListFragment currentFragment;

	private boolean mRmoveNotExistRecord = false;
	private long mStartTime; // 开始时间
	private long mDurTime = 0; // 持续时间

	/**
	 * -1 until the first selectTab call; selectTab ignores a request for the tab already selected
	 * and stores the previous index in lastColumnCheckIndex to restyle its header.
	 */
	private int columnSelectIndex = -1;
	private int lastColumnCheckIndex = -1;
	/**
	 * Count of rows in mCurBooks whose "Selected" entry is true; kept in step by row clicks and
	 * select-all, and reset to 0 after every delete and when edit mode ends.
	 */
	private int selected_book_count = 0;

	private int currentOrderType = ORDER_BY_TIME;

	private boolean close_input = false;

	public boolean mBeginDownload = false;
	/**
	 * Maps a reader-engine handle to its record; filled by OpenCajListener.onOpenSuccess and
	 * emptied by STOP_DOWNLOAD_CUR_FILE and by onFileDownloadComplete(Object), which acts only for
	 * handles found here.
	 */
	private ArrayMap<CAJObject, Map<String, Object>> mHandleMap = new ArrayMap<>();
	CAJObject curHandle;
	/**
	 * The handle last given to the reader; onFileDownloadComplete(Object, DownloadUtility) skips
	 * the thumbnail redraw for it, and SHOW_CONTINUE_DOWNLOAD_DIALOG resets it to null.
	 */
	private CAJObject mCurOpenedHandle = null;
	private CAJObject mCurHandleForDialog = null;

	/**
	 * Records asked to be opened, unique by "fn" ignoring case; onActivityResult takes the one
	 * whose title equals the title the reader returns and writes the reading state into it.
	 */
	private List<Map<String, Object>> mWillOpenBooksList = new ArrayList<Map<String, Object>>();
	private FILELOCAL mOpenMode = FILELOCAL.NULL;
	private Map<String, Object> mCurItem = null;

	/**
	 * Operation codes for files; STOP_DOWNLOAD_CUR_FILE is public static because it is also
	 * handled as a message code (3) by handler.
	 */
	protected final int DELETE_CUR_FILE = 0;
	protected final int DELETE_ALL_FILE = 1;
	protected final int START_DOWNLOAD_CUR_FILE = 2;
	public static final int STOP_DOWNLOAD_CUR_FILE = 3;
	protected final int START_DOWNLOAD_ALL_FILE = 4;
	protected final int STOP_DOWNLOAD_ALL_FILE = 5;
	protected final int REFRESH_CUR_FILE = 6;
	protected final int RENAME_CUR_FILE = 11;
	protected final int CLOUD_SHARE_FILE = 12;

	Map<String, Object> mWillOpen = null;

	/**
	 * The no-argument Handler binds to the looper of the thread that creates the fragment, so
	 * every case below runs there one message at a time and may touch views and the tab lists.
	 */
	private Handler handler = new Handler() {
		// Scratch field reused by several cases; it is safe to share only because all cases run on
		// this handler's single looper.
		Map<String, Object> dataItem;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_FRAGMENT_LISTS:// 刷新数据
				ChangeFragmentListsData();
				break;
			case DOWNLOAD_COMPLETE_FRAGMENTLISTS:
				// The record is moved from the downloading tab into the downloaded tab; see
				// DownloadCompleteFragmentLists.
				DownloadCompleteFragmentLists((Map<String, Object>) msg.obj);
				break;
			case REFRESH_ITEM_IMAGE:
				dataItem = (Map<String, Object>) msg.obj;
				refreshFragmentListsItem(dataItem);
				break;
			case SHOW_INPUTMETHOD:
				showSoftInput(mSearchBox);
				break;
			case DELETE_FILES:
				// msg.obj is the list of records to delete; deleteFiles also rebuilds every tab
				// afterwards.
				deleteFiles((List<Map<String, Object>>) msg.obj);
				break;
			case UPDATE_BOOK_LIST:
				refreshView();
				break;
			case REFESH_FAVORITY_ADAPTER:

				break;
			case NEED_SYNC:// 同步

				// mSyncUtility is set in onCreate only once the "is_launched" preference is true,
				// so this case needs that flag to have been set.
				mSyncUtility.doSyncBookInfo((Map<String, Object>) msg.obj);
				break;
			case REFRESH_VIEW:
				refreshView();
				break;
			case REFRESH_FAV_VIEW:

				break;
			// arg1 == 1 asks for the book list to be written out; any other value only
			// acknowledges the refresh.
			case REFRESH_DONE:
				if (msg.arg1 == 1)
					GetBooksManager().saveBookList();
				break;
			case OPEN_URL_QUEUE_EMPTY:
				if (mBeginDownload)
					mBeginDownload = false;
				break;
			case CLOSE_FILE:
				mCurHandleForDialog = (CAJObject) msg.obj;
				break;
			case ARTICLE_DOWNLOAD_MANAGER_BACK:
				articleDownloadMsg(msg);
				break;

			case TOAST:
				Toast.makeText(mContext, (msg.obj).toString(), Toast.LENGTH_SHORT).show();
				break;

			case STOP_DOWNLOAD_CUR_FILE: // pauses a running download; OPENBOOK_BOOKDATA resumes it
				mArticlesDownloadManager.removeFromDownloadList((Map<String, Object>) msg.obj);
				// A download opened through the reader manager keeps its engine handle in mHandleMap.
				for (int i = mHandleMap.size() - 1; i >= 0; i--)
					if (mHandleMap.valueAt(i) == msg.obj && cajManager != null) {
						// Iterates backwards so that removeAt does not shift entries still to be
						// visited. The comparison is by reference, so only the very map object
						// sent in msg.obj matches.
						cajManager.close(mHandleMap.keyAt(i));
						mHandleMap.removeAt(i);
					}
				((Map<String, Object>) msg.obj).put("downloadrunning", false);
				// Only tabs 0 and 2 show a download toggle, so only they are updated.
				refreshDownloadImage((Map<String, Object>) msg.obj);
				break;
			case OPENBOOK_BOOKDATA:
				// Setting mOpeningBook first lets START_READER_ACTIVITY launch the reader once the
				// file is open; that case does nothing while the flag is false.
				mOpeningBook = true;
				openBook((Map<String, Object>) (msg.obj), READDOWNLOAD.READ);
				break;

			case KEY_BACK:
				KeyBack();
				break;
			case DOWNLOAD_COMPLETE:
				onFileDownloadComplete(msg.obj);
				break;
			case DOWNLOAD_QR_FILE:
			case DOWNLOAD_EPUB_FILE: {
				// msg.obj is the DownloadUtility doing the work, arg1 is its state, and on errors
				// arg2 tells which kind of failure happened.
				DownloadUtility utility = (DownloadUtility) msg.obj;
				dataItem = (Map<String, Object>) utility.getDataItem();

				// arg1 is the download's state.
				if (msg.arg1 == DownloadUtility.DOWN_START) { //开始下载
					// Status 1 marks the record as downloading; it is added to the book list and
					// registered in the download manager under this utility so the completion
					// branch can find it again.
					dataItem.put("DownloadStatus", 1);
					dataItem.put("downloadrunning", true);
					msBooksManager.addAllBooks(dataItem);
					mArticlesDownloadManager.put(msg.obj, dataItem);
					msBooksManager.saveBookList();
					RefreshView();
					Log.v("DownloadUtility", "myfavorites download start");

				} else if (msg.arg1 == DownloadUtility.DOWN_POSITION) {
					// Progress only recomputes the manager's entries and queues a redraw; the
					// records themselves are updated inside the download manager.
					mArticlesDownloadManager.refreshAll();
					RefreshView();
				} else if (msg.arg1 == DownloadUtility.DOWN_COMPLETE) {//下载完成
					// Status 2 marks the download complete before onFileDownloadComplete stamps
					// the date, sizes and tab moves.
					dataItem.put("DownloadStatus", 2);
					onFileDownloadComplete(mArticlesDownloadManager.lookupFileFromDownloadList(dataItem), utility);
					Toast.makeText(mContext, String.format("'%s'%s", dataItem.get("title").toString(), getResources().getString(R.string.text_download_success)),
							Toast.LENGTH_SHORT).show();
					// mDownloadAndOpen is only reset here; it does not trigger an open.
					if (mDownloadAndOpen) {
						mDownloadAndOpen = false;
					}

				} else if (msg.arg1 == DownloadUtility.DOWN_ERROR) {

					// On failure the record leaves the download list and its progress and toggle
					// are redrawn in the all-documents tab (0) and the downloading tab (2).
					mArticlesDownloadManager.removeFromDownloadList(dataItem);

					LibraryBookListFragment fragment = (LibraryBookListFragment) fragmentLists.get(0);
					fragment.refreshItemProcessView(dataItem);
					fragment.toggleDownload(dataItem);

					LibraryBookListFragment fragment2 = (LibraryBookListFragment) fragmentLists.get(2);
					fragment2.refreshItemProcessView(dataItem);
					fragment2.toggleDownload(dataItem);


					// arg2 picks the reaction: 2 retries the record through
					// continueToDownloadListCAJ, 1 means the body holds a JSON error whose "Error"
					// number is shown, 3 stays silent, and any other value shows the
					// failed-download toast.
					if (msg.arg2 == 2) {
						mArticlesDownloadManager.continueToDownloadListCAJ(dataItem, msHandler, DOWNLOAD_QR_FILE);
					} else if (msg.arg2 == 1) {
						byte[] data = ((DownloadUtility) msg.obj).getDownloadStream();
						if (data != null) {
							try {
								// The body is decoded as UTF-8 and read as one JSON value; only an
								// object is used, and a missing "Error" key throws a JSONException
								// that the catch below prints.
								Object response = new JSONTokener(new String(data, "utf-8")).nextValue();
								if (response != null) {
									Log.d(TAG, response.toString());
									if (JSONObject.class.isInstance(response)) {
										MainActivity.showQrErrorMsg(((JSONObject) response).getInt("Error"));
									}
								}
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					} else if (msg.arg2 == 3) {

					} else {
						Toast.makeText(mContext, String.format("'%s'%s", dataItem.get("title").toString(), getResources().getString(R.string.text_download_failed)), Toast.LENGTH_SHORT)
								.show();
					}
				} else if (msg.arg1 == DownloadUtility.DOWN_PAUSE) {
					// The pause toast appears only while the pager is on screen, so pauses that
					// happen while another page is visible stay silent.
					if (viewPager != null && viewPager.isShown()) {
						Toast.makeText(getActivity(), getResources().getString(R.string.text_pause_download), Toast.LENGTH_SHORT).show();
					}
				}
				// RefreshView only posts REFRESH_VIEW, so the full tab rebuild happens on a later
				// pass of the looper, after this case has finished.
				RefreshView();
				break;
			}
			case OPEN_BOOK_EXTERNAL:
				// The bundle is stored before openExternal runs so code reached from it can read
				// the extras.
				mOpenExternalBundle = msg.getData();
				openExternal((String) msg.obj);
				break;
			case FETCH_DOWNLOAD_URL: {
				SyncUtis.FetchDownloadUrl obj = (SyncUtis.FetchDownloadUrl) msg.obj;
				break;
			}

			case SHOW_CONTINUE_DOWNLOAD_DIALOG: {
				// If the handle belongs to a tracked download, it is kept for the
				// continue-download dialog; otherwise it is closed, and for a completed file found
				// by the "Path" extra a thumbnail is made if missing.
				mCurOpenedHandle = null;
				dataItem = mArticlesDownloadManager.get((CAJObject) msg.obj);
				if (dataItem != null) {
					mCurHandleForDialog = (CAJObject) msg.obj;
				} else {
					((CAJObject) msg.obj).close();
					Bundle data = msg.getData();
					String path = data.getString("Path");
					final Map<String, Object> item = msBooksManager.lookupBookForPathName(path);
					if (item != null && BooksManager.isDownloadComplete(item)) {
						// Making a thumbnail opens the document and renders its first page, so it
						// runs on a new thread instead of this handler's looper.
						new Thread(new Runnable() {//验证图片是否存在
							public void run() {
								createFileThumbnail(item,//若不存在  则创建
										false, BooksManager.getPath(item),
										BooksManager.getMD5(item));
							}
						}).start();

					}
				}
				break;
			}
			case REFRESH_DOWNLOAD_IMG:

				break;
			case REFRESH_IMG_STATUS:
				dataItem = (Map<String, Object>) msg.obj;
				refreshDownloadImage(dataItem);
				break;
			case REFRESH_PROGRESS:
				dataItem = (Map<String, Object>) msg.obj;
				refreshFragmentListsItem(dataItem);
				break;
			case SHOW_DOC_DETAIL:

				break;
			case SHOW_COMMENTS:

				break;
			case OPEN_FAILED:
			case DOWNLOAD_FAILED: {
				// msg.obj is the ReaderObj built by OpenCajListener.onOpenFailed; the engine
				// handle is closed and the toast text depends on whether an open or a download
				// failed.
				ReaderObj ro = (ReaderObj) msg.obj;

				openFailed(ro.getItem());
				if (cajManager != null)
					cajManager.close(ro.getHandle());
				int strId = R.string.text_download_failed;

				if (msg.what == OPEN_FAILED)
					strId = R.string.text_online_open_failed;

				Toast.makeText(mContext, strId, Toast.LENGTH_SHORT).show();

				break;
			}

			case START_READER_ACTIVITY:// 开阅读界面页面

				// Acts only while mOpeningBook is true, which openBook callers and openbook's READ
				// mode set; otherwise the opened handle is left as is and no reader starts.
				if (mOpeningBook) {
					ReaderObj ro = (ReaderObj) msg.obj;
					curHandle = ro.getHandle();
					Log.v(TAG, "START_READER_ACTIVITY_curHandle" + curHandle);
					mCurOpenedHandle = curHandle;
					Map<String, Object> item = ro.getItem();
					mCurItem = item;
					// AddOpenTimes unboxes "fileOpenTimes" with a cast, so the record is expected
					// to hold an Integer there before it reaches this point.
					AddOpenTimes(mCurItem);

					// sign is the record's "fn" or the empty string; it is passed with the comment
					// object so comments are fetched for this file.
					Object fn = mCurItem.get("fn");
					String sign = "";
					if (fn != null)
						sign = (String) fn;
					fn = mCurItem.get("fn");
					if (fn != null)
						sign = (String) fn;
					String articleTitle;
					Object title = mCurItem.get("title");
					if (title != null)
						articleTitle = (String) title;
					// getComments returns null when the record has no "instance" entry (a local
					// file): the reader then has no comments.
					ArticleComments commentObj = getComments(mCurItem);
					if (commentObj != null)
						commentObj.setArticleInfo(sign, "CLKJ");

					Log.v(TAG, "commentObj_START_READER_ACTIVITY" + commentObj);

					ShareObject shareObj = new ShareObject();
					shareObj.setShareFile(mCurItem);
					// A record opened for the first time has no stored page or mode, so both
					// default to 1; activityResult and onActivityResult store the values the
					// reader returns.
					Object rp = item.get("LastReadPage");
					Object rm = item.get("LastPageMode");
					int LastReadPage, LastPageMode;
					if (rp != null)
						LastReadPage = (int) rp;
					else
						LastReadPage = 1;
					if (rm != null)
						LastPageMode = (int) rm;
					else
						LastPageMode = 1;

					Log.v(TAG, "page+mode" + LastReadPage
							+ "^^^^^"
							+ LastPageMode);
					// openCajReaderActivity always sends arg1 0, so this check blocks only
					// messages sent with another arg1. The note path comes from getNoteFile, which
					// builds the note file under the user's book profile folder named by "fn" or
					// "FileMD5".
					if (cajManager != null && msg.arg1 == 0)
						cajManager.startReaderActivity(getActivity(), curHandle,
								mCurItem.get("title").toString(),
								true,
								getNoteFile(item).getAbsolutePath(),
								LastReadPage, LastPageMode,UserData.mBlockIntoStandby,
								new CommentListener() {
									@Override
									public void showComment(Activity activity, Serializable CommentObject) {

										Intent intent = new Intent(activity, CommentActivity.class);

										try {

											intent.putExtra("CommentObject", CommentObject);
											activity.startActivityForResult(intent, 0);
										} catch (Exception e) {
											Log.v(TAG, "showComment" + e.getMessage());
											e.printStackTrace();
										}
									}

									@Override
									public boolean canComment(Serializable CommentObject) {
										// Commenting is switched off for every document, while
										// showComment still opens CommentActivity when the reader
										// asks.
										return false;
									}
								}, commentObj, new ShareListener() {
									@Override
									public void shareFile(Activity activity, Serializable ShareObject) {

										try {
											// Sharing sends the document file through the system
											// chooser as a generic binary stream, with a fixed
											// body text from resources and the file name as
											// subject; any exception is printed and swallowed.
											Resources r = (CnkiLawApplication.getInstance()).getResources();
											String content = r.getString(R.string.email_content);

											String share_way = r.getString(R.string.share_way);

											Intent intent = new Intent(Intent.ACTION_SEND);
											intent.putExtra(Intent.EXTRA_TEXT, content);
											intent.putExtra(Intent.EXTRA_SUBJECT,
													((ShareObject) ShareObject).getFileName());
											intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(
													((ShareObject) ShareObject).getPath())));
											intent.setType("application/octet-stream");
											activity.startActivity(Intent.createChooser(intent, share_way));
										} catch (Exception e) {
											e.printStackTrace();
										}
									}

									@Override
									public boolean canShare(Serializable ShareObject) {
										return true;
									}

									@Override
									public boolean canShareFile(Serializable ShareObject) {
										return true;
									}

									@Override
									public void share(Activity activity, String subject, String content, Serializable share) {

									}

								}, shareObj, 57);
				}
				break;

			default:
				break;
			}
			// Handler's own handleMessage does nothing by default, so this call changes no
			// behaviour.
			super.handleMessage(msg);
		}
	};


	/**
	 * Completion for a download that runs through a reader-engine handle: only handles recorded in
	 * mHandleMap are handled, and the entry is removed first so a second completion call for the
	 * same handle finds nothing.
	 */
	private void onFileDownloadComplete(Object obj) {
		MyLog.v(TAG, "onDownloadComplete2");
		Map<String, Object> dataItem = mHandleMap.get(obj);
		if (dataItem != null) {
			if (mHandleMap.containsKey(obj))
				mHandleMap.remove(obj);
			BooksManager booksManager = GetBooksManager();

			if (CAJObject.class.isInstance(obj)) {
				dataItem.put("RecordType", 0);
				dataItem.put("DownloadStatus", 2);
				dataItem.put("DownloadDate", GeneralUtil.getTodayString());
				refreshDataItemImage(dataItem);

				boolean willclose = false;
				Object fn_ = dataItem.get("fn");
				// The handle is closed when the newest queued sign is this file and its reader has
				// not been started yet; in every other case the handle stays open.
				if (fn_ != null && (!mWillOpenBooks.isEmpty()) && mWillOpenBooks.getLast() != null
						&& mWillOpenBooks.getLast().first.equals(fn_.toString().toLowerCase()) && (!mWillOpenBooks.getLast().second))
					willclose = true;

				if (willclose && cajManager != null)
					cajManager.close((CAJObject) obj);
			} else {


				// For a download that is not an engine handle, the status fields written depend on
				// the file kind: touch files update DownloadStatus and DownloadDate, other files
				// the EPUB status and date.
				refreshDataItemImage(dataItem);

				if (BooksManager.isCajTouch(dataItem)) {
					dataItem.put("RecordType", 0);
					dataItem.put("DownloadStatus", 2);
					dataItem.put("DownloadDate", GeneralUtil.getTodayString());
				} else {
					dataItem.put("RecordType", 0);
					dataItem.put("EpubDownloadStatus", 2);
					dataItem.put("EpubDownloadDate", GeneralUtil.getTodayString());
				}
			}

			// After saving, the tab move is posted through msHandler rather than done here, so it
			// runs on the handler's looper.
			booksManager.saveBookList();
			sendDownloadComplereFragmentLists(dataItem);
		}
	}

	/**
	 * Completion for a download tracked by the articles download manager, keyed by the object the
	 * download runs under; removeNoClose drops the entry without closing that object.
	 */
	private void onFileDownloadComplete(Object obj, DownloadUtility downloadUtility) {

		Map<String, Object> dataItem = mArticlesDownloadManager.get(obj);
		if (dataItem != null) {
			mArticlesDownloadManager.removeNoClose(obj);
			BooksManager booksManager = GetBooksManager();


			if (CAJObject.class.isInstance(obj)) {

				dataItem.put("DownloadStatus", 2);
				dataItem.put("DownloadDate", GeneralUtil.getTodayString());
				// The handle the reader is showing is skipped, since rendering a thumbnail would
				// open the same document again while it is being read.
				if (!(obj == mCurOpenedHandle))
					refreshDataItemImage(dataItem);
			} else {
				if (downloadUtility != null) {
					// CurSize takes the utility's bytes downloaded; FileSize is filled from the
					// response's content length only when it is absent or 0.
					int filesize = (int) downloadUtility.getDownLoadProcess();

					dataItem.put("DownloadStatus", 2);
					dataItem.put("DownloadDate", GeneralUtil.getTodayString());
					dataItem.put("CurSize", filesize);
					if (dataItem.get("FileSize") == null || (Integer) dataItem.get("FileSize") == 0)
						dataItem.put("FileSize", (int) downloadUtility.getContentLength());
				}

			}

			booksManager.saveBookList();


			// Called directly because this method already runs on the handler's looper when
			// reached from DOWNLOAD_QR_FILE.
			DownloadCompleteFragmentLists(dataItem);
		}
	}

	/**
	 * The thumbnail is made on a worker thread; the redraw is then posted as REFRESH_ITEM_IMAGE so
	 * the list views are touched only on the handler's looper.
	 */
	public void refreshDataItemImage(final Map<String, Object> dataItem) {
		new Thread(new Runnable() {//验证图片是否存在
			public void run() {
				createFileThumbnail(dataItem,//若不存在  则创建
						false, BooksManager.getPath(dataItem),
						BooksManager.getMD5(dataItem));
				// getNotePath returns non-null whenever the record has "fn" or "FileMD5", so the
				// redraw is skipped only for records with neither.
				if (getNotePath(dataItem) != null) {
					Message message = msHandler.obtainMessage();
					message.what = REFRESH_ITEM_IMAGE;
					message.obj = dataItem;
					msHandler.sendMessage(message);
				}
			}
		}).start();
	}

	/**
	 * Returns the profile folder for a record, named by "fn" or else by "FileMD5", creating it as
	 * a side effect; with neither key it returns null. Example: fn "abc" gives the folder abc
	 * inside the user's book profile directory.
	 */
	public static String getNotePath(Map<String, Object> item) {
		String fn;
		Object fn_ = item.get("fn");
		if (fn_ != null)
			fn = fn_.toString();
		else {
			fn_ = item.get("FileMD5");
			if (fn_ == null)
				return null;
			fn = fn_.toString();
		}

		File profile = new File(MyCnkiAccount.getUserBookProfileDir(), fn);
		profile.mkdirs();
		return profile.getAbsolutePath();
	}

	private void clearDownloadList() {
		mArticlesDownloadManager.clearDownloadList();
	}

	boolean mDownloadAndOpen = false;

	/**
	 * One engine downloader is created lazily and reused, so deleteScanUrls can cancel jobs by URL
	 * on the same instance that started them.
	 */
	public com.drarorel.android.cajreader.utils.DownloadUtility getDownloadUtility() {

		if (mDownloadUtility == null) {
			mDownloadUtility = new com.drarorel.android.cajreader.utils.DownloadUtility();
		}

		return mDownloadUtility;
	}

	/**
	 * Needs a non-empty Url, Name and stored path; any of them missing makes the call do nothing.
	 */
	public void downloadQrCaj(Map<String, Object> item) {
		if (item == null)
			return;

		Object url = item.get("Url");
		Object name = item.get("Name");
		Object oStorePath = BooksManager.getPath(item);
		if (url == null || url.toString().isEmpty() || name == null || name.toString().isEmpty() || oStorePath == null || oStorePath.toString().isEmpty())
			return;
		// The store folder is the stored path up to its last "/"; for example "/docs/a/b.caj"
		// gives "/docs/a". The path is expected to contain a "/".
		String storePath = oStorePath.toString().substring(0, oStorePath.toString().lastIndexOf("/"));

		downloadScanFile(url.toString(), storePath, name.toString(), true,
				item, false);
	}


	/**
	 * Each callback finds the record through mapCajPathItem by the job's path name, so a job whose
	 * path was never registered by mapAddItem changes no record.
	 */
	private class QrDownloadListener implements com.drarorel.android.cajreader.utils.DownloadUtility.DownloadListener {

		@Override
		public void onBeforeDownload(com.drarorel.android.cajreader.utils.DownloadUtility.DownloadJob job) {

		}

		@Override
		public void onDownloadFailed(com.drarorel.android.cajreader.utils.DownloadUtility.DownloadJob job) {

			// A failed job also drops its scan entry, cancelling the related image and info
			// downloads.
			if (job == null) return;

			deleteScanUrls(job.getUrl());

			if (!TextUtils.isEmpty(job.getPathName())) {
				if (mapCajPathItem != null) {
					Map<String, Object> item = mapCajPathItem.get(job.getPathName());
					if (item != null) {
						Toast.makeText(
								mContext,
								String.format(
										"'%s'%s",
										item.get("Name").toString(),
										((Activity) mContext)
												.getResources()
												.getString(
														R.string.text_download_failed)),
								Toast.LENGTH_SHORT).show();
						RefreshView();
					}
				}
			}
		}

		@Override
		public void onBeginDownload(com.drarorel.android.cajreader.utils.DownloadUtility.DownloadJob job) {
			if (!TextUtils.isEmpty(job.getPathName())) {
				if (mapCajPathItem != null) {
					Map<String, Object> item = mapCajPathItem.get(job.getPathName());
					if (item != null) {
						// Status 1 and downloadrunning mark the record as downloading; adding and
						// saving it makes it appear in the book list while the file is still
						// arriving.
						item.put("ProgressBar_show", true);
						item.put("DownloadStatus", 1);
						item.put("downloadrunning", true);
						msBooksManager.addAllBooks(item);
						msBooksManager.saveBookList();

					}
				}
			}
		}

		@Override
		public void onDownloadStop(com.drarorel.android.cajreader.utils.DownloadUtility.DownloadJob job) {
			if (!TextUtils.isEmpty(job.getPathName())) {
				if (mapCajPathItem != null) {
					Map<String, Object> item = mapCajPathItem.get(job.getPathName());
					if (item != null) {
						item.put("ProgressBar_show", false);
						// A stop only hides the progress bar; downloadrunning stays true and the
						// status is not changed.
						item.put("downloadrunning", true);
						msBooksManager.addAllBooks(item);
						msBooksManager.saveBookList();

					}
				}
			}
		}

		@Override
		public void onDownloadComplete(com.drarorel.android.cajreader.utils.DownloadUtility.DownloadJob job) {

			// Finished scan jobs are removed from the scan list along with their image and info
			// downloads before the record is updated.
			deleteScanUrls(job.getUrl());
			if (!TextUtils.isEmpty(job.getPathName())) {
				if (mapCajPathItem != null) {
					Map<String, Object> item = mapCajPathItem.get(job.getPathName());
					if (item != null) {
						item.put("ProgressBar_show", false);
						item.put("DownloadStatus", 2);

						if (BooksManager.isCajTouch(item))
							item.put("DownloadDate", GeneralUtil.getTodayString());
						// onFileDownloadComplete(Object) acts only if the object the download
						// manager returns is a key in mHandleMap, otherwise it does nothing.
						onFileDownloadComplete(mArticlesDownloadManager.lookupFileFromDownloadList(item));
						try {
							// The name shown in the toast has every "#" and "$" removed.
							Toast.makeText(
									mContext,
									String.format(
											"'%s'%s",
											item.get("Name").toString().replace("#", "").replace("$", ""),
											((Activity) mContext)
													.getResources()
													.getString(
															R.string.text_download_success)),
									Toast.LENGTH_SHORT).show();

						} catch (Exception e) {
							e.printStackTrace();
						}

						if (mDownloadAndOpen) {

							mDownloadAndOpen = false;

						}
					}
				}
			}
		}

		@Override
		public void onDownload(com.drarorel.android.cajreader.utils.DownloadUtility.DownloadJob job, long filesize, long cursize) {

			// Progress stores the byte counts as longs under CurSize and FileSizeCount; a redraw
			// is posted on every progress call, even when no record matches the job.
			MyLog.v(TAG, "fileSize = " + filesize + "\tcursize = " + cursize);

			if (!TextUtils.isEmpty(job.getPathName())) {

				if (mapCajPathItem != null) {
					Map<String, Object> item = mapCajPathItem.get(job.getPathName());

					if (item != null) {
						item.put("CurSize", cursize);
						item.put("FileSizeCount", filesize);

					}
				}
			}
			RefreshView();

		}
	}

	/**
	 * The record's status is reset to 0 and the record indexed by path before the download starts,
	 * so listener callbacks that arrive right away can find it.
	 */
	public void downloadScanFile(String urlstr, String storePath,
								 String name, boolean isImg, Object obj, boolean isEpub) {
		Map<String, Object> item = (Map<String, Object>) obj;

		com.drarorel.android.cajreader.utils.DownloadUtility utility = getDownloadUtility();


		// EPUB downloads are started without a listener, so their progress and completion do not
		// reach the records through this class.
		if (isEpub) {
			item.put("EpubDownloadStatus", 0);
			mapAddItem(item);
			utility.downloadToFile(urlstr, storePath, name, isImg, null);
		} else {
			item.put("DownloadStatus", 0);

			mapAddItem(item);
			utility.downloadToFile(urlstr, storePath, name, isImg, new QrDownloadListener());
		}


	}

	public ScanUrls getScanUrls() {
		if (mScanUrls == null) mScanUrls = new ScanUrls();

		return mScanUrls;
	}

	/**
	 * Finds the first scan entry whose file URL equals url, cancels its file, image and info
	 * downloads, and removes the entry; entries with an empty file URL are skipped and no match
	 * changes nothing.
	 */
	public void deleteScanUrls(String url) {

		if (!TextUtils.isEmpty(url)) {
			int index = -1;

			for (int i = 0; i < getScanUrls().getSize(); i++) {

				String fileUrl = getScanUrls().getScanUrl(i).getScanFileUrl();

				MyLog.v(TAG, "deleteScanUrl fileUrl = " + fileUrl);

				if (fileUrl.isEmpty()) continue;

				if (fileUrl.equals(url)) {
					getDownloadUtility().remove(url);
					getDownloadUtility().remove(getScanUrls().getScanUrl(i).getScanImgUrl());
					getDownloadUtility().remove(getScanUrls().getScanUrl(i).getScanInfoUrl());
					index = i;
					break;
				}

			}

			// The entry is removed after the loop so the scan by index is not disturbed while it
			// runs.
			if (index > -1) getScanUrls().remove(getScanUrls().getScanUrl(index));
		}

	}

	/**
	 * Asks the reader manager for an object already open under the record's "Url"; returns null
	 * when the record has no Url or no reader manager exists.
	 */
	public CAJObject lookupFileFromDownloadList(Map<String, Object> item) {

		if (item == null) return null;

		Object url = item.get("Url");

		if (url != null) {
			if (cajManager != null) {
				return cajManager.getObjectFromFileName(url.toString());
			}
		}
		return null;
	}

	/**
	 * Indexes the record under its file path and its EPUB path; empty paths are skipped and a
	 * later record with the same path replaces the earlier one.
	 */
	public void mapAddItem(Map<String, Object> item) {

		MyLog.v(TAG, "mapAddItem");

		if (item == null) return;

		if (mapCajPathItem == null) mapCajPathItem = new HashMap<>();
		if (mapEpubPathItem == null) mapEpubPathItem = new HashMap<>();

		if (mapCajPathItem != null) {
			Object obj_path = BooksManager.getPath(item);


			if (obj_path != null && !TextUtils.isEmpty(obj_path.toString()))
				mapCajPathItem.put(obj_path.toString(), item);
		}

		if (mapEpubPathItem != null) {
			Object epub_obj_path = BooksManager.getEpubPath(item);

			if (epub_obj_path != null && !TextUtils.isEmpty(epub_obj_path.toString()))
				mapEpubPathItem.put(epub_obj_path.toString(), item);
		}
	}


	/**
	 * Looks up the tab headers, edit bar and sort headers in the activity, so the activity's
	 * layout must already be inflated; then builds the four tab fragments and the pager.
	 */
	private void initUI(View view) {
		scaledDensity = getResources().getDisplayMetrics().scaledDensity;
		mColumnGroup_content = (RelativeLayout) getActivity().findViewById(R.id.ColumnGroup);
		topbar = (RelativeLayout) getActivity().findViewById(R.id.topbar);
		((TextView) getActivity().findViewById(R.id.allDocuments)).setOnClickListener(this);
		((TextView) getActivity().findViewById(R.id.downloadedDocuments)).setOnClickListener(this);
		((TextView) getActivity().findViewById(R.id.downloadingDocuments)).setOnClickListener(this);
		((TextView) getActivity().findViewById(R.id.editButton)).setOnClickListener(this);
		btn_book_selectall = (TextView) getActivity().findViewById(R.id.selectall);
		btn_book_selectall.setSelected(false);
		btn_book_selectall.setOnClickListener(this);
		btn_book_delete = (TextView) getActivity().findViewById(R.id.deletefile);
		btn_book_delete.setOnClickListener(this);
		((TextView) getActivity().findViewById(R.id.lastRead)).setOnClickListener(this);
		((TextView) getActivity().findViewById(R.id.myfavourite)).setOnClickListener(this);

		// Index 0 is the neutral icon, 1 descending and 2 ascending. setCompoundDrawables uses
		// each drawable's own bounds, so the bounds must be set first or the icons would not show.
		bookorderDwawable = new Drawable[3];
		bookorderDwawable[0] = getResources().getDrawable(R.drawable.bookorder_unchecked);
		bookorderDwawable[1] = getResources().getDrawable(R.drawable.bookorder_desc);
		bookorderDwawable[2] = getResources().getDrawable(R.drawable.bookorder_ins);
		int sizePx = (int) getResources().getDimension(R.dimen.library_order_triangle_size);
		bookorderDwawable[0].setBounds(0, 0, sizePx, sizePx);
		bookorderDwawable[1].setBounds(0, 0, sizePx, sizePx);
		bookorderDwawable[2].setBounds(0, 0, sizePx, sizePx);

		TextView bytitle = (TextView) getActivity().findViewById(R.id.Text_order_bytitle);
		// onCreate sets mSortAs to 1, so the title header starts with the descending icon.
		if (UserData.mSortAs == 1) {
			bytitle.setCompoundDrawables(null, null, bookorderDwawable[1], null);
		} else {
			bytitle.setCompoundDrawables(null, null, bookorderDwawable[2], null);
		}
		bytitle.setOnClickListener(this);
		TextView byauthor = (TextView) getActivity().findViewById(R.id.Text_order_byauthor);
		byauthor.setCompoundDrawables(null, null, bookorderDwawable[0], null);
		byauthor.setOnClickListener(this);

		TextView bytime = (TextView) getActivity().findViewById(R.id.Text_order_bytime);
		bytime.setCompoundDrawables(null, null, bookorderDwawable[0], null);
		bytime.setOnClickListener(this);

		ImageView searchBtn = (ImageView) getActivity().findViewById(R.id.Button_search);
		searchBtn.setOnClickListener(this);

		// Both dismiss listeners are made here and attached later, when showSearchPopupWindowView
		// builds the search popup.
		dissmiss_searchPopupWindow = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mSearchPopupWindow != null && mSearchPopupWindow.isShowing()) {
					hideSoftInput(mSearchBox);
					mSearchPopupWindow.dismiss();
				}
			}
		};

		dissmiss_recentBooksPopupWindow = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mRecentBooksPopupWindow != null && mRecentBooksPopupWindow.isShowing()) {
					mRecentBooksPopupWindow.dismiss();
				}
			}
		};

		viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
		// The fragments must be in fragmentLists before the adapter is built from that list below.
		initPageFragment();

		// 使用OnExtraPageChangeListener
		mOnExtraPageChangeListener = new MyFragmentStatePagerAdapter.OnExtraPageChangeListener() {
			@Override
			public void onExtraPageSelected(int position) {
				super.onExtraPageSelected(position);
				// 重新绑定tab
				selectTab(position);
			}

			@Override
			public void onExtraPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				super.onExtraPageScrolled(position, positionOffset, positionOffsetPixels);
			}

			@Override
			public void onExtraPageScrollStateChanged(int state) {
				super.onExtraPageScrollStateChanged(state);
			}
		};

		pageAdapter = new MyFragmentStatePagerAdapter(getChildFragmentManager(), viewPager, fragmentLists);
		pageAdapter.setExtraPageChangeListener(mOnExtraPageChangeListener);
		viewPager.setAdapter(pageAdapter);
		// With a limit of three, every page of the four stays created, so index-based updates
		// reach tabs that are not on screen.
		viewPager.setOffscreenPageLimit(3);   //预加载数目  三个
		viewPager.setCurrentItem(0);
		// selectTab is called directly to highlight the first header and set mCurBooks; later page
		// changes reach selectTab through the extra page listener.
		selectTab(0);
	}

	/**
	 * Each tab gets a new list filled by getBooks for its view id, sorted, and handed to a new
	 * fragment; only tabs 0 and 2 receive msHandler. mCurViewId ends set to the favorites id.
	 */
	private void initPageFragment() {
		LibraryBookListFragment fragment = new LibraryBookListFragment();
		allBooks = new ArrayList<Map<String, Object>>();
		mCurViewId = R.id.all_doc;
		getBooks(allBooks, R.id.all_doc);
		sortBooks(allBooks);
		fragment.initData(allBooks);
		// The fragment posts through msHandler, which onCreate has set by the time onViewCreated
		// leads here.
		fragment.setHandler(msHandler);
		fragment.setOnItemClickListener(bookview_click_listener);
		fragment.setOnItemLongClickListener(bookview_itemlongclick_listener);
		fragmentLists.add(fragment);


		LibraryBookListFragment fragment1 = new LibraryBookListFragment();
		downloadedBooks = new ArrayList<Map<String, Object>>();
		mCurViewId = R.id.download;
		getBooks(downloadedBooks, R.id.download);
		sortBooks(downloadedBooks);
		fragment1.initData(downloadedBooks);
		fragment1.setOnItemClickListener(bookview_click_listener);
		fragment1.setOnItemLongClickListener(bookview_itemlongclick_listener);
		fragmentLists.add(fragment1);

		LibraryBookListFragment fragment2 = new LibraryBookListFragment();
		downloadingBooks = new ArrayList<Map<String, Object>>();
		mCurViewId = R.id.downloading;
		getBooks(downloadingBooks, R.id.downloading);
		sortBooks(downloadingBooks);
		fragment2.initData(downloadingBooks);
		fragment2.setHandler(msHandler);
		fragment2.setOnItemClickListener(bookview_click_listener);
		fragment2.setOnItemLongClickListener(bookview_itemlongclick_listener);
		fragmentLists.add(fragment2);

		LibraryBookListFragment fragment3 = new LibraryBookListFragment();
		collectBooks = new ArrayList<Map<String, Object>>();
		mCurViewId = R.id.my_favorites;
		getBooks(collectBooks, R.id.my_favorites);
		sortBooks(collectBooks);
		fragment3.initData(collectBooks);
		fragment3.setOnItemClickListener(bookview_click_listener);
		fragment3.setOnItemLongClickListener(bookview_itemlongclick_listener);
		fragmentLists.add(fragment3);

		// Runs after the fragments are built; the lists above were filled before the book manager
		// was initialised for the account, and refreshView at the end of getBookData rebuilds
		// them.
		getBookData();
	}

	private void getBookData() {


		// Sets up the account, user data and book manager before anything reads the book list,
		// then drops any download list left from before. The log-in status stays the log-in's
		// own: UserLogInActivity.loggedin logs in only when it is not 2.
		CnkiLawApplication.GetMyCnkiAccount();
		MyCnkiAccount.getUserDir();
		ReaderExLib.SetSysMetrics("DocumentPath", CnkiLawApplication.GetMyCnkiAccount().getUserDocumentsDir());
		UserData.initial(CnkiLawApplication.GetMyCnkiAccount());
		GetBooksManager().initial(CnkiLawApplication.GetMyCnkiAccount());
		GetCnkiArticlesDownloadManager().clearDownloadList();


		MainActivity.SaveAllData();


		// Rebuilds all four tab lists from the book manager just initialised above.
		refreshView();
	}

	/**
	 * For each tab in order: clear its list, refill it with getBooks for that tab's view id, sort
	 * it, and push it to the fragment. The same list objects are reused, so references held
	 * elsewhere stay valid.
	 */
	public void ChangeFragmentListsData() {
		libraryFragment = (LibraryBookListFragment) fragmentLists.get(0);
		allBooks.clear();
		mCurViewId = R.id.all_doc;
		getBooks(allBooks, R.id.all_doc);
		sortBooks(allBooks);
		libraryFragment.ChangeData(allBooks);

		libraryFragment = (LibraryBookListFragment) fragmentLists.get(1);
		downloadedBooks.clear();
		mCurViewId = R.id.download;
		getBooks(downloadedBooks, R.id.download);
		sortBooks(downloadedBooks);
		libraryFragment.ChangeData(downloadedBooks);


		libraryFragment = (LibraryBookListFragment) fragmentLists.get(2);
		downloadingBooks.clear();
		mCurViewId = R.id.downloading;
		getBooks(downloadingBooks, R.id.downloading);
		sortBooks(downloadingBooks);
		libraryFragment.ChangeData(downloadingBooks);

		libraryFragment = (LibraryBookListFragment) fragmentLists.get(3);
		collectBooks.clear();
		mCurViewId = R.id.my_favorites;
		getBooks(collectBooks, R.id.my_favorites);
		sortBooks(collectBooks);
		libraryFragment.ChangeData(collectBooks);
	}

	/**
	 * Redraws the record's row in the all-documents tab, moves the record from the downloading
	 * list into the downloaded list and re-sorts both.
	 */
	public void DownloadCompleteFragmentLists(Map<String, Object> map) {


		LibraryBookListFragment completeFragment = (LibraryBookListFragment) fragmentLists.get(0);
		completeFragment.refreshItemView(map);

		LibraryBookListFragment downloadedFragment = (LibraryBookListFragment) fragmentLists.get(1);

		// contains compares maps by their entries, so an equal record already present is not added
		// twice.
		if (!downloadedBooks.contains(map))
			downloadedBooks.add(map);
		sortBooks(downloadedBooks);
		downloadedFragment.ChangeData(downloadedBooks);

		LibraryBookListFragment downingFragment = (LibraryBookListFragment) fragmentLists.get(2);
		downloadingBooks.remove(map);
		sortBooks(downloadingBooks);
		downingFragment.ChangeData(downloadingBooks);


	}

	/**
	 * Redraws the record's row in all four tabs; a tab without that record is left unchanged.
	 */
	public void refreshFragmentListsItem(Map<String, Object> map) {


		LibraryBookListFragment fragment1 = (LibraryBookListFragment) fragmentLists.get(0);


		fragment1.refreshItemView(map);


		LibraryBookListFragment fragment2 = (LibraryBookListFragment) fragmentLists.get(1);


		fragment2.refreshItemView(map);

		LibraryBookListFragment fragment3 = (LibraryBookListFragment) fragmentLists.get(2);
		fragment3.refreshItemView(map);

		LibraryBookListFragment fragment4 = (LibraryBookListFragment) fragmentLists.get(3);
		fragment4.refreshItemView(map);

	}

	/**
	 * Ignores indexes outside the header row and the tab already selected; otherwise makes that
	 * tab's data the current book list and restyles both the new and the previous header.
	 */
	private void selectTab(int who) {
		if (who < 0 || who > mColumnGroup_content.getChildCount() - 1)
			return;
		if (who == columnSelectIndex)
			return;

		currentFragment = (LibraryBookListFragment) fragmentLists.get(who);
		// mCurBooks is the list every edit, select-all and delete action works on, so it follows
		// the selected tab.
		mCurBooks = currentFragment.getData();
		enableBookEditButtons();


		lastColumnCheckIndex = columnSelectIndex;
		columnSelectIndex = who;

		RelativeLayout layout = (RelativeLayout) mColumnGroup_content.getChildAt(who);
		TextView view = (TextView) layout.getChildAt(0);
		ImageView iv = (ImageView) layout.getChildAt(1);
		iv.setVisibility(View.VISIBLE);
		view.setTextColor(getResources().getColorStateList(R.color.white));
		// setTextSize takes scaled pixels, so the pixel dimension is divided by scaledDensity; for
		// example 24 px at a scaled density of 2 gives 12 sp, which draws at 24 px again.
		view.setTextSize(getResources().getDimension(R.dimen.font_big) / scaledDensity);
		layout.setSelected(true);
		// The previous header is restyled only if one was selected before; on the first call
		// lastColumnCheckIndex is -1.
		if (lastColumnCheckIndex > -1 && lastColumnCheckIndex < mColumnGroup_content.getChildCount()) {
			layout = (RelativeLayout) mColumnGroup_content
					.getChildAt(lastColumnCheckIndex);
			view = (TextView) layout.getChildAt(0);
			iv = (ImageView) layout.getChildAt(1);
			iv.setVisibility(View.INVISIBLE);
			view.setTextColor(getResources().getColorStateList(R.color.trades));

			view.setTextSize(getResources().getDimension(R.dimen.font_middle) / scaledDensity);
			layout.setSelected(false);
		}
	}

	/**
	 * The popup is built once and reused; later calls only show it again and request the keyboard.
	 */
	private void showSearchPopupWindowView() {
		if (mSearchPopupWindow == null) {
			LinearLayout searchView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.view_book_search, null);
			TextView searchCancel = (TextView) searchView.findViewById(R.id.searchCancel);
			searchCancel.setOnClickListener(dissmiss_searchPopupWindow);
			mSearchBox = (EditText) searchView.findViewById(R.id.searchEdit);
			mSearchBox.addTextChangedListener(searchbox_text_watcher);

			Drawable drawable = this.getResources().getDrawable(R.drawable.searchbtn);
			int someHeight = (int) getResources().getDimension(R.dimen.top_bar_height) / 2;
			drawable.setBounds(0, 0, someHeight, (int) (someHeight * 0.75));
			mSearchBox.setCompoundDrawables(drawable, null, null, null);

			ImageView back = (ImageView) searchView.findViewById(R.id.back);
			back.setOnClickListener(dissmiss_searchPopupWindow);

			search_image_delete = (ImageView) searchView.findViewById(R.id.search_image_delete);
			search_image_delete.setVisibility(View.INVISIBLE);
			search_image_delete.setOnClickListener(this);


			ListView listview = (ListView) searchView.findViewById(R.id.book_search_listview);
			if (searchListData == null)
				searchListData = new ArrayList<Map<String, Object>>();
			if (searchListData != null) {
				// The search-record layout is visible only when more than one result is held; at
				// build time the list is usually empty, so it starts hidden.
				if (searchListData.size() > 1) {
					searchView.findViewById(R.id.text_search_record_layout).setVisibility(View.VISIBLE);
				} else {
					searchView.findViewById(R.id.text_search_record_layout).setVisibility(View.GONE);
				}
			}

			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// position indexes searchListData directly, because the adapter was built on
					// that same list.
					Map<String, Object> book = searchListData.get(position);
					hideSoftInput(mSearchBox);
					mSearchPopupWindow.dismiss();
					openBook(book, READDOWNLOAD.READ);
					refreshFragmentListsItem(book);
				}
			});
			if (bookSearchAdapter == null)
				bookSearchAdapter = new LibrarySearchBookAdapter(getActivity(), searchListData);
			listview.setAdapter(bookSearchAdapter);
			mSearchPopupWindow = new PopupWindow(searchView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
			mSearchPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
			mSearchPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			// On older Android releases a PopupWindow closes on outside touches only when it has a
			// background, so an empty drawable is set.
			mSearchPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			mSearchPopupWindow.setOutsideTouchable(true);
			mSearchPopupWindow.setFocusable(true);
			mSearchPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					clearSearch();
				}
			});
		}
		mSearchPopupWindow.showAtLocation((View) getActivity().findViewById(R.id.topbar), Gravity.TOP, 0, 0);
		GeneralUtil.requestFocus(mSearchBox);

		// The keyboard request is posted 100 ms later as SHOW_INPUTMETHOD, after the popup has
		// been shown.
		if (msHandler != null) {
			Message message = msHandler.obtainMessage();
			message.what = SHOW_INPUTMETHOD;
			message.arg1 = 0;
			msHandler.sendMessageDelayed(message, 100);
		}
	}

	public void hideSoftInput(View view) {
		if (view == null)
			return;
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * toggleSoftInput switches the keyboard state, so calling this while the keyboard is already
	 * up hides it.
	 */
	public void showSoftInput(View view) {
		if (view == null)
			return;
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY | InputMethodManager.HIDE_NOT_ALWAYS);
	}

	private View.OnClickListener dissmiss_searchPopupWindow;
	private View.OnClickListener dissmiss_recentBooksPopupWindow;

	/**
	 * Static so code without a fragment reference can move a finished record between tabs; does
	 * nothing when msHandler is null.
	 */
	public static void sendDownloadComplereFragmentLists(Map<String, Object> map) {
		if (msHandler != null) {
			Message completemessage = msHandler.obtainMessage();
			completemessage.what = DOWNLOAD_COMPLETE_FRAGMENTLISTS;
			completemessage.obj = map;
			msHandler.sendMessage(completemessage);
		}

	}

	/**
	 * Returns note.xml inside the profile folder named by "fn" or else "FileMD5", creating the
	 * folder; with neither key it returns null.
	 */
	public static File getNoteFile(Map<String, Object> item) {
		String fn;
		Object fn_ = item.get("fn");
		if (fn_ != null)
			fn = fn_.toString();
		else {
			fn_ = item.get("FileMD5");
			if (fn_ == null)
				return null;
			fn = fn_.toString();
		}

		MyCnkiAccount.getInstance();

		String userDir = MyCnkiAccount.getUserBookProfileDir();

		File profilefile = new File(userDir, fn);
		profilefile.mkdirs();

		File notefile = new File(profilefile, "note.xml");
		// When note.xml is missing but note.bak.xml exists, the backup is moved into place so the
		// reader loads the saved notes.
		if ((!notefile.exists())) {
			File bakfile = new File(profilefile, "note.bak.xml");
			if (bakfile.exists()) {
				bakfile.renameTo(notefile);
				bakfile.delete();
			}
		}

		return notefile;
	}

	private void refreshView() {
		ChangeFragmentListsData();
	}

	/**
	 * Order matters: the instance and reader manager are set first, msHandler is published before
	 * the pending external open is replayed, and the download manager receives this handler before
	 * any download can report.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		mWillOpenBooks.clear();
		mContext = getActivity();
		cajManager = MainActivity.getCajReaderManager();
		GetBooksManager();

		// The sync utility is fetched only after the "is_launched" preference is true; until then
		// mSyncUtility stays null.
		SPUtil mPref = SPUtil.getInstance();
		if (mPref.getBoolean("is_launched", false)) {
			mSyncUtility = CnkiLawApplication.GetSyncUtility();
			mSyncUtility.setFavorites(this);
		}

		msHandler = this.handler;
		// OpenExternal parks a request while msHandler is null; now that the handler exists, the
		// parked path is posted and the slot cleared.
		if (msPendingExternal != null) {
			OpenExternal(msPendingExternal, msPendingExternalBundle);
			msPendingExternal = null;
		}
		// Every creation resets sorting to by read time, descending, whatever was chosen before.
		UserData.mSortBy = 0;
		UserData.mSortAs = 1;

		CnkiArticlesDownloadManager download = GetCnkiArticlesDownloadManager();
		download.setHandler(this.handler);
		download.setContext(mContext);

		if (MainActivity.mdm != null)
			mScaleDensity = MainActivity.mdm.scaledDensity;
		else {
			{
				DisplayMetrics metric = new DisplayMetrics();
				getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
				mScaleDensity = metric.scaledDensity;
			}
		}


		// The bookmark and annotation icons are shared static bitmaps, replaced on each creation.
		Bookmark.icon = BitmapFactory.decodeResource(getResources(), R.drawable.bookmark);
		AnnotationObject.icon = BitmapFactory.decodeResource(getResources(), R.drawable.annotation);
		text_select_anchor_width = getResources().getDimensionPixelSize(R.dimen.text_select_anchor_width);
		text_select_anchor_hittest_width = getResources().getDimensionPixelSize(R.dimen.text_select_anchor_hittest_width);
		resize_box_width = getResources().getDimensionPixelSize(R.dimen.resize_box_width);
		arrow_margin = getResources().getDimensionPixelSize(R.dimen.arrow_margin);
		mTapBoxWidth = getResources().getDimensionPixelSize(R.dimen.tap_box_width);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_myfavorites, container, false);

		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// initUI runs here because it needs rootView and the activity's views.
		initUI(view);
		mRmoveNotExistRecord = true;
	}

	/**
	 * position indexes mCurBooks, the selected tab's data. In edit mode a click toggles the row's
	 * selection; otherwise it opens the document.
	 */
	AdapterView.OnItemClickListener bookview_click_listener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			if (currentFragment == null) return;
			if (mCurBooks != null && position < mCurBooks.size()) {
				Map<String, Object> item = mCurBooks.get(position);

				// The row view is located by subtracting the first visible position from the
				// record's index; a row scrolled off screen has no child view, so only the data
				// and count change.
				if (in_book_edit_mode) {
					ImageView checkbox_view = null;
					int index = mCurBooks.indexOf(item);
					ListView liv = currentFragment.getListView();
					int firstpos = liv.getFirstVisiblePosition();
					View view_item = liv.getChildAt(index - firstpos);
					if (view_item != null)
						checkbox_view = (ImageView) view_item.findViewById(R.id.item_check);

					// A record with no "Selected" entry counts as unselected, so its first click
					// selects it and adds 1 to the count.
					Object selected = item.get("Selected");
					if (selected != null && (boolean) selected) {
						selected_book_count--;
						item.put("Selected", false);
						if (checkbox_view != null)
							checkbox_view.setImageResource(R.drawable.checkbox_off);
					} else {
						selected_book_count++;
						item.put("Selected", true);
						if (checkbox_view != null)
							checkbox_view.setImageResource(R.drawable.checkbox_on);
					}

					enableBookEditButtons();

				} else {
					// mOpeningBook makes the reader start once the open result arrives.
					mOpeningBook = true;
					openBook(item, READDOWNLOAD.READ);
				}
			}
		}
	};

	protected int mLongClickItem = -1;

	/**
	 * A long click enters edit mode and consumes the event; once in edit mode it returns false so
	 * normal clicks handle the rows.
	 */
	AdapterView.OnItemLongClickListener bookview_itemlongclick_listener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

			if (!in_book_edit_mode) {
				beginBookEdit();
				return true;
			}

			return false;
		}
	};

	public AdapterView.OnItemClickListener generalPopupWindow_item_click_listener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			mGeneralPopupWindow.dismiss();
			menuItemSelected((int) parent.getAdapter().getItemId(position));
		}
	};

	ArticleComments mComments = null;

	/**
	 * One comment object is created lazily with the sync token and shared by every document; each
	 * call sets the current title and returns it, or null for records without "instance".
	 */
	public ArticleComments getComments(Map<String, Object> item) {
		if (mComments == null) {
			mComments = new ArticleComments();
			mComments.initial("https://comments.example/mdlmngr", CnkiLawApplication.GetSyncUtility().getToken());
		}

		if (item.get("instance") == null)
			return null;
		mComments.setTitle(item.get("title").toString());

		return mComments;
	}

	private void openFailed(Map<String, Object> item)
	{
		new LibraryBookListFragment().adapterNotify();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.Button_search:

				showSearchPopupWindowView();
				break;
			case R.id.lastRead:
				Intent recentread = new Intent(mContext, RecentReadActivity.class);
				startActivity(recentread);
				getActivity().overridePendingTransition(R.anim.animation_to_left, R.anim.animation_to_right);

				// Opens the recent-read screen and moves the order indicator under its header when
				// the current order is not by time.
				if (currentOrderType != ORDER_BY_TIME) {
					currentOrderType = ORDER_BY_TIME;
					TextView bytime = (TextView) getActivity().findViewById(R.id.lastRead);
					int itemWidth = bytime.getWidth();

					ImageView order_bytitle = (ImageView) getActivity().findViewById(R.id.lastRead_triangle);
					ViewGroup.LayoutParams para = order_bytitle.getLayoutParams();
					// The indicator is stretched to the header's current width, which is 0 until
					// the header has been laid out.
					para.width = itemWidth;
					order_bytitle.setLayoutParams(para);
					order_bytitle.setVisibility(View.VISIBLE);
					order_bytitle.requestLayout();

					order_bytitle = (ImageView) getActivity().findViewById(R.id.order_bytitle_triangle);
					order_bytitle.setVisibility(View.INVISIBLE);

					order_bytitle = (ImageView) getActivity().findViewById(R.id.order_byauthor_triangle);
					order_bytitle.setVisibility(View.INVISIBLE);
				}
				break;
			case R.id.Text_order_bytitle:

				// mSortBy 1: 按标题排序; mSortAs 1: 倒序
				if (UserData.mSortBy != 1) {
					// A first click on another header switches the key and keeps the direction; a
					// second click on the same header flips mSortAs between 0 and 1. Example: by
					// time descending, a click on title gives title descending, and another gives
					// title ascending.
					UserData.mSortBy = 1;
				} else {
					if (UserData.mSortAs == 0) {
						UserData.mSortAs = 1;
					} else {
						UserData.mSortAs = 0;
					}
				}
				TextView title = (TextView) getActivity().findViewById(R.id.Text_order_bytitle);
				if (UserData.mSortAs == 1)
					title.setCompoundDrawables(null, null, bookorderDwawable[1/* desc */], null);
				else
					title.setCompoundDrawables(null, null, bookorderDwawable[2/* ins */], null);
				title = (TextView) getActivity().findViewById(R.id.Text_order_byauthor);
				title.setCompoundDrawables(null, null, bookorderDwawable[0], null);
				title = (TextView) getActivity().findViewById(R.id.Text_order_bytime);
				title.setCompoundDrawables(null, null, bookorderDwawable[0], null);

				// Re-sorts every tab with the new setting, not only the visible one.
				sortBooks();
				if (currentOrderType != ORDER_BY_TITILE) {
					currentOrderType = ORDER_BY_TITILE;
					int itemWidth = title.getWidth();
					ImageView order_bytitle = (ImageView) getActivity().findViewById(R.id.order_bytitle_triangle);
					ViewGroup.LayoutParams para = order_bytitle.getLayoutParams();
					para.width = itemWidth;
					order_bytitle.setLayoutParams(para);
					order_bytitle.setVisibility(View.VISIBLE);
					order_bytitle.requestLayout();
					order_bytitle = (ImageView) getActivity().findViewById(R.id.order_byauthor_triangle);
					order_bytitle.setVisibility(View.INVISIBLE);

					order_bytitle = (ImageView) getActivity().findViewById(R.id.lastRead_triangle);
					order_bytitle.setVisibility(View.INVISIBLE);
					order_bytitle = (ImageView) getActivity().findViewById(R.id.order_bytime_triangle);
					order_bytitle.setVisibility(View.INVISIBLE);
				}
				break;
			case R.id.Text_order_byauthor:

				// mSortBy 2: 按作者排序
				if (UserData.mSortBy != 2) {
					UserData.mSortBy = 2;
				} else {
					if (UserData.mSortAs == 0) {
						UserData.mSortAs = 1;
					} else {
						UserData.mSortAs = 0;
					}
				}
				title = (TextView) getActivity().findViewById(R.id.Text_order_byauthor);
				if (UserData.mSortAs == 1)
					title.setCompoundDrawables(null, null, bookorderDwawable[1/* desc */], null);
				else
					title.setCompoundDrawables(null, null, bookorderDwawable[2/* ins */], null);
				title = (TextView) getActivity().findViewById(R.id.Text_order_bytitle);
				title.setCompoundDrawables(null, null, bookorderDwawable[0], null);
				title = (TextView) getActivity().findViewById(R.id.Text_order_bytime);
				title.setCompoundDrawables(null, null, bookorderDwawable[0], null);
				sortBooks();
				if (currentOrderType != ORDER_BY_AUTHOR) {
					currentOrderType = ORDER_BY_AUTHOR;
					int itemWidth = title.getWidth();
					ImageView order_bytitle = (ImageView) getActivity().findViewById(R.id.order_byauthor_triangle);
					ViewGroup.LayoutParams para = order_bytitle.getLayoutParams();
					para.width = itemWidth;
					order_bytitle.setLayoutParams(para);
					order_bytitle.setVisibility(View.VISIBLE);
					order_bytitle.requestLayout();
					order_bytitle = (ImageView) getActivity().findViewById(R.id.order_bytitle_triangle);
					order_bytitle.setVisibility(View.INVISIBLE);

					order_bytitle = (ImageView) getActivity().findViewById(R.id.lastRead_triangle);
					order_bytitle.setVisibility(View.INVISIBLE);
					order_bytitle = (ImageView) getActivity().findViewById(R.id.order_bytime_triangle);
					order_bytitle.setVisibility(View.INVISIBLE);

				}

				break;

			case R.id.Text_order_bytime:

				// mSortBy 0: 按最近阅读时间排序
				if (UserData.mSortBy != 0) {
					UserData.mSortBy = 0;
				} else {
					if (UserData.mSortAs == 0) {
						UserData.mSortAs = 1;
					} else {
						UserData.mSortAs = 0;
					}
				}
				TextView time = (TextView) getActivity().findViewById(R.id.Text_order_bytime);
				if (UserData.mSortAs == 1)
					time.setCompoundDrawables(null, null, bookorderDwawable[1/* desc */], null);
				else
					time.setCompoundDrawables(null, null, bookorderDwawable[2/* ins */], null);
				time = (TextView) getActivity().findViewById(R.id.Text_order_bytitle);
				time.setCompoundDrawables(null, null, bookorderDwawable[0], null);
				time = (TextView) getActivity().findViewById(R.id.Text_order_byauthor);
				time.setCompoundDrawables(null, null, bookorderDwawable[0], null);
				sortBooks();
				if (currentOrderType != ORDER_BY_TIME) {
					currentOrderType = ORDER_BY_TIME;
					int itemWidth = time.getWidth();
					ImageView order_bytitle = (ImageView) getActivity().findViewById(R.id.order_bytime_triangle);
					ViewGroup.LayoutParams para = order_bytitle.getLayoutParams();
					para.width = itemWidth;
					order_bytitle.setLayoutParams(para);
					order_bytitle.setVisibility(View.VISIBLE);
					order_bytitle.requestLayout();

					order_bytitle = (ImageView) getActivity().findViewById(R.id.order_bytitle_triangle);
					order_bytitle.setVisibility(View.INVISIBLE);
					order_bytitle = (ImageView) getActivity().findViewById(R.id.order_byauthor_triangle);
					order_bytitle.setVisibility(View.INVISIBLE);

					order_bytitle = (ImageView) getActivity().findViewById(R.id.lastRead_triangle);
					order_bytitle.setVisibility(View.INVISIBLE);

				}
				break;

			case R.id.editButton:
				if (!in_book_edit_mode) {
					beginBookEdit();
				} else
					endBookEdit();
				break;
			case R.id.allDocuments:

				selectTab(0);
				viewPager.setCurrentItem(0);
				break;
			case R.id.downloadedDocuments:
				selectTab(1);
				viewPager.setCurrentItem(1);
				break;
			case R.id.downloadingDocuments:
				selectTab(2);
				viewPager.setCurrentItem(2);
				break;
			case R.id.myfavourite:
				selectTab(3);
				viewPager.setCurrentItem(3);
				break;
			case R.id.search_image_delete:
				clearSearch();
				break;

			case R.id.deletefile:
				// Deletion happens only after the user confirms; cancelling keeps the current
				// selection.
				new AlertDialog.Builder(getActivity())
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle(R.string.text_delete_confirm)
						.setPositiveButton(R.string.alert_dialog_ok,
								new DialogInterface.OnClickListener() {// 点击"确认"按钮之后的操作
									@Override
									public void onClick(DialogInterface dialog, int which) {
										deleteSelectedFiles();
									}
								})
						.setNegativeButton(R.string.alert_dialog_cancel,
								new DialogInterface.OnClickListener() {// 点击"返回"按钮之后的操作,这里不设置没有任何操作
									@Override
									public void onClick(DialogInterface dialog, int which) {
									}
								}).create().show();
				break;

			case R.id.selectall:
				// Selects every row when fewer than all are selected, otherwise clears them all;
				// for example 3 of 5 selected becomes 5 of 5.
				if (selected_book_count < mCurBooks.size()) {
					selected_book_count = mCurBooks.size();
					for (int i = 0; i < mCurBooks.size(); i++)
						mCurBooks.get(i).put("Selected", true);
				} else {
					selected_book_count = 0;
					for (int i = 0; i < mCurBooks.size(); i++)
						mCurBooks.get(i).put("Selected", false);
				}
				enableBookEditButtons();
				currentFragment.refresh();

				break;
			default:
				break;
		}
	}

	/**
	 * Codes: 0 deletes the long-clicked record, 1 deletes every record of the current tab, 2 looks
	 * up its open engine object, 3 removes it from the download list, 5 clears the download list.
	 * Other codes do nothing, and the result is true in every case.
	 */
	public boolean menuItemSelected(int item) {
		switch (item) {
			case 0:
				// Codes 0, 2 and 3 read mCurBooks at mLongClickItem, so they need that index to
				// point at a row.
				Map<String, Object> item1 = mCurBooks.get(mLongClickItem);
				item1.put("Selected", true);

				new AlertDialog.Builder(getActivity())
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle(R.string.text_delete_cur_confirm)
						.setPositiveButton(R.string.alert_dialog_ok,
								new DialogInterface.OnClickListener() {// 点击"确认"按钮之后的操作
									@Override
									public void onClick(DialogInterface dialog, int which) {
										deleteSelectedFiles();
									}
								})
						.setNegativeButton(R.string.alert_dialog_cancel,
								new DialogInterface.OnClickListener() {// 点击"返回"按钮之后的操作
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Cancel removes the "Selected" key from every row, which
										// the rest of the class treats the same as false.
										for (int i = 0; i < mCurBooks.size(); i++)
											mCurBooks.get(i).remove(
													"Selected");
									}
								}).create().show();
				break;
			case 1:
				for (int i = 0; i < mCurBooks.size(); i++)
					mCurBooks.get(i).put("Selected", true);

				new AlertDialog.Builder(getActivity())
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle(R.string.text_delete_all_confirm)
						.setPositiveButton(R.string.alert_dialog_ok,
								new DialogInterface.OnClickListener() {// 点击"确认"按钮之后的操作
									@Override
									public void onClick(DialogInterface dialog, int which) {
										deleteSelectedFiles();
									}
								})
						.setNegativeButton(R.string.alert_dialog_cancel,
								new DialogInterface.OnClickListener() {// 点击"返回"按钮之后的操作
									@Override
									public void onClick(DialogInterface dialog, int which) {
										for (int i = 0; i < mCurBooks.size(); i++)
											mCurBooks.get(i).remove(
													"Selected");
									}
								}).create().show();
				break;
			// The looked-up object is not used further.
			case 2:
				lookupFileFromDownloadList((mCurBooks.get(mLongClickItem)));
				break;
			case 3:// 取消下载
				Map<String, Object> item2 = mCurBooks.get(mLongClickItem);
				mArticlesDownloadManager.removeFromDownloadList(item2);
				break;
			case 5:// 清空下载列表
				clearDownloadList();
				break;
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Log.d(TAG, item.toString());
		menuItemSelected(item.getItemId());
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

		super.onCreateContextMenu(menu, v, menuInfo);
		// The refresh (6) and delete-current (0) items are added only when a long-clicked row is
		// recorded; delete-all is always offered.
		if (mLongClickItem != -1) {
			menu.add(0, 6, 0, R.string.text_refresh_cur);
			menu.add(0, 0, 0, R.string.text_delete_cur);

		}
		menu.add(0, 1, 0, R.string.text_delete_all);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		Log.d(TAG, "onContextItemSelected " + item.getItemId());
		menuItemSelected(item.getItemId());
		return super.onContextItemSelected(item);
	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
	}

	/**
	 * Clearing the text triggers the watcher once more with an empty string, which runs
	 * performSearch and shows the search-record layout again.
	 */
	public void clearSearch() {
		if (mSearchBox != null) {
			mSearchBox.setTextKeepState("");
			close_input = true;
			search_image_delete.setVisibility(View.INVISIBLE);
		}
		if (searchListData != null) {
			searchListData.clear();
			bookSearchAdapter.notifyDataSetChanged();
		}
		showSearchRecord();
	}

	/**
	 * Sorts each non-empty tab list in place with the current setting and pushes it back to its
	 * fragment.
	 */
	protected void sortBooks() {
		SortBooks books = new SortBooks();
		for (int i = 0; i < fragmentLists.size(); i++) {
			LibraryBookListFragment fragment = (LibraryBookListFragment) fragmentLists.get(i);
			List<Map<String, Object>> listData = fragment.getData();
			if (listData != null && listData.size() > 0) {
				sortBooks(listData);
				fragment.ChangeData(listData);
			}

		}
	}

	/**
	 * Touch files need "cam", "blocksize" and "FilePwd" to open, and "DownloadDate" and "validity"
	 * to check the validity period. It returns true once the file is within that period, whether
	 * or not the open itself succeeds.
	 */
	protected boolean openTouchFile(Map<String, Object> item) {
		Object cam_obj = item.get("cam");
		Object blocksize_obj = item.get("blocksize");
		Object pwd_obj = item.get("FilePwd");

		if (cam_obj != null && blocksize_obj != null && pwd_obj != null) {
			Integer mCam = (Integer) cam_obj;
			Integer mBlocksize = (Integer) blocksize_obj;
			String passWord = (String) pwd_obj;

			// The interval is divided down to hours, so TimeInterval is read as milliseconds;
			// validity is in days.
			String mDownloadTime = item.get("DownloadDate").toString();
			long ts = GeneralUtil.TimeInterval(GeneralUtil.getTodayString(), mDownloadTime);
			int validity = (int) item.get("validity"); // 有效期, 单位是:Day

			Log.d(TAG, "validity=" + validity + ", interval=" + ts / 1000 / 60 / 60);
			// Example: validity 7 and a download 100 hours ago give 100 < 168, so the file opens;
			// at 170 hours it is reported as expired.
			if (ts / 1000 / 60 / 60 < 24 * validity) {
				// YES. 文件没有过期
				CAJObject h = ReaderExLib.OpenExPwd(BooksManager.getPath(item), mCam, mBlocksize, passWord);

				if (h != null && h.isOpened()) {
					BeforeOpen(item);
					handler.sendMessage(handler.obtainMessage(START_READER_ACTIVITY, new ReaderObj(h, item)));
				} else {
					Toast.makeText(
							mContext,
							mContext.getResources().getString(
									R.string.text_open_file_failed)
									+ "(" + (h == null ? "" : h.getErrorCode()) + ")" + item.get("title").toString(),
							Toast.LENGTH_SHORT).show();
				}
				// START_READER_ACTIVITY is sent with arg1 0, so it starts the reader only while
				// mOpeningBook is true.
				return true;
			} else {
				Toast.makeText(getActivity(), getResources().getString(R.string.text_file_unvalidity), Toast.LENGTH_SHORT).show();
				return false;
			}
		} else {
			Toast.makeText(getActivity(), getResources().getString(R.string.text_open_caj_touch_file_prompt1), Toast.LENGTH_SHORT).show();
			return false;
		}
	}

	/**
	 * Adds one to "fileOpenTimes" (0 becomes 1, 4 becomes 5) and to the open count of the record's
	 * Android read status, creating that status from "Latest Read Time" if absent.
	 */
	public static void AddOpenTimes(Map<String, Object> item) {
		int fileOpenTimes = (int) item.get("fileOpenTimes");
		if (fileOpenTimes == 0) {
			item.put("fileOpenTimes", 1);
		} else {
			int times = Integer.valueOf(fileOpenTimes) + 1;
			item.put("fileOpenTimes", times);
		}

		// The read status is created only once per record and kept in the map, so later opens keep
		// adding to the same counter.
		Object rs = item.get("ReadStatus_Android");
		if (rs == null) {
			String latestRead = item.get("Latest Read Time").toString();
			if (latestRead == null)
				latestRead = "N/A";
			rs = new ReadStatus("android", 0, 0, latestRead);
			item.put("ReadStatus_Android", rs);
		}
		((ReadStatus) rs).addOpenTimes(1);
	}

	/**
	 * Stamps today as the last read and sync time and flags the record's read status for the next
	 * sync.
	 */
	public static void BeforeOpen(Map<String, Object> item) {
		String today = GeneralUtil.getTodayString();
		item.put("Latest Read Time", today);
		item.put("SyncTime", today);
		item.put("ReadStatusUpdate", true);
	}

	private void showDocumentDetail(String url, String title) {
		Intent intent = new Intent(getActivity(), WebViewActivity.class);
		intent.putExtra("Url", url);
		intent.putExtra("Title", title);
		startActivity(intent);
	}

	/**
	 * Copies the page, page mode and note flag the reader returned into the record; data must not
	 * be null.
	 */
	public void activityResult(int requestCode, int resultCode, Intent data, Map<String, Object> item) {
		if (item == null)
			return;

		int page = data.getIntExtra("LastReadPage", 0);
		int mode = data.getIntExtra("LastPageMode", 0);
		boolean update = data.getBooleanExtra("NoteUpdate", false);

		item.put("LastReadPage", page);
		item.put("LastPageMode", mode);
		item.put("NoteUpdate", update);

		// -1 means the reader sent no duration. Otherwise it is added to the stored total; for
		// example 120 stored plus 30 returned gives 150, and the read status gains the same 30.
		int br_ts = data.getIntExtra("ReadDuration", -1);
		if (br_ts != -1) {
			// 累计阅读时长
			Object rt_ts = item.get("ReadDuration");
			if (rt_ts == null)
				rt_ts = Integer.valueOf(0);

			// The stored total is cast to Integer, so "ReadDuration" is expected to hold an
			// Integer.
			item.put("ReadDuration", ((Integer) rt_ts).intValue() + br_ts);
			String today = GeneralUtil.getTodayString();
			item.put("Latest Read Time", today);
			item.put("SyncTime", today);
			item.put("ReadStatusUpdate", true);

			Object rs = item.get("ReadStatus_Android");
			String latestRead = item.get("Latest Read Time").toString();
			if (latestRead == null)
				latestRead = "N/A";
			if (rs == null) {
				rs = new ReadStatus("android", 0, 0, latestRead);
				item.put("ReadStatus_Android", rs);
			}
			((ReadStatus) rs).addReadDuration(br_ts);
			((ReadStatus) rs).setLatestRead(latestRead);
		}

		refreshFragmentListsItem(item);
	}

	@Override
	public void onActivityResult(final int reqCode, int resCode, Intent data) {
		super.onActivityResult(reqCode, resCode, data);
		// The reader manager receives every result first; without a manager nothing else runs and
		// curHandle is not cleared.
		if (cajManager == null)
			return;
		cajManager.onReaderActivityResult(resCode, data);

		// The reader's request with its first-user result carries the reading state of a book
		// from the pending list, matched by title.
		switch (reqCode) {
			case CAJReaderManager.PAGERENDER_REQUEST_CODE:
				if (data != null) {
					// Only the reader's request code with RESULT_FIRST_USER carries reading state.
					if (reqCode == CAJReaderManager.PAGERENDER_REQUEST_CODE && resCode == Activity.RESULT_FIRST_USER) {
						// The open queue is cleared, so no earlier open result can start the
						// reader again until a new open is asked for.
						mWillOpenBooks.clear();

						Map<String, Object> MI = null;
						for (int i = 0; i < mWillOpenBooksList.size(); i++) {
							Object title = mWillOpenBooksList.get(i).get("title");
							Log.v(TAG, "onActivityResult" + title);
							Log.v(TAG, "onActivityResult" + data.getStringExtra("Title"));
							// Matching is by exact title, so the first pending record whose
							// "title" equals the reader's "Title" extra receives the state.
							if (title != null && title.toString().equals(data.getStringExtra("Title"))) {
								MI = mWillOpenBooksList.get(i);
								// The record is removed from the pending list while iterating,
								// which is harmless because the loop breaks right after using it.
								mWillOpenBooksList.remove(i);
							}
							if (MI == null)
								continue;
							Log.v("opentest", "clear");

							int page = data.getIntExtra("LastReadPage", 0);
							int mode = data.getIntExtra("LastPageMode", 0);
							boolean update = data.getBooleanExtra("NoteUpdate", false);

							MI.put("LastReadPage", page);
							MI.put("LastPageMode", mode);
							MI.put("NoteUpdate", update);

							int br_ts = data.getIntExtra("ReadDuration", -1);
							if (br_ts != -1) {
								// 累计阅读时长
								Object rt_ts = MI.get("ReadDuration");
								if (rt_ts == null)
									rt_ts = Integer.valueOf(0);

								MI.put("ReadDuration", ((Integer) rt_ts).intValue() + br_ts);
								String today = GeneralUtil.getTodayString();
								MI.put("Latest Read Time", today);
								MI.put("SyncTime", today);
								MI.put("ReadStatusUpdate", true);

								Object rs = MI.get("ReadStatus_Android");
								String latestRead = MI.get("Latest Read Time").toString();
								if (latestRead == null)
									latestRead = "N/A";
								if (rs == null) {
									rs = new ReadStatus("android", 0, 0, latestRead);
									MI.put("ReadStatus_Android", rs);
								}
								((ReadStatus) rs).addReadDuration(br_ts);

								((ReadStatus) rs).setLatestRead(latestRead);
							}

							refreshFragmentListsItem(MI);
							break;
						}
					}

				}
				break;
		}
		// curHandle is cleared for every result that reaches this point.
		curHandle = null;
	}

	@Override
	public void onDestroyView() {

		// The book list is saved before the download manager closes and the reader manager shuts
		// down, so the latest statuses are kept.
		GetBooksManager().saveBookList();
		mArticlesDownloadManager.close();
		clearDownloadList();
		if (cajManager != null)
			cajManager.shutdown();

		super.onDestroyView();
	}

	/**
	 * Delete is enabled only when at least one row is selected and the tab is not empty.
	 */
	private void enableBookEditButtons() {
		if (selected_book_count > 0 && mCurBooks.size() > 0)
			btn_book_delete.setEnabled(true);
		else
			btn_book_delete.setEnabled(false);

		// The select-all button turns into unselect-all when every row is selected; for example 5
		// of 5 selected shows unselect-all, 4 of 5 shows select-all.
		if (selected_book_count == mCurBooks.size() && mCurBooks.size() > 0) {
			btn_book_selectall.setText(R.string.text_unselectall);
			btn_book_selectall.setSelected(true);
		} else {
			btn_book_selectall.setText(R.string.text_selectall);
			btn_book_selectall.setSelected(false);
		}

	}

	private boolean in_book_edit_mode = false;


	/**
	 * Leaving edit mode restores the edit button and navigation bar, takes every fragment out of
	 * edit mode, and clears the selection of the current tab only.
	 */
	protected void endBookEdit() {
		if (in_book_edit_mode) {
			in_book_edit_mode = false;
			TextView bookedit = (TextView) getActivity().findViewById(R.id.editButton);
			bookedit.setText(getString(R.string.text_edit));
			bookedit.setTextColor(getResources().getColor(R.color.trades));
			LinearLayout step_child_title2 = (LinearLayout) getActivity().findViewById(R.id.editLayout);
			step_child_title2.setVisibility(View.GONE);
			MainActivity.ShowNaviBar(View.VISIBLE);
			for (int i = 0; i < fragmentLists.size(); i++) {
				LibraryBookListFragment fragment = (LibraryBookListFragment) fragmentLists.get(i);
				fragment.setEditMode(false);
			}
			// Only mCurBooks is cleared; records in other tabs keep whatever "Selected" value they
			// had.
			if (mCurBooks.size() > 0) {
				for (int i = 0; i < mCurBooks.size(); i++)
					mCurBooks.get(i).put("Selected", false);
			}
			selected_book_count = 0;
		}
	}

	/**
	 * Entering edit mode hides the navigation bar, shows the edit bar and puts every fragment into
	 * edit mode; the delete button starts disabled until a row is selected.
	 */
	protected void beginBookEdit() {
		if (!in_book_edit_mode) {
			in_book_edit_mode = true;
			TextView bookedit = (TextView) getActivity().findViewById(R.id.editButton);
			bookedit.setText(getString(R.string.text_complete));
			bookedit.setTextColor(getResources().getColor(R.color.white));
			LinearLayout step_child_title2 = (LinearLayout) getActivity().findViewById(R.id.editLayout);
			step_child_title2.setVisibility(View.VISIBLE);
			MainActivity.ShowNaviBar(View.GONE);
			btn_book_selectall.setText(R.string.text_selectall);
			btn_book_delete.setEnabled(false);
			for (int i = 0; i < fragmentLists.size(); i++) {
				LibraryBookListFragment fragment = (LibraryBookListFragment) fragmentLists.get(i);
				fragment.setEditMode(true);
			}
		}
	}

	/**
	 * Queues the file sign and record, then picks a path: favorites open their detail page,
	 * downloaded documents open locally, a document whose engine object is already open goes
	 * straight to the reader, and the rest continue downloading.
	 */
	public void openBook(Map<String, Object> item, READDOWNLOAD download_read) {
		Object fn = item.get("fn");
		if (fn != null)
			addWillOpenBook(fn.toString());
		addWillOpenBookItem(item);
		// A favorite needs both "Url" and "title"; without them an error toast is shown.
		if (BooksManager.isFavorites(item)) {
			String url = (String) item.get("Url");
			String title = (String) item.get("title");

			if (url != null && title != null)
				showDocumentDetail(url, title);
			else {
				Toast.makeText(mContext, getResources().getString(R.string.error_collect), Toast.LENGTH_SHORT).show();
			}
		} else {
			// A completed download opens from its local file through openbook.
			boolean isDownloaded = BooksManager.isDownloadComplete(item);
			if (isDownloaded) {
				openbook(item, FILELOCAL.LOCAL, download_read);
			} else {
				// An engine object already open under the record's Url is handed straight to the
				// reader queue check.
				CAJObject handle = lookupFileFromDownloadList(item);
				if (handle != null) {
					openCajReaderActivity(handle, item);
				} else {
					// Touch files that are not complete continue downloading through the QR path
					// and show a prompt instead of opening.
					if (BooksManager.isCajTouch(item)) {
						if (!BooksManager.isDownloadComplete(item)) {
							mArticlesDownloadManager.continueToDownloadList1(item, msHandler, DOWNLOAD_QR_FILE);
							Toast.makeText(mContext, mContext.getResources().getString(R.string.text_open_caj_touch_file_prompt), Toast.LENGTH_SHORT).show();
							return;
						} else {
							openTouchFile(item);
							return;
						}
					} else {
						// Other incomplete documents continue in the articles download manager.
						if (!isDownloaded) {
							Log.d(TAG, "continueToDownloadList");
							mArticlesDownloadManager.continueToDownloadList(item, GetBooksManager(), false);
						}
					}

				}
			}
		}
	}

	/**
	 * Opens a record through the reader manager, asynchronously; the outcome arrives in
	 * OpenCajListener. Needs a reader manager and, for LOCAL, an existing file; failures are
	 * printed and nothing opens.
	 */
	public void openbook(Map<String, Object> item, FILELOCAL fileLocal, READDOWNLOAD readdownload) {
		if (item == null)
			return;

		try {
			if (cajManager == null)
				return;

			Object filesign_obj = item.get("fn");
			if (filesign_obj != null)
				addWillOpenBook(filesign_obj.toString());

			addWillOpenBookItem(item);


			String path = null;
			// SERVER opens the record's Url; LOCAL opens its stored path after checking that the
			// file exists and routing touch files to their own handling.
			switch (fileLocal) {
				case SERVER:// 服务器
					path = (String) item.get("Url");
					mOpenMode = FILELOCAL.SERVER;
					break;
				case LOCAL:
					mOpenMode = FILELOCAL.LOCAL;// 本地
					path = BooksManager.getPath(item);

					if (path != null) {
						File file = new File(path);
						// A missing local file shows the file-not-exist dialog and stops.
						if (!file.exists()) {
							showdialog(FILE_NOT_EXIST_DIALOG_KEY);
							return;
						}

						// Touch files never reach the reader manager here: they either continue
						// downloading or open through openTouchFile.
						if (BooksManager.isCajTouch(item)) {
							if (!BooksManager.isDownloadComplete(item)) {
								mArticlesDownloadManager.continueToDownloadList1(item, msHandler, DOWNLOAD_QR_FILE);
								Toast.makeText(mContext, mContext.getResources().getString(R
										.string.text_open_caj_touch_file_prompt), Toast.LENGTH_SHORT)
										.show();
								return;
							} else {
								openTouchFile(item);
								return;
							}
						}
					} else {
						Toast.makeText(
								mContext,
								this.mContext.getResources().getString(
										R.string.text_not_found_file)
										+ item.get("title").toString(),
								Toast.LENGTH_SHORT).show();

						return;
					}
					break;

				default:
					break;
			}

			// Only READ mode lets START_READER_ACTIVITY start the reader; DOWNLOAD mode opens the
			// file without showing it.
			mOpeningBook = readdownload == READDOWNLOAD.READ;
			MyLog.v("testtest", "cajManager.open url = " + path);
			// The listener is keyed by the record's "fn" and looks the record up again in each
			// callback.
			cajManager.open(path, new OpenCajListener(filesign_obj.toString(), readdownload, fileLocal));

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Holds only the file sign and the two modes; each callback finds the record again in the
	 * shared book manager and reaches the fragment through getInstance, so no fragment reference
	 * is kept in it.
	 */
	public static class OpenCajListener implements OpenListener, Serializable {
		String fn;
		FILELOCAL fileloc;
		READDOWNLOAD frd;

		public OpenCajListener(String fn, READDOWNLOAD frd, FILELOCAL fileloc) {
			this.fn = fn;
			this.frd = frd;
			this.fileloc = fileloc;
		}

		@Override
		public void onBeforeOpen(String pathname) {
			MyLog.v(TAG, "onBeforeOpen");

			// A sign with no record in the book manager makes every callback return without
			// action.
			Map<String, Object> item = GetBooksManager().lookupBookForFileSign(fn);
			if (item == null)
				return;
			BeforeOpen(item);
		}

		@Override
		public void onOpenFailed(CAJObject obj) {
			MyLog.v(TAG, "openfailedthis = " + this);
			MyLog.v("testtest", "openfailed");// 打开失败

			Map<String, Object> item = GetBooksManager().lookupBookForFileSign(fn);
			if (item == null)
				return;

			// The failure code follows the mode, which decides the toast text in the handler's
			// failure case.
			if (frd == READDOWNLOAD.READ) {
				getInstance().handler
						.sendMessage(getInstance().handler.obtainMessage(OPEN_FAILED, getInstance().new ReaderObj(obj, item)));
			} else if (frd == READDOWNLOAD.DOWNLOAD) {
				getInstance().handler.sendMessage(getInstance().handler.obtainMessage(DOWNLOAD_FAILED, getInstance().new ReaderObj(obj, item)));
			}
		}

		@Override
		public void onOpenSuccess(CAJObject obj) {
			MyLog.v(TAG, "onOpenSuccessthis = " + this);

			if (getInstance().mHandleMap == null)
				getInstance().mHandleMap = new ArrayMap<CAJObject, Map<String, Object>>();

			Map<String, Object> item = GetBooksManager().lookupBookForFileSign(fn);
			if (item == null) {
				return;
			}

			getInstance().mHandleMap.put(obj, item);
			// A server open marks the record as downloading; a record with "instance" also takes
			// the engine's path name and page count.
			if (fileloc == FILELOCAL.SERVER) {
				item.put("downloadrunning", true);
				if (item.get("instance") != null) {
					item.put("Path", obj.getPathName());
					item.put("PageCount", obj.GetPageCount());
				}
			}

			// Only READ mode moves on to the reader; openCajReaderActivity still checks the open
			// queue first.
			if (frd == READDOWNLOAD.READ) {
				getInstance().openCajReaderActivity(obj, item);
			}
		}

		@Override
		public void onDownloadComplete(CAJObject obj) {
			MyLog.v(TAG, "onDownloadComplete");
			Map<String, Object> item = GetBooksManager().lookupBookForFileSign(fn);
			if (item == null) return;
			// A record already marked complete is skipped, so a repeated completion notice changes
			// nothing.
			if (!BooksManager.isDownloadComplete(item)) {
				getInstance().onFileDownloadComplete(obj);
			}
		}

		@Override
		public void onDownload(CAJObject obj, int filesize, int cursize) {
			MyLog.v(TAG, "onDownload\tfilesize = " + filesize + "\tcursize = " + cursize);
			Map<String, Object> item = GetBooksManager().lookupBookForFileSign(fn);
			if (item == null) return;
			// Sizes are stored as ints here, while QrDownloadListener stores longs under the same
			// keys.
			item.put("CurSize", cursize);
			item.put("FileSizeCount", filesize);
			getInstance().refreshFragmentListsItem(item);
		}
	}

	/**
	 * Pairs an engine handle with its record so one message object can carry both.
	 */
	private class ReaderObj {
		private CAJObject handle;
		private Map<String, Object> item;

		public ReaderObj(CAJObject handle, Map<String, Object> item) {
			this.handle = handle;
			this.item = item;
		}

		public CAJObject getHandle() {
			return handle;
		}

		public Map<String, Object> getItem() {
			return item;
		}
	}

	// 按标题去重, 没有标题的记录不保留
	public static void removeDuplicate(List<Map<String, Object>> arlList) {
		// Deduplicates by title (or file name): the last record with a given key wins, records
		// with neither are dropped, and the resulting order follows the hash map, not the input.
		Map<String, Map<String, Object>> titleMap = new HashMap<>();
		if (arlList != null && arlList.size() >= 0) {
			for (int i = 0; i < arlList.size(); i++) {
				Object title = arlList.get(i).get("title");
				String key = null;
				if (title != null)
					key = title.toString();
				// A download without a title yet is kept under its file name.
				if (TextUtils.isEmpty(key) && arlList.get(i).get("fn") != null)
					key = arlList.get(i).get("fn").toString();
				// Example: records titled A, untitled with fn x, a second A, and one with neither
				// give two records: the second A and x, in hash order.
				if (!TextUtils.isEmpty(key))
					titleMap.put(key, arlList.get(i));
			}
			Iterator<String> iterator = titleMap.keySet().iterator();
			arlList.clear();
			while (iterator.hasNext()) {
				arlList.add(titleMap.get(iterator.next().toString()));
			}
		}
	}

	/**
	 * READ starts the reader after a successful open; DOWNLOAD only opens the file.
	 */
	public enum READDOWNLOAD {
		READ, DOWNLOAD
	}

	/**
	 * Where openbook finds the document: the record's Url (SERVER) or its stored path (LOCAL);
	 * NULL is the value before any open.
	 */
	public enum FILELOCAL {
		SERVER, LOCAL, NULL
	}

	/**
	 * Starts the reader only if the newest queued sign is this file and not yet started; that
	 * entry is then flagged as started.
	 */
	private void openCajReaderActivity(CAJObject obj, Map<String, Object> item) {
		// The check of the last entry and its replacement run together under the queue's lock.
		synchronized (mWillOpenBooks) {
			Object fn = item.get("fn");
			if (fn != null) {
				// Example: last entry ("abc", false) and fn "ABC" match, so the entry becomes
				// ("abc", true) and the reader message is sent; a second success for the same file
				// then sees true and does nothing.
				if (!mWillOpenBooks.isEmpty()
						&& mWillOpenBooks.getLast() != null
						&& mWillOpenBooks.getLast().first.equals(fn.toString().toLowerCase())
						&& !mWillOpenBooks.getLast().second) {
					mWillOpenBooks.removeLast();
					mWillOpenBooks.add(new Pair<String, Boolean>(fn.toString().toLowerCase(), true));

					Message message = handler.obtainMessage();
					message.what = START_READER_ACTIVITY;
					message.obj = new ReaderObj(obj, item);
					message.arg1 = 0;
					handler.sendMessage(message);

				}
			}
		}
	}

	/**
	 * For each record: closes its engine object, removes it from the book manager, deletes its
	 * file if writable, then empties and deletes its profile folder. A record without a path skips
	 * the file and folder steps.
	 */
	public void deleteFiles(List<Map<String, Object>> items) {
		for (Map<String, Object> item : items) {
			CAJObject handle = lookupFileFromDownloadList(item);
			if (handle != null) {
				if (getCajManager() != null)
					getCajManager().close(handle);
			}
			msBooksManager.removeDoc(item);
			String pathName = BooksManager.getPath(item);
			if (pathName == null)
				continue;
			File file = new File(pathName);
			// canWrite is false for a file that does not exist, so missing files are skipped
			// quietly.
			if (file.canWrite())
				file.delete();

			String md5 = BooksManager.getMD5(item);
			if (md5 == null)
				continue;

			// Only the files directly inside the profile folder are deleted before the folder
			// itself.
			File bookProfile = new File(msBooksManager.getBookProfile(md5));
			if (bookProfile.canWrite()) {
				File[] todels = bookProfile.listFiles();
				if (todels != null) {
					for (File todel : todels)
						todel.delete();
				}

				bookProfile.delete();
			}
		}
		selected_book_count = 0;
		enableBookEditButtons();
		ChangeFragmentListsData();

	}

	/**
	 * Deletes every selected record of the current tab in the same way, but removes the note
	 * folder from SyncUtis.getNoteFile instead of the profile folder, then resets the count and
	 * rebuilds the tabs.
	 */
	private void deleteSelectedFiles() {
		for (int i = 0; i < mCurBooks.size(); i++) {
			Map<String, Object> item = mCurBooks.get(i);
			if (item == null)
				continue;
			Object selected = item.get("Selected");
			// Rows without "Selected" or with false are skipped.
			if (selected == null || !(boolean) selected)
				continue;

			CAJObject handle = lookupFileFromDownloadList(item);
			if (handle != null) {
				if (getCajManager() != null)
					getCajManager().close(handle);

			}

			msBooksManager.removeDoc(item);
			// The returned file is treated as a folder: its files are deleted, then the folder
			// itself.
			File notefile = SyncUtis.getNoteFile(item, false);
			if (notefile != null && notefile.canWrite()) {
				// 删除note下面的文件
				File[] todels = notefile.listFiles();
				if (todels != null)
					for (File todel : todels) {
						todel.delete();
					}
				// 删除文件夹
				notefile.delete();
			}
			String pathName = BooksManager.getPath(item);
			if (pathName != null) {
				File file = new File(pathName);
				if (file.canWrite())
					file.delete();
			}
		}
		// The tabs are rebuilt from the book manager, so the deleted records drop out of every
		// list.
		selected_book_count = 0;
		ChangeFragmentListsData();
		enableBookEditButtons();
	}


	/**
	 * Shows the clear icon while text is present and runs a new search on every change; cancel_btn
	 * avoids setting the icon visible again on each typed character.
	 */
	TextWatcher searchbox_text_watcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start,
									  int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start,
								  int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// An empty text hides the icon and shows the search-record layout through
			// performSearch.
			if (s.length() > 0) {
				if (!cancel_btn) {
					cancel_btn = true;
					search_image_delete.setVisibility(View.VISIBLE);

				}
			} else {
				cancel_btn = false;
				search_image_delete.setVisibility(View.INVISIBLE);

			}
			performSearch(s.toString());
		}
	};


	private boolean cancel_btn = false;


	/**
	 * The results are cleared first, so an empty query leaves no results and shows the
	 * search-record layout instead.
	 */
	private void performSearch(
			String text) {
		searchListData.clear();

		if (text == null || text.length() == 0) {
			showSearchRecord();
			return;
		}

		searchBooks(text);
	}

	/**
	 * Does nothing before the search popup has been built.
	 */
	private void showSearchRecord() {
		if (mSearchPopupWindow != null) {
			View view = mSearchPopupWindow.getContentView();
			view.findViewById(R.id.text_search_record_layout).setVisibility(View.VISIBLE);
			if (bookSearchAdapter != null)
				bookSearchAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Case-insensitive substring match on title followed by author; a record without a title
	 * matches on its author alone.
	 */
	private void searchBooks(String str) {
		// Example: title "ab" and author "cd" are joined as "abcd", so the query "bc" also
		// matches, across the join.
		str = str.toLowerCase();
		List<Map<String, Object>> items = msBooksManager.getBookDataClone();
		for (int i = 0; i < items.size(); i++) {
			Map<String, Object> item = items.get(i);

			String str1 = item.get("title") == null ? "" : ((String) item.get("title")).toLowerCase();

			String author = (String) item.get("Author");
			if (author != null)
				str1 = str1.concat(author.toLowerCase());

			// Matches are added to searchListData, the list the adapter shows, and the adapter is
			// notified once after the scan.
			if (str1.indexOf(str) >= 0)
				searchListData.add(item);

		}
		bookSearchAdapter.notifyDataSetChanged();
	}

	List<Map<String, Object>> mCurBooks;

	private float scaledDensity;

	/**
	 * Takes a copy of the book list from the manager, removes duplicates, and keeps the records
	 * BooksManager.bookIs assigns to viewid; data is cleared and refilled and also returned.
	 */
	private List<Map<String, Object>> getBooks(List<Map<String, Object>> data, int viewid) {

		List<Map<String, Object>> items = msBooksManager.getBookDataClone();
		data.clear();
		// Duplicates are removed from the copy, so the order of the kept records follows
		// removeDuplicate's hash order until the caller sorts them.
		removeDuplicate(items);
		for (int i = 0; i < items.size(); i++) {
			if (BooksManager.bookIs(items.get(i), viewid)) {
				data.add(items.get(i));
			}
		}

		return data;

	}

	/**
	 * Any exception from the sort is printed and swallowed, leaving the list in whatever order the
	 * sort reached.
	 */
	public void sortBooks(List<Map<String, Object>> books) {
		try {
			Collections.sort(books, new SortBooks());
		} catch (Exception e) {
			e.printStackTrace();
		}


	}
	/**
	 * Reads UserData.mSortBy and mSortAs on every comparison, so the order follows the global
	 * setting at the time of the call; title and author comparisons cache pinyin strings in the
	 * records.
	 */
	public static class SortBooks implements Comparator<Map<String, Object>> {

		/**
		 * Records without a read time come first in ascending order, then records whose time does
		 * not parse, then the rest by date.
		 */
		public int compareByDate(Map<String, Object> item1, Map<String, Object> item2) {
			String s1 = (String) item1.get("Latest Read Time");
			String s2 = (String) item2.get("Latest Read Time");

			if (s1 == null) {
				if (s2 == null)
					return 0;
				return -1;
			}

			if (s2 == null) {
				return 1;
			}

			// FormatParse may return null for text it cannot read; such records rank below every
			// parsed date.
			Date date1 = GeneralUtil.FormatParse(s1);
			Date date2 = GeneralUtil.FormatParse(s2);
			if (date1 == null && date2 == null)
				return 0;

			if (date1 == null)
				return -1;

			if (date2 == null)
				return 1;

			return date1.compareTo(date2);
		}

		/**
		 * Ascending order is: missing title, empty title, titles not starting with a Chinese
		 * character, then titles starting with one.
		 */
		public int compareByTitle(Map<String, Object> item1, Map<String, Object> item2) {
			String s1 = (String) item1.get("title");
			String s2 = (String) item2.get("title");

			if (s1 == null) {
				if (s2 == null)
					return 0;

				return -1;
			}

			if (s2 == null)
				return 1;

			// An empty title ranks before any non-empty one, so charAt(0) below never sees an
			// empty string.
			if (s1.length() == 0) {
				if (s2.length() == 0)
					return 0;

				return -1;
			}

			if (s2.length() == 0)
				return 1;

			// Titles not starting with a Chinese character use String.compareTo, which is
			// case-sensitive; for example "Zeta" comes before "alpha". Any such title comes before
			// one starting with a Chinese character.
			if (!HanziToPinyin.isHanzi(s1.charAt(0))) {
				if (!HanziToPinyin.isHanzi(s2.charAt(0)))
					return s1.compareTo(s2);

				return -1;
			}

			if (!HanziToPinyin.isHanzi(s2.charAt(0)))
				return 1;

			// Pinyin is computed once and stored in the record under "Name_PinYin", so later
			// comparisons reuse it.
			String py1 = (String) item1.get("Name_PinYin");
			if (TextUtils.isEmpty(py1)) {
				py1 = PinYin.getPinYin(s1);
				item1.put("Name_PinYin", py1);
			}
			String py2 = (String) item2.get("Name_PinYin");
			if (TextUtils.isEmpty(py2)) {
				py2 = PinYin.getPinYin(s2);
				item2.put("Name_PinYin", py2);
			}

			return py1.compareTo(py2);

		}

		/**
		 * Uses the same ranking as compareByTitle, applied to "Author" and caching under
		 * "Author_Pinyin".
		 */
		public int compareByAuthor(Map<String, Object> item1, Map<String, Object> item2) {
			String s1 = (String) item1.get("Author");
			String s2 = (String) item2.get("Author");

			if (s1 == null) {
				if (s2 == null)
					return 0;
				return -1;
			}

			if (s2 == null) {
				return 1;
			}

			if (s1.length() == 0) {
				if (s2.length() == 0)
					return 0;
				return -1;
			}

			if (s2.length() == 0)
				return 1;

			if (!HanziToPinyin.isHanzi(s1.charAt(0))) {
				if (!HanziToPinyin.isHanzi(s2.charAt(0)))
					return s1.compareTo(s2);

				return -1;
			}

			if (!HanziToPinyin.isHanzi(s2.charAt(0)))
				return 1;

			String py1 = (String) item1.get("Author_Pinyin");
			if (TextUtils.isEmpty(py1)) {
				py1 = PinYin.getPinYin(s1);
				item1.put("Author_Pinyin", py1);
			}
			String py2 = (String) item2.get("Author_Pinyin");
			if (TextUtils.isEmpty(py2)) {
				py2 = PinYin.getPinYin(s2);
				item2.put("Author_Pinyin", py2);
			}

			return py1.compareTo(py2);

		}


		// mSortBy 1: 标题, 2: 作者, 0: 最近阅读时间; mSortAs 1: 倒序
		@Override
		public int compare(Map<String, Object> item1, Map<String, Object> item2) {
			// A sort key other than 0, 1 or 2 makes every pair compare equal, which leaves the
			// list in its current order.
			int r = 0;

			if (UserData.mSortBy == 1)
				r = compareByTitle(item1, item2);
			else if (UserData.mSortBy == 2)
				r = compareByAuthor(item1, item2);
			else if (UserData.mSortBy == 0)
				r = compareByDate(item1, item2);

			// mSortAs 1 reverses the result; for example last-read dates of the 1st and the 5th
			// give a negative result, negated to positive, so the 5th comes first.
			if (UserData.mSortAs == 1)
				r = -r;

			return r;
		}
	}

	/**
	 * Opens the document (with its password data when the record has "cam"), renders page 1 into a
	 * small bitmap and writes it as PNG to thumb; true only when the file was written.
	 */
	private boolean createFileThumbnail(Map<String, Object> item, String pathname, String thumb) {
		boolean ok = false;
		CAJObject obj = null;
		try {
			// A null record means the document is opened without password data.
			if (item == null) {
				obj = ReaderExLib.OpenEx(pathname);
			} else if (item.get("cam") != null) {
				obj = ReaderExLib.OpenExPwd(pathname, (Integer) item.get("cam"), (Integer) item.get("blocksize"), item.get("FilePwd").toString());
			} else {
				obj = ReaderExLib.OpenEx(pathname);
			}
			if (obj == null)
				return false;

			if (!obj.isOpened())
				return false;

			int[] size = ReaderExLib.GetPageSize(obj.getFileHandle(), 1);
			// The first page's size is scaled by 0.1 times the screen dpi over 7200; for example a
			// width of 612000 at 320 dpi gives 612000 * 0.1 * 320 / 7200 = 2720.
			int width = (int) (((double) size[0] * 0.1 * MainActivity.mdm.densityDpi) / 7200);
			int height = (int) (((double) size[1] * 0.1 * MainActivity.mdm.densityDpi) / 7200);
			PixmapObject img = ReaderExLib.DrawPageSlice1(obj.getFileHandle(), 1, 0, 0, 10, 0, 0, width, height, 0, 0, MainActivity.mdm.densityDpi);

			// A null or empty thumb path renders the page but writes nothing, so the result stays
			// false.
			if (img != null && thumb != null && !thumb.isEmpty()) {
				FileOutputStream out = new FileOutputStream(thumb);
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				if (img.getBitmap() != null) {
					// PNG is lossless, so the quality value 100 does not affect the output.
					img.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, stream);
					stream.writeTo(out);
				}
				out.close();
				ok = true;
			}

			obj.close();

		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
		} catch (IOException ex) {
			ex.printStackTrace();
		} catch (OutOfMemoryError e) {
			Log.d(TAG, "OutOfMemoryError");
		}
		// Open or write failures and running out of memory all end here with false.
		return ok;
	}

	/**
	 * The thumbnail is thumbnail.png in the profile folder named by md5; it is rendered only when
	 * missing or when force is true.
	 */
	public void createFileThumbnail(Map<String, Object> item, boolean force, String pathname, String md5) {
		CnkiLawApplication.GetMyCnkiAccount();
		// A null md5 gives a folder literally named "null".
		String profPath = MyCnkiAccount.getUserBookProfileDir() + "/" + md5;
		File profile = new File(profPath);

		if (!profile.exists()) {
			profile.mkdirs();
		}

		File thumb = new File(profile, "thumbnail.png");

		if (force || !thumb.exists())
			createFileThumbnail(item, pathname, thumb.getAbsolutePath());

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * arg1 codes from the articles download manager: 3 shows the wait dialog, 4 hides it, 5 toasts
	 * msg.obj's text, 6 opens the record in msg.obj; 1 and 2 are ignored.
	 */
	private void articleDownloadMsg(Message msg) {

		switch (msg.arg1) {
			case 1:
			case 2:
				break;
			case 3:
				MainActivity.ShowWaitDialog();
				break;
			case 4:
				MainActivity.DismissWaitDialog();
				break;
			case 5:
				Toast.makeText(getActivity(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			case 6:
				openBook((Map<String, Object>) msg.obj, READDOWNLOAD.READ);
				break;
		}
	}

	/**
	 * Posts a full rebuild of all four tabs; each call adds its own message, so several calls
	 * rebuild several times.
	 */
	public static void RefreshView() {
		if (msHandler != null)
			msHandler.sendEmptyMessage(REFRESH_VIEW);
	}

	/**
	 * Lets code without a fragment reference open a record; the handler case sets mOpeningBook so
	 * the reader starts.
	 */
	public static void OpenBookData(Map<String, Object> item) {
		if (msHandler != null) {
			Message message = msHandler.obtainMessage();
			message.what = OPENBOOK_BOOKDATA;
			message.obj = item;
			msHandler.sendMessage(message);
		}
	}

	/**
	 * Created and initialised for the current account on first use; getBookData calls initial
	 * again once the fragment builds its tabs.
	 */
	public static BooksManager GetBooksManager() {
		if (msBooksManager == null) {
			msBooksManager = new BooksManager();
			msBooksManager.initial(CnkiLawApplication.GetMyCnkiAccount());
		}
		return msBooksManager;
	}

	/**
	 * The manager is built with whatever msHandler holds at that moment; onCreate calls setHandler
	 * with this fragment's handler afterwards.
	 */
	public static CnkiArticlesDownloadManager GetCnkiArticlesDownloadManager() {
		if (mArticlesDownloadManager == null) {
			mArticlesDownloadManager = new CnkiArticlesDownloadManager(msHandler, ARTICLE_DOWNLOAD_MANAGER_BACK);
		}
		return mArticlesDownloadManager;

	}

	/**
	 * Posts the open to the fragment, or parks it while no handler exists; only one parked request
	 * is kept, so a later call replaces an earlier one.
	 */
	public static void OpenExternal(String pathname, Bundle b) {
		if (msHandler != null) {
			Message message = msHandler.obtainMessage();
			message.what = OPEN_BOOK_EXTERNAL;
			message.obj = pathname;
			message.setData(b);

			msHandler.sendMessage(message);
		} else {
			// The library tab is not made yet: it opens the document when it is.
			msPendingExternal = pathname;
			msPendingExternalBundle = b;
		}
	}

	private static String msPendingExternal;
	private static Bundle msPendingExternalBundle;
	Bundle mOpenExternalBundle = null;

	/**
	 * Opens a document handed to the app: a cnki link is downloaded and opened as a link in a
	 * page is, a file is added to the list and opened.
	 */
	private void openExternal(String path) {
		if (path.startsWith("cnki:") || path.startsWith("CNKI:")) {
			Uri uri = Uri.parse(path);
			// The custom link is turned into an http URL by replacing the scheme prefix in either
			// case, and its fn, title, au and dbName query values describe the download to add.
			String url = path.replace("cnki:", "http:").replace("CNKI:", "http:");
			GetCnkiArticlesDownloadManager().addToDownloadList(url, uri.getQueryParameter("fn"), uri.getQueryParameter("title"),
					uri.getQueryParameter("au"), uri.getQueryParameter("dbName"), true);
		} else {
			// A local file not yet in the list is added and the list saved before opening, so the
			// record exists for the open callbacks to find.
			Map<String, Object> item = msBooksManager.lookupBookForPathName(path);
			if (item == null) {
				item = msBooksManager.addBookToList(path, true);
				msBooksManager.saveBookList();
			}
			openBook(item, READDOWNLOAD.READ);
		}
	}



	/**
	 * Only tabs 0 and 2 show a download toggle, so only they are updated.
	 */
	public void refreshDownloadImage(Map<String, Object> map) {
		final LibraryBookListFragment fragment = (LibraryBookListFragment) fragmentLists.get(0);

		fragment.toggleDownload(map);

		final LibraryBookListFragment fragmentdown = (LibraryBookListFragment) fragmentLists.get(2);
		fragmentdown.toggleDownload(map);
	}

	public List<Map<String, Object>> getBooks() {
		return mCurBooks;
	}


	/**
	 * Null before any fragment's onCreate has run; static callbacks that call methods on the
	 * result need a created fragment.
	 */
	public static MyFavorites getInstance() {
		return instance;
	}

	public CAJReaderManager getCajManager() {
		return cajManager;
	}

	/**
	 * Signs are compared lowercased; a sign asked for again moves to the end, not yet started.
	 */
	public void addWillOpenBook(String sign) {
		for (int i = 0; i < mWillOpenBooks.size(); i++) {
			if (mWillOpenBooks.get(i).first.equals(sign.toLowerCase())) {
				mWillOpenBooks.remove(i);
				break;
			}
		}
		// Example: queue [("a", true), ("b", false)] and sign "A" give [("b", false), ("a",
		// false)].
		mWillOpenBooks.add(new Pair<String, Boolean>(sign.toLowerCase(), false));
	}

	/**
	 * A record is added only when no queued record has the same "fn" ignoring case, so the first
	 * map queued for a file is the one kept.
	 */
	public void addWillOpenBookItem(Map<String, Object> items) {

		for (int i = 0; i < mWillOpenBooksList.size(); i++) {
			Object one = mWillOpenBooksList.get(i).get("fn");
			Object another = items.get("fn");
			if (one != null && one.toString().toLowerCase().equals(another.toString().toLowerCase())) {

				return;
			}
		}
		mWillOpenBooksList.add(items);
	}

	private ShareWindow mShareWindow = null;

	/**
	 * Any share window already showing is closed before a new one is centred over the activity's
	 * content view; errors are printed and swallowed.
	 */
	private void showShareDialog(Activity activity, String title, String content, String share, String path) {
		try {

			// Dismissing the previous window first keeps at most one share window on screen.
			if (mShareWindow != null && mShareWindow.isShowing()) {
				mShareWindow.dismiss();
			}
			mShareWindow = new ShareWindow(activity.getApplicationContext(), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content);
			View rootView = decorView.getChildAt(0);
			mShareWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Shows a one-button alert for the two known keys; the OK buttons only close the dialog.
	 */
	private void showdialog(int key) {
		switch (key) {
			case NO_ROOT_DIR_DIALOG_KEY:
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

				builder.setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.text_no_sdcard)

						.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						})
						.create().show();
				break;
			case FILE_NOT_EXIST_DIALOG_KEY:
				new AlertDialog.Builder(mContext)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setMessage(R.string.text_file_not_exist)
						.setPositiveButton(R.string.alert_dialog_ok,
								new DialogInterface.OnClickListener() {// 点击"确认"按钮之后的操作
									public void onClick(DialogInterface dialog, int which) {

									}
								}).create().show();
				break;
		}
	}

	/**
	 * 返回键操作
	 */
	public boolean KeyBack() {
		// Returns false, so the back key is never consumed here.
		return false;

	}
}

/*
 * Shows one document, taken from the reader manager's open handle, as a zoomable page view with
 * toolbars, bookmarks, drawn and text notes, text selection, catalog and search navigation,
 * screenshot sharing, OCR and image search. onCreate reads the intent extras and document facts
 * through getFileInfo, then puts MyView inside a vertical MyScrollView and a HorizontalScrollView.
 * From then on, measuring lays out every page, and each scroll change rebuilds the set of visible
 * tiled views and queues page renders for a background thread. That thread stores finished images
 * in the cache and posts a refresh back to the UI thread. The static msHandler and ourInstance let
 * other classes send messages to the live activity and read its catalog and notes. Page sizes and
 * note geometry are in page units, where multiplying by scale times dpi and dividing by 7200 gives
 * screen pixels; a note is always kept both in noteObjects and in its page's bucket in
 * pageObjects.
 */
package com.drarorel.android.cajreader;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.ClipboardManager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.drarorel.android.cajreader.note.Bookmark;
import com.drarorel.android.cajreader.note.NoteObject;
import com.drarorel.android.cajreader.note.PageNoteObjects;
import com.drarorel.android.cajreader.pageview.CacheQueue;
import com.drarorel.android.cajreader.pageview.CatalogElement;
import com.drarorel.android.cajreader.pageview.ContinuousPageLayout;
import com.drarorel.android.cajreader.pageview.DrawView;
import com.drarorel.android.cajreader.pageview.ImageCacheObject;
import com.drarorel.android.cajreader.pageview.LayoutObject;
import com.drarorel.android.cajreader.pageview.ListViewArrayStringsAdapter;
import com.drarorel.android.cajreader.pageview.MyLinearLayout;
import com.drarorel.android.cajreader.pageview.MyScrollView;
import com.drarorel.android.cajreader.pageview.MyTranslateAnimation;
import com.drarorel.android.cajreader.pageview.PageBox;
import com.drarorel.android.cajreader.pageview.PageSize;
import com.drarorel.android.cajreader.pageview.SinglePageLayout;
import com.drarorel.android.cajreader.pageview.TiledView;
import com.drarorel.android.util.CloudOCR;
import com.drarorel.android.util.ImageSearch;
import com.drarorel.android.util.GeneralUtil;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import yuku.ambilwarna.AmbilWarnaDialog;

public class PageRender extends BaseActivity {
	/* R.String id for progress message text. */
	int mWaitMessageResId = 0;
	private static final int DOC_CONTENT_REQUEST_CODE = 2;
	/**
	 * Id shared by showDialog, onCreateDialog and onPrepareDialog for the single indeterminate
	 * wait dialog; it lives in the dialog-id namespace, so it does not clash with the message code
	 * of the same value below.
	 */
	public static final int WAIT_DIALOG_ID = 0;
	/**
	 * Values for msg.what dispatched by messageHandler.handleMessage; callers outside the activity
	 * reach them through ReaderMessage, UpdatePage and SendMessage.
	 */
	public static final int READER_MESSAGE = 0;
	public static final int SHARE_VIEW_DIALOG = 1;
	public static final int SHARE_MiCROBLOG = 2;
	public static final int SHARE_MICROBLOG_BACK_SUCESS = 3;
	public static final int SHARE_MICROBLOG_BACK_FAILURE = 4;
	public static final int SHARE_MICROBLOG_BACK_CANCEL = 5;
	public static final int PREVIEW_UPDATE = 6;
	public static final int REFRESH_PRE_VIEW = 7;
	public static final int SHOW_TOOL_BAR = 8;	
	public static final int OCR_VIEW_DIALOG = 9;
	public static final int OCR_RESULT_SHOW = 10;	
	public static final int SHOW_SEG_WORD_WINDOW = 11;	
	public static final int SET_WORD_INTERPRETATION = 12;
	public static final int PICTURE_SEARCH = 13;
	public static final int PICTURE_SEARCH_RESULT = 14;
	public static final int UPDATE_PAGE = 15;
	/**
	 * Layout mode values stored in layoutMode and mPageLayout, and returned to the caller as the
	 * LastPageMode extra so the next launch can reopen in the same mode.
	 */
	public static final int PLM_SINGLE = 0;
	public static final int PLM_CONTINUOUS = 1;
	private static final int TEXT_SEARCH_REQUEST_CODE = 1;
	private static final int WEBVIEW_REQUEST_CODE = 3;
	/**
	 * Static so the static senders can reach the live activity's handler; it is set in onCreate
	 * and cleared in onDestroy, and every sender silently drops its message while it is null.
	 */
	private static Handler msHandler;
	protected String TAG = "PageRender";
	protected TextView page_num = null;
	protected SeekBar mPageProgress = null;
	/**
	 * Vertical scroll position as a fraction of the total layout height, refreshed on every
	 * scroll, so onMeasure can restore the same relative place after the layout height changes.
	 */
	private double mPostionPercent = 0;
	/**
	 * Milliseconds of visible reading time, added to on onStop and on the back key, and reported
	 * in whole seconds as the ReadDuration extra.
	 */
	private long mDurTime = 0;
	private long mStartTime;
	private CAJObject mCaj = null;
	/**
	 * Set at the start of onCreate; the static getCatalog and getNote accessors return null until
	 * an instance exists.
	 */
	private static PageRender ourInstance = null;
	private List<CatalogElement> catalogElements = new ArrayList<CatalogElement>();
	private List<NoteObject> noteObjects = new ArrayList<NoteObject>();
	/**
	 * Per-page note buckets keyed by 1-based page number, created on demand by getPageObjects and
	 * kept in step with noteObjects by every add and delete.
	 */
	private SparseArray<PageNoteObjects> pageObjects = new SparseArray<PageNoteObjects>();
	/**
	 * Note last long-pressed, or the annotation just created; the delete, edit, color and copy
	 * actions of note_toolbar1 and editNote act on it.
	 */
	NoteObject curHitObject;
	private int curHitPage;
	/**
	 * Text info of a single page, kept until a hit test asks for a different page, so repeated
	 * long presses on one page query the document only once.
	 */
	PageTextObject curPageText;
	/**
	 * Note currently selected for dragging; while it is set, resizeBoxHit holds the handle index
	 * found at ACTION_DOWN, or -1 when the press missed every handle.
	 */
	NoteObject curSelectedObject;
	SelectedTextObject selectedTextObject;
	/**
	 * View-relative position of the previous touch, used to turn each ACTION_MOVE into a pixel
	 * delta for moveOrResizeObject.
	 */
	float mLastTouchX;
	float mLastTouchY;
	public int deviceDPI; 
	/**
	 * Root mean square of all page widths and heights in page units, computed by MaxWidth after
	 * every rebuild of pageSizes.
	 */
	public int mRMSPageWidth;
	public int mRMSPageHeight;
	/**
	 * Placeholder count that getFileInfo replaces with the document's real page count whenever a
	 * document handle is open.
	 */
	public int mPageCount = 5;
	public int mMaxPageWidth = 0; //文档最大页面宽度,100%
	public int mMaxPageHeight = 0; //文档最大页面高度,100%
	/**
	 * Page numbers are 1-based; mTopPage to mLastPage is the range of visible pages, which
	 * pageInView, refreshNote and pageHitTest rely on.
	 */
	public int mCurPage = 1;
	public int mTopPage = 1;
	public int mLastPage = 1;
	public int oldX = 0;						//保持坐标（双页）
	public int oldY = 0;
	public int SingleOldX = 0;			//保持坐标（单页）
	public int SingleOldY = 0;
	/**
	 * One PageBox per page at index page-1, rebuilt by getPageSize; each box carries the per-page
	 * scale and scaleF read by getPageScale and getScaleF.
	 */
	public List<PageBox> pageRects = new ArrayList<PageBox>();
	public List<PageSize> pageSizes = new ArrayList<PageSize>();
	public PageSize PageMarge = new PageSize(20, 20);
	private boolean inTextSelectProcess = false;
	/**
	 * Handle index of the selected note being dragged, -1 when no drag is in progress; canSwipe
	 * refuses swipes while it is set.
	 */
	private int resizeBoxHit = -1;
	private int       mBtnHide = 0;
	/**
	 * setScale keeps mScaleF equal to mScale times deviceDPI, so a scale of 1.5 at 320 dpi gives
	 * 480.
	 */
	public  float	  mScale    = 1.0f;
	protected float	  mScaleF   = 1.0f;
	private float YpagePosition = 0;
	/**
	 * Upper bound applied by both setScale and onScale; with its value of 1.0 pinch zoom can only
	 * shrink below the starting size.
	 */
	public static float  maxScale = 1.0f;
	public int scaleMode;
	/**
	 * FITWIDTH on start; doubleTap switches between FITWIDTH and FITWIDTH2, and onScale switches
	 * to NUMBER so a manual zoom is kept.
	 */
	public SCALE_MODE ScaleMode = SCALE_MODE.FITWIDTH;
	public enum SCALE_MODE {
		NUMBER, 	REALSIZE, 	FITWIDTH, 	FITWIDTH2, 	FITPAGE, 	AUTOFITWIDTH, 	AUTOFITPAGE, 	AUTOFIT
	};
	public TabHost mTabHost;
	/**
	 * Current layout; mPageLayout only supplies the default when the intent carries no
	 * LastPageMode.
	 */
	public int layoutMode = PLM_CONTINUOUS;
	private boolean mDoublePage = false;
	private boolean toolbar_is_visible = false;
	private PopupWindow mTopToolbar;
	private PopupWindow mBottomToolbar;
	private PopupWindow mMenuMore;
	/**
	 * Display size in pixels, refreshed on configuration changes; it is the minimum measured size
	 * of MyView and the width of every toolbar popup.
	 */
	private Point windowSize = new Point();
	private boolean note_changed = false;
	/**
	 * Page to reopen, read from the intent; onSizeChanged jumps to it on the first size change and
	 * then resets it to 0 so it is used once.
	 */
	private int mLastReadPage = 0;
	private int mLastPageMode = -1;
	private boolean mOnlineFile;
	private boolean mDownloadComplete = false;
	/**
	 * Cleared by readCatalog once the file is local or fully downloaded, so showCatalog reads the
	 * catalog again only while an online file is still incomplete.
	 */
	private boolean mReadCatalog = true;
	/**
	 * Ids of notes removed by deleteNote during this session, collected for outside code.
	 */
	public ArrayList<String> mDeletedNotes = new ArrayList<String>();/* collect deleted note object */
	private boolean mCanShowNote = true;
	/**
	 * getFileInfo overwrites this before onCreate tests it, so the wake lock exists only when the
	 * BlockIntoStandby extra was true; onPause and onResume release and acquire that same lock.
	 */
	public boolean mBlockIntoStandby = true;
	PowerManager.WakeLock mWakeLock;
	private ProgressDialog mWaitProgressDialog;
	int mPageLayout = PLM_CONTINUOUS;
	String mNotePath = null;
	/**
	 * Pixel offset added to every note rectangle before invalidation, matching the offset at which
	 * pages are drawn in their tiled views.
	 */
	public int t_offset = 5;
	boolean mCanEditNote = true;
	Serializable mCommentObject = null;
	Serializable mShareObject = null;
	Serializable mTranslateObject = null;
	/**
	 * Forces layoutTiledView to reassign pages to views even when page and scale look unchanged;
	 * layoutTiledView resets it at its end.
	 */
	public Boolean isConfigurationChanged = false;
	boolean mEnableAutoMode = false;
	public MyView myview;
	protected MyScrollView myview1;
	protected HorizontalScrollView myview2;
	private PageLayout pageLayout;
	/**
	 * Static access to the most recently created activity, used by the static accessors below.
	 */
	public static PageRender Instance() {
		return ourInstance;
	}
	/**
	 * Catalog entries are filled only by readCatalog, so this list is empty until the catalog has
	 * been shown once.
	 */
	public static List<CatalogElement> getCatalog() {
		if(Instance() != null)
			return Instance().getCatalog1();
		return null;
	}
	public List<CatalogElement> getCatalog1() {
		return this.catalogElements;
	}
	public static List<NoteObject> getNote() {
		if(Instance() != null)
			return Instance().getNote1();
		return null;
	}
	public List<NoteObject> getNote1() {
		return this.noteObjects;
	}
	public CAJObject getFileObject()
	{
		return mCaj;
	}
	/**
	 * Can be called from any thread; the message is handled on the main thread by readerMessage
	 * with msg and n as arg1 and arg2.
	 */
	public static void ReaderMessage(int msg, int n)
	{
		if (msHandler != null) {
			Message msg1 = msHandler.obtainMessage(READER_MESSAGE, msg, n);
			msHandler.sendMessage(msg1);
		}
	}
	/**
	 * Posts a repaint request for one page; MyView.updateView ignores it unless the page is
	 * visible.
	 */
	public static void UpdatePage(int page)
	{
		if (msHandler != null) {
			Message msg1 = msHandler.obtainMessage(UPDATE_PAGE, page, 0);
			msHandler.sendMessage(msg1);
		}
	}
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case WAIT_DIALOG_ID:{
			/* Construct text for progress dialog according to mWaitMessageResId. */
			if(mWaitMessageResId == 0){
				mWaitMessageResId = R.string.text_please_wait;
			}
			((ProgressDialog) dialog).setMessage(getResources().getString(mWaitMessageResId));
			/* Reset the mWaitMessageResId to default: 0, for avoiding to reuse the custom
			 * value set by others wrongly.
			 */
			mWaitMessageResId = 0;
			break;
		}
		default:
			break;
		}
	}
	
	/**
	 * Created in a field initializer during activity construction on the main thread, so every
	 * case below runs on the UI thread even when posted by worker threads such as the OCR and
	 * image search threads.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case READER_MESSAGE:
				readerMessage(msg.arg1, msg.arg2);
				break;
			case SHARE_VIEW_DIALOG:
				showShare((Vector<Integer>) msg.obj);
				break;
			case SHOW_TOOL_BAR:
				showToolbar();
				break;
			case OCR_VIEW_DIALOG:
				ocrDialog((Vector<Integer>) msg.obj);
				break;
			case OCR_RESULT_SHOW:
				// The OCR result is written only while the OCR dialog is open; its buttons set
				// mText to null, so a result arriving after the dialog closed is dropped.
				if (mText != null) {
					mText.setEnabled(true);	
					if (msg.obj != null) {
						mText.setText(msg.obj.toString());
					}else {						
						mText.setText("");
					}
					mText.selectAll();
				}
				break;	
			case REFRESH_PRE_VIEW:
				break;
			case PICTURE_SEARCH:{
				// msg.obj is the four-number selection vector; the wait dialog shown here stays up
				// until the search thread posts PICTURE_SEARCH_RESULT, and nothing happens when
				// the screenshot fails.
				if(getSelectedImage((Vector<Integer>) msg.obj) != null){					
					showDialog(WAIT_DIALOG_ID);
					ImageSearch.ImageSearchThread(StaticData.shareImagePath, messageHandler, PICTURE_SEARCH_RESULT);
				}
					
				break;
			}
			case PICTURE_SEARCH_RESULT:{
        		// mSharedraw is the drawing view created by createSharePopupWindow when image
        		// search was started.
        		mSharedraw.eraseLast();
				// dismissDialog throws for a dialog id that was never created, so the check on the
				// cached dialog keeps a result without a prior wait dialog from crashing.
				if(mWaitProgressDialog != null){
					dismissDialog(WAIT_DIALOG_ID);
				}
				if(msg.obj != null) {
					String url = (String)msg.obj;
					// An empty url is ignored; when no activity can handle ACTION_VIEW the start
					// throws and the user gets a toast instead.
					if(url.length() > 0){
						try{
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse(url));
							startActivityForResult(intent,WEBVIEW_REQUEST_CODE);
						} catch (Exception e) {
							Log.e("Exception", e.toString());
							Toast.makeText(getApplicationContext(), getResources().getString(R.string.text_browser_not_installed), Toast.LENGTH_SHORT).show();
						}
					}
				}
				break;
			}
			case UPDATE_PAGE:
				myview.updateView(msg.arg1);
				break;
			default:
				break;
			}

			// Lets the base Handler see every message after the switch, including unknown codes.
			super.handleMessage(msg);
		}
	};
//判断是否获取所选内容	
	private Bitmap getSelectedImage(Vector<Integer> vec) {
		int toobarHeight = mTopToolbar.getHeight(); 
		return ScreenShot.shoot(this, StaticData.shareImagePath,vec.get(0), vec.get(1) + toobarHeight, 
				vec.get(2), vec.get(3) + toobarHeight);
	}
//分享	
	private void showShare(Vector<Integer> vec) {
		if(vec.size() == 4){
			if(getSelectedImage(vec) != null){
				CAJReaderManager.Instance().getShareListener().share(this, StaticData.shareImagePath, null, mShareObject);
			}
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		ourInstance = this;
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		msHandler = messageHandler;
		setContentView(R.layout.page_render);
		mDurTime = 0;
		getFileInfo();

		if (mBlockIntoStandby) {
			mWakeLock = ((PowerManager) getSystemService(POWER_SERVICE))
					.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK,
							"PageRender");
		}
		DisplayMetrics dm = new DisplayMetrics();
		Display mDisplay = getWindowManager().getDefaultDisplay();
        mDisplay.getMetrics( dm );
        deviceDPI = dm.densityDpi;
        try {
            // The status bar height comes from a platform-internal dimension found by reflection;
            // if the lookup fails, statusBarHeight stays 0 and popups are placed without that
            // offset.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance(); 
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(obj).toString());
            statusBarHeight = getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
        	Log.d(TAG,"get status bar height fail");
            e.printStackTrace();
        }
        // getSize fills windowSize with the usable display size that later measuring and toolbar
        // sizing use.
        mDisplay.getSize(windowSize);
        
        mLastPageMode = getIntent().getIntExtra("LastPageMode", -1);
        mBtnHide = getIntent().getIntExtra("BtnHide", 0);
		// A LastPageMode extra of -1 means none was passed, so the default mPageLayout decides the
		// layout; otherwise the saved mode is restored.
		if (mLastPageMode == -1) {
			if (mPageLayout == PLM_CONTINUOUS){
				pageLayout = new ContinuousPageLayout();
				layoutMode = PLM_CONTINUOUS;
			}
			else{
				pageLayout = new SinglePageLayout();
				layoutMode = PLM_SINGLE;
			}
		} else {
			if (mLastPageMode == PLM_CONTINUOUS){
				pageLayout = new ContinuousPageLayout();
				layoutMode = PLM_CONTINUOUS;
			}else{
				pageLayout = new SinglePageLayout();
				layoutMode = PLM_SINGLE;
			}
		}

		ScaleMode = SCALE_MODE.FITWIDTH;
		
		MyLinearLayout parent = ((MyLinearLayout) findViewById(R.id.render_parent));
		LinearLayout render = ((LinearLayout) findViewById(R.id.render));
		// Swipes detected by the parent layout are routed through SwipeCallback to
		// MyView.swipeLeft and swipeRight.
		parent.mListener = new SwipeCallback();
		myview = new MyView(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// MyView fills the width and sets its own height in onMeasure to the total laid-out
		// document height.
		render.addView(myview,lp);
		
		this.myview1 = ((MyScrollView) findViewById(R.id.render_scrollview));
		this.myview1.setSmoothScrollingEnabled(true);
		// The scroll views keep a reference to MyView so they can hand it their touch events and
		// scroll changes.
		this.myview1.view1 = myview;
		
		this.myview2 = ((HorizontalScrollView) findViewById(R.id.render_horiscrollview));
		this.myview2.setSmoothScrollingEnabled(true);
		parent.view1 = myview;
		
		// Read after MyView exists; it is consumed by the first onSizeChanged once the view has a
		// real size.
		mLastReadPage = getIntent().getIntExtra("LastReadPage", 0);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case WAIT_DIALOG_ID:{
			if (mWaitProgressDialog == null) {
				mWaitProgressDialog = new ProgressDialog(this);
				mWaitProgressDialog.setMessage(getResources().getString(R.string.text_please_wait));
				mWaitProgressDialog.setIndeterminate(true);
				mWaitProgressDialog.setCancelable(false);
			}
			return mWaitProgressDialog;
		}
		default:
			break;
		}
		return null;
	}

	@Override
	protected void onStart() {
		// Together with onStop, adds each visible stretch to mDurTime.
		mStartTime = System.currentTimeMillis();
		super.onStart();
	}

	@Override
	protected void onStop() {
		long stop = System.currentTimeMillis();
		mDurTime = mDurTime + (stop - mStartTime);
		super.onStop();
	}

	/**
	 * The dialog shows the captured selection; the OCR button keeps the dialog open, disables the
	 * text box and starts a worker that posts OCR_RESULT_SHOW, while Close also closes the share
	 * popup and Back only erases the last selection.
	 */
	private void ocrDialog(Vector<Integer> vec) {
		if(vec.size() == 4){
			mOCR = getSelectedImage(vec);
			if(mOCR != null) {
				LayoutInflater inflater=getLayoutInflater();
				View layout = inflater.inflate(R.layout.ocrdialog, null);
				ImageView img = (ImageView) layout.findViewById(R.id.iv_image);
				if(mOCR != null){
					img.setImageBitmap(mOCR);
				}
				mText = (EditText) layout.findViewById(R.id.tv_text);

				new AlertDialog.Builder(this)
				.setView(layout)

				.setPositiveButton(R.string.alert_dialog_close,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								closeShareWindow();		
								mText = null;
								GeneralUtil.CanCloseDialog(dialog, true);
							}
						})

						.setNegativeButton(R.string.alert_dialog_back,
								new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								mSharedraw.eraseLast();
								mText = null;
								GeneralUtil.CanCloseDialog(dialog, true);
							}
						})

						.setNeutralButton("OCR",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int whichButton) {
										// The placeholder text and disabled state stay until
										// OCR_RESULT_SHOW re-enables the box and fills it with the
										// result, or with an empty string when the result is null.
										mText.setText(getResources().getString(R.string.text_please_wait));
										mText.setEnabled(false);
										CloudOCR.OCRThread(StaticData.shareImagePath,msHandler,OCR_RESULT_SHOW);		
										GeneralUtil.CanCloseDialog(dialog, false);
									}	})			
										.show();
			}
		}

	}

	/**
	 * Code 5 carries a page number in n whose size is reread from the document, followed by a
	 * relayout and a repaint if that page is visible; out-of-range pages are ignored. Code 8 only
	 * records mDownloadComplete.
	 */
	public void readerMessage(int msg, int n) {
		Log.d(TAG, "readerMessage");
		if (msg == 5) {
			if (n > mPageCount || n < 1)
				return;
			PageSize size = new PageSize();
			int[] x = mCaj.GetPageSize(n);
			size.cx = x[0];
			size.cy = x[1];
			pageSizes.set(n - 1, size);
			myview.recalcLayout();
			if (pageInView(n))
				myview.updateView(n);
		}
		if (msg == 8) {
			mDownloadComplete = true;
		}
	}

	public boolean isDoublePage() {
		return mDoublePage;
	}

	/**
	 * Flattens the catalog tree depth-first into catalogElements: each node is added at its level,
	 * its Child subtree at level + 1, then its Sibling chain at the same level. For a root A with
	 * child B and sibling C, the order is A(0), B(1), C(0).
	 */
	private void getCatalogList(CatalogItem item, int level) {
		CatalogElement ce = new CatalogElement();
		ce.Level = level;
		ce.Page = item.Page;
		ce.x = item.x;
		ce.y = item.y;
		if (item.Title != null)
			ce.Title = new String(item.Title);
		else
			ce.Title = new String();
		catalogElements.add(ce);
		if (item.Child != null) {
			getCatalogList(item.Child, level + 1);
		}
		while (item.Sibling != null) {
			CatalogElement ce1 = new CatalogElement();
			ce1.Level = level;
			ce1.Page = item.Sibling.Page;
			ce1.x = item.Sibling.x;
			ce1.y = item.Sibling.y;
			if (item.Sibling.Title != null)
				ce1.Title = new String(item.Sibling.Title);
			else
				ce1.Title = new String();
			catalogElements.add(ce1);
			if (item.Sibling.Child != null) {
				getCatalogList(item.Sibling.Child, level + 1);
			}
			item = item.Sibling;
		}
	}

	/**
	 * Without a note path, the note lists stay empty; otherwise NoteObject fills both the flat
	 * list and the per-page buckets from the file.
	 */
	private void getNoteList() {
		if (mNotePath == null) {
			return;
		}
		NoteObject.getNoteList(new File(mNotePath), noteObjects, pageObjects);
	}

	protected void sortNoteList() {
		// Orders notes by page ascending; notes on the same page keep their relative order because
		// Collections.sort is stable.
		Collections.sort(noteObjects, new SortNotes());
	}
	
	private class SortNotes implements Comparator<NoteObject> {
		public int compareByPage(NoteObject n1, NoteObject n2) {
			return n1.page - n2.page;
		}
		@Override
		public int compare(NoteObject n1, NoteObject n2) {
			return compareByPage(n1, n2);
		}
	}

	/**
	 * Marks notes dirty so saveNoteList writes them and setReaultData reports NoteUpdate as true.
	 */
	public void setNoteModify(NoteObject note) {
		note_changed = true;
		note.update();
	}

	/**
	 * Writes notes only when a path exists and something changed, so opening and closing without
	 * edits leaves the note file untouched.
	 */
	private void saveNoteList() {
		if (mNotePath == null) {
			return;
		}
		if (!note_changed) {
			return;
		}

		NoteObject.saveNoteList(new File(mNotePath), noteObjects);
	}

	/**
	 * Only notes on visible pages are repainted; the note bounds are turned from page units into
	 * pixels with the page's scaleF, then grown by the resize-box width on every side so the drag
	 * handles are repainted too.
	 */
	private void refreshNote(NoteObject note) {
		if (note.page >= mTopPage && note.page <= mLastPage) {
			Rect r = NoteObject.PointtoDP(note.bounds(),getScaleF(note.page));
			r.inset(-StaticData.resize_box_width, -StaticData.resize_box_width);
			r.offset(t_offset, t_offset);
			myview.updateView(note.page, r);
		}
	}

	/**
	 * Same repaint as refreshNote, but for a rectangle already given in pixels.
	 */
	private void refreshRect(int page, Rect r) {
		if (page >= mTopPage && page <= mLastPage) {
			Rect r1 = new Rect(r);
			r1.inset(-StaticData.resize_box_width, -StaticData.resize_box_width);
			r1.offset(t_offset, t_offset);
			myview.updateView(page, r1);
		}
	}

	/**
	 * Adds a bookmark note to the current page with a fixed rectangle anchored at the page origin,
	 * registered in both note collections and marked dirty.
	 */
	private void addBookmark() {
		PageNoteObjects o = getPageObjects(mCurPage,true);
		Bookmark b = (Bookmark)NoteObject.createNoteObject(NoteObject.XOB_BOOKMARK);
		b.desc = getApplicationContext().getResources().getString(R.string.text_bookmark);
		o.addObject(b);
		noteObjects.add(b);
		b.rects.add(new Rect(0,0,3200,3200));
		b.page = mCurPage;
		refreshNote(b);
		setNoteModify(b);
	}

	/**
	 * Deselects any previous note, creates a note of the given type centred on the pressed pixel
	 * position converted to page units, and leaves it selected so the next touch can drag or
	 * resize it.
	 */
	private void addSelectableNote(int page, int x, int y, int type, String desc) {
		cancelSelectedNote();

		PageNoteObjects o = getPageObjects(page,true);
		NoteObject obj = NoteObject.createNoteObject(type);
		obj.desc = desc;
		o.addObject(obj);
		noteObjects.add(obj);
		obj.setCenterPoint(NoteObject.DPtoPoint(x, getScaleF(page)), NoteObject.DPtoPoint(y, getScaleF(page)));
		obj.page = page;
		obj.setSelected(true);
		curSelectedObject = obj;
		refreshNote(obj);
		setNoteModify(obj);
	}

	/**
	 * Stores the new annotation in curHitObject because the annotation button calls editNote
	 * immediately afterwards, and editNote edits curHitObject.
	 */
	private void addAnnotation(int page, int x, int y) {
		cancelSelectedNote();
		PageNoteObjects o = getPageObjects(page, true);
		NoteObject obj = NoteObject.createNoteObject(NoteObject.XOB_NOTE);
		obj.desc = getApplicationContext().getResources().getString(R.string.text_annotation);
		o.addObject(obj);
		noteObjects.add(obj);
		obj.setCenterPoint(NoteObject.DPtoPoint(x, getScaleF(page)), NoteObject.DPtoPoint(y, getScaleF(page)));
		obj.page = page;
		curHitObject = obj;
		refreshNote(obj);
		setNoteModify(obj);
	}

	/**
	 * Needs a current text selection; the new note takes over the selection's page, rectangle list
	 * and text, and the selection is cleared so it is not drawn twice.
	 */
	public void addNoteObject(int type) {
		PageNoteObjects o = getPageObjects(selectedTextObject.page, true);
		NoteObject obj = NoteObject.createNoteObject(type);
		o.addObject(obj);
		noteObjects.add(obj);
		obj.page = selectedTextObject.page;
		obj.rects = selectedTextObject.rects;
		obj.desc = selectedTextObject.desc;
		selectedTextObject = null;
		refreshNote(obj);
		setNoteModify(obj);
	}

	/**
	 * Expects the page bucket to exist, since getPageObjects is called without creating one; the
	 * repaint after removal still uses the note's own bounds, so its old area is redrawn.
	 */
	public void deleteNote(NoteObject note) {
		PageNoteObjects o = getPageObjects(note.page,false);
		o.removeObject(note);
		noteObjects.remove(note);
		refreshNote(note);
		setNoteModify(note);
		mDeletedNotes.add(note.id);
	}

	/**
	 * Clears the drag handle index together with the selection so a later move does not resize a
	 * note that is no longer selected.
	 */
	private void cancelSelectedNote() {
		if (curSelectedObject != null) {
			curSelectedObject.setSelected(false);
			refreshNote(curSelectedObject);
			curSelectedObject = null;
			resizeBoxHit = -1;
		}
	}

	/**
	 * The new note is marked selected before cancelSelectedNote runs; that is harmless because
	 * cancelSelectedNote touches only the previous curSelectedObject.
	 */
	private void selectNote(NoteObject note) {
		if (note != null && note.canSelect() && note != curSelectedObject) {
			note.setSelected(true);
			cancelSelectedNote();
			curSelectedObject = note;
			refreshNote(curSelectedObject);
		}
	}

	private void modifyNote(NoteObject note) {
		refreshNote(note);
		setNoteModify(note);
	}

	/**
	 * With add false this returns null for a page without notes; with add true it creates and
	 * registers an empty bucket.
	 */
	private PageNoteObjects getPageObjects(int page,boolean add) {
		PageNoteObjects o = pageObjects.get(page);
		if (o == null && add) {
			o = new PageNoteObjects(page);
			pageObjects.put(page, o);
		}
		return o;
	}

	/**
	 * Replaces catalogElements with the catalog parsed from the document's catalog XML; a missing
	 * buffer or an unparsable catalog leaves the list as it was.
	 */
	private void readCatalog() {
		if (!mOnlineFile || mDownloadComplete) {
			mReadCatalog = false;
		}
		byte[] buf = mCaj.GetCatalogXML();
		if (buf != null) {
			catalogElements.clear();
			CatalogItem catalog_item = CatalogItem.fromXML(buf);
			if (catalog_item != null) {
				getCatalogList(catalog_item, 0);
			}
		}
	}

	/**
	 * With no open document handle, the note path, page count and other extras are left at their
	 * defaults and notes stay editable by default; with one, notes are editable only if EnableNote
	 * is true.
	 */
	private void getFileInfo() {
		Intent i = getIntent();
		mCanEditNote = true;

		mCaj = CAJReaderManager.Instance().getCurOpenedHandle();
		if(mCaj != null){
			mCanEditNote = i.getBooleanExtra("EnableNote", false);
			mNotePath = i.getStringExtra("NotePath");  
			mPageCount = mCaj.GetPageCount();
			mOnlineFile = mCaj.isNetFile();
			mDownloadComplete = mCaj.isDownloadComplete();
			mBlockIntoStandby = i.getBooleanExtra("BlockIntoStandby", false);

			getNoteList();
			mCommentObject = i.getSerializableExtra("CommentObject");
			mShareObject = i.getSerializableExtra("ShareObject");
			mTranslateObject = i.getSerializableExtra("TranslateObject");

			// Auto mode is offered only when the AutoXML extra names an existing file and the
			// document accepts it through OpenXML.
			String autoxml_path = i.getStringExtra("AutoXML");
			if (autoxml_path != null) {
				File autoxml = new File(autoxml_path);
				if (autoxml.exists()) {
					if (mCaj.OpenXML(autoxml_path)) {mEnableAutoMode = true;}
				}
			}
		}		
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);
		Log.d(TAG,"onConfigurationChanged");
		isConfigurationChanged = true;
        Display mDisplay = getWindowManager().getDefaultDisplay();
        mDisplay.getSize(windowSize);
        myview.relayoutToolbar();
        myview.recalcLayout();
	}

	@Override
	protected void onDestroy() {
		setReaultData();
		Log.d(TAG, "onDestory");
		if (mOldBrightness_Mode != -1) {
			startAutoBrightness(this);
		}
		myview.close();
		myview.removeAllView();
		msHandler = null;
		mCaj.CloseXML();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		if (mBlockIntoStandby) {
			mWakeLock.release();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (mBlockIntoStandby) {
			mWakeLock.acquire();
		}
		super.onResume();
	}

	/**
	 * Writes the current page, layout, note-changed flag and reading seconds into the launching
	 * intent and returns it as the result; 125400 ms of reading gives a ReadDuration of 125.
	 */
	protected void setReaultData() {
		Intent i = getIntent();
		i.putExtra("LastReadPage", mCurPage);
		i.putExtra("LastPageMode", layoutMode);
		i.putExtra("NoteUpdate", note_changed);
		i.putExtra("ReadDuration", (int) (mDurTime / 1000));
		saveNoteList();
		setResult(RESULT_FIRST_USER, i);
	}

	/**
	 * Leaving continuous mode stores the position within the current page, so a scroll of 1500 on
	 * a page spanning 1000 to 2000 stores 0.5. Leaving single mode stores the fraction of the
	 * single-page height and flags the switch for onSizeChanged and onMeasure. All views are then
	 * dropped and a new layout is requested.
	 */
	private void changePageMode() {
		if (layoutMode != PLM_SINGLE) {
			YpagePosition = (float)(getScrollY1()-pageRects.get(mCurPage-1).top)/(pageRects.get(mCurPage-1).bottom-pageRects.get(mCurPage-1).top);

			layoutMode = PLM_SINGLE;

			pageLayout = new SinglePageLayout();
		} else {
			mPostionPercent = (float) getScrollY1()
					/ pageLayout.szTotal.height;

			layoutMode = PLM_CONTINUOUS;
			pageLayout = new ContinuousPageLayout();
			myview.mCurPageConvertBak=mCurPage;
			myview.IsSingleToContinuous=true;
		}

		myview.removeAllView();
		myview.recalcLayout();
		// The mode buttons exist only while the display-settings toolbar is open; closeToolbar
		// nulls them.
		if (mPageMode1 != null) {
			mPageMode1.setSelected(layoutMode == PLM_SINGLE);
			mPageMode2.setSelected(layoutMode != PLM_SINGLE);
		}
	}

	private void showCatalog() {
		if (mReadCatalog) {
			readCatalog();
		}
		// DocContentNavActivity reads the entries through the static getCatalog, and its chosen
		// page comes back through onActivityResult.
		startActivityForResult(new Intent(this, DocContentNavActivity.class), DOC_CONTENT_REQUEST_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Catalog and text search return the page plus a position in page units; turnToPage
		// converts that position to pixels with the page's scale.
		if ((requestCode == DOC_CONTENT_REQUEST_CODE || requestCode == TEXT_SEARCH_REQUEST_CODE)&&resultCode == RESULT_FIRST_USER) {
			int page = data.getIntExtra("Page", 1);
			int x = data.getIntExtra("X", 0);
			int y = data.getIntExtra("Y", 0);
			myview.turnToPage(page, x, y);
		}

	}

	/**
	 * The navigation helpers pass -1 for the position, which makes turnToPage skip the coordinate
	 * conversion.
	 */
	void firstPage() {
		if (mCurPage > 1) {
			myview.turnToPage(1, -1, -1);
		}
	}

	void prevPage() {
		if (mCurPage - 1 >= 1) {
			myview.turnToPage(mCurPage - 1, -1, -1);
		}
	}

	void nextPage() {
		if (mCurPage + 1 <= mPageCount) {
			myview.turnToPage(mCurPage + 1, -1, -1);
		}
	}

	void lastPage() {
		if (mCurPage < mPageCount) {
			myview.turnToPage(mPageCount, -1, -1);
		}
	}

	/**
	 * Clamps to maxScale and derives mScaleF, the pixel scale used when drawing.
	 */
	public void setScale(float scale) {
		if (scale > PageRender.maxScale) {
			scale = PageRender.maxScale;
		}
		mScale = scale;
		mScaleF = mScale * deviceDPI;

		Log.d(TAG, "setScale " + mScale);
	}

	public float getScale() {
		return this.mScale;
	}

	public float getScaleF() {
		return this.mScaleF;
	}

	/**
	 * Returns 0 for a page outside 1..mPageCount; callers that divide by this value must pass a
	 * valid page.
	 */
	public float getScaleF(int page) {
		if (page >= 1 && page <= mPageCount) {
			return pageRects.get(page - 1).scaleF;
		} else {
			return 0;
		}
	}

	public float getPageScale(int page) {
		if (page >= 1 && page <= mPageCount) {
			return pageRects.get(page - 1).scale;
		} else {
			return 0;
		}
	}

	public void showPageNum() {
		if (page_num != null) {
			page_num.setText(mCurPage + "/" + mPageCount);
		}
		if (mPageProgress != null) {
			mPageProgress.setProgress(mCurPage - 1);
		}
	}

	public void showPageNum(int page) {
		if (page_num != null) {
			page_num.setText(page + "/" + mPageCount);
		}
	}

	/**
	 * The vertical offset comes from the vertical scroll view and the horizontal offset from the
	 * horizontal one, because the two nested scroll views each own one axis.
	 */
	int getScrollY1() {
		return myview1.getScrollY();
	}

	/**
	 * Largest vertical scroll: the measured document height minus the window height.
	 */
	int getScrollMaxY() {
		return myview.getMeasuredHeight() - windowSize.y;
	}

	int getScrollMaxX() {
		return myview.getMeasuredWidth() - windowSize.x;
	}

	int getScrollX1() {
		return myview2.getScrollX();
	}

	/**
	 * Both nested scroll views get the same target: smoothly here, immediately in scrollTo below.
	 */
	void scrollTo1(int x, int y) {
		myview1.smoothScrollTo(x, y);
		myview2.smoothScrollTo(x, y);
	}

	void scrollTo(int x, int y) {
		myview1.scrollTo(x, y);
		myview2.scrollTo(x, y);
	}

	/**
	 * On Android M and later, writing system settings needs the user's write-settings grant;
	 * without it the grant screen is opened and the brightness mode stays unchanged, and any
	 * exception is swallowed.
	 */
	private static void setBrightnessMode(Context context,int brightnessMode) {
		try {
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
				if (Settings.System.canWrite(context)){
					Settings.System.putInt(context.getContentResolver(),Settings.System.SCREEN_BRIGHTNESS_MODE, brightnessMode);
				}else{
					// 跳转到Settings.ACTION_MANAGE_WRITE_SETTINGS界面让用户开启权限;
					Intent intent = new Intent(
							Settings.ACTION_MANAGE_WRITE_SETTINGS);
					intent.setData(Uri.parse("package:"+context.getPackageName()));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			}else{
				Settings.System.putInt(context.getContentResolver(),Settings.System.SCREEN_BRIGHTNESS_MODE, brightnessMode);
			}
		} catch (Exception e) { // Prevent failures from being thrown into the
			// caller's process
			e.printStackTrace();
		}
	}
	/**
	 * Saves the current system brightness mode into mOldBrightness_Mode, which starts at -1, then
	 * forces manual mode so window brightness levels take effect.
	 */
	public void stopAutoBrightness(Activity activity) { // Stop auto-brightness
		// mode
		try {
			mOldBrightness_Mode = Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
		setBrightnessMode(activity, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
	}

	public void startAutoBrightness(Activity activity) { // Restore the saved
		// brightness mode
		setBrightnessMode(activity, mOldBrightness_Mode);
	}

	/**
	 * Maps the window brightness from 0..1 onto levels 0..8, so 0.5 gives level 4.
	 */
	public static int GetScreenBrightness(Activity activity) {
		return (int) (activity.getWindow().getAttributes().screenBrightness * 8.0f);
	}

	/**
	 * Inverse of GetScreenBrightness: each level adds 0.125, so level 4 gives 0.5 and level 8
	 * gives full brightness.
	 */
	public static void SetBrightness(Activity activity, int level) {
		WindowManager.LayoutParams lp = activity.getWindow()
				.getAttributes();
		lp.screenBrightness = Float.valueOf(level)
				* 0.125f;
		activity.getWindow().setAttributes(lp);
	}

	public void incBrightness() {
		int level = GetScreenBrightness(this) + 1;
		if (level > 8)
			level = 8;
		Log.d(TAG, "incBrightness " + level);
		SetBrightness(this, level);
	}

	/**
	 * Never goes below level 1, so the volume key cannot set the window brightness to zero.
	 */
	public void decBrightness() {
		int level = GetScreenBrightness(this) - 1;
		if (level < 1)
			level = 1;
		Log.d(TAG, "decBrightness " + level);
		SetBrightness(this, level);
	}

	/**
	 * General form of ReaderMessage, also carrying an object; messages are dropped while no
	 * activity holds the handler.
	 */
	public static void SendMessage(int what, int arg1, int arg2, Object obj) {
		if (msHandler != null) {
			Message msg = msHandler.obtainMessage(what, arg1, arg2, obj);
			msHandler.sendMessage(msg);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d(TAG, "onKeyDown" + keyCode);
		if (keyCode == KeyEvent.KEYCODE_MENU && event.getRepeatCount() == 0) {
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			long stop = System.currentTimeMillis();
			mDurTime = mDurTime + (stop - mStartTime);
			setReaultData();
		}

		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			if (mOldBrightness_Mode == -1) {
				stopAutoBrightness(this);
			}
			decBrightness();
			return true;
		}

		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			if (mOldBrightness_Mode == -1) {
				stopAutoBrightness(this);
			}
			incBrightness();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		item.getItemId();

		return super.onOptionsItemSelected(item);
	}

	String mShareContent;

	EditText mShareText;

	public EditText mText;

	private Bitmap mOCR;

	/**
	 * Before Honeycomb the top of the root layout is used; later the content frame's top, which
	 * includes the status bar offset; popups add this to page coordinates to reach screen
	 * coordinates.
	 */
	public int getWindowTop() {
		int windowTop;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			windowTop = findViewById(R.id.render_parent).getTop();
		} else {
			windowTop = getWindow().findViewById(Window.ID_ANDROID_CONTENT)
					.getTop(); // status bar included
		}
		Log.d(TAG, "Window top=" + windowTop);
		return windowTop;
	}
	private boolean mIsSelectImage = false;
	/**
	 * True only while the toolbars are shown and the image-search toggle is on.
	 */
	public boolean IsSelectShareContent() {
		return (toolbar_is_visible && mIsSelectImage);
	}
	//清除分享框
	public void closeShareWindow() {
		if(sharePopupWindow != null){
			sharePopupWindow.update();
			sharePopupWindow.dismiss();
			sharePopupWindow = null;
		}
	}
	private DrawView mSharedraw;
	private int statusBarHeight;
	
	private PopupWindow sharePopupWindow = null;
	/**
	 * Builds the selection popup only once; its height is the window minus status bar and both
	 * toolbars, so 1920 - 72 - 144 - 160 gives 1544. Both toolbars must be showing, and flag is
	 * the message code of the follow-up action given to DrawView.
	 */
	private void createSharePopupWindow(int flag) {
		if (sharePopupWindow == null) {
			Context context = getApplicationContext();
			LayoutInflater layoutInflater = LayoutInflater.from(context);
			View share = layoutInflater.inflate(R.layout.shareview, null);
			
			int heigth = windowSize.y - statusBarHeight - mTopToolbar.getHeight() - mBottomToolbar.getHeight();
			sharePopupWindow = new PopupWindow(share, windowSize.x,	heigth);
			sharePopupWindow.setAnimationStyle(R.anim.fade_out);
			sharePopupWindow.setBackgroundDrawable(new BitmapDrawable());
			sharePopupWindow.showAtLocation((View) findViewById(R.id.render_parent),
					Gravity.TOP, 0, mTopToolbar.getHeight()+statusBarHeight);
			LinearLayout drawView = (LinearLayout) share.findViewById(R.id.sharedrawview);
			
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			mSharedraw = new DrawView(this,windowSize.x,heigth,flag);
			drawView.addView(mSharedraw,lp);
		}
	}
	
	/**
	 * When animating, the exit animation style is applied and pushed with update before the popup
	 * is dismissed.
	 */
	void closeToolbarWindow(PopupWindow pw, boolean animate) {
		if(animate){
			pw.setAnimationStyle(R.anim.fade_in);
			pw.update();
		}
		pw.dismiss();
	}

	View.OnClickListener btn_back_ocl = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mTopToolbar.dismiss();
			mBottomToolbar.dismiss();
			setReaultData();
			finish();
		}
	};

	boolean mInAutoMode = false;

	/**
	 * Switching auto mode discards queued jobs, cached images and page sizes, because auto mode
	 * uses different page sizes and renders; getPageSize rereads the sizes before the relayout.
	 */
	View.OnClickListener btn_auto_mode = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mInAutoMode) {
				mInAutoMode = false;
				v.setSelected(false);
			} else {
				mInAutoMode = true;
				v.setSelected(true);
				ScaleMode = SCALE_MODE.FITWIDTH;
			}
			myview.removeAllView();
			myview.clearAllJob();
			myview.clearAllImageCache();
			myview.getPageSize();

			myview.recalcLayout();
		}
	};

	/**
	 * Toggles the bookmark: if the current page's bucket has an object at the page origin it is
	 * deleted, otherwise a new bookmark is added.
	 */
	View.OnClickListener btn_bookmark_ocl = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			PageNoteObjects o = getPageObjects(mCurPage,true);
			NoteObject b = o.getObject(0, 0);
			if (b == null) {
				addBookmark();
			} else {
				deleteNote(b);
			}
		}
	};
	/**
	 * Opens a list of all page numbers with the current page marked, placed 20 pixels in from the
	 * bottom toolbar's right edge and above the tapped view; choosing a row jumps to that page and
	 * a touch outside closes it.
	 */
	View.OnClickListener page_num_ocl = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ListView list = new ListView(getApplicationContext());
			String [] items = new String[mPageCount];
			for(int i=0;i<mPageCount;i++) {
				items[i] = Integer.toString(i+1);
			}
			ListViewArrayStringsAdapter adapter = new ListViewArrayStringsAdapter(getApplicationContext(), items, mPageCount);
			list.setAdapter(adapter);
			list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
					page_num_popup.dismiss();
					myview.turnToPage(position+1, 0, 0);
				}
			});
			list.setBackgroundColor(Color.BLACK);
			adapter.setSpecitalItem(mCurPage-1);
			adapter.notifyDataSetChanged();
	        page_num_popup=new PopupWindow(getApplicationContext());
	        page_num_popup.setAnimationStyle(R.anim.fade_out);
	        page_num_popup.setBackgroundDrawable(new BitmapDrawable());
	        page_num_popup.setTouchable(true);
	        page_num_popup.setFocusable(true);
	        page_num_popup.setOutsideTouchable(true);
			page_num_popup.setTouchInterceptor(new View.OnTouchListener(){
				@Override
	            public boolean onTouch(View v, MotionEvent event) {
	    			if(event.getAction() == MotionEvent.ACTION_OUTSIDE) {
						page_num_popup.dismiss();
						page_num_popup = null;
	    				return true;
	    			}
	    			return false;
	            }});
			int wd = getApplicationContext().getResources().getDimensionPixelSize(R.dimen.page_num_window_width);
	        page_num_popup.setWidth(wd);
	        page_num_popup.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
	        page_num_popup.setContentView(list);
	        int x = mBottomToolbar.getWidth() - page_num_popup.getWidth() - 20;
	        int[] location = new int[2];
	        v.getLocationOnScreen(location);
	        int y = location[1] - page_num_popup.getHeight() - 20;
	        Log.d(TAG, "location=" + location[0] + "," + location[1] + ", x=" + x +",y=" + y);
	        page_num_popup.showAtLocation((View) findViewById(R.id.render_parent),Gravity.NO_GRAVITY, x, y);
		}	
	};
	private PopupWindow page_num_popup;
	private int mOldBrightness_Mode = -1;
	
	/**
	 * Toggles image search: turning on opens the selection popup for PICTURE_SEARCH, turning off
	 * only clears the flag; any earlier share popup is always closed first.
	 */
	private View.OnClickListener mISListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			closeShareWindow();
			if (!mButton_IS.isSelected()) {
				mButton_IS.setSelected(true);
				createSharePopupWindow(PICTURE_SEARCH);
				mIsSelectImage = true;
			}else {
				mButton_IS.setSelected(false);
				mIsSelectImage = false;
			}	
		}
	};
	private ImageButton mButton_IS;
	private ImageButton mButton_share;
	/**
	 * Bookmark clicks are wired only when notes are editable; the auto-mode button is hidden
	 * unless auto mode was enabled from the AutoXML extra.
	 */
	private void setupTopToolbar(View v) {

		ImageButton btn = (ImageButton) v.findViewById(R.id.btn_back);
		btn.setOnClickListener(btn_back_ocl);
		
		btn = (ImageButton) v.findViewById(R.id.btn_auto_mode);
		btn.setOnClickListener(btn_auto_mode);
		if(!mEnableAutoMode){
			btn.setVisibility(View.GONE);
		}
		
		mButton_IS = (ImageButton) v.findViewById(R.id.btn_isearch);
		mButton_IS.setOnClickListener(mISListener);

		btn = (ImageButton) v.findViewById(R.id.btn_bookmark);
		if (mCanEditNote) {
			btn.setOnClickListener(btn_bookmark_ocl);
		}
		btn = (ImageButton) v.findViewById(R.id.btn_more);
		btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				showMoreMenu();
			}
			
		});
		
	}

	private void setupBottomToolbar(View v) {
		ImageTextButton btn = (ImageTextButton) v.findViewById(R.id.btn_catalog);
		btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				showCatalog();
			}
		});
		btn = (ImageTextButton) v.findViewById(R.id.btn_comment);
		// The comment button works only with a comment object and a comment listener that accepts
		// it.
		if(mCommentObject != null && CAJReaderManager.Instance().getComemntListener() != null ){
			if(CAJReaderManager.Instance().getComemntListener().canComment(mCommentObject)){
				btn.setEnabled(true);
				btn.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						showComment();
					}
				});
			}
		}else{
			btn.setEnabled(false);
		}
		
		btn = (ImageTextButton) v.findViewById(R.id.btn_progress);
		btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				closeToolbarWindow(mBottomToolbar,true);
				showBottomToolbar1();
			}
		});
		
		btn = (ImageTextButton) v.findViewById(R.id.btn_display_setting);
		btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				closeToolbarWindow(mBottomToolbar,true);
				showBottomToolbar2();
			}
		});
	}
	
	private void showComment(){
		CAJReaderManager.Instance().getComemntListener().showComment(this, mCommentObject);
	}
	
	private void showTextSearch(){
		// Text search needs the whole file, so an incomplete download only shows a toast.
		if(!mCaj.IsFileComplete()){
			Toast.makeText(this, R.string.text_download_text_search, Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent();
		intent.setClass(this, TextSearchActivity.class);
        startActivityForResult(intent,TEXT_SEARCH_REQUEST_CODE);
	} 
	
	/**
	 * Bits of mBtnHide hide menu entries: 4 text search, 0x10 OCR, 8 share and 0x20 file share;
	 * share entries are also disabled unless the share listener accepts mShareObject.
	 */
	private void showMoreMenu(){
		Context context = getApplicationContext();
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		View layout = layoutInflater.inflate(R.layout.top_toolbar_more, null);
		if((mBtnHide&4) == 4) {
			layout.findViewById(R.id.btn_text_search).setVisibility(View.GONE);				
		}
		if((mBtnHide&0x10) == 0x10) {
			layout.findViewById(R.id.btn_ocr).setVisibility(View.GONE);
			layout.findViewById(R.id.line_ocr).setVisibility(View.GONE);
		}
		if((mBtnHide&8) == 8) {
			layout.findViewById(R.id.btn_share).setVisibility(View.GONE);
			layout.findViewById(R.id.line_share).setVisibility(View.GONE);
		}
		if((mBtnHide&0x20) == 0x20) {
			layout.findViewById(R.id.btn_share_file).setVisibility(View.GONE);
			layout.findViewById(R.id.line_share_file).setVisibility(View.GONE);
		}
		
		ImageTextButton btn = (ImageTextButton) layout.findViewById(R.id.btn_text_search);
		btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				closeToolbarWindow(mMenuMore,true);
				mMenuMore = null;
				showTextSearch();
			}
		});
		
		btn = (ImageTextButton) layout.findViewById(R.id.btn_ocr);
		btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				closeToolbarWindow(mMenuMore,true);
				mMenuMore = null;
				createSharePopupWindow(OCR_VIEW_DIALOG);
			}
		});
		
		btn = (ImageTextButton) layout.findViewById(R.id.btn_share);
		btn.setEnabled(false);
		if(mShareObject != null && CAJReaderManager.Instance().getShareListener() != null){
			if(CAJReaderManager.Instance().getShareListener().canShare(mShareObject)){
				btn.setEnabled(true);
				btn.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						closeToolbarWindow(mMenuMore,true);
						mMenuMore = null;
						createSharePopupWindow(SHARE_VIEW_DIALOG);
					}
				});
			}
		}
		btn = (ImageTextButton) layout.findViewById(R.id.btn_share_file);
		btn.setEnabled(false);
		if(mShareObject != null && CAJReaderManager.Instance().getShareListener() != null){
			if(CAJReaderManager.Instance().getShareListener().canShareFile(mShareObject)){
				btn.setEnabled(true);
				btn.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						closeToolbarWindow(mMenuMore,true);
						mMenuMore = null;
						CAJReaderManager.Instance().getShareListener().shareFile(PageRender.this, mShareObject);
					}
				});
			}
		}
		
		mMenuMore=new PopupWindow(context);
		mMenuMore.setAnimationStyle(R.anim.fade_out);
		mMenuMore.setBackgroundDrawable(new BitmapDrawable());
		
		mMenuMore.setTouchable(true);
		mMenuMore.setFocusable(true);
		mMenuMore.setOutsideTouchable(true);
		mMenuMore.setTouchInterceptor(new View.OnTouchListener(){
			@Override
            public boolean onTouch(View v, MotionEvent event) {
    			if(event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					closeToolbarWindow(mMenuMore,true);
					mMenuMore = null;
    				return true;
    			}
    			return false;
            }});
		
        mMenuMore.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);  
        mMenuMore.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);  
        mMenuMore.setContentView(layout);
       
        mMenuMore.showAtLocation((View) findViewById(R.id.render_parent),Gravity.NO_GRAVITY, 
        		mTopToolbar.getWidth() - mMenuMore.getWidth() - 20, mTopToolbar.getHeight()+statusBarHeight);
	}

	/**
	 * Replaces the bottom toolbar with the page navigation bar; the seek bar is zero-based, so 10
	 * pages give a maximum of 9 and progress 4 shows page 5.
	 */
	private void showBottomToolbar1() {
		Context context = getApplicationContext();
		Resources re = context.getResources();
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		View bt = layoutInflater.inflate(R.layout.bottom_toolbar1, null);

		int height = re.getDimensionPixelSize(R.dimen.bottom_toolbar1_height);
		mBottomToolbar = new PopupWindow(bt,windowSize.x, height);
		mBottomToolbar.setAnimationStyle(R.anim.fade_out);
		mBottomToolbar.setBackgroundDrawable(new BitmapDrawable());
		mBottomToolbar.showAtLocation((View) findViewById(R.id.render_parent),Gravity.BOTTOM, 0, 0);
		
		ImageButton btn = (ImageButton) bt.findViewById(R.id.btn_prev_page);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				prevPage();
			}
		});
		
		btn = (ImageButton) bt.findViewById(R.id.btn_next_page);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				nextPage();
			}
		});
		SeekBar seek = (SeekBar) bt.findViewById(R.id.page_progress);
		seek.setMax(mPageCount - 1);
		seek.setProgress(mCurPage - 1);
		
		seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar s, int progress,
					boolean fromUser) {
				// Only user drags turn the page, so setProgress calls from showPageNum cannot
				// start another page turn.
				if (fromUser) {
					if (progress >= 0 && progress < mPageCount)
						myview.turnToPage(progress + 1, 0, 0);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar s) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar s) {

			}
		});
		mPageProgress = seek;
		
		
		page_num = (TextView) bt.findViewById(R.id.page_no);
		page_num.setClickable(true);
		page_num.setOnClickListener(page_num_ocl);
		showPageNum();
	}

	Button mPageMode1;
	Button mPageMode2;
	Button mShowNote;
	Button mHideNote;

	/**
	 * Replaces the bottom toolbar with layout and note-visibility toggles whose selected state
	 * mirrors layoutMode and mCanShowNote; an already-selected button ignores clicks.
	 */
	private void showBottomToolbar2() {
		Context context = getApplicationContext();
		Resources re = context.getResources();
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		View bt = layoutInflater.inflate(R.layout.bottom_toolbar2, null);

		int height = re.getDimensionPixelSize(R.dimen.bottom_toolbar2_height);
		mBottomToolbar = new PopupWindow(bt, windowSize.x, height);
		mBottomToolbar.setAnimationStyle(R.anim.fade_out);
		mBottomToolbar.setBackgroundDrawable(new BitmapDrawable());
		mBottomToolbar.showAtLocation((View) findViewById(R.id.render_parent),Gravity.BOTTOM, 0, 0);

		mPageMode1 = (Button) bt.findViewById(R.id.btn_read_mode1);
		mPageMode1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!v.isSelected()) {
					changePageMode();
				}

			}
		});

		mPageMode2 = (Button) bt.findViewById(R.id.btn_read_mode2);
		mPageMode2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!v.isSelected()) {
					changePageMode();
				}

			}
		});
		mPageMode1.setSelected(layoutMode == PLM_SINGLE);
		mPageMode2.setSelected(layoutMode != PLM_SINGLE);

		mShowNote = (Button) bt.findViewById(R.id.btn_show_note);
		mShowNote.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!v.isSelected()) {
					showNote(true);
				}

			}
		});

		mHideNote = (Button) bt.findViewById(R.id.btn_hide_note);
		mHideNote.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!v.isSelected()) {
					showNote(false);
				}

			}
		});
		mShowNote.setSelected(mCanShowNote);
		mHideNote.setSelected(!mCanShowNote);
	}

	/**
	 * Toggles both toolbars: showing builds fresh popups, wires them and applies mBtnHide bits 1
	 * and 2, while hiding closes them and clears the page number label.
	 */
	public void showToolbar() {
		if (!toolbar_is_visible ) {
			Context context = getApplicationContext();
			Resources re = context.getResources();
			LayoutInflater layoutInflater = LayoutInflater.from(context);
			View bt = layoutInflater.inflate(R.layout.top_toolbar, null);

			int height = re.getDimensionPixelSize(R.dimen.top_toolbar_height);
			mTopToolbar = new PopupWindow(bt, windowSize.x, height);
			mTopToolbar.setAnimationStyle(R.anim.fade_out);
			mTopToolbar.setBackgroundDrawable(new BitmapDrawable());
			mTopToolbar.showAtLocation((View) findViewById(R.id.render_parent),
					Gravity.TOP, 0, getWindowTop());

			View b1 = layoutInflater.inflate(R.layout.bottom_toolbar, null);
			mBottomToolbar = new PopupWindow(b1, windowSize.x, re.getDimensionPixelSize(R.dimen.bottom_toolbar_height));
			mBottomToolbar.setAnimationStyle(R.anim.fade_out);
			
			mBottomToolbar.setBackgroundDrawable(new BitmapDrawable());
			mBottomToolbar.showAtLocation((View) findViewById(R.id.render_parent),Gravity.BOTTOM, 0, 0);
			toolbar_is_visible = true;
			setupTopToolbar(bt);
			setupBottomToolbar(b1);
			if(mBtnHide == 0) {
				bt.findViewById(R.id.btn_isearch).setVisibility(View.VISIBLE);
				bt.findViewById(R.id.btn_more).setVisibility(View.VISIBLE);
			}
			if((mBtnHide & 0x01) == 0x01) {
				bt.findViewById(R.id.btn_isearch).setVisibility(View.GONE);
			}
			if((mBtnHide & 0x02) == 0x02){
				bt.findViewById(R.id.btn_more).setVisibility(View.GONE);
			}
		} else {
			closeToolbarWindow(mBottomToolbar, true);
			closeToolbarWindow(mTopToolbar, true);
			mBottomToolbar = null; 
			mTopToolbar = null;
			toolbar_is_visible = false;
			page_num = null;
		}
	}

	/**
	 * Unlike the hide branch of showToolbar, this also drops references to the progress bar and
	 * the mode and note buttons, so later updates skip the closed views.
	 */
	public void closeToolbar() {
		if (toolbar_is_visible) {
			closeToolbarWindow(mTopToolbar, true);
			closeToolbarWindow(mBottomToolbar, true);
			toolbar_is_visible = false;
			page_num = null;
			mPageProgress = null;
			mPageMode1 = null;
			mPageMode2 = null;
			mShowNote = null;
			mHideNote = null;
		}
	}

	/**
	 * Invalidates every page; updateView skips pages outside the visible range.
	 */
	private void showNote(boolean show) {
		mCanShowNote = show;
		mShowNote.setSelected(show);
		mHideNote.setSelected(!mCanShowNote);
		for (int i = 1; i <= mPageCount; i++) {
			myview.updateView(i);
		}
	}

	public Rect getBounds() {
		return new Rect(0, 0, windowSize.x, windowSize.y);
	}

	public void setContentSize(int width, int height) {
		myview.recalcLayout();
	}

	public Point contentOffset() {
		return new Point(getScrollX1(), getScrollY1());
	}

	public void scrollRectToVisible(Rect r) {
		scrollTo1(r.left, r.top);
	}

	public void scrollRectToVisibleQuick(Rect r) {
		scrollTo(r.left, r.top);
	}

	public void setContentOffset(int x, int y) {
		scrollTo1(x, y);
	}

	/**
	 * True when the page is inside the range set by the last layout pass.
	 */
	public boolean pageInView(int page) {
		return page >= mTopPage && page <= mLastPage;
	}

	/**
	 * Sends CLEAR_IMAGE_CACHE to MyView's handler so the cache is cleared on the UI thread.
	 */
	public void clearCache() {
		myview.handler1.sendEmptyMessage(MyView.CLEAR_IMAGE_CACHE);
	}

	/**
	 * Hosts one TiledView per visible page and moves them as the scroll views scroll; it owns the
	 * page image queue, the image cache and the render thread, and turns gestures into note,
	 * selection, zoom and paging actions.
	 */
	public class MyView extends FrameLayout implements
			GestureDetector.OnGestureListener {
		public PageRender render = null;
		ImageCacheObject curJob;
		CacheQueue imageCache;
		int curViews;
		List<LayoutObject> loa = new ArrayList<LayoutObject>();
		List<TiledView> cajViews = new ArrayList<TiledView>();
		List<ImageCacheObject> imageQueue = new ArrayList<ImageCacheObject>();
		/**
		 * _imageCacheLock guards the image cache shared with the render thread; _jobQueueLock
		 * guards imageQueue and curJob, which both threads touch.
		 */
		Lock _imageCacheLock = new ReentrantLock();
		Lock _jobQueueLock = new ReentrantLock();
		/**
		 * Codes handled by handler1; REFRESH_THREAD has no sender in this class.
		 */
		private static final int REFRESH_VIEW = 0;
		private static final int CLEAR_IMAGE_CACHE = 1;
		private static final int REFRESH_THREAD = 2;
		private GestureDetector gestureScanner;
		PopupWindow mNoteToolbar = null;
		private int lastLongPressX;
		private int lastLongPressY;
		TiledView oldView;

		public MyView(Context context) {
			this(context, null);
		}

		public MyView(Context context, AttributeSet attrs) {
			this(context, attrs, android.R.attr.scrollViewStyle);
		}

		/**
		 * The constructor reads the page sizes, shows the page number and starts the render thread
		 * at once, so the document handle must already be open.
		 */
		public MyView(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
			this.render = ((PageRender) context);
			this.imageCache = new CacheQueue(context);
			this.setLongClickable(true);

			this.gestureScanner = new GestureDetector(this);
			this.gestureScanner.setOnDoubleTapListener(doubleTapListener);
			getPageSize();
			showPageNum();
			this.setBackgroundColor(Color.GRAY);
			jobThread.start();
		}

		/**
		 * Rebuilds one PageBox and one PageSize per page; sizes that are zero, negative, above
		 * 600000 wide or above 800000 high, or not yet downloaded, become 60000 by 80000 page
		 * units. Auto mode reads sizes through GetPageSize1 and does not wait for availability.
		 */
		public void getPageSize() {
			pageRects.clear();
			pageSizes.clear();
			if (!mInAutoMode) {
				for (int i = 0; i < mPageCount; i++) {// 创建用于保存文档pages的位置的数组
					PageBox rect = new PageBox();
					pageRects.add(rect);
					PageSize size = new PageSize();

					if (pageAvailiable(i + 1,false)) {
						int[] x = mCaj.GetPageSize(i + 1);
						size.cx = x[0];
						size.cy = x[1];
						if (size.cx <= 0 || size.cx > 600000)
							size.cx = 600000 / 10;
						if (size.cy <= 0 || size.cy > 800000)
							size.cy = 800000 / 10;
					} else { // no data, use the default page size
						size.cx = 600000 / 10;
						size.cy = 800000 / 10;
					}
					pageSizes.add(size);
				}
			} else {
				for (int i = 0; i < mPageCount; i++) {// 创建用于保存文档pages的位置的数组
					PageBox rect = new PageBox();
					pageRects.add(rect);
					PageSize size = new PageSize();
					int[] x = mCaj.GetPageSize1(i + 1);
					size.cx = x[0];
					size.cy = x[1];
					if (size.cx <= 0 || size.cx > 600000)
						size.cx = 600000 / 10;
					if (size.cy <= 0 || size.cy > 800000)
						size.cy = 800000 / 10;
					pageSizes.add(size);
				}
			}
			MaxWidth();
		}

		public PageNoteObjects getPageObjects(int page,boolean add) {
			return render.getPageObjects(page, add);
		}

		public boolean canShowNote() {
			return mCanShowNote;
		}

		/**
		 * Recreates visible toolbars so they take the new window width.
		 */
		public void relayoutToolbar() {
			if (toolbar_is_visible) {
				closeToolbar();
				showToolbar();
			}
		}

		/**
		 * Stops the render thread before closing the document: the flag is set, the waiting thread
		 * is woken, and the view polls every 500 ms, waking it again, until it has left a long
		 * render, then closes the file.
		 */
		public void close() {

			closeNoteToolbar();
			closeToolbar();
			Log.d(TAG, "check job thread");
			stop_thread = true;

			synchronized (waitObj) {
				waitObj.notify();
			}
			while (jobThread != null && jobThread.isAlive()) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				synchronized (waitObj) {
					waitObj.notify();
				}
			}
			CAJReaderManager.Instance().closeFile(mCaj);
			Log.d(TAG, "job thread is stop");
		}

		/**
		 * Takes the first priority-1 job, otherwise the oldest job. Its scale is refreshed from
		 * the current page layout at dequeue time so a zoom since queueing is respected, and
		 * curJob marks the page as in flight so adders skip it.
		 */
		public ImageCacheObject getNextJob() {
			ImageCacheObject job = null;
			curJob = null;
			_jobQueueLock.lock();
			for (int i = 0; i < imageQueue.size(); i++) {
				ImageCacheObject candidate = imageQueue.get(i);
				if (candidate.mPriority == 1) {
					candidate.Scale = getPageScale(candidate.Page);
					imageQueue.remove(i);
					curJob = candidate;
					job = candidate;
					break;
				}
			}
			if (job == null && imageQueue.size() > 0) {
				job = imageQueue.get(0);
				job.Scale = getPageScale(job.Page);
				imageQueue.remove(0);
				curJob = job;
			}
			_jobQueueLock.unlock();
			return job;
		}

		public void clearAllJob() {
			_jobQueueLock.lock();
			imageQueue.clear();
			_jobQueueLock.unlock();
		}

		/**
		 * Repaints the whole tiled view whose top page is the given page; page 0 and invisible
		 * pages are ignored, and single mode looks only at the one view.
		 */
		public void updateView(int page) {
			if (page == 0 || !pageInView(page)) {
				return;
			}
			if (layoutMode != PLM_SINGLE) {
				for (int i = 0; i < cajViews.size(); i++) {
					TiledView v = cajViews.get(i);
					LayoutObject l = v.getTopPageObject();
					if (l != null && l.page == page) {
						v.invalidate(new Rect(0, 0, v.getWidth(), v.getHeight()));
						break;
					}
				}
			} else {
				TiledView v = cajViews.get(0);
				LayoutObject l = v.getTopPageObject();
				if (l != null && l.page == page) {
					v.invalidate(new Rect(0, 0, v.getWidth(), v.getHeight()));
				}
			}
		}

		/**
		 * Same lookup as updateView(int), but only the given pixel rectangle is invalidated.
		 */
		public void updateView(int page, Rect rect) {
			if (layoutMode != PLM_SINGLE) {
				for (int i = 0; i < cajViews.size(); i++) {
					TiledView v = cajViews.get(i);
					LayoutObject l = v.getTopPageObject();
					if (l != null && l.page == page) {
						v.invalidate(rect);
						break;
					}
				}
			} else {
				TiledView v = cajViews.get(0);
				LayoutObject l = v.getTopPageObject();
				if (l != null && l.page == page) {
					v.invalidate(rect);
				}
			}
		}

		/**
		 * Local files are always ready; online pages count only when PreparePage returns 3, and
		 * prepare is passed through to it.
		 */
		private boolean pageAvailiable(int page, boolean prepare) {
			if(!mOnlineFile)
				return true;
			return mCaj.PreparePage(page, prepare) == 3;
		}

		public int getDeviceDPI() {
			return deviceDPI;
		}

		/**
		 * Renders a whole page to a bitmap. For 60000 by 80000 units at scale 1 and 320 dpi the
		 * size is 2666 by 3555 pixels and needs about 37.9 MB at 4 bytes per pixel; without that
		 * much free memory, a cache clear is requested and null is returned, so the page is queued
		 * again later.
		 */
		public PixmapObject getPageCGImage(int Pageno, float scale, boolean autoMode) {
			PageSize sz = pageSizes.get(Pageno - 1);
			int width = (int) ((sz.cx * scale * deviceDPI) / 7200);
			int height = (int) ((sz.cy * scale * deviceDPI) / 7200);
			long availMem = GeneralUtil.getAvailMem();
			long needMem = 4 * width * height;
			Log.d(TAG,	"availmem=" + availMem + ", need=" + needMem); 
			if (availMem < needMem) {
				handler1.sendEmptyMessage(CLEAR_IMAGE_CACHE);
				Log.d(TAG, "CLEAR_IMAGE_CACHE");
				return null;
			}
			Log.d(TAG, "width=" + width + ", height=" + height + ",scale=" + scale + ",deviceDPI=" + deviceDPI);
			PixmapObject img = null;
			try {
				long current = System.currentTimeMillis();
				if(autoMode)
           			img = mCaj.DrawPageSlice2(Pageno, 0, 0, (int) (scale * 100), 0, 0, width, height, deviceDPI);	
				else
					img = mCaj.DrawPageSlice1(Pageno, 0, 0, (int) (scale * 100), 0, 0, width, height, deviceDPI);
				long time_eclapsed = System.currentTimeMillis() - current;
				// Renders that took longer than CacheQueue.CACHE_TIME get a key built from the
				// file path, page and scale in percent.
				if(img != null && time_eclapsed > CacheQueue.CACHE_TIME) {
					img.setKey(GeneralUtil.getHashKey(mCaj.getPathName(), Pageno, (int)(scale * 100)));
				}
				if (img != null) {
					img.getBitmap();
				}
			} catch (OutOfMemoryError err) {
				Log.d(TAG, "OutOfMemoryError");
				handler1.sendEmptyMessage(CLEAR_IMAGE_CACHE);
			}
			return img;
		}

		/**
		 * Caller must hold _jobQueueLock. The in-flight page is skipped, a page already queued
		 * only gets new values and is moved to the front for priority 1, and the queue is capped
		 * at five by dropping the entry that lands at index 5.
		 */
		private void addToGetPageImageQueue1(int page, float scale,	int priority) {
			int i;
			ImageCacheObject job = null;
			if (curJob != null && curJob.Page == page) {
				return;
			}
			for (i = 0; i < imageQueue.size(); i++) {
				job = imageQueue.get(i);
				if (job != null && job.Page == page) {
					job.Scale = scale;
					job.mPriority = priority;
					job.mAutoMode = mInAutoMode;
					if (priority == 1 && i != 0) {
						imageQueue.remove(i);
						imageQueue.add(0, job);
					}
					return;
				}
			}
			job = new ImageCacheObject();
			job.Scale = scale;
			job.Page = page;
			job.mPriority = priority;
			job.mAutoMode = mInAutoMode;
			// 新增加的页码提到队列前面，最先加载。
			if (priority == 1)
				imageQueue.add(0, job);
			else
				imageQueue.add(job);
			if (imageQueue.size() > 5) {
				imageQueue.remove(5);
			}
		}

		/**
		 * Clamps both ends to 1..mPageCount, then queues pages that are neither cached nor
		 * unavailable. For priority 1 the walk runs backwards and each page is inserted at the
		 * front, so 3..5 ends up as 3, 4, 5 at the queue head; low priority appends in ascending
		 * order.
		 */
		public void addToGetPageImageQueue(int fromPage, int toPage, int priority) { //page number begin with 1
			if (fromPage < 1) {
				fromPage = 1;
			}
			if (fromPage > mPageCount) {
				fromPage = mPageCount;
			}
			if (toPage < 1) {
				toPage = 1;
			}
			if (toPage > mPageCount) {
				toPage = mPageCount;
			}
			_jobQueueLock.lock();
			if (fromPage > toPage) {
				while (fromPage >= toPage) {
					if (imageCache.objectForPage(fromPage, getPageScale(fromPage), mInAutoMode) == null && pageAvailiable(fromPage, true)) {
						addToGetPageImageQueue1(fromPage, getPageScale(fromPage), priority);
					}
					fromPage--;
				}
			} else {
				if(priority == 1) {
					while (toPage >= fromPage) {
						if (imageCache.objectForPage(toPage, getPageScale(toPage), mInAutoMode) == null && pageAvailiable(toPage, true)) {
							addToGetPageImageQueue1(toPage, getPageScale(toPage), priority);
						}
						toPage--;
					}
				}
				else {
					while (fromPage <= toPage) {
						if (imageCache.objectForPage(fromPage, getPageScale(fromPage),mInAutoMode) == null && pageAvailiable(fromPage, true)) {
							addToGetPageImageQueue1(fromPage, getPageScale(fromPage), priority);
						}
						fromPage++;
					}
				}
			}
			synchronized (waitObj) { 
				waitObj.notify();
			}
			_jobQueueLock.unlock();
		}

		/**
		 * A cached image is returned even when its scale differs; if it is more than 0.15 away,
		 * for example cached 1.0 but asked for 1.2, a new render is queued, so the old image fills
		 * in until it arrives.
		 */
		public PixmapObject getPageImage(int page, float scale, int priority) {
			if (page < 1 || page > mPageCount) {
				return null;
			}
			ImageCacheObject obj = imageCache.objectForPage(page, scale, mInAutoMode);
			if (obj != null) {
				// a cached image too far from the requested scale is rendered again
				if (Math.abs(scale - obj.Scale) > 0.15) {
					addToGetPageImageQueue(page, scale, priority);
				}

				return obj.Image;
			}
			addToGetPageImageQueue(page, scale, priority);
			return null;
		}

		public boolean stop_thread = false;

		/**
		 * Runs on the UI thread through handler1; the visible range goes to the cache's clear and
		 * a garbage collection is requested.
		 */
		private void clearImageCache() {
			Log.d(TAG, "clearImageCache");
			_imageCacheLock.lock();
			imageCache.clear(mTopPage, mLastPage);
			_imageCacheLock.unlock();
			Runtime.getRuntime().gc();
		}

		/**
		 * Empties the cache completely, used when auto mode changes the way pages are rendered.
		 */
		private void clearAllImageCache() {
			Log.d(TAG, "clearImageCache");
			_imageCacheLock.lock();
			imageCache.clearAll();
			_imageCacheLock.unlock();
		}

		/**
		 * Single-page form that takes the queue lock itself and wakes the render thread after
		 * adding, with the same skipping, promotion and five-entry cap as addToGetPageImageQueue1.
		 */
		private void addToGetPageImageQueue(int page, float scale, int priority) {
			if (pageAvailiable(page, true) == false)
				return;
			_jobQueueLock.lock();
			if (curJob != null && curJob.Page == page) {
				_jobQueueLock.unlock();
				return;
			}
			for (int i = 0; i < imageQueue.size(); i++) {
				ImageCacheObject job = imageQueue.get(i);
				if (job != null && job.Page == page) {
					job.Scale = scale;
					job.mPriority = priority;
					job.mAutoMode = mInAutoMode;
					if (priority == 1 && i != 0) {
						imageQueue.remove(i);
						imageQueue.add(0, job);
					}
					_jobQueueLock.unlock();
					return;
				}
			}
			Log.d(TAG, "addToGetPageImageQueue page=" + page + ",scale=" + scale);
			ImageCacheObject job = new ImageCacheObject();
			job.Scale = scale;
			job.Page = page;
			job.mPriority = priority;
			job.mAutoMode = mInAutoMode;
			// 新增加的页码提到队列前面，最先加载。
			if (priority == 1)
				imageQueue.add(0, job);
			else
				imageQueue.add(job);
			if (imageQueue.size() > 5) {
				imageQueue.remove(5);
			}
			synchronized (waitObj) {
				waitObj.notify();
			}
			_jobQueueLock.unlock();
		}

		/**
		 * Render loop: it waits on waitObj while the queue is empty, checks stop_thread around the
		 * long render, stores good images in the cache under its lock and posts REFRESH_VIEW so
		 * the page is repainted on the UI thread.
		 */
		Thread jobThread = new Thread() {
			@Override
			public void run() {
				while (!stop_thread) {
					ImageCacheObject job;
					job = getNextJob();
					if (job == null) {
						synchronized (waitObj) {
							try {
								// Checked again under the wait lock: the queue's adders notify under
								// it, holding the queue lock, so a job queued since getNextJob is not
								// slept through (the queue lock is not taken here, in the other order).
								if (imageQueue.isEmpty() && !stop_thread)
									waitObj.wait();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						continue;
					}
					if (stop_thread)
						break;
					// getPageCGImage 堵塞开销大
					job.Image = getPageCGImage(job.Page, job.Scale, job.mAutoMode);
					if (stop_thread)
						break;
					if (job.Image != null) {
						Log.d(TAG, "getPageCGImage " + job.Page + " true");
						_imageCacheLock.lock();
						imageCache.addObject(job);
						_imageCacheLock.unlock();

						Message msg = handler1.obtainMessage();
						msg.what = REFRESH_VIEW;
						msg.arg1 = job.Page;
						handler1.sendMessage(msg);
					} else {
						Log.d(TAG, "getPageCGImage " + job.Page + " false");
					}
				}
			}
		};

		/**
		 * Monitor shared by the job adders, close and the render thread for wait and notify.
		 */
		Integer waitObj = Integer.valueOf(0);

		@Override
		protected void onLayout(boolean changed, int left, int top, int right,
				int bottom) {
			Log.d(TAG, "onLayout");
		}

		/**
		 * A position other than -1 is in page units and becomes pixels as x times scaleF over
		 * 7200, so 3600 at scaleF 320 gives 160. In single layout the current view leaves
		 * cajViews, pageLayout builds the new page at index 0, and both slide for 1000 ms; the old
		 * view is removed when the new one's animation ends.
		 */
		public void turnToPage(int page, int x, int y) {
			if (x != -1) {
				x = (int) PageLayout.mulDiv(x, getScaleF(page), 7200);
				y = (int) PageLayout.mulDiv(y, getScaleF(page), 7200);
			}
			if (layoutMode == PLM_SINGLE && cajViews.size() > 0) {
				if (oldView != null) {
					removeView(oldView);
					oldView = null;
				}

				oldView = cajViews.get(0);
				int oldTopPage = oldView.getTopPage();

				cajViews.remove(0);
				curViews = 0;
				pageLayout.turnToPage(this.render, page, x, y);

				TiledView newView = cajViews.get(0);
				int newTopPage = newView.getTopPage();

				int w1 = oldView.getTopPageObject().width;
				int w2 = newView.getTopPageObject().width;

				// Slide distances are at least the view width, so a narrow page still leaves the
				// screen completely.
				if (w1 < getMeasuredWidth()) {
					w1 = getMeasuredWidth();
				}

				if (w2 < getMeasuredWidth()) {
					w2 = getMeasuredWidth();
				}

				// Moving forward slides the old page out to the left and the new one in from the
				// right; moving back does the reverse.
				if (newTopPage > oldTopPage) {
					MyTranslateAnimation animation1 = new MyTranslateAnimation(
							0, -w1, 0, 0, null);
					animation1.setDuration(1000);
					animation1.setInterpolator(new LinearInterpolator());

					MyTranslateAnimation animation2 = new MyTranslateAnimation(
							w2, 0, 0, 0, oldView);
					animation2.setDuration(1000);
					animation2.setInterpolator(new LinearInterpolator());
					
					oldView.startAnimation(animation1);

					animation2.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationEnd(Animation animation) {
							removeView(oldView);
							oldView = null;
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationStart(Animation animation) {
						}
					});
					newView.startAnimation(animation2);
				}

				else {
					Animation animation1 = new TranslateAnimation(0, w1, 0, 0);
					animation1.setDuration(1000);
					animation1.setInterpolator(new LinearInterpolator());

					Animation animation2 = new TranslateAnimation(-w2, 0, 0, 0);
					animation2.setDuration(1000);
					animation2.setInterpolator(new LinearInterpolator());

					oldView.startAnimation(animation1);

					animation2.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationEnd(Animation animation) {
							removeView(oldView);
							oldView = null;
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationStart(Animation animation) {
						}
					});
					newView.startAnimation(animation2);
				}
			} else {
				pageLayout.turnToPage(this.render, page, x, y);
			}
			showPageNum();
		}

		private boolean bIsSizeChange = false;

		@Override
		public void onScrollChanged(int l, int t, int oldl, int oldt) {

			super.onScrollChanged(l, t, oldl, oldt);

			if (!bIsSizeChange) {
				int y = getScrollY1();
				if (layoutMode == PLM_CONTINUOUS) {
					mPostionPercent = (double) y	/ pageLayout.szTotal.height;
				} else {
					YpagePosition = (float)y / pageLayout.szTotal.height;
				}
			} else {
				bIsSizeChange = false;
				int y = getScrollY1();
				if (layoutMode == PLM_CONTINUOUS) {
					mPostionPercent = (double) y	/ pageLayout.szTotal.height;
				} else {
					YpagePosition = (float)y / pageLayout.szTotal.height;
				}
			}
			refreshViewThread();
		}

		private boolean bIsInitialPopupWindow = false;

		/**
		 * These fields carry state between changePageMode, onMeasure and onSizeChanged, so a
		 * layout switch or rotation lands on the same place.
		 */
		public boolean IsSingleToContinuous=false;//判断单页切换到连续模式时候有无发生页面改变
		public boolean mIsSizeChanged=false;//判断横屏或者竖屏有无改变
		public int mCurPageConvertBak=0;//保存双页切换到单页到切换回去当前页保存，不然会出现问题。
		public int mSizeChangeBak=0;
		private int oldWidthSize = 0; //保存以前的文档大小
		private int oldHeightSize = 0;

		/**
		 * Both listeners end any text drag by clearing the selection when a selection anchor was
		 * being dragged, and forget the note popup.
		 */
		PopupWindow.OnDismissListener note_popup_dismissListener = new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				Log.d(TAG, "onDismiss");
				if (inSelectedAnchor != -1) {
					clearTextSelect();
				}
				mNoteToolbar = null;
			}
		};

		PopupWindow.OnDismissListener text_note_popup_dismissListener = new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				Log.d(TAG, "text_note_popup_dismissListener");
				if (inSelectedAnchor != -1) {
					clearTextSelect();
				}
				mNoteToolbar = null;
			}
		};

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
			if (!bIsInitialPopupWindow) {
				bIsInitialPopupWindow = true;
			}
			if (mLastReadPage != 0) {
				if(layoutMode == PLM_CONTINUOUS){
					((ContinuousPageLayout)pageLayout).turnToPageQuick(this.render, mLastReadPage, -1, -1);
				}
				else{
					pageLayout.turnToPage(this.render, mLastReadPage, -1, -1);
				}
				mLastReadPage = 0;
			} else if (IsSingleToContinuous) {
				IsSingleToContinuous = false;
				pageLayout.turnToPageQuick(this.render, mCurPageConvertBak, -1, -1);
			}else if (bIsSizeChange) {
				int x = getScrollX1();
				int y = getScrollY1();
				if (layoutMode == PLM_CONTINUOUS) {
					if (x != oldX || y != oldY) {
						PageRender.this.myview2.scrollTo(oldX, oldY);
						myview1.scrollTo(oldX, oldY);
					}else{
						refreshViewThread();
					}
				}else {
					if (x != SingleOldX || y != SingleOldY) {
						PageRender.this.myview2.scrollTo(SingleOldX, SingleOldY);
						myview1.scrollTo(SingleOldX, SingleOldY);
					}else{
						refreshViewThread();
					}
				}
			} else {
				refreshViewThread();
			}
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

			super.onMeasure(widthMeasureSpec, heightMeasureSpec);

			int oldy = getScrollY1();
			int oldx = getScrollX1();
			
			pageLayout.layoutPages(this.render);

			int wSpecSize = pageLayout.szTotal.width < windowSize.x ? windowSize.x : pageLayout.szTotal.width;
			int hSpecSize = pageLayout.szTotal.height < windowSize.y ? windowSize.y : pageLayout.szTotal.height;
			Log.d(TAG, "onMeasure " + wSpecSize + "," + hSpecSize + ", scale " + mScale);
	
			this.setMeasuredDimension(wSpecSize, hSpecSize);
			//说明文档没有发生改变，例如锁定屏幕或者赋值文档至分页视图同样会调用到这个函数
			if(oldWidthSize == wSpecSize && oldHeightSize == hSpecSize&&mPageCount==1){
				refreshViewThread();
			}
			if (oldy != 0 && hSpecSize != oldHeightSize) {
				//根据百分比再次滑动到原来的位置
				if (layoutMode == PLM_CONTINUOUS) {
					long oldHeight;
					bIsSizeChange = true;
					// After a switch from single layout the stored fraction is within the current
					// page, so a page spanning 5000 to 7000 with 0.5 gives 6000.
					if(IsSingleToContinuous){
						IsSingleToContinuous=false;
						double tmp=(pageRects.get(mCurPage-1).bottom-pageRects.get(mCurPage-1).top);
						oldHeight=(long)(tmp*mPostionPercent)+pageRects.get(mCurPage-1).top;
					} else {
						oldHeight = (long)(mPostionPercent * hSpecSize);
					}
					oldY = (int)oldHeight;
					oldX = oldx*wSpecSize/oldWidthSize;
				} else {
					bIsSizeChange = true;
					double oldHeight = (double) YpagePosition * hSpecSize;
					SingleOldX = oldx*wSpecSize/oldWidthSize;
					SingleOldY = (int)(long)(oldHeight);
				}
			}
			oldWidthSize = wSpecSize;
			oldHeightSize = hSpecSize;
		}

		/**
		 * Finds the largest page width and height and the root mean square of all sizes, squaring
		 * values divided by 100 to keep sums small. Sizes 60000 and 80000 give (360000 + 640000) /
		 * 2 = 500000, root 707.1, times 100 gives 70710. With no pages the averages are NaN and
		 * the int casts give 0.
		 */
		private void MaxWidth() {
			mMaxPageWidth = 0;
			mMaxPageHeight = 0;
			int cx = 0, cy = 0;
			double sqW = 0, sqH = 0;
			for (int i = 0; i < pageSizes.size(); i++) {
				cx = pageSizes.get(i).cx;
				cy = pageSizes.get(i).cy;
				sqW += ((cx / 100.0) * (cx/100.0));
				sqH += ((cy / 100.0) * (cy/100.0));
				if (mMaxPageWidth < cx) {
					mMaxPageWidth = cx;
				}

				if (mMaxPageHeight < cy) {
					mMaxPageHeight = cy;
				}
			}
			sqW /= pageSizes.size();
			sqH /= pageSizes.size();
			mRMSPageWidth = (int)(Math.sqrt(sqW)*100);
			mRMSPageHeight = (int)(Math.sqrt(sqH)*100);
		}

		/**
		 * Only requests a layout; the real work happens in onMeasure and the scroll callbacks that
		 * follow.
		 */
		public void recalcLayout() {
			requestLayout();
		}

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		/**
		 * Sets the visible page range from the scroll position, queues visible pages at top
		 * priority and gets their layout objects. Continuous mode reuses views in page order: when
		 * scrolling down, views for pages now above are blanked and rotated to the end; when
		 * scrolling up, views for newly exposed pages are inserted at the front; otherwise views
		 * are reassigned in order. Surplus views are hidden, then one page beyond each moved edge
		 * is prefetched at low priority.
		 */
		public void layoutTiledView() {
			int y = getScrollY1();
			int x = y;
			pageLayout.calcViewPage(this.render, x, y);
			addToGetPageImageQueue(mTopPage, mLastPage, 1);
			showPageNum();
			loa.clear();
			pageLayout.getViewPages(this.render, null, loa);

			if (layoutMode == PLM_SINGLE) {
				if (loa.size() == 1) {
					LayoutObject o = loa.get(0);
					TiledView v;
					if (cajViews.size() > 0) {
						v = cajViews.get(0);
					} else {
						v = getView();
					}

					LayoutObject o1 = v.getTopPageObject();
					if (o1 == null || o1.page != o.page || o1.scale != o.scale) {
						v.setViewPages(o, null);
						v.layoutView(o.ptViewOrg1.x, o.ptViewOrg1.y,
								o.ptViewOrg1.x + o.width, o.ptViewOrg1.y
										+ o.height);
					} else {
						if(isConfigurationChanged) {
							v.setViewPages(o, null);
							v.layoutView(o.ptViewOrg1.x, o.ptViewOrg1.y,
									o.ptViewOrg1.x + o.width, o.ptViewOrg1.y
											+ o.height);
						}
					}
				}
			} else {
				curViews = 0;
				// Continuous layout expects at least one visible page here.
				LayoutObject first = loa.get(0);
				if (cajViews.size() > 0) {
					TiledView v;
					LayoutObject o1 = cajViews.get(0).getTopPageObject();
					if (o1.page < first.page) {
						for (int i = 0; cajViews.size() > i; ++i) {
							v = cajViews.get(0);
							LayoutObject o2 = v.getTopPageObject();
							if(o2 != null && o2.page == first.page) {
								break;
							}
							v.setViewPages(null, null);
							cajViews.add(v);
							cajViews.remove(0);
						}
						for(int i = 0; i < loa.size(); ++i) {
							v = getView();
							LayoutObject o = loa.get(i);
							LayoutObject o2 = v.getTopPageObject();
							if (o2 == null || o2.page != o.page	|| o2.scale != o.scale) {
								v.setViewPages(o, null);
								v.layoutView(o.ptViewOrg1.x, o.ptViewOrg1.y,
										o.ptViewOrg1.x + o.width,
										o.ptViewOrg1.y + o.height);
							} else {
								if(isConfigurationChanged) {
									v.setViewPages(o, null);
									v.layoutView(o.ptViewOrg1.x, o.ptViewOrg1.y,
											o.ptViewOrg1.x + o.width,
											o.ptViewOrg1.y + o.height);
								}
							}
						}
					} else if (o1.page > first.page) {
						for (int i = 0; i < loa.size(); ++i) {
							LayoutObject o = loa.get(i);
							if (o1.page > o.page) {//页面插在前面（向上滚动）
								TiledView v1 = getUnusedView();
								v1.setViewPages(o, null);
								v1.layoutView(o.ptViewOrg1.x, o.ptViewOrg1.y,
										o.ptViewOrg1.x + o.width,
										o.ptViewOrg1.y + o.height);
								cajViews.add(curViews, v1);
								curViews++;
							} else if (o1.page == o.page) {
								if(isConfigurationChanged) {
									TiledView v1 = getUnusedView();
									v1.setViewPages(o, null);
									v1.layoutView(o.ptViewOrg1.x, o.ptViewOrg1.y,
											o.ptViewOrg1.x + o.width,
											o.ptViewOrg1.y + o.height);
								}
								break;
							}
						}
						for (int i = curViews; i < loa.size(); ++i) {
							TiledView v2 = getView();
							LayoutObject o = loa.get(i);
							LayoutObject o2 = v2.getTopPageObject();
							if (o2 == null || o2.page != o.page	|| o2.scale != o.scale) {
								v2.setViewPages(o, null);
								v2.layoutView(o.ptViewOrg1.x, o.ptViewOrg1.y,
										o.ptViewOrg1.x + o.width,
										o.ptViewOrg1.y + o.height);
							} else {
								if(isConfigurationChanged) {
									v2.setViewPages(o, null);
									v2.layoutView(o.ptViewOrg1.x, o.ptViewOrg1.y,
											o.ptViewOrg1.x + o.width,
											o.ptViewOrg1.y + o.height);
								}
							}
						}
					} else {
						for (int i = 0; i < loa.size(); ++i) {
							TiledView v2 = getView();
							LayoutObject o = loa.get(i);
							LayoutObject o2 = v2.getTopPageObject();
							if (o2 == null || o2.page != o.page	|| o2.scale != o.scale) {
								v2.setViewPages(o, null);
								v2.layoutView(o.ptViewOrg1.x, o.ptViewOrg1.y,
										o.ptViewOrg1.x + o.width,
										o.ptViewOrg1.y + o.height);
							} else {
								if(isConfigurationChanged) {
									v2.setViewPages(o, null);
									v2.layoutView(o.ptViewOrg1.x, o.ptViewOrg1.y,
											o.ptViewOrg1.x + o.width,
											o.ptViewOrg1.y + o.height);
								}
							}
						}
					}
				} else {
					for (int i = 0; i < loa.size(); ++i) {
						TiledView v = getView();
						LayoutObject o = loa.get(i);
						LayoutObject o2 = v.getTopPageObject();
						if (o2 == null || o2.page != o.page
								|| o2.scale != o.scale) {
							v.setViewPages(o, null);
							v.layoutView(o.ptViewOrg1.x, o.ptViewOrg1.y,
									o.ptViewOrg1.x + o.width, o.ptViewOrg1.y
											+ o.height);
						} else {
							if(isConfigurationChanged) {
								v.setViewPages(o, null);
								v.layoutView(o.ptViewOrg1.x, o.ptViewOrg1.y,
										o.ptViewOrg1.x + o.width, o.ptViewOrg1.y
												+ o.height);
							}
						}
					}
				}
				removeUnusedView();
			}
			isConfigurationChanged = false;
			// mOldTopPage starts at 1000000 and mOldLastPage at 0, so the first pass prefetches on
			// both sides; for top page 1, the range 0..1 clamps to page 1.
			if(mTopPage < mOldTopPage) { //滚动到前几页
				addToGetPageImageQueue(mTopPage - 1, mTopPage, 0);
			}
			if(mLastPage > mOldLastPage) { //滚动到后几页
				addToGetPageImageQueue(mLastPage + 1, mLastPage + 2, 0);
			}
			mOldTopPage = mTopPage;
			mOldLastPage = mLastPage;
		}
		
		/**
		 * Created with MyView on the UI thread, so messages posted by the render thread are
		 * handled there.
		 */
		public final Handler handler1 = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Log.d(TAG, "handle update Message=" + msg.what);
				switch (msg.what) {
				case REFRESH_VIEW: {
					updateView(msg.arg1);
					break;
				}
				case REFRESH_THREAD:{
					layoutTiledView();
					break;
				}
				case CLEAR_IMAGE_CACHE:
					clearImageCache();	
					break;
				}
			}
		};

		private int mOldTopPage = 1000000;
		private int mOldLastPage = 0;
		
		public void refreshViewThread(){
			layoutTiledView();
		}

		/**
		 * Looks from the end down to index 1 for a view without a page and takes it out of the
		 * list; otherwise creates and attaches a new view. Either way the caller inserts it into
		 * cajViews.
		 */
		private TiledView getUnusedView() {
			for (int i = cajViews.size() - 1; i > 0; i--) {
				TiledView v = cajViews.get(i);
				if (v.getTopPageObject() == null) {
					cajViews.remove(i);
					return v;
				}
			}
			TiledView v = new TiledView(getApplicationContext(), this);
			this.addView(v);
			return v;
		}
		
		/**
		 * Closes and detaches every tiled view, used when the layout mode changes so views of the
		 * old layout are not reused.
		 */
		private void removeAllView() {
			for (int i = 0; i < cajViews.size(); i++) {
				TiledView v = cajViews.get(i);
				v.close();
				this.removeView(v);
			}
			cajViews.clear();
		}

		/**
		 * Views past curViews are hidden and emptied but stay attached and listed, so getView can
		 * reuse them without creating new children.
		 */
		private void removeUnusedView() {
			for (int i = curViews; i < cajViews.size(); i++) {
				TiledView v = cajViews.get(i);
				v.setVisibility(View.INVISIBLE);
				v.close();
				v.setViewPages(null,null);
			}
		}

		/**
		 * Hands out views in order using curViews as the cursor, creating and attaching a new view
		 * once the list runs out.
		 */
		private TiledView getView() {
			TiledView v;
			if (cajViews.size() > curViews) {
				v = cajViews.get(curViews);
				curViews++;
				v.setVisibility(View.VISIBLE);
			} else {
				v = new TiledView(getApplicationContext(), this);
				cajViews.add(v);
				curViews++;
				this.addView(v);
			}
			return v;
		}

		/**
		 * Coordinates are in document content pixels; only visible pages are tested, and 0 means
		 * no page was hit.
		 */
		private int pageHitTest(int x, int y) {
			for (int i = mTopPage; i <= mLastPage; i++) {
				PageBox r = pageRects.get(i - 1);
				if (r.contains(x, y)) {
					return i;
				}
			}
			return 0;
		}

		// page number begin with 1
		private TextLineObject pageTextLineHitTest(int page, int x, int y) {
			if (curPageText == null || curPageText.page != page) {
				curPageText = mCaj.GetTextInfo(page);
				if (curPageText == null) {
					curPageText = new PageTextObject(page);
				}
			}
			y = (int) PageLayout.mulDiv(y, 7200, getScaleF(page));
			x = (int) PageLayout.mulDiv(x, 7200, getScaleF(page));
			return curPageText.hitTest(x, y);
		}

		/**
		 * The selection is nulled before the repaint so the redraw no longer draws it.
		 */
		private void clearTextSelect() {
			if (selectedTextObject != null) {
				SelectedTextObject old_selected = selectedTextObject;
				selectedTextObject = null;
				refreshNote(old_selected);
				inSelectedAnchor = -1;
			}
		}

		/**
		 * Opens the edit popup over the note, with the note bounds turned into screen coordinates
		 * by removing scroll offsets and adding the page origin and window top. Colour picks
		 * change only warna until Done copies text and colour into the note.
		 */
		private void editNote() {
			PageBox p = pageRects.get(curHitObject.page - 1);
			Rect r = curHitObject.bounds();
			r = NoteObject.PointtoDP(r, getScaleF(curHitObject.page));
			r.offset(-getScrollX1() + p.contentLeft(), -getScrollY1()
					+ p.contentTop() + getWindowTop());
			note_edit = LayoutInflater.from(getContext()).inflate(
					R.layout.note_edit, null);
			EditText edit = (EditText) note_edit.findViewById(R.id.et_note);
			edit.setText(curHitObject.desc);
			Button b = (Button) note_edit.findViewById(R.id.btn_done);
			b.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					EditText edit = (EditText) note_edit
							.findViewById(R.id.et_note);
					curHitObject.desc = edit.getText().toString();
					curHitObject.color = warna;
					mNoteToolbar.dismiss();
					modifyNote(curHitObject);
				}
			});
			warna = curHitObject.color;
			// Text colour is the inverse of the note colour with full alpha, so yellow 0xFFFFFF00
			// gives blue 0xFF0000FF.
			edit.setTextColor(0xff000000 | (~warna & 0xFFFFFF));
			b = (Button) note_edit.findViewById(R.id.btn_set_color);
			b.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AmbilWarnaDialog dialog = new AmbilWarnaDialog(render, warna, new AmbilWarnaDialog.OnAmbilWarnaListener() {
						@Override
						public void onOk(AmbilWarnaDialog dialog, int color) {
							warna = color;
							note_edit.setBackgroundColor(warna);
							EditText edit = (EditText) note_edit.findViewById(R.id.et_note);
							edit.setTextColor(0xff000000 | (~warna & 0xFFFFFF));
						}
						
						@Override
						public void onCancel(AmbilWarnaDialog dialog) {
						}
					}, getResources().getString(R.string.text_ok), getResources().getString(R.string.text_cancel));
					dialog.show();
				}
			});
			note_edit.setBackgroundColor(warna);
			showNoteToolbar(getApplicationContext(), note_edit, r);
		}
		
		private void closeNoteToolbar(){
			if(mNoteToolbar != null) {
				mNoteToolbar.dismiss();
				mNoteToolbar = null;
			}
		}
		/**
		 * Highlight, underline and strike each turn the current text selection into a note type
		 * through addNoteObject; copy puts the selected text on the clipboard. Every choice closes
		 * the popup.
		 */
		View.OnClickListener note_toolbar_clicklistener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG, "note_toolbar_clicklistener " + v.getId());
				int id = v.getId();
				if (id == R.id.btn_highlight) {
					addNoteObject(1);
				} else if (id == R.id.btn_underline) {
					addNoteObject(3);
				} else if (id == R.id.btn_strikethrough) {
					addNoteObject(2);
				} else if( id == R.id.btn_copy){
					ClipboardManager cmb = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE); 
					cmb.setText(selectedTextObject.desc);
				}
				closeNoteToolbar();
			}
		};


		private void setupNoteToolbar(View v) {
			ImageButton b = (ImageButton) v.findViewById(R.id.btn_highlight);
			b.setOnClickListener(note_toolbar_clicklistener);
			b = (ImageButton) v.findViewById(R.id.btn_underline);
			b.setOnClickListener(note_toolbar_clicklistener);
			b = (ImageButton) v.findViewById(R.id.btn_strikethrough);
			b.setOnClickListener(note_toolbar_clicklistener);
			b = (ImageButton) v.findViewById(R.id.btn_copy);
			b.setOnClickListener(note_toolbar_clicklistener);
		}

		private View note_edit;
		private int warna = Color.YELLOW;
		/**
		 * Acts on curHitObject: delete forgets it after removal, edit opens editNote, colour
		 * applies the picked colour at once, and copy puts the note's text on the clipboard.
		 */
		View.OnClickListener note_toolbar1_clicklistener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG, "note_toolbar1_clicklistener " + v.getId());
				closeNoteToolbar();
				int id = v.getId();
				if (id == R.id.btn_delete) {
					deleteNote(curHitObject);
					curHitObject = null;
				} else if (id == R.id.btn_edit) {
					editNote();
				} else if (id == R.id.btn_color) {
					AmbilWarnaDialog dialog = new AmbilWarnaDialog(render, curHitObject.color, new AmbilWarnaDialog.OnAmbilWarnaListener() {
						@Override
						public void onOk(AmbilWarnaDialog dialog, int color) {
							curHitObject.color = color;
							modifyNote(curHitObject);
						}
						
						@Override
						public void onCancel(AmbilWarnaDialog dialog) {
						}
					}, getResources().getString(R.string.text_ok), getResources().getString(R.string.text_cancel));
					dialog.show();

				}
				else if( id == R.id.btn_copytext){
					ClipboardManager cmb = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE); 
					cmb.setText(curHitObject.desc);
				}
			}
		};

		private void setupNoteToolbar1(View v) {
			Button b = (Button) v.findViewById(R.id.btn_delete);
			b.setOnClickListener(note_toolbar1_clicklistener);
			b = (Button) v.findViewById(R.id.btn_edit);
			b.setOnClickListener(note_toolbar1_clicklistener);
			b = (Button) v.findViewById(R.id.btn_color);
			b.setOnClickListener(note_toolbar1_clicklistener);
			b = (Button) v.findViewById(R.id.btn_copytext);
			b.setOnClickListener(note_toolbar1_clicklistener);
		}

		/**
		 * Add actions create the shape at the last long-press position on curHitPage. Select text
		 * only arms beginTextSelect, so the next ACTION_DOWN starts a drag selection; it is
		 * ignored in auto mode.
		 */
		View.OnClickListener note_toolbar2_clicklistener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeNoteToolbar();
				int id = v.getId();
				if (id == R.id.btn_select_text) {
					if(!mInAutoMode)
						beginTextSelect = true;
				} else if (id == R.id.btn_add_ellipse) {
					addSelectableNote(curHitPage, lastLongPressX,
							lastLongPressY, 10,
							getApplicationContext().getResources()
							.getString(R.string.text_ellipse));
				} else if (id == R.id.btn_add_rectangle) {
					addSelectableNote(curHitPage, lastLongPressX,
							lastLongPressY, 9,
							getApplicationContext().getResources()
							.getString(R.string.text_rectangle));
				} else if (id == R.id.btn_add_annotation) {
					addAnnotation(curHitPage, lastLongPressX, lastLongPressY);
					editNote();
				} else if (id == R.id.btn_add_line) {
					addSelectableNote(curHitPage, lastLongPressX,
							lastLongPressY, 4,
							getApplicationContext().getResources()
							.getString(R.string.text_line));
				}
			}
		};
		private boolean beginTextSelect = false;

		private void setupNoteToolbar2(View v) {
			ImageButton b = (ImageButton) v.findViewById(R.id.btn_select_text);
			b.setOnClickListener(note_toolbar2_clicklistener);
			b = (ImageButton) v.findViewById(R.id.btn_add_annotation);
			b.setOnClickListener(note_toolbar2_clicklistener);
			b = (ImageButton) v.findViewById(R.id.btn_add_line);
			b.setOnClickListener(note_toolbar2_clicklistener);
			b = (ImageButton) v.findViewById(R.id.btn_add_rectangle);
			b.setOnClickListener(note_toolbar2_clicklistener);
			b = (ImageButton) v.findViewById(R.id.btn_add_ellipse);
			b.setOnClickListener(note_toolbar2_clicklistener);
		}

		/**
		 * The pressed pixel position is converted to page units before asking the page bucket;
		 * pages without notes return null.
		 */
		private NoteObject noteHitTest(int page, int x, int y) {
			PageNoteObjects pno = getPageObjects(page,false);
			if (pno != null) {
				return pno.hitTest(NoteObject.DPtoPoint(new Point(x, y),getScaleF(page)));
			}
			return null;
		}

		/**
		 * On a hit, the note becomes curHitObject and the note action popup opens beside it in
		 * screen coordinates.
		 */
		private boolean pressInNoteObject(int page, int x, int y, PageBox p) {
			NoteObject n = noteHitTest(page, x, y);
			if (n != null) {
				closeNoteToolbar();
				curHitObject = n;
				Rect r = n.bounds();
				r = NoteObject.PointtoDP(r, getScaleF(page));
				r.offset(-getScrollX1() + p.contentLeft(), -getScrollY1()
						+ p.contentTop() + getWindowTop());
				View showv = LayoutInflater.from(PageRender.this.getApplicationContext())
						.inflate(R.layout.note_toolbar1, null);
				setupNoteToolbar1(showv);
				showNoteToolbar(getApplicationContext(), showv, r);
				return true;
			}
			return false;
		}

		/**
		 * Records which anchor of the current selection was hit in inSelectedAnchor; -1 from
		 * anchorHitTest means none, and a selection on another page never matches.
		 */
		private boolean hitInSelectedTextAnchor(int page, int x, int y,
				PageBox p) {
			if (selectedTextObject != null && selectedTextObject.page == page) {
				int r = selectedTextObject.anchorHitTest(x, y, getScaleF(page));

				if (r == -1) {
					return false;
				}
				inSelectedAnchor = r;
				return true;
			}
			return false;
		}

		/**
		 * Chooses left, centre or right animations by where arrowX falls in quarters of the given
		 * width, so a width of 1080 with arrowX 500 gives the centre style; update applies the
		 * change to a showing popup.
		 */
		private void setAnimationStyle(PopupWindow popupWindow,
				int popupWidth, int x, boolean isUp, int arrowX) {
			int quarter = popupWidth / 4;

			if (arrowX <= quarter) {
				popupWindow
						.setAnimationStyle((isUp) ? R.style.Animations_PopUpMenu_Left
								: R.style.Animations_PopDownMenu_Left);
			} else if (arrowX > quarter && arrowX < quarter * 3) {
				popupWindow
						.setAnimationStyle((isUp) ? R.style.Animations_PopUpMenu_Center
								: R.style.Animations_PopDownMenu_Center);
			} else {
				popupWindow
						.setAnimationStyle((isUp) ? R.style.Animations_PopUpMenu_Right
								: R.style.Animations_PopDownMenu_Right);
			}
			popupWindow.update();
		}

		/**
		 * Measures the popup and places it beside ann_pos. If it would overflow the right edge it
		 * is right-aligned with ann_pos, so left 900, width 100 and popup 400 on a 1080 screen
		 * give x 600. The arrow is kept within arrow_margin of the ends. It opens above when there
		 * is more room above, at y 15 if it does not fit, otherwise below.
		 */
		private void showPopupWindow(Context context, PopupWindow pw,View anchor_view, View layout, Rect ann_pos) {

			layout.measure(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			int popup_height = layout.getMeasuredHeight();  
	        int popup_width  = layout.getMeasuredWidth();  
			int monitor_width, monitor_height, popup_x, popup_y, arrow_x;
			boolean isUp = false;
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			monitor_width = wm.getDefaultDisplay().getWidth();  
			monitor_height = wm.getDefaultDisplay().getHeight();  
			
			if ((ann_pos.left + popup_width) > monitor_width) {
				popup_x = ann_pos.left - (popup_width - ann_pos.width());
				if (popup_x < 0) {
					popup_x = 0;
				}
				arrow_x = ann_pos.centerX() - popup_x;
				if (arrow_x > (popup_width - StaticData.arrow_margin)) {
					arrow_x = popup_width - StaticData.arrow_margin;
				}
			} else {
				if (ann_pos.width() > popup_width) {
					popup_x = ann_pos.centerX() - popup_width / 2;
				} else {
					popup_x = ann_pos.left;
				}
				arrow_x = ann_pos.centerX() - popup_x;
				if (arrow_x < StaticData.arrow_margin) {
					arrow_x = StaticData.arrow_margin;
				}
				if (arrow_x > (popup_width - StaticData.arrow_margin)) {
					arrow_x = popup_width - StaticData.arrow_margin;
				}
			}
			if (ann_pos.top > (monitor_height - ann_pos.bottom)) {
				isUp = true;
				if (popup_height <= ann_pos.top) {
					popup_y = ann_pos.top - popup_height;
				}
				else {
					popup_y = 15;
				}
			} else {
				isUp = false;
				popup_y = ann_pos.bottom;
			}
			
			setAnimationStyle(pw, monitor_width, ann_pos.centerX(), isUp, arrow_x);  
			pw.showAtLocation(anchor_view, Gravity.NO_GRAVITY, popup_x, popup_y);
			pw.update();
		}
		/**
		 * Replaces the note popup reference, makes it focusable and closes it on any outside touch
		 * before placing it with showPopupWindow.
		 */
		private void showNoteToolbar(Context context, View layout,Rect an_pos) {
			mNoteToolbar = new PopupWindow(context);
			mNoteToolbar.setBackgroundDrawable(new BitmapDrawable());
			mNoteToolbar.setTouchable(true);
			mNoteToolbar.setFocusable(true);
			mNoteToolbar.setOutsideTouchable(true);
			mNoteToolbar.setTouchInterceptor(new View.OnTouchListener(){  
				@Override
	            public boolean onTouch(View v, MotionEvent event) {
	    			if(event.getAction() == MotionEvent.ACTION_OUTSIDE) {
	    				mNoteToolbar.dismiss();
						mNoteToolbar = null;
	    				return true;
	    			}
	    			
	    			return false;
	            }
	        } );
			mNoteToolbar.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
			mNoteToolbar.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
 			mNoteToolbar.setContentView(layout);

       		showPopupWindow(context,mNoteToolbar,render.findViewById(R.id.render_parent), layout, an_pos);
       	}

		/**
		 * The toolbar's anchor is the selection bounds grown by 20 pixels above and below so the
		 * popup does not cover the selected text.
		 */
		private void showTextNoteToolbar(PageBox box) {
			Rect r = NoteObject.PointtoDP(selectedTextObject.bounds(), box.scaleF);
			r.top -= 20;
			r.bottom += 20;
			r.offset(-getScrollX1() + box.contentLeft(), -getScrollY1()
					+ box.contentTop() + getWindowTop());
			View showv = LayoutInflater.from(PageRender.this.getApplicationContext()).inflate(
					R.layout.note_toolbar, null);
			setupNoteToolbar(showv);
			showNoteToolbar(getApplicationContext(), showv, r);
		}

		/**
		 * The anchor is a zero-width rectangle at the long-press point, grown 20 pixels above and
		 * below.
		 */
		private void showAddCommNoteToolbar(int page, int x, int y, PageBox box) {
			Rect r = new Rect(x, y, x, y);
			r.top -= 20;
			r.bottom += 20;
			r.offset(-getScrollX1() + box.contentLeft(), -getScrollY1()
					+ box.contentTop() + getWindowTop());
			View showv = LayoutInflater.from(PageRender.this.getApplicationContext()).inflate(
					R.layout.note_toolbar2, null);
			setupNoteToolbar2(showv);
			showNoteToolbar(getApplicationContext(), showv, r);
		}

		/**
		 * Selects the whole text line under the press and records the word position in page units,
		 * then shows the text note toolbar.
		 */
		private boolean pressInTextLine(int page, int x, int y, PageBox p) {
			TextLineObject t = pageTextLineHitTest(page, x, y);
			if (t != null) {
				SelectedTextObject n = new SelectedTextObject();
				n.page = page;
				n.rects.add(t.getLineRect());
				Log.d(TAG, t.text);
				n.desc = t.text;
				n.setSelectWordPos(t.getWordPos(
						(int) PageLayout.mulDiv(x, 7200, getScaleF(page)),
						(int) PageLayout.mulDiv(y, 7200, getScaleF(page))));
				clearTextSelect();
				selectedTextObject = n;
				refreshNote(selectedTextObject);
				closeNoteToolbar();
				showTextNoteToolbar(p);
				return true;
			}
			return false;
		}

		/**
		 * The press position is stored before the permission checks so the add-shape buttons can
		 * use it. An existing note wins over text, and text wins over the add-note menu.
		 */
		private void pageLongPress(int page, int x, int y, PageBox p) {
			lastLongPressX = x;
			lastLongPressY = y;
			if (!mCanEditNote) {
				return;
			}
			if(mInAutoMode)
				return;
			if(pressInNoteObject(page, x, y, p))
				return;
			if(pressInTextLine(page, x, y, p))
				return;
			showAddCommNoteToolbar(page, x, y, p);
		}

		public NoteObject getSelectTextObject(int page) {
			if (selectedTextObject != null && selectedTextObject.page == page) {
				return selectedTextObject;
			}
			return null;
		}

		/**
		 * Side strips of width mTapBoxWidth act as page controls. In continuous layout a tap low
		 * in a strip scrolls down by a screen minus the strip, for example 1920 - 150 = 1770, and
		 * one high up scrolls back, clamped to the scroll range; any other tap toggles the
		 * toolbars. In single layout the page turn is followed by the toolbar toggle as well,
		 * since that branch does not return.
		 */
		public void onClick(float x0, float y0) {
			clearTextSelect();
			int x = getScrollX1();
			int y = getScrollY1();
			int x1 = (int) (x0 - x);
			int y1 = (int) (y0 - y);

			Log.d(TAG, "onClick x1=" + x1 + " y1=" + y1);
			if (x1 < StaticData.mTapBoxWidth || x1 > windowSize.x - StaticData.mTapBoxWidth) {
				if (layoutMode == PLM_CONTINUOUS) {
					int newY = y;
					if (y1 > (windowSize.y - StaticData.mTapBoxWidth)) {
						newY += windowSize.y - StaticData.mTapBoxWidth;
						if (newY > getScrollMaxY()) {
							newY = getScrollMaxY();
						}
					} else if (y1 < StaticData.mTapBoxWidth) {
						newY -= windowSize.y - StaticData.mTapBoxWidth;
						if (newY < 0) {
							newY = 0;
						}
					}
					if (newY != y) {
						PageRender.this.scrollTo1(x, newY);
						return;
					}
				} else {
					if (y0 > (windowSize.y - StaticData.mTapBoxWidth)) {
						nextPage();
					} else if (y0 < StaticData.mTapBoxWidth) {
						prevPage();
					}
				}
			}
			showToolbar();
		}

		/**
		 * Keeps selectTextX2 and selectTextY2 as the fixed end in page units and asks the document
		 * for text between it and the finger; the old selection is cleared first, and nothing is
		 * selected when nothing is found.
		 */
		private void selectText(int page, int x, int y, PageBox p) {
			int x1 = NoteObject.DPtoPoint(x, getScaleF(page));
			int y1 = NoteObject.DPtoPoint(y, getScaleF(page));
			Log.d(TAG, "x1=" + x1 + ",y1=" + y1 + ",x2=" + selectTextX2 + ",y2=" + selectTextY2);
			clearTextSelect();
			SelectTextObject textobj = mCaj.SelectTextEx(page, x1, y1,selectTextX2, selectTextY2, 5);
			if (textobj != null) {
				if (textobj.Found > 0) {
					Log.d(TAG, textobj.FoundText);
					SelectedTextObject n = new SelectedTextObject();
					n.page = page;
					n.rects = textobj.Rects;
					n.desc = textobj.FoundText;
					clearTextSelect();
					selectedTextObject = n;
					refreshNote(selectedTextObject);
				}
			}
		}

		private int selectTextX2;

		private int selectTextY2;

		private boolean isTextSelected() {
			return selectedTextObject != null;
		}

		int inSelectedAnchor = -1;

		/**
		 * Converts the finger delta from pixels to page units, moves or resizes the note by the
		 * hit handle, and repaints the union of old and new bounds; old (10,10,50,50) and new
		 * (20,10,60,50) repaint (10,10,60,50).
		 */
		private void moveOrResizeObject(int dx, int dy) {
			if(dx == 0 && dy == 0) 
				return;
			Rect old = curSelectedObject.bounds();
			old.sort();
			curSelectedObject.moveOrResize(resizeBoxHit, NoteObject.DPtoPoint(dx, getScaleF(curSelectedObject.page)),
					NoteObject.DPtoPoint(dy, getScaleF(curSelectedObject.page)));
			Rect now = curSelectedObject.bounds();
			now.sort();
			now.union(old);
			refreshRect(curSelectedObject.page, NoteObject.PointtoDP(now, getScaleF(curSelectedObject.page)));
			setNoteModify(curSelectedObject);
			selectedObjectIsModified  = true;
		}

		/**
		 * Swipes turn pages only through canSwipe, and never past the last page.
		 */
		public void swipeLeft() {
			if (canSwipe(0)) { //swipe to left page
				if (mCurPage != mPageCount) {
					turnToPage(mCurPage + 1, -1, -1);
				}
			}
		}

		public void swipeRight() {
			if(canSwipe(1)) { //swipe to right page
				if(mCurPage > 1) {
					turnToPage(mCurPage - 1, -1, -1);
				}
			}
		}

		/**
		 * Swipes work only in single layout and never during a text selection drag or a note
		 * handle drag; a swipe toward the previous page also needs the view scrolled to the top, and
		 * one toward the next page scrolled to the bottom.
		 */
		public boolean canSwipe(int dir) {
			if(layoutMode != PLM_SINGLE)
				return false;
			if(inTextSelectProcess)
				return false;
			if(curSelectedObject != null && resizeBoxHit != -1) {
				return false;
			}
			int y = getScrollY1();
			if(y != 0 && dir == 1) //left swipe to right page
				return false;
			if(dir == 0 && (y + windowSize.y) < oldHeightSize) //next page only from the bottom
				return false;
			return true;
		}

		/**
		 * Receives events relative to the visible area and adds both scroll offsets to reach
		 * content pixels. ACTION_DOWN resolves the page and starts a selection, anchor or note
		 * drag; ACTION_MOVE extends the selection or moves the note; ACTION_UP ends the selection
		 * and shows its toolbar. It returns true only when it consumed the event.
		 */
		public boolean touchEvent(MotionEvent ev) {
			int x1 = (int) (ev.getX() + getScrollX1());
			int y1 = (int) (ev.getY() + getScrollY1());
			Log.d(TAG, "touchEvent " + (ev.getAction() & 255) + ", x=" + ev.getX() + ",y=" + ev.getY());
			switch (ev.getAction() & 255) {
			case MotionEvent.ACTION_DOWN: {
				Log.d(TAG, "ACTION_DOWN ");
				mLastTouchX = ev.getX();
				mLastTouchY = ev.getY();
				curHitPage = pageHitTest(x1, y1);
				if (curHitPage == 0) {
					return false;
				}

				PageBox p = pageRects.get(curHitPage - 1);
				int x2 = x1 - p.contentLeft();
				int y2 = y1 - p.contentTop();
				if (inTextSelectProcess) {
					break;
				}
				if (isTextSelected()) {
					closeNoteToolbar();
					if (curHitPage != 0) {
						Log.d(TAG, "ACTION_DOWN page=" + curHitPage);
						if (hitInSelectedTextAnchor(curHitPage, x2, y2, p)) {

							inTextSelectProcess = true;
							// Dragging anchor 0 keeps the bottom-right point fixed, dragging
							// anchor 1 keeps the top-left point fixed.
							if (inSelectedAnchor == 0) {
								Point pt = selectedTextObject	.getBottomRightPoint();
								selectTextX2 = pt.x;
								selectTextY2 = pt.y;
							} else if (inSelectedAnchor == 1) {
								Point pt = selectedTextObject	.getTopLeftPoint();
								selectTextX2 = pt.x;
								selectTextY2 = pt.y;
							}

							return true;
						}
						clearTextSelect();
						// cancelClick makes the next confirmed single tap be ignored, so the press
						// that dismissed a selection or hit a note does not also toggle the
						// toolbars.
						cancelClick = true;
					}
				} else if (beginTextSelect) {
					inTextSelectProcess = true;
					beginTextSelect = false;
					selectTextX2 = NoteObject.DPtoPoint(x2, getScaleF(curHitPage));
					selectTextY2 = NoteObject.DPtoPoint(y2, getScaleF(curHitPage));
					return true;
				} else if (curSelectedObject != null) {
					resizeBoxHit = curSelectedObject.resizeBoxHitTest(x2,
							y2, getScaleF(curSelectedObject.page));
					if (resizeBoxHit == -1) {
						cancelSelectedNote();
					}
					cancelClick = true;
				} else {
					NoteObject n = noteHitTest(curHitPage, x2, y2);
					if (n != null && !n.isSelected()) {
						selectNote(n);
						cancelClick = true;
					}
				}
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				Log.d(TAG, "ACTION_MOVE inTextSelectProcess=" + inTextSelectProcess);
				if (inTextSelectProcess) {
					PageBox p = pageRects.get(curHitPage - 1);
					int x2 = x1 - p.contentLeft();
					int y2 = y1 - p.contentTop();
					selectText(curHitPage, x2, y2, p);
					return true;
				}
				if (curSelectedObject != null && resizeBoxHit != -1) {
					int dx;
					int dy;
					float x = ev.getX();
					float y = ev.getY();
					dx = (int) (x - mLastTouchX);
					dy = (int) (y - mLastTouchY);
					moveOrResizeObject(dx, dy);
					mLastTouchX = x;
					mLastTouchY = y;
					return true;
				}
				break;
			}
			case MotionEvent.ACTION_UP: {
				Log.d(TAG, "ACTION_UP " + inTextSelectProcess);
				if (inTextSelectProcess) {
					if (selectedTextObject != null) {
						showTextNoteToolbar(pageRects.get(curHitPage - 1));
					}
					inSelectedAnchor = -1;
					inTextSelectProcess = false;
					return true;
				} else {
					// After a move or resize ends, the note's geometry is normalised once with
					// sort rather than on every move.
					if(curSelectedObject != null && selectedObjectIsModified) {
						selectedObjectIsModified = false;
						curSelectedObject.sort();
					}
				}
				break;
			}
			default:
				break;
			}
			return false;

		}

		private boolean selectedObjectIsModified = false;
		private boolean cancelClick = false;

		/**
		 * Double taps in the side strips jump to the last page near the bottom or the first page
		 * near the top. Elsewhere, outside auto mode, they switch from FITWIDTH2 or a manual zoom
		 * to FITWIDTH, and from anything else to FITWIDTH2.
		 */
		public void doubleTap(float x0, float y0) {
			Log.d(TAG, "onDoubleTap");
			int x = getScrollX1();
			int y = getScrollY1();
			int x1 = (int) (x0 - x);
			int y1 = (int) (y0 - y);
			Log.d(TAG, "doubleTap x1=" + x1 + " y1=" + y1);
			if (x1 < StaticData.mTapBoxWidth || x1 > windowSize.x - StaticData.mTapBoxWidth) {
				clearTextSelect();
				if (y1 > windowSize.y - StaticData.mTapBoxWidth) {
					lastPage();
				} else if (y1 < StaticData.mTapBoxWidth) {
					firstPage();
				}
				return;
			}
			if(!mInAutoMode) {
				if(ScaleMode == SCALE_MODE.FITWIDTH2) {
					ScaleMode = SCALE_MODE.FITWIDTH;
				} else if(ScaleMode == SCALE_MODE.NUMBER){
					ScaleMode = SCALE_MODE.FITWIDTH;
				} else {
					ScaleMode = SCALE_MODE.FITWIDTH2;
				}
				recalcLayout();
			}		
		}

		@Override
		public boolean onTouchEvent(MotionEvent e) {

			// Every event goes to the gesture detector and is consumed, so taps, long presses and
			// double taps all come from its callbacks.
			this.gestureScanner.onTouchEvent(e);
			return true;
		}

		/**
		 * Multiplies the current scale by the gesture factor and clamps it to 0.2..maxScale, so
		 * 0.8 times 1.5 gives 1.2, cut to 1.0; the mode becomes NUMBER so fit modes do not
		 * override it.
		 */
		public void onScale(float scale) {
			if (mInAutoMode) {
				return;
			}
			float scale1 = mScale * scale;
			Log.d(TAG, "onScale " + scale1);
			scale1 = Math.max(0.2f, Math.min(scale1, maxScale));
			PageRender.this.setScale(scale1);
			PageRender.this.ScaleMode = SCALE_MODE.NUMBER;
			recalcLayout();
		}

		@Override
		public void onLongPress(MotionEvent e) {
			// These coordinates are already in content pixels because MyView is the scrolled
			// child, unlike touchEvent, which adds the scroll offsets itself.
			int x1 = (int) e.getX();
			int y1 = (int) e.getY();
			int h = pageHitTest(x1, y1);
			if (h != 0) {
				PageBox p = pageRects.get(h - 1);
				pageLongPress(h, x1 - p.contentLeft(), y1 - p.contentTop(), p);
			}
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// Flings are consumed without action; scrolling is left to the enclosing scroll views.
			return true;
		}

		@Override
		public void onShowPress(MotionEvent e) {
			Log.d(TAG, "onShowPress");
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			Log.d(TAG, "onSingleTapUp");
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return false;
		}

		GestureDetector.OnDoubleTapListener doubleTapListener = new GestureDetector.OnDoubleTapListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				// The detector confirms a single tap only after the double-tap timeout, and
				// cancelClick swallows exactly one such tap.
				if (!cancelClick) {
					onClick(e.getX(), e.getY());
				} else {
					cancelClick = false;
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				doubleTap(e.getX(), e.getY());
				return true;
			}

			@Override
			public boolean onDoubleTapEvent(MotionEvent e) {
				return true;
			}

		};

	}

	/**
	 * Forwards swipes detected by the outer MyLinearLayout to MyView, which checks canSwipe before
	 * turning pages.
	 */
	private class SwipeCallback implements MyLinearLayout.OnSwipeGestureListener {
		@Override
		public void swipeLeft(){
			myview.swipeLeft();
		}
		@Override
		public void swipeRight(){
			myview.swipeRight();
		}
	}
	
}

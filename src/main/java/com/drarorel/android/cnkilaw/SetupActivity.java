/*
 * Builds the settings screen: onCreate copies current values from the static UserData store into
 * views and wires the click, long-click and toggle listeners, and most changes are written
 * straight back to UserData. Folder choices go to MyFileManager through startActivityForResult and
 * come back in onActivityResult, where request code 0 replaces the list of extra document folders
 * and request code 1 starts a move of the root folder. Background work, such as the file move and
 * the update check, reports through the instance handler. The static msHandler lets other code ask
 * the latest instance to refresh its install-update row, and dialogs with fixed ids are built
 * lazily by onCreateDialog.
 */
package com.drarorel.android.cnkilaw;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.drarorel.android.cajreader.FontList;
import com.drarorel.android.cajreader.ReaderExLib;
import com.drarorel.android.data.UpdateInfo;
import com.drarorel.android.data.UserData;
import com.drarorel.android.util.FileInformation;
import com.drarorel.android.view.PopupMenu;
import com.drarorel.android.view.TouchDispatch;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * Serves as the shared click listener for every view registered with this; onClick dispatches on
 * the view id.
 */
public class SetupActivity extends BaseActivity implements OnClickListener {

	private static String TAG="SetupActivity";
	/**
	 * Holds the handler of the most recently created instance and is static so SetupUpdateInfo can
	 * reach it without an activity reference; it stays null until the first onCreate.
	 */
	private static Handler msHandler;
	Context mContext;
	FontList fontList;
	/**
	 * Font names for one charset, overwritten by each charset check in onCreate and by each
	 * font-row click; the popup callback reads it, so it always holds the list that was loaded
	 * last.
	 */
	List<String> faceList;
	/**
	 * Id of the font row clicked last; the popup callback switches on it to decide which font
	 * setting to update.
	 */
	int mCurId;
	PopupWindow popup;
	UpdateInfo mUpdateInfo = null;
	
	TouchDispatch mTouchDispatch;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_setup);
		mContext = getApplicationContext();

		// Publishing the handler here lets SetupUpdateInfo post refreshes to this instance from
		// now on.
		msHandler = handler;

		// 根目录
		TextView tv_root_dir = (TextView) findViewById(R.id.tv_root_dir);
		tv_root_dir.setText(UserData.getRootDir());

		setupUpdateInfo();

		// 搜索路径
		setDirs();
		// 新增
		Button btn_add_dir = (Button) findViewById(R.id.btn_add_dir);
		btn_add_dir.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SetupActivity.this, MyFileManager.class);
				// Passes the current extra folders so the picker can show them as selected; with
				// SelectOne false the result comes back under request 0 as the full new list.
				intent.putExtra("SelectedPaths", UserData.mDocumentPaths.toArray(new String[0]));
				intent.putExtra("SelectOne", false);
				startActivityForResult(intent, 0);
			}
		});
		// 选择路径
		((Button)findViewById(R.id.btn_select_dir)).setOnClickListener(this);
		findViewById(R.id.btn_select_dir1).setOnClickListener(this);

		// 关于
		TextView tv_about = (TextView) findViewById(R.id.tv_about);
		tv_about.setOnClickListener(this);
		// 帮助
		TextView tv_help = (TextView)findViewById(R.id.tv_help);
		tv_help.setOnClickListener(this);
		// 赞一下
		TextView tv_comment = (TextView)findViewById(R.id.tv_comment);
		tv_comment.setOnClickListener(this);
		// 设备信息
		findViewById(R.id.tv_device_info).setOnClickListener(this);
		// 检查更新
		TextView tv_update = (TextView) findViewById(R.id.tv_check_update);
		tv_update.setOnClickListener(this);
		
		//删除缓存
		findViewById(R.id.delete_cache).setOnClickListener(this);
		
		TextView tv10 = (TextView)findViewById(R.id.tv10);
		ToggleButton tb_block_into_standby = (ToggleButton)findViewById(R.id.tb_block_into_standby);
		// Each toggle starts from the stored value, and the listeners that act write the new state
		// straight to UserData with no separate save step here.
		tb_block_into_standby.setChecked(UserData.mBlockIntoStandby);
		tb_block_into_standby.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				UserData.mBlockIntoStandby = isChecked;
			}
		});
		ToggleButton tb_save_view_status = (ToggleButton)findViewById(R.id.tb_save_view_status);
		tb_save_view_status.setChecked(UserData.mSaveViewStatus);
		tb_save_view_status.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				UserData.mSaveViewStatus = isChecked;
			}
		});
		ToggleButton tb_home_select = (ToggleButton)findViewById(R.id.tb_home_select);
		tb_home_select.setChecked(UserData.mHomeVisible);
		tb_home_select.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
			}
		});
		ToggleButton tb_subscribe_select = (ToggleButton)findViewById(R.id.tb_subscribe_select);
		tb_subscribe_select.setChecked(UserData.moreOrderVisible);
		tb_subscribe_select.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
			}
		});
		ToggleButton tb_search_select = (ToggleButton)findViewById(R.id.tb_search_select);
		tb_search_select.setChecked(UserData.mSearchVisible);
		tb_search_select.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
			}
		});
		ToggleButton tb_wifi_select = (ToggleButton)findViewById(R.id.tb_wifi_select);
		tb_wifi_select.setChecked(UserData.isWifiDownloadImage());
		tb_wifi_select.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				UserData.setWifiDownloadImage(isChecked);
			}
		});
		
		// Each block below loads the installed font names for one charset into faceList, shows the
		// configured font for that charset, and colors it red when that name is not among them.
		fontList = ReaderExLib.GetFontList();
		RelativeLayout ZhCN = (RelativeLayout) findViewById(R.id.rl_zh_cn);
		faceList = fontList.getFontList(134);
		if (ZhCN != null)
			ZhCN.setOnClickListener(default_font_click);
		TextView tv_zh_cn = (TextView) findViewById(R.id.tv_zh_cn);
		tv_zh_cn.setText(UserData.mZh_cn_font);
		// The red mark stays until a font is picked from the popup, which resets the color to
		// black.
		if (!faceList.contains(UserData.mZh_cn_font))
			tv_zh_cn.setTextColor(Color.RED);
		
		RelativeLayout ZhTW = (RelativeLayout) findViewById(R.id.rl_zh_tw);
		faceList = fontList.getFontList(136);
		if (ZhTW != null)
			ZhTW.setOnClickListener(default_font_click);
		TextView tv_zh_tw = (TextView) findViewById(R.id.tv_zh_tw);
		tv_zh_tw.setText(UserData.mZh_tw_font);
		if (!faceList.contains(UserData.mZh_tw_font))
			tv_zh_tw.setTextColor(Color.RED);
		
		RelativeLayout KoKR = (RelativeLayout) findViewById(R.id.rl_ko_kr);
		faceList = fontList.getFontList(129);
		if (KoKR != null)
			KoKR.setOnClickListener(default_font_click);
		TextView tv_ko_kr = (TextView) findViewById(R.id.tv_ko_kr);
		tv_ko_kr.setText(UserData.mKo_kr_font);
		if (!faceList.contains(UserData.mKo_kr_font))
			tv_ko_kr.setTextColor(Color.RED);
		
		RelativeLayout JaJP = (RelativeLayout) findViewById(R.id.rl_ja_jp);
		faceList = fontList.getFontList(128);
		if (JaJP != null)
			JaJP.setOnClickListener(default_font_click);
		TextView tv_ja_jp = (TextView) findViewById(R.id.tv_ja_jp);
		tv_ja_jp.setText(UserData.mJa_jp_font);
		if (!faceList.contains(UserData.mJa_jp_font))
			tv_ja_jp.setTextColor(Color.RED);
		
		findViewById(R.id.btn_back).setOnClickListener(this);
	}

	private void setupUpdateInfo() {
		StringBuffer text = new StringBuffer();
		// A non-null result means a finished update is available, and its description is appended
		// to text through the StringBuffer argument; otherwise the install row stays hidden.
		// apkUri is kept for the later install click.
		apkUri = UserData.mUpdateInfo.haveCompleteUpdate(text);
		if (apkUri != null) {
			TextView tv_install_update = (TextView) findViewById(R.id.tv_install_update);
			tv_install_update.setVisibility(View.VISIBLE);
			String formatter = getResources().getString(R.string.text_install_update);
			tv_install_update.setText(formatter + text.toString());
			tv_install_update.setOnClickListener(this);
			findViewById(R.id.install_update_view).setVisibility(View.VISIBLE);
		}
	}

	String apkUri;
	/**
	 * Lets code without an activity reference request a refresh; the work runs on the handler's
	 * thread through SETUP_UPDATE_INFO. Does nothing if no instance has been created yet.
	 */
	public static void SetupUpdateInfo() {
		if (msHandler != null)
			msHandler.sendEmptyMessage(SETUP_UPDATE_INFO);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
			case R.id.btn_select_dir:
			case R.id.btn_select_dir1:{
				Intent intent = new Intent(SetupActivity.this, MyFileManager.class);
				// Root-folder picker: SelectOne is true and the request code is 1, so
				// onActivityResult treats the first returned path as the new root.
				intent.putExtra("SelectedPaths", new String[] { UserData.getRootDir() });
				intent.putExtra("SelectOne", true);
				startActivityForResult(intent, 1);
				break;}
			case R.id.tv_about:
				showDialog(ABOUT_DIALOG_KEY);
				break;
			case R.id.tv_device_info:
				showDialog(DEVICE_INFO_DIALOG_KEY);
				break;
			case R.id.tv_check_update:
				checkUpdate();
				break;
			case R.id.tv_install_update:{
				// Installs from the apkUri saved by setupUpdateInfo, then asks MainActivity to
				// finish.
				UpdateInfo.InstallApk(apkUri, this);
				MainActivity.FinishDirect();
				break;}
			case R.id.delete_cache:
			{
				showDeleteCacheDialog();
			}
				break;
			case R.id.tv_comment:{
				Intent intent;
				try
				{
					// If no app can handle the view intent, startActivityForResult throws, and the
					// catch logs the error and shows a toast instead.
					intent = new Intent("android.intent.action.VIEW"); 
					Uri content_url = Uri.parse("https://feedback.example/feedback/feedback.aspx?appkey=YOUR_APP_KEY"); 
					intent.setData(content_url);
					startActivityForResult(intent, 1);
				}catch(Exception e)
				{
					Log.e("Exception", e.toString());
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.text_browser_not_installed),
			                Toast.LENGTH_SHORT).show();
				}
				break;}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Finishes and returns true, so the back key is consumed here rather than passed to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 检查更新
	 */
	public void checkUpdate() {
		// Shows the non-cancelable progress dialog from CHECK_UPDATE_DIALOG_KEY before the check
		// starts.
		showDialog(CHECK_UPDATE_DIALOG_KEY);
		
		Toast.makeText(this, "正在检查更新，请稍候", Toast.LENGTH_SHORT).show();
		
		// The handler and HAS_A_NEW_VERSION are stored on the shared UpdateInfo before checkUpdate
		// runs, so both are set before any reply; the HAS_A_NEW_VERSION case in handler passes the
		// reply's arg1 on to checkUpdateDownLoad.
		UserData.mUpdateInfo.mHandler = handler;
		UserData.mUpdateInfo.mMsg = HAS_A_NEW_VERSION;
		UserData.mUpdateInfo.checkUpdate(true);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// showDialog calls this once per id and then reuses the dialog, so listeners must read
		// fields such as curSelectedItem when clicked, not when built.
		switch (id) {
		case DIALOG1_KEY:
			return new AlertDialog.Builder(this)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle(R.string.text_remove_doc_dir)
			.setPositiveButton(R.string.alert_dialog_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// Removes both the long-pressed row and its path, which setDirs
							// recorded in curSelectedView and curSelectedItem just before showing
							// this dialog.
							LinearLayout dir = (LinearLayout)findViewById(R.id.dirs);
							dir.removeView(curSelectedView);
							UserData.mDocumentPaths.remove(curSelectedItem);
						}
					})
			.setNegativeButton(R.string.alert_dialog_cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					}).create();
		case ABOUT_DIALOG_KEY:
		{
			String text = String.format("%s for Android (%s)",
				getResources().getString(R.string.app_name),
				UserData.mUpdateInfo.mCurrentVersionName);
			View view = LayoutInflater.from(this).inflate(R.layout.about_dialog_view, null);
			TextView tv_about = (TextView)view.findViewById(R.id.textView1);
			tv_about.setText(text);
			tv_about.setBackgroundColor(Color.BLACK);
			
			AlertDialog alertDialog = new AlertDialog.Builder(this)
				.setView(view)
				.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {}
				})				
				.create();
			return alertDialog;
		}
		case DEVICE_INFO_DIALOG_KEY:
		{
			View view = LayoutInflater.from(this).inflate(R.layout.dir_row, null);
			// Lists the display metrics held in MainActivity.mdm, one value per line.
			String text = "DisplayMetrics:\n" +
					" density="+MainActivity.mdm.density+"\n" +
					" width="+MainActivity.mdm.widthPixels+"\n" +
					" height="+MainActivity.mdm.heightPixels+"\n" +
					" scaledDensity="+MainActivity.mdm.scaledDensity+"\n" +
					" xdpi="+ MainActivity.mdm.xdpi + "\n" +
					" ydpi="+MainActivity.mdm.ydpi + "\n" +
					" densityDpi="+MainActivity.mdm.densityDpi;
			TextView tv_about = (TextView)view.findViewById(R.id.text1);
			tv_about.setText(text);
			tv_about.setBackgroundColor(Color.BLACK);
			
			AlertDialog alertDialog = new AlertDialog.Builder(this)
				.setView(view)
				.setNegativeButton(R.string.text_copy, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// The same text is rebuilt here, so the clipboard gets exactly what the
						// dialog shows.
						String text = "DisplayMetrics:\n" +
							" density="+MainActivity.mdm.density+"\n" +
							" width="+MainActivity.mdm.widthPixels+"\n" +
							" height="+MainActivity.mdm.heightPixels+"\n" +
							" scaledDensity="+MainActivity.mdm.scaledDensity+"\n" +
							" xdpi="+ MainActivity.mdm.xdpi + "\n" +
							" ydpi="+MainActivity.mdm.ydpi + "\n" +
							" densityDpi="+MainActivity.mdm.densityDpi;
						ClipboardManager cmb = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
						cmb.setText(text);
					}
				})
				.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {}
				})				
				.create();
			return alertDialog;
		}
		case CHECK_UPDATE_DIALOG_KEY:
			// Indeterminate and not cancelable, so the user cannot close it with back.
			ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getResources().getString(R.string.text_check_update_msg));
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			return progressDialog;
		}
		return null;
	}
	
	private String curSelectedItem;
	private View curSelectedView;
	
	/**
	 * Rebuilds the folder list from scratch; removeAllViews comes first so that repeated calls do
	 * not duplicate rows. The first row is the documents folder and gets no long-click, so it
	 * cannot be removed, while each mDocumentPaths row gets a long-click that opens the removal
	 * dialog.
	 */
	protected void setDirs() {
		LinearLayout mDocumentRoot = (LinearLayout) findViewById(R.id.dirs);
		mDocumentRoot.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
		View view = inflater.inflate(R.layout.dir_row, null);
		view.setBackgroundColor(Color.TRANSPARENT);
		TextView text = (TextView) view.findViewById(R.id.text1);
		text.setTextColor(getResources().getColor(R.color.text_normal));
		text.setText(UserData.getDocumentsDir());
		mDocumentRoot.addView(view);
		
		for (int i = 0; i < UserData.mDocumentPaths.size(); i++) {
			view = inflater.inflate(R.layout.dir_row, null);
			view.setBackgroundColor(Color.TRANSPARENT);
			text = (TextView) view.findViewById(R.id.text1);
			text.setText(UserData.mDocumentPaths.get(i));
			text.setTextColor(getResources().getColor(R.color.text_normal));
			text.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					TextView tv = (TextView) v;
					// The row text is the path itself, so it doubles as the key removed from
					// mDocumentPaths.
					curSelectedItem = tv.getText().toString();
					curSelectedView = v;
					Log.d(TAG, curSelectedItem);
					showDialog(DIALOG1_KEY);
					return true;
				}
			});
			mDocumentRoot.addView(view);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 0 replaces the whole extra-folder list with the picker's result and redraws the
		// rows; a null array leaves everything unchanged.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			String[] paths = data.getStringArrayExtra("SelectedPaths");
			if (paths != null) {
				UserData.mDocumentPaths.clear();
				UserData.mDocumentPaths.addAll(Arrays.asList(paths));
				setDirs();
			}
		}

		if (requestCode == 1 && resultCode == RESULT_OK) {
			String[] paths = data.getStringArrayExtra("SelectedPaths");
			if (paths != null) {
				// Only one path is expected because this picker was opened with SelectOne true.
				newRootDir = paths[0];
				String oldRootDir = UserData.getRootDir();
				// A plain prefix test rejects roots that contain each other: with old root
				// /sdcard/a, choosing /sdcard/a/b gives newRootDir.startsWith(oldRootDir) true, so
				// only a toast is shown.
				if (oldRootDir.startsWith(newRootDir) || newRootDir.startsWith(oldRootDir)) {
					Toast.makeText(this, getResources().getString(R.string.text_set_root_dir_cannot_mutually_inclusive), Toast.LENGTH_SHORT).show();
				} else {
					String formatter = getResources().getString(R.string.text_set_root_dir_confirm_formatter);
					String msg = String.format(formatter, oldRootDir, newRootDir);
					new AlertDialog.Builder(this)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle(R.string.text_prompt)
						.setMessage(msg)
						.setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									// Shows MainActivity's wait dialog, then DirMove reports to
									// handler under MOVE_FILES_COMPLETE; the root setting changes
									// only in that handler case.
									MainActivity.ShowWaitDialogWithPrompt(R.string.text_move_files);
									FileInformation.DirMove(UserData.getRootDir(), newRootDir, handler, MOVE_FILES_COMPLETE);
								}
							})
						.setNegativeButton(R.string.alert_dialog_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
								}
							})
						.create()
						.show();
				}
			}
		}
	}

	/**
	 * Set when the root picker returns and read when the move completes, so it carries the target
	 * across the confirmation dialog and the move.
	 */
	private String newRootDir;

	/**
	 * Values 0 to 5 are dialog ids for showDialog and 6 and 7 are message codes for handler;
	 * HAS_A_NEW_VERSION shares 0 with DIALOG1_KEY, but only as a message code, so they never meet.
	 */
	private static final int DIALOG1_KEY = 0;
	private static final int ABOUT_DIALOG_KEY = 1;
	private static final int DEVICE_INFO_DIALOG_KEY = 2;
	private static final int CHECK_UPDATE_DIALOG_KEY = 3;
	private static final int NEW_VERSION_DIALOG_KEY = 4;
	private static final int NO_VERSION_DIALOG_KEY = 5;
	private static final int MOVE_FILES_COMPLETE = 6;
	private static final int SETUP_UPDATE_INFO = 7;
	private static final int HAS_A_NEW_VERSION = 0;
	
	/**
	 * Created during field initialization, so it is bound to the thread that builds the activity
	 * and its messages can touch views.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			switch(msg.what)
			{
			case HAS_A_NEW_VERSION:
				// The check has answered, so its progress dialog goes.
				dismissDialog(CHECK_UPDATE_DIALOG_KEY);
				UserData.mUpdateInfo.checkUpdateDownLoad(SetupActivity.this, msg.arg1, false);
				break;
			case MOVE_FILES_COMPLETE:
				MainActivity.DismissWaitDialog();
				// arg1 of 0 marks a failed move; the wait dialog is dismissed in both cases.
				if (msg.arg1 == 0)
				{
					Toast.makeText(SetupActivity.this, getResources().getString(R.string.text_move_file_error), Toast.LENGTH_SHORT).show();
				}
				else
				{
					// On success the label, UserData and the saved data are all updated before the
					// prompt appears.
					TextView tv_root_dir = (TextView) findViewById(R.id.tv_root_dir);
					tv_root_dir.setText(newRootDir);
					UserData.setRootDir(newRootDir);
					MainActivity.SaveAllData();
					
					// Not cancelable, so the only way out is OK, which restarts the app through
					// MainActivity.RestartApp.
					new AlertDialog.Builder(SetupActivity.this)
						.setCancelable(false)
						.setIcon(android.R.drawable.ic_dialog_info)
						.setTitle(R.string.text_prompt)
						.setMessage(R.string.text_set_root_dir_success)
						.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								MainActivity.RestartApp();
							}
						})
						.create()
						.show();
				}
				break;
			case SETUP_UPDATE_INFO:
				setupUpdateInfo();
				break;
			}
		}
	};

	/**
	 * Returns true unconditionally.
	 */
	public static boolean KeyBack() 
	{
		return true;
	}

	/**
	 * Asks for confirmation first; the null negative listener only dismisses the dialog.
	 */
	private void showDeleteCacheDialog() {
		new AlertDialog.Builder(this).setTitle(R.string.text_prompt)
				.setMessage(R.string.text_clear_cache_prompt)
				.setIcon(R.drawable.reader)
				.setPositiveButton(R.string.alert_dialog_ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								//清空阅读器的缓存
								String cachePath = UserData.getCacheDir();
								// Deletes what lies under UserData.getCacheDir() through
								// FileInformation.RecursionDeleteFile, and only after OK is
								// pressed.
								FileInformation.RecursionDeleteFile(new File(
										cachePath));
							}
						}).setNegativeButton(R.string.alert_dialog_cancel, null)
				.create().show();
	}
	
	/**
	 * Opens a popup of installed fonts for the charset of the clicked row and saves the choice
	 * both to UserData and to the reader library.
	 */
	OnClickListener default_font_click =  new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			mCurId = v.getId();
			Log.d(TAG, " "+mCurId);
			
			// font charset for the clicked row: 128 ja_jp, 129 ko_kr, 134 zh_cn, 136 zh_tw
			int default_font_value = -1;
			switch(mCurId){
			case R.id.rl_ja_jp:
				default_font_value = 128;
				break;
			case R.id.rl_ko_kr:
				default_font_value = 129;
				break;
			case R.id.rl_zh_cn:
				default_font_value = 134;
				break;
			case R.id.rl_zh_tw:
				default_font_value = 136;
				break;
				default:
					break;
			}
			// Only the four font rows map to a charset; any other id returns with no popup.
			if(default_font_value == -1)
				return;		
			
			{
				faceList = fontList.getFontList(default_font_value);
				// An empty list for the charset shows no popup at all.
				if (faceList.size() == 0)
					return;
				
				int[] xy = new int[2];
				// The row's window position, fetched here, places the popup just below it.
				v.getLocationInWindow(xy);
				
				
				PopupMenu popup = new PopupMenu(getApplicationContext(), v, faceList);
				popup.setOnPopupItemClickListener(new PopupMenu.OnPopupItemClickListener() {
					@Override
					public boolean onPopupItemClick(int position) {
						// position indexes the faceList loaded above for this click, so the name
						// matches the list the popup shows.
						String item = faceList.get(position);
						
						switch(mCurId){
						case R.id.rl_ja_jp:
							UserData.mJa_jp_font = item;
							ReaderExLib.SetBaseFontEx(UserData.mJa_jp_font, 128);
							TextView tv_ja_jp = (TextView)findViewById(R.id.tv_ja_jp);
							tv_ja_jp.setText(item);
							tv_ja_jp.setTextColor(Color.BLACK);
							break;
						case R.id.rl_ko_kr:
							UserData.mKo_kr_font = item;
							ReaderExLib.SetBaseFontEx(UserData.mKo_kr_font, 129);
							TextView tv_ko_kr = (TextView)findViewById(R.id.tv_ko_kr);
							tv_ko_kr.setText(item);
							tv_ko_kr.setTextColor(Color.BLACK);
							break;
						case R.id.rl_zh_cn:
							UserData.mZh_cn_font = item;
							ReaderExLib.SetBaseFontEx(UserData.mZh_cn_font, 134);
							TextView tv_zh_cn = (TextView)findViewById(R.id.tv_zh_cn);
							tv_zh_cn.setText(item);
							tv_zh_cn.setTextColor(Color.BLACK);
							break;
						case R.id.rl_zh_tw:
							UserData.mZh_tw_font = item;
							ReaderExLib.SetBaseFontEx(UserData.mZh_tw_font, 136);
							TextView tv_zh_tw = (TextView)findViewById(R.id.tv_zh_tw);
							tv_zh_tw.setText(item);
							tv_zh_tw.setTextColor(Color.BLACK);
							break;
							default:
								break;
						}
						return false;
					}
				});
				
				popup.setAnimationStyle(R.style.Animations_GrowFromTop);
				// Example: a row whose top is at y=300 in the window and which is 60 high puts the
				// popup top at 360, offset horizontally by the row's measured width.
				popup.show(Gravity.TOP|Gravity.LEFT, v.getMeasuredWidth(), xy[1]+v.getMeasuredHeight());
			}
		}
	};

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Reports every touch that reaches the activity as unhandled.
		return false;
	}
}

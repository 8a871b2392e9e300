/*
 * Hosts the app's three bottom tabs (home, library, person) as fragments that are added once and
 * then shown or hidden. It also runs a static message hub: static helpers post Message codes to
 * msHandler, and mHandler runs the matching UI work (toasts, wait dialog, update dialog, install,
 * restart, settings save) on the main thread. Updates are checked on a background thread at start;
 * accepting a download starts a worker thread that polls DownloadManager and posts progress until
 * the APK installs. A Timer-driven heartbeat logs in again and posts to the server, which can
 * return a new interval that reschedules the Timer.
 */
package com.drarorel.android.cnkilaw;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.drarorel.android.cajreader.CAJReaderManager;
import com.drarorel.android.cnkilaw.fragment.IndustryFragment;
import com.drarorel.android.cnkilaw.users.PrivacyActivity;
import com.drarorel.android.cnkilaw.users.UseActivity;
import com.drarorel.android.cnkilaw.users.UserFragment;
import com.drarorel.android.data.ServerAddr;
import com.drarorel.android.data.UpdateInfo;
import com.drarorel.android.data.UserData;
import com.drarorel.android.data.server.CnkiToken;
import com.drarorel.android.data.server.MyCnkiAccount;
import com.drarorel.android.data.server.SyncUtis;
import com.drarorel.android.rxpermissions.RxPermissionManager;
import com.drarorel.android.toptrades.TopTradesOperator;
import com.drarorel.android.util.ErrorUtil;
import com.drarorel.android.util.GeneralUtil;
import com.drarorel.android.util.Httputil;
import com.drarorel.android.util.MessageHolder;
import com.drarorel.android.util.log.MyLog;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Static fields such as instance, msHandler and mContext are overwritten in each onCreate, so
 * static callers always reach the most recently created activity.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener{

    public static final int CHANNELREQUEST = 1;
    public static final int CHANNELRESULT = 10;

    public static final int PAGERENDER_RESULT_CODE = 0;
    public static final int WEBVIEW_RESULT_CODE = 1;
    /**
     * Created lazily in onCreateDialog; DISSMISS_WAIT_DIALOG checks it so that a dismiss before
     * any wait dialog was shown does nothing.
     */
    private ProgressDialog mWaitprogressDialog;

    /**
     * Runs on the Timer's thread. It logs in again with the stored credentials and then sends a
     * heartbeat; when there is no account, or its name or password is null, it only logs.
     */
    public static class HeartBeatTimerTask extends TimerTask {
        @Override
        public void run() {
            Log.i("HeartBeat", "心跳登录中");
            CnkiLawApplication.writeTxtToFile(" 心跳登录中 ==  ", CnkiLawApplication.filePath, CnkiLawApplication.fileName);
            MyCnkiAccount account = CnkiLawApplication.GetMyCnkiAccount();

            if (account != null && account.getUserName() != null && account.getUserPwd() != null) {
                // postHeartBeat1 reads its usertoken from this same sync utility, so the login
                // call comes first.
                CnkiLawApplication.GetSyncUtility().login(account.getUserName(), account.getUserPwd());
                postHeartBeat1();
            }else{
                Log.i("HeartBeat", "account == null");
            }
        }
    }

    /**
     * Replaced by a new Timer each time the heartbeat is rescheduled, after the old one has been
     * cancelled; a cancelled Timer cannot schedule again.
     */
    public static Timer mHeartBeatTimer;
    /**
     * Replaced before every schedule call; the instance created here is only a starting value.
     */
    public static TimerTask mHeartBeatTimeTask = new HeartBeatTimerTask();

    /**
     * Preferences file that holds UserData's settings and the persisted heartbeat interval under
     * the key "mLocalInterval".
     */
    public static final String PREFS_NAME = "cnki_cnkilaw" ;
    /**
     * Values for Message.what posted to msHandler; for each value the handler switches on, arg1,
     * arg2 or obj carry that case's data.
     */
    public static final int UPDATE_PERMISSION_CHECK =31;
    public static final int SHOW_QR_ERROR = 29;
    public static final int INSTALL_APK =20;
    public static final int DOWNLOAD_APK_PROGRESS =21;
    public static final int DOWNLOAD_APK_FAILED =22;
    public static final int RESTART_APP =24;
    public static final int SHOW_NAVI_BAR =23;
    public static final int SAVE_ALL_DATA=25;
    public static final int RESETHEARTBEAT=27;
    public static final int POSTHEARTBEAT=28;
    public static final int NO_LOGIN = 30;

    public static final int RESTART_KEEPALIVE=26;
    public static final int FORCE_VERSION =18;
    public static final int FINISH_DIRECT = 19;
    public static final int TOAST = 15;
    public static final int INIT_ACTIVITY = 11;
    public static final int LOGINRESULT = 11;

    public static final int WAIT_DIALOG=	13;
    public static final int DISSMISS_WAIT_DIALOG = 14;
    /**
     * Created in initCajReader during onCreate and exposed through getCajReaderManager.
     */
    private static CAJReaderManager cajManager;
    private static MyCnkiAccount account;
    /**
     * While true, a heartbeat is sent with status 1 and a fresh sign; a successful reply clears
     * it.
     */
    private static boolean isFirstHeartBeat=true;
    /**
     * Time in milliseconds taken when a first heartbeat is sent, then repeated as "sign" in later
     * heartbeats; resetHeartBeat sets it to 0.
     */
    private static long mSign;

    /**
     * Heartbeat periods in milliseconds; 1000 * 60 * 10 = 600000 ms, i.e. 10 minutes. Local is
     * what postHeartBeat schedules with, remote is the last server value, and last is the value
     * already applied, which lets postHeartBeat1 reschedule only on a change.
     */
    private static int mLocalInterval=1000 * 60 * 10;
    private static int mRemoteInterval=1000 * 60 * 10;
    private static int mLastInterval=1000 * 60 * 10;

    /**
     * Dialog id used with showDialog, onCreateDialog and onPrepareDialog for the progress dialog.
     */
    public static final int WAIT_DIALOG_ID=0;
    public static final int FINISH=3;
    public static final int CHECK_UPDATE = 0x01;

    public static final int STOP_SPLASH = 8;

    /**
     * Tab indices; they also index mFragemntLists (size VIEW_COUNT = 3) and select the branch in
     * setTabSelection and dispathKeyBackMsg.
     */
    public static final int VIEW_HOME=0;
    public static final int VIEW_LIBRARY=1;
    public static final int VIEW_PERSON=2;

    public static final int VIEW_MESSAGE = 4;
    public static final int VIEW_BACK_TO_LAST = 5;
    public static final int FLING_MSG = 6;


    public static final int VIEW_SETUP = 3;
    public final static int VIEW_SWITCH = 0;
    public static final int VIEW_VISIBLE=16;
    public static final int VIEW_VISIBLE_REFRESH= 17;


    static final String TAG="MyFavorites";

    /**
     * Returns the last activity whose onCreate ran, or null before any has run.
     */
    public static MainActivity getInstance(){
        return instance;
    }

    private static MainActivity instance;

    /**
     * Points to the current instance's mHandler. Static helpers post through it, so callers on any
     * thread get UI work run on the main thread; while it is null, most helpers return without
     * doing anything.
     */
    public static Handler msHandler;
    private static CnkiToken msCnkiToken;

    /**
     * Filled from the default display in onCreate.
     */
    public static DisplayMetrics mdm;
    private static SyncUtis msSync;
    /**
     * The activity itself, kept so that static methods (heartbeat, toasts, dialogs, downloads)
     * have a Context.
     */
    private static Context mContext;

    private TopTradesOperator mTopBarOpr;
    private ImageView mImgMore;

    private MyFavorites libraryFragment;
    private IndustryFragment industryFragment;
    private UserFragment mUserFragment;
    /**
     * Index of the visible tab, used to route the back key; mViewLast keeps the tab shown before
     * it.
     */
    private int mViewCountCur;
    private int mViewLast;
    private static final int VIEW_COUNT=3;
    /**
     * Static so getFragment can reach the tab fragments without an instance; slots stay null until
     * a fragment is created for that index.
     */
    private static Fragment[] mFragemntLists = new Fragment[VIEW_COUNT];

    private View contentFragment;
    private View industryLayout;
    private View libraryLayout;
    private View personLayout;

    private ImageView industryImage;
    private ImageView libraryImage;
    private ImageView personImage;

    private TextView industryText;
    private TextView libraryText;
    private TextView personText;

   private FragmentManager fragmentManager;
    
    private PopupWindow showWindow;
    
  
    /**
     * Shows the blocking update dialog only when the installed version code is below cur_ver: with
     * 5 installed, cur_ver 6 shows it and cur_ver 5 does nothing. Its cancel button closes
     * everything through FINISH_DIRECT. Its download button starts a worker thread that drives the
     * download and progress bar.
     */
    private void forceVersion(int cur_ver) {
    	if (UserData.mUpdateInfo.mCurrentVersionCode < cur_ver) {
    		force_version_prompt_view = LayoutInflater.from(this).inflate(R.layout.force_version_prompt, null);
    		force_version_prompt_view.findViewById(R.id.cancel_button).setOnClickListener(new OnClickListener() {

    			@Override
    			public void onClick(View arg0) {
    				dismissForceVersionDlg();
    				MainActivity.FinishDirect();
    			}
    		});
    		force_version_prompt_view.findViewById(R.id.download_button).setOnClickListener(new OnClickListener() {

    			@Override
    			public void onClick(View arg0) {
    				// Disabling the button keeps repeated taps from starting a second worker
    				// thread.
    				arg0.setEnabled(false);
    				((ProgressBar)force_version_prompt_view.findViewById(R.id.progressBar1)).setVisibility(View.VISIBLE);
    				force_version_thread = new Thread(){
    					@Override
    					public void run() {
    						// On success the download starts unless one for this version name is
    						// already running, and the thread then blocks polling progress;
    						// otherwise DOWNLOAD_APK_FAILED closes the dialog through the handler.
    						if (UserData.mUpdateInfo.checkUpdateDownLoad()) {
    							if (!UserData.mUpdateInfo.isDownloading(UserData.mUpdateInfo.mVersionName))
    								UserData.mUpdateInfo.mDownloadId 
    								= UpdateInfo.DownloadCNKILAW(UserData.mUpdateInfo.mDownloadUrl, UserData.mUpdateInfo.mVersionName);
    							updateDownloadProgressBar();
    						} else {
    							mHandler.sendEmptyMessage(DOWNLOAD_APK_FAILED);
    						}
    					}
    				};
    				force_version_thread.start();
    			}

    		});
    		// Not cancelable, so the back key cannot dismiss it. If it is cancelled anyway, the
    		// listener clears the shared fields, interrupts the worker so its polling loop ends,
    		// and closes every activity.
    		forceVersionDlg = new AlertDialog.Builder(this)
    		.setTitle(R.string.text_prompt)
    		.setView(force_version_prompt_view).setCancelable(false)
    		.setOnCancelListener(new OnCancelListener() {
    			public void onCancel(DialogInterface arg0) {
    				forceVersionDlg = null;
    				force_version_prompt_view = null;
    				if (force_version_thread != null && force_version_thread.isAlive())
    					force_version_thread.interrupt();
    				MainActivity.FinishDirect();
    			}

    		}).show();
    	}
    }
    
    /**
     * Shared by the dialog, the worker thread and mHandler. Clearing force_version_prompt_view on
     * dismiss makes progress messages that arrive late skip the update.
     */
    AlertDialog forceVersionDlg;
    View force_version_prompt_view;
    Thread force_version_thread = null;
    /**
     * Builds the same dialog as forceVersion without comparing version codes; it is reached from
     * UPDATE_PERMISSION_CHECK after the startup check finds a newer version.
     */
    public void updateVersion() {
		force_version_prompt_view = LayoutInflater.from(this).inflate(R.layout.force_version_prompt, null);
		force_version_prompt_view.findViewById(R.id.cancel_button).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dismissForceVersionDlg();
				MainActivity.FinishDirect();
			}
		});
		force_version_prompt_view.findViewById(R.id.download_button).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				arg0.setEnabled(false);
				((ProgressBar)force_version_prompt_view.findViewById(R.id.progressBar1)).setVisibility(View.VISIBLE);
				force_version_thread = new Thread(){
					@Override
					public void run() {
						if (UserData.mUpdateInfo.checkUpdateDownLoad()) {
							if (!UserData.mUpdateInfo.isDownloading(UserData.mUpdateInfo.mVersionName))
								UserData.mUpdateInfo.mDownloadId 
								= UpdateInfo.DownloadCNKILAW(UserData.mUpdateInfo.mDownloadUrl, UserData.mUpdateInfo.mVersionName);
							updateDownloadProgressBar();
						} else {
							mHandler.sendEmptyMessage(DOWNLOAD_APK_FAILED);
						}
					}
				};
				force_version_thread.start();
			}

		});
		forceVersionDlg = new AlertDialog.Builder(this)
		.setTitle(R.string.text_prompt)
		.setView(force_version_prompt_view).setCancelable(false)
		.setOnCancelListener(new OnCancelListener() {
			public void onCancel(DialogInterface arg0) {
				forceVersionDlg = null;
				force_version_prompt_view = null;
				if (force_version_thread != null && force_version_thread.isAlive())
					force_version_thread.interrupt();
				MainActivity.FinishDirect();
			}

		}).show();
	}

    /**
     * Interrupts the worker first so its polling loop stops, then dismisses and clears the dialog
     * fields. The dialog step is skipped when no dialog is open.
     */
    void dismissForceVersionDlg() {
    	if (force_version_thread != null && force_version_thread.isAlive())
    		force_version_thread.interrupt();
    	if (forceVersionDlg != null) {
    		forceVersionDlg.dismiss();
    		forceVersionDlg = null;
    		force_version_prompt_view = null;
    	}
    }

    /**
     * Runs on the worker thread and loops every 2 seconds over the DownloadManager row for
     * mDownloadId. On success it hands the local URI to InstallApk and returns; on failure it
     * posts DOWNLOAD_APK_FAILED; otherwise it posts DOWNLOAD_APK_PROGRESS with arg1 = total bytes
     * and arg2 = bytes so far. It uses the manager that onCreate stores in MyFavorites.
     */
    void updateDownloadProgressBar() {

    	DownloadManager downloadManager = MyFavorites.msDownloadManager;
    	DownloadManager.Query query;
    	Cursor cursor;
    	do {
    		query = new DownloadManager.Query();
    		query.setFilterById(UserData.mUpdateInfo.mDownloadId);
    		cursor = downloadManager.query(query);
    		// When no row matches the id yet, nothing is posted and the loop just waits and
    		// queries again.
    		if (cursor.moveToFirst()) {
    			int downloadedBytes = 0; 
    			// DownloadManager reports -1 while the size is unknown; the handler sets the bar's
    			// maximum only once arg1 is positive.
    			int fileBytes = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));

    			Log.d(TAG,"file size " + fileBytes);
    			downloadedBytes = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
    			int downLoadStatus = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
    			Log.d(TAG,"download status " + downLoadStatus);
    			if (DownloadManager.STATUS_SUCCESSFUL == downLoadStatus) {
    				String path = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
    				cursor.close();
    				InstallApk(path);
    				return;
    			} else if (DownloadManager.STATUS_FAILED == downLoadStatus) {
    				mHandler.sendMessage(mHandler.obtainMessage(DOWNLOAD_APK_FAILED));
    				return;
    			} else {
    				mHandler.sendMessage(mHandler.obtainMessage(DOWNLOAD_APK_PROGRESS, fileBytes, downloadedBytes));
    				Log.d(TAG,"cur file size " + downloadedBytes);
    			}
    		}
    		cursor.close();
    		try {
    			Thread.sleep(2000);
    		} catch (InterruptedException e) {
    			e.printStackTrace();
    			// The catch clears the flag; it is set again for the check below.
    			Thread.currentThread().interrupt();
    		}
    		// The interrupt comes from dismissForceVersionDlg or the dialog's cancel listener and
    		// is the only way out besides success or failure.
    		if (Thread.currentThread().isInterrupted())
    			return;

    	}while(true);
    }

    /**
     * Time of the last back press that showed the quit toast; a second press within 2000 ms of it
     * exits.
     */
    private long mExitTime;


    /**
     * Created during construction on the main thread, so handleMessage runs there; every static
     * helper in this class posts through it via msHandler.
     */
    private  Handler mHandler=new Handler()
    {
        public void handleMessage(Message msg)
        {
            switch(msg.what)
            {
                // arg1 is a string resource id, or 0 for the default prompt; it is kept for
                // onPrepareDialog. A finishing activity is skipped so that no dialog is opened on
                // a window that is going away.
                case WAIT_DIALOG:
                    if (!MainActivity.this.isFinishing()) { 
                        mWaitMessageResId=msg.arg1;
                        showDialog(WAIT_DIALOG_ID);
                    }
                    break;
                case DISSMISS_WAIT_DIALOG:
                    // dismissDialog throws for an id that was never shown, hence the null check.
                    if (mWaitprogressDialog!=null) {
                        dismissDialog(WAIT_DIALOG_ID);
                    }
                    break;
                // msg.obj must be non-null; ToastMessage puts the text there.
                case TOAST:
                    Toast.makeText(MainActivity.this, msg.obj.toString(),Toast.LENGTH_SHORT).show();
                    break;
                // onCreate registers this handler and this code with UserData.mUpdateInfo; arg1 is
                // passed through unchanged.
                case CHECK_UPDATE:
                    // 检测并下载更新
                    UserData.mUpdateInfo.checkUpdateDownLoad(MainActivity.this, msg.arg1, true);
                    break;
                    
                case FINISH:
                    finishApplication();
                    break;

                case FORCE_VERSION:
					forceVersion(msg.arg1);
					break;
				case FINISH_DIRECT:
					CnkiLawApplication.finishActivitys();
					break;
				case DOWNLOAD_APK_FAILED:
					dismissForceVersionDlg();
					break;
				// The maximum is set once, when it is still 0 and the total is known. For example,
				// total 2000000 with 500000 done puts the bar at a quarter.
				case DOWNLOAD_APK_PROGRESS:
					if (force_version_prompt_view != null) {
						ProgressBar pb = (ProgressBar)force_version_prompt_view.findViewById(R.id.progressBar1);
						if (pb.getMax() == 0 && msg.arg1 > 0) pb.setMax(msg.arg1);
						pb.setProgress(msg.arg2);
					}
					break;
				// arg1 == 1 (set by the static InstallApk) also closes the update dialog and all
				// activities once the installer has been launched.
				case INSTALL_APK:
					UpdateInfo.InstallApk((String)msg.obj, MainActivity.this);
					if (msg.arg1 == 1) {
						dismissForceVersionDlg();
						MainActivity.FinishDirect();
					}
					break;
				// arg1 is a View visibility value applied to main_navi_layout.
				case SHOW_NAVI_BAR:
					showNaviBar(msg.arg1);
					break;
				case RESTART_APP:
					restartApp();
					break;
				case SAVE_ALL_DATA:
					saveAllData();
					break;
				case RESETHEARTBEAT:
					resetHeartBeat();
					break;
				case POSTHEARTBEAT:
					postHeartBeat();
					break;			
			case UPDATE_PERMISSION_CHECK:
					updateVersion();
					break;
			case NO_LOGIN:
					jumpInfoPersonal();
					break;
				case SHOW_QR_ERROR:
					showQrErrorMsg(msg.arg1);
					break;
				default:
					break;
            } 
            
        	
        }
    };
    
    
    /**
     * Reached on NO_LOGIN; switches to the person tab.
     */
    protected void jumpInfoPersonal() {
	setTabSelection(VIEW_PERSON);
	
    }

    /**
     * Handed from the WAIT_DIALOG case to onPrepareDialog, which resets it to 0 after use.
     */
    int mWaitMessageResId=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Installed for the whole process, so it applies to every thread that has no handler of
        // its own, including the worker and Timer threads here.
        Thread.setDefaultUncaughtExceptionHandler(new com.drarorel.android.util.UncaughtExceptionHandler(this));
        
        instance = this;
        // Stored in MyFavorites' static field and created only once; updateDownloadProgressBar
        // reads it from there.
        if (MyFavorites.msDownloadManager == null)
        	MyFavorites.msDownloadManager = (DownloadManager)getSystemService(Context.DOWNLOAD_SERVICE);

        mContext = this;
        msHandler=mHandler;
        mdm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(mdm);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );

        UserData.init(this);

        UserData.mSortBy = 0;
        UserData.mSortAs = 1;
        msSync = CnkiLawApplication.GetSyncUtility();
        loadSetting();

        setContentView(R.layout.activity_main);
        CnkiLawApplication.initDisplayImageOptions(R.drawable.bookcover);
        // The account must be non-null here; it gets this context before UserData.initial uses it.
        account = CnkiLawApplication.GetMyCnkiAccount();
        account.setContext(this);
        UserData.initial(account);

        fragmentManager = getSupportFragmentManager();
        initViews();
        initCajReader();
        // externalCall returns true when the launch intent is an ACTION_VIEW with a usable path.
        // It then opens that document and selects the library tab; otherwise the home tab is
        // shown.
        if (!externalCall(true)) {
            setTabSelection(VIEW_HOME);
            mViewCountCur=VIEW_HOME;
        } else {
            setTabSelection(VIEW_LIBRARY);
            mViewCountCur=VIEW_LIBRARY;
        }
        // At start the previous tab equals the current one.
        mViewLast = mViewCountCur;
        // Lets UpdateInfo post CHECK_UPDATE back to this activity's handler.
        UserData.mUpdateInfo.mHandler = mHandler;
        UserData.mUpdateInfo.mMsg =  CHECK_UPDATE;
        // Runs off the main thread. UPDATE_PERMISSION_CHECK is posted only when the check succeeds
        // and a newer version exists; mHandler then shows the updateVersion dialog.
        new Thread(new Runnable(){
            public void run(){
                if (UserData.mUpdateInfo.checkUpdateDownLoad())
                    if (UserData.mUpdateInfo.haveNewVersion()) {
                        Message msg = msHandler.obtainMessage();
                        msg.what = UPDATE_PERMISSION_CHECK;
                        msHandler.sendMessage(msg);
                    }                 
            }          
        }).start(); 
    }
    
    /**
     * Builds the first-launch popup. The terms and privacy links open their activities, "no"
     * finishes this activity, and "yes" closes the popup.
     */
    private void showPopView() {

        View headerView = View.inflate(mContext, R.layout.view_pop_first_lauch, null);
        TextView tvUse = (TextView) headerView.findViewById(R.id.use_tv);
        TextView tvPrivacy = (TextView) headerView.findViewById(R.id.privacy_tv);
        TextView tvNo = (TextView) headerView.findViewById(R.id.no);
        TextView tvYes = (TextView) headerView.findViewById(R.id.yes);
        tvUse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, UseActivity.class);
                startActivity(intent);
            }
        });
        tvPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, PrivacyActivity.class);
                startActivity(intent);
            }
        });
        tvNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (showWindow.isShowing()) {
                    showWindow.dismiss();
                }
            }
        });
        // Measuring with 0 specs (UNSPECIFIED mode) lets the view compute its natural size before
        // the WRAP_CONTENT popup is created around it.
        headerView.measure(0,0);
        showWindow = new PopupWindow(headerView
                , ViewGroup.LayoutParams.WRAP_CONTENT
                , ViewGroup.LayoutParams.WRAP_CONTENT
                , true);

        showWindow.setFocusable(true);
        showWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        showWindow.setOutsideTouchable(false);
        showWindow.setAnimationStyle(android.R.style.Animation_Translucent);

    }

    /**
     * Makes sure the root directory exists before the CAJ reader is initialised with that root, a
     * log file at <root>/Documents/main.log and two font folders: the system fonts and
     * <root>/Fonts.
     */
    private void initCajReader() {
    	String root = UserData.getRootDir();
    	File rootDir = new File(root);
    	if (!rootDir.exists()) {
    		rootDir.mkdirs();
    	}
    	
    	File cajLog = new File(rootDir, "/Documents/main.log");
    	String[] cajFontsDir ={"/system/fonts", UserData.getRootDir()+"/Fonts"};

		cajManager = new CAJReaderManager();
		cajManager.init(this, rootDir.getAbsolutePath(), cajLog.getAbsolutePath(), 5, cajFontsDir);
		Log.i(TAG, cajLog.getAbsolutePath());
    }


    /**
	 * 初始化控件
	 */
	private void initViews() {

		// All views are looked up before initFragments and the click listeners, so the first tab
		// click finds every field set.
		contentFragment = findViewById(R.id.content);

		industryLayout = findViewById(R.id.tab_home_layout);
		libraryLayout = findViewById(R.id.tab_library_layout);
		personLayout = findViewById(R.id.tab_person_layout);

		industryImage = (ImageView) findViewById(R.id.tab_home_image);
		libraryImage = (ImageView) findViewById(R.id.tab_library_image);
		personImage = (ImageView) findViewById(R.id.tab_person_image);

		industryText = (TextView) findViewById(R.id.tab_home_text);
		libraryText = (TextView) findViewById(R.id.tab_library_text);
		personText = (TextView) findViewById(R.id.tab_person_text);
		
		// Adds all three fragments up front with only home visible, so setTabSelection normally
		// just hides and shows.
		initFragments();
		industryLayout.setOnClickListener(this);
		libraryLayout.setOnClickListener(this);
		personLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Maps each tab layout id to its tab index; other ids are ignored.
		switch (v.getId()) {
		case R.id.tab_home_layout:
			setTabSelection(VIEW_HOME);
			break;
		case R.id.tab_library_layout:
			setTabSelection(VIEW_LIBRARY);
			break;
		case R.id.tab_person_layout:
			setTabSelection(VIEW_PERSON);
			break;
		default:
			break;
		}
	}

	/**
	 * 根据传入的index参数来设置选中的tab页。
	 *
	 * @param index
	 *            每个tab页对应的下标。0表示首页，1表示管理，2表示我，其他值按首页处理。
	 */
	private void setTabSelection(int index) {
		// 重置按钮
		clearSelection();
		// 开启一个Fragment事务
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// 先隐藏掉所有的Fragment，以防止有多个Fragment显示在界面上的情况
		hideFragments(transaction);
		// Each branch stores the current tab in mViewLast, highlights its own icon and text, and
		// shows its fragment, creating and adding it if it is still null. For example, tapping
		// library while on the person tab gives mViewLast = 2 and mViewCountCur = 1.
		switch (index) {
		case VIEW_HOME:
			// 当点击了首页tab时，改变控件的图片和文字颜色
			mViewLast = mViewCountCur;
			mViewCountCur = VIEW_HOME;
			industryImage.setImageResource(R.drawable.industry_highlight);
			industryText.setTextColor(getResources().getColor(R.color.tab_text_highlight));
			if (industryFragment == null) {
				// 如果IndustryFragment为空，则创建一个并添加到界面上
				industryFragment = new IndustryFragment();
				mFragemntLists[VIEW_HOME] = (Fragment) industryFragment;
				transaction.add(R.id.content, industryFragment);
			} else {
				// 如果IndustryFragment不为空，则直接将它显示出来
				transaction.show(industryFragment);
			}
			break;
		case VIEW_LIBRARY:
			// 当点击了管理tab时，改变控件的图片和文字颜色
			mViewLast = mViewCountCur;
			mViewCountCur = VIEW_LIBRARY;
			libraryImage.setImageResource(R.drawable.library_highlight);
			libraryText.setTextColor(getResources().getColor(R.color.tab_text_highlight));
			if (libraryFragment == null) {
				// 如果MyFavorites为空，则创建一个并添加到界面上
				libraryFragment = new MyFavorites();
				mFragemntLists[VIEW_LIBRARY] = (Fragment) libraryFragment;
				transaction.add(R.id.content, libraryFragment);
			} else {
				// 如果MyFavorites不为空，则直接将它显示出来
				transaction.show(libraryFragment);
			}
			break;
		case VIEW_PERSON:
			// 当点击了我tab时，改变控件的图片和文字颜色
			mViewLast = mViewCountCur;
			mViewCountCur = VIEW_PERSON;
			personImage.setImageResource(R.drawable.person_highlight);
			personText.setTextColor(getResources().getColor(R.color.tab_text_highlight));
			if (mUserFragment == null) {
				// 如果UserFragment为空，则创建一个并添加到界面上
				mUserFragment = new UserFragment();
				mFragemntLists[VIEW_PERSON] = (Fragment) mUserFragment;
				transaction.add(R.id.content, mUserFragment);
			} else {
				// 如果UserFragment不为空，则直接将它显示出来

				transaction.show(mUserFragment);
			}
			break;
		default:
			// 其他下标按首页处理
			mViewLast = mViewCountCur;
			mViewCountCur = VIEW_HOME;
			industryImage.setImageResource(R.drawable.industry_highlight);
			industryText.setTextColor(getResources().getColor(R.color.tab_text_highlight));
			if (industryFragment == null) {
				industryFragment = new IndustryFragment();
				transaction.add(R.id.content, industryFragment);
			} else {
				transaction.show(industryFragment);
			}
			break;
		}
		// commit is asynchronous; the hide and show take effect when the main thread processes the
		// transaction.
		transaction.commit();
	}

	   /**
	    * One transaction adds all three fragments into R.id.content, hides library and person, and
	    * fills mFragemntLists for getFragment.
	    */
	   private void initFragments() {

			FragmentTransaction transaction = fragmentManager.beginTransaction();
	        industryFragment = new IndustryFragment();
			mFragemntLists[VIEW_HOME] = (Fragment) industryFragment;
			transaction.add(R.id.content, industryFragment);
	        
			libraryFragment = new MyFavorites();
			mFragemntLists[VIEW_LIBRARY] = (Fragment) libraryFragment;

			transaction.add(R.id.content, libraryFragment);	    
			transaction.hide(libraryFragment);

			mUserFragment = new UserFragment();
			mFragemntLists[VIEW_PERSON] = (Fragment) mUserFragment;

			transaction.add(R.id.content, mUserFragment);
			transaction.hide(mUserFragment);  
		    
		    
		    transaction.commit();
	    }

	/**
	 * 清除掉所有的选中状态。
	 */
		private void clearSelection () {
			// Every tab returns to its normal icon and text color; setTabSelection then highlights
			// just one.
			industryImage.setImageResource(R.drawable.industry_normal);
			industryText.setTextColor(getResources().getColor(R.color.tab_text_normal));
			libraryImage.setImageResource(R.drawable.library_normal);
			libraryText.setTextColor(getResources().getColor(R.color.tab_text_normal));
			personImage.setImageResource(R.drawable.person_normal);
			personText.setTextColor(getResources().getColor(R.color.tab_text_normal));
		}

	/**
	 * The null checks let this run even before a fragment has been created.
	 */
	private void hideFragments(FragmentTransaction transaction) {
		if (industryFragment != null) {
			transaction.hide(industryFragment);
		}
		if (libraryFragment != null) {
			transaction.hide(libraryFragment);
		}

		if (mUserFragment != null) {
			transaction.hide(mUserFragment);
		}

	}

	/**
	 * Runs on every showDialog call. A message id of 0 falls back to the default please-wait text,
	 * and the id is then reset. For example, ShowWaitDialogWithPrompt(id) shows that text, and a
	 * later ShowWaitDialog() shows the default again.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
    		switch(id){
    		case WAIT_DIALOG_ID:
                    if (mWaitMessageResId==0) {
                        mWaitMessageResId=R.string.text_please_wait;
                    }
                    ((ProgressDialog)dialog).setMessage(getResources().getString(mWaitMessageResId));
                    mWaitMessageResId=0;
                break;
    		default:
    			break;
    		}
	}

	/**
	 * Offers the back press to the current tab's fragment through KeyBack; if no fragment consumes
	 * it, finishApplication runs the double-press quit. The person and setup tabs never consume
	 * it.
	 */
	private void dispathKeyBackMsg(int view) {
		boolean isHandled = false;
		switch (view) {
		case VIEW_HOME:
			if (industryFragment != null)
				isHandled = industryFragment.KeyBack();		
			else
				isHandled = false;
			break;

		case VIEW_LIBRARY:
			if (libraryFragment != null)
				isHandled = libraryFragment.KeyBack();
			else
				isHandled = false;
			break;
		case VIEW_PERSON:
			isHandled = false;
		case VIEW_SETUP:
			isHandled = false;	
		}
		if (!isHandled)
			finishApplication();
	}

	/**
	 * A first press, or one more than 2000 ms after the last toast, shows the toast and records
	 * the time. A second press within 2000 ms saves the book list and closes all activities. For
	 * example, presses at 10000 and 11500 ms exit, while presses at 10000 and 12500 ms only show
	 * the toast again.
	 */
	private void finishApplication() {
		// 判断2次点击事件时间
		if ((System.currentTimeMillis() - mExitTime) > 2000) {
			Toast.makeText(this, getResources().getString(R.string.text_quit_application),
					Toast.LENGTH_SHORT).show();
			mExitTime = System.currentTimeMillis();

		} else {
			MyFavorites.GetBooksManager().saveBookList();
			CnkiLawApplication.finishActivitys();
		}
	}

	 @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
	        // Back is always consumed here so that tab fragments can handle it; the menu key is
	        // swallowed.
	        if (keyCode == KeyEvent.KEYCODE_BACK) {
	            dispathKeyBackMsg(mViewCountCur);
	            return true;
	        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
	            return true;
	        }
	        return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results arrive at the activity, so each fragment in the support manager gets them too,
		// whichever one started the request.
		super.onActivityResult(requestCode, resultCode, data);
		List<Fragment> fragments = getSupportFragmentManager().getFragments();  
		if (fragments != null) {  
		   for (Fragment fragment:fragments) {      
		      fragment.onActivityResult(requestCode, resultCode, data);  
		   }  
		}
	}

	/**
	 * Goes through finishApplication, so it needs two calls within 2 seconds to actually exit.
	 */
	public static void Finish() {
        if (msHandler!=null) {
            msHandler.sendEmptyMessage(FINISH);
        }
    }

	/**
	 * Closes every activity at once, without the quit prompt.
	 */
	public static void FinishDirect() {
		if (msHandler!=null) {
			msHandler.sendEmptyMessage(FINISH_DIRECT);
        }
	}

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch(id){
        case WAIT_DIALOG_ID:
                mWaitprogressDialog = new ProgressDialog(this);
                mWaitprogressDialog.setIndeterminate(true);
                mWaitprogressDialog.setCancelable(false);
                dialog = mWaitprogressDialog;
                break;
        }
        return dialog;
    }

    private boolean isNaviBarVisibility() {
        View layout = findViewById(R.id.main_navi_layout);
        return layout.getVisibility() == View.VISIBLE;
    }

    public void showNaviBar(int toVisibility) {
        View layout = findViewById(R.id.main_navi_layout);
        layout.setVisibility(toVisibility);
    }
	/**
	 * Can be called from any thread; the visibility change itself runs on the main thread.
	 */
	public static void ShowNaviBar (int toVisibility) {
        if (msHandler==null)
            return;
        Message msgMessage=msHandler.obtainMessage();
        msgMessage.what=SHOW_NAVI_BAR;
        msgMessage.arg1=	toVisibility;
        msHandler.sendMessage(msgMessage);
    }

	/** A document handed to the running app (singleTask) is taken as at a fresh start. */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Without this, getIntent would still return the original launch intent and externalCall
		// would read stale data.
		setIntent(intent);
		externalCall(true);
	}

	/**
	 * For ACTION_VIEW intents, a "cnki" URI is kept whole while other schemes, such as file:, give
	 * only their path. It returns true whenever a path is found, but opens the document in the
	 * library tab only when isUserCreate is true. Any other intent returns false.
	 */
	private boolean externalCall(boolean isUserCreate) {
		Intent intent = getIntent();
		if (intent != null && Intent.ACTION_VIEW.equals(intent.getAction())) {
			String path;
			// Assumes every ACTION_VIEW intent carries a data URI.
			Uri data = intent.getData();
			String scheme = data.getScheme();
			if (scheme != null && scheme.equals("cnki")) {
				path = data.toString();
			} else {
				path = data.getPath();
			}

			if (path != null) {
			if (isUserCreate) {
					MyFavorites.OpenExternal(path, intent.getExtras());
					setTabSelection(VIEW_LIBRARY);
				}
			return true;
			}
		}
		return false;
	}

    /**
     * Reads and saveAllData writes the same PREFS_NAME file, so saved settings come back on the
     * next start.
     */
    private void loadSetting() {
        SharedPreferences settings =
                getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        UserData.loadSetting(settings);
    }

    public void saveAllData() {
    	Log.d("MyFavorites","saveSetting");
        SharedPreferences settings =
                getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        	UserData.saveSetting(settings);
    }


    /**
     * Posts SAVE_ALL_DATA so that saving runs on the main thread, whichever thread asks.
     */
    public static void SaveAllData() {
    	if (msHandler!=null) {
    		msHandler.sendEmptyMessage(SAVE_ALL_DATA);
        }
    }
    
	public static CnkiToken GetCnkiToken(){
		return msCnkiToken;
	}

	public static CAJReaderManager getCajReaderManager() {
		return cajManager;
	}

    /**
     * Lets any thread show a short toast; the text travels in msg.obj.
     */
    public static void ToastMessage(String msg){
   	 if (msHandler==null)
            return;
        Message msgMessage=msHandler.obtainMessage();
        msgMessage.what=TOAST;
        msgMessage.obj=msg;
        msHandler.sendMessage(msgMessage);
    }

    /**
     * Uses 0 as the prompt id, which onPrepareDialog replaces with the default please-wait text.
     */
    public static void ShowWaitDialog(){
        ShowWaitDialogWithPrompt(0);
    }
    public static void ShowWaitDialogWithPrompt(int resId){
        if (msHandler!=null) {
            Message msgMessage=msHandler.obtainMessage();
            msgMessage.what=WAIT_DIALOG;
            msgMessage.arg1=resId;
            msHandler.sendMessage(msgMessage);
        }
    }
    
    public static void DismissWaitDialog(){
        if (msHandler!=null) {
            msHandler.sendEmptyMessage(DISSMISS_WAIT_DIALOG);
        }
    }

	/**
	 * arg1 carries the minimum version code; forceVersion shows the dialog only if the installed
	 * code is lower.
	 */
	public static void ForceVersion(int forced_ver) {
		if (msHandler!=null) {
            Message msg = msHandler.obtainMessage();
            msg.what = FORCE_VERSION;
            msg.arg1 = forced_ver;
            msHandler.sendMessage(msg);
        }			
	}
	/**
	 * Called from the download worker thread. arg1 = 1 makes the handler close the update dialog
	 * and all activities after starting the installer.
	 */
	public static void InstallApk(String path) {
		if (msHandler!=null) {
            Message msg = msHandler.obtainMessage(INSTALL_APK);
            msg.obj = path;
            msg.arg1 = 1;
            msHandler.sendMessage(msg);
        }			
	}

    /**
     * 重新启动应用
     */
    private void restartApp() {
    	// Created while handling RESTART_APP on the main thread, so the posted runnable runs after
    	// the current message. It reuses the launch intent with CLEAR_TOP, NEW_TASK and
    	// NO_ANIMATION, closes this and every other activity, and starts the intent again without
    	// transition animations.
    	Handler handler = new Handler();
    	handler.post(new Runnable() {
    		@Override
    		public void run() {
    			Activity activity = MainActivity.this;
    			Intent intent = activity.getIntent();
    			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
    			activity.overridePendingTransition(0, 0);
    			activity.finish();
    	        CnkiLawApplication.finishActivitys();
    			activity.overridePendingTransition(0, 0);
    			startActivity(intent);
    		}
    	});
    }


    //////////////////// HeartBeat

    public static void postHeartBeat1()
    {
        // Returns at once without a network. Otherwise a new thread posts JSON with usertoken,
        // platform, appinfo, status and sign to the heartbeat URL. If the reply reports success,
        // the server's interval is applied.
        Context context = mContext;
        final Context con = context;
        if (!GeneralUtil.isNetworkConnected(con))
        {
            return;
        }
        Thread t = new Thread()
        {
            public void run()
            {
                JSONObject postJson = new JSONObject();
                try
                {
                    // Insert the usertoken
                    postJson.put("usertoken",CnkiLawApplication.GetSyncUtility().getToken());

                    // Insert the platform for the user
                    String platform = String.format("%s-%s-%s-%s","android",
                    Build.VERSION.RELEASE,Build.MANUFACTURER,Build.MODEL);
                    postJson.put("platform", platform);

                    //  Insert the app version
                    ErrorUtil error = new ErrorUtil(mContext);
                    postJson.put("appinfo", error.getVersionName());
                    // While isFirstHeartBeat is true, status is 1 and sign is the current time;
                    // otherwise status is 0 and the stored sign is sent again unchanged.
                    int status =(isFirstHeartBeat?1:0);
                    mSign=(isFirstHeartBeat?System.currentTimeMillis():mSign);
                    postJson.put("status", status);
                    postJson.put("sign", mSign);

                    JSONTokener jsontoken =Httputil.httpPost(ServerAddr.URL_USER_TOKEN_CLOUD+"/users/heartbeat", postJson.toString());

                    // A null reply, or one that is not a JSON object, ends the thread without
                    // changing any state.
                    if (jsontoken != null)
                    {
                        Object obj = jsontoken.nextValue();
                        if (obj != null && JSONObject.class.isInstance(obj))
                        {       
                            JSONObject res = (JSONObject)obj;
                            // A missing "result" or "interval" key throws JSONException; the outer
                            // catch logs it and the thread ends.
                            boolean status1 = res.getBoolean("result");
                            if(status1){
                            	isFirstHeartBeat = false; 	
                           //登录成功后：获取心跳间隔interval,改变心跳包发送时间间隔（毫秒）
                                String interval = res.getString("interval");
                                try{
                                	// The interval is a string of milliseconds; if it does not
                                	// parse, the inner catch logs it and the schedule is left as
                                	// it was.
                                	mRemoteInterval = Integer.parseInt(interval);
                                	// Rescheduling happens only on a change. For example, 300000
                                	// received while the last value is 600000 saves 300000,
                                	// cancels the old Timer and starts a new one that first runs
                                	// after 300000 ms and then every 300000 ms; receiving 600000
                                	// again does nothing.
                                	if(mRemoteInterval!=mLastInterval){
									mLastInterval =   mRemoteInterval;     
									mLocalInterval =  mRemoteInterval;
																	
									// Persisted so that resetHeartBeat starts from the server's
									// interval after a restart.
									if (mContext!=null) {
										SharedPreferences settings =
												mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
										SharedPreferences.Editor editor = settings.edit();
										editor.putInt("mLocalInterval", mLocalInterval);
										editor.apply();
									}
									
		                			// The old Timer is cancelled first so that two timers never
		                			// send heartbeats side by side.
		                			if (mHeartBeatTimer!=null) {
		                				mHeartBeatTimer.cancel();
		                			}
									
									mHeartBeatTimer = new Timer();
									// A TimerTask can be scheduled only once
									mHeartBeatTimeTask = new HeartBeatTimerTask();
									mHeartBeatTimer.schedule(mHeartBeatTimeTask,mRemoteInterval, mRemoteInterval);
								}
                                } catch (Exception e) {
									e.printStackTrace();
								}	
                             }
                            }
                    	            
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        };
        t.start();
    }
  
   /**
    * Without a network it returns and leaves any existing Timer running. Otherwise it replaces the
    * Timer and schedules a new task with no delay and a period of mLocalInterval; for example,
    * 600000 means a run now and then one every 10 minutes. Each run logs in again and calls
    * postHeartBeat1.
    */
   public static void postHeartBeat()
    {
	   Log.i("HeartBeat", "心跳登录开始");
        if (!GeneralUtil.isNetworkConnected(mContext))
        {
            return;
        }
        Log.i("HeartBeat", "心跳登录return false");
        isFirstHeartBeat = false;
        try {
        	
			if (mHeartBeatTimer != null) {
				mHeartBeatTimer.cancel();
			}
			Log.i("HeartBeat", "心跳登录 timer null");
			mHeartBeatTimer = new Timer();
			mHeartBeatTimeTask = new HeartBeatTimerTask();
			mHeartBeatTimer.schedule(mHeartBeatTimeTask, 0, mLocalInterval);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    /**
     * Posts RESETHEARTBEAT so the reset, which reads preferences and replaces the Timer, runs on
     * the main thread.
     */
    public static void resetHeartBeatHandler(){
		if (msHandler!=null) {
			msHandler.sendEmptyMessage(RESETHEARTBEAT);
		}
	}
	/**
	 * Reloads the stored interval, using 600000 ms when none has been saved, and copies it into
	 * all three interval fields so postHeartBeat1 reschedules only if the server differs. It then
	 * clears the sign, marks the next heartbeat as first and restarts the Timer.
	 */
	public void resetHeartBeat() {
		Log.i("HeartBeat", "resetHeartBeat");
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		mSign = 0;
		int defaultTime = 1000 * 60 * 10;
		mLocalInterval = settings.getInt("mLocalInterval", defaultTime);
		mRemoteInterval = mLocalInterval;
		mLastInterval = mLocalInterval;
		isFirstHeartBeat = true;		
		postHeartBeat();
	}
	 /**
	  * Any thread may call this; postHeartBeat then runs on the main thread.
	  */
	 public static void postHeartBeatHandler(){
			if (msHandler!=null) {
				msHandler.sendEmptyMessage(POSTHEARTBEAT);
			}
		}
    ///////////////// end of HeartBeat 

	public static void showQrErrorMsg(int err_code){	
		// A result of 0 means no message exists for this code, and nothing is shown. The dialog
		// uses mContext, the activity, and must be built on the main thread.
		int strid = MessageHolder.qrErrorMsgId(err_code);
		if (strid != 0) {
			new AlertDialog.Builder(mContext)
					.setTitle(R.string.text_prompt)
					.setMessage(strid).setIcon(R.drawable.reader)
					.setPositiveButton(R.string.text_ok, null).create()
					.show();
		}	
	}
	
	/**
	 * Posts SHOW_QR_ERROR with err_code in arg1. It calls getHandler without a null check, so it
	 * must only be called after onCreate has set msHandler.
	 */
	public static void ShowQrErrorMsg(int err_code){	
		getHandler().sendMessage(getHandler().obtainMessage(SHOW_QR_ERROR, err_code, 0));
	}
    
	/**
	 * id must be 0 to 2; a slot is null until that tab's fragment has been created.
	 */
	public static Fragment getFragment(int id) {
		return mFragemntLists[id];
	}

	public static void ViewSwitch(int which)
    {
	 if (msHandler!=null) {
		 Message msgMessage=msHandler.obtainMessage();
         msgMessage.what=VIEW_SWITCH;
         msgMessage.arg1=which;
         msHandler.sendMessage(msgMessage);
	 }
        
    }
	public static void RestartApp() {
		if (msHandler!=null) {
			msHandler.sendEmptyMessage(RESTART_APP);
		}		
	}
	/**
	 * msg.what == 2 sets the flag handed to the download manager, while the URL and file name come
	 * from msg's data bundle. Result 0 means added, -1 means failed, and any other value means
	 * already downloaded; each shows its own toast. Nothing happens while msHandler is null.
	 */
	public static void webViewDownload(Message msg, String title, String author, String urlaizhan){
        if (msHandler!=null) {
        boolean isShow = false;
        if (msg.what == 2)
        	isShow = true;
		String url = msg.getData().getString("Url");
		String fn = msg.getData().getString("fn");
		int ret = MyFavorites.GetCnkiArticlesDownloadManager().
				addToDownloadList(url, fn, title, urlaizhan, author, isShow);
		if (ret == 0)
			Toast.makeText(mContext, mContext.getString(R.string.text_added_downloadlist), Toast.LENGTH_SHORT).show();
		else if (ret == -1)
			Toast.makeText(mContext, mContext.getString(R.string.text_download_failed), Toast.LENGTH_SHORT).show();
		else
			Toast.makeText(mContext, mContext.getString(R.string.text_file_downloaded), Toast.LENGTH_SHORT).show();
        }
    }

	/**
	 * Unlike the static variant, this one asks for the storage permission before adding to the
	 * download list.
	 */
	public void webViewDownload(String url, String fn, String title, String author, String type, boolean open) {
		checkWriteAndrPhonePermissions(url, fn, title, author, type, open);
	}

	protected void showToast(String msg) {
		Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Requests WRITE_EXTERNAL_STORAGE. When it is granted, the file is added to the download list
	 * and the result is mapped to toasts as in the static variant. A single denial shows a toast
	 * asking the user to allow SD card writes, and a permanent denial opens the settings dialog.
	 */
	private void checkWriteAndrPhonePermissions(final String url, final String fn, final String title,
			final String author, final String type, final boolean open) {
		RxPermissionManager.executePermission(this, "android.permission.WRITE_EXTERNAL_STORAGE",
				new RxPermissionManager.RxPermissionRequestCallback() {
			@Override
			public void granted(String permission) {
				MyLog.v(TAG, "url = " + url);
				int ret = MyFavorites.GetCnkiArticlesDownloadManager().
						addToDownloadList(url, fn, title, author, type, open);
				if (ret == 0)
					Toast.makeText(mContext, mContext.getString(R.string.text_added_downloadlist), Toast.LENGTH_SHORT).show();
				else if (ret == -1)
					Toast.makeText(mContext, mContext.getString(R.string.text_download_failed), Toast.LENGTH_SHORT).show();
				else
					Toast.makeText(mContext, mContext.getString(R.string.text_file_downloaded), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void deniedOnce(String permission) {
				showToast("您禁止了写入SD卡的权限,请打开权限后下载");
			}

			@Override
			public void deniedWithNeverAskAgain(String permission) {
				RxPermissionManager.showPermissionSettingDialog(MainActivity.this);
			}
		});
	}


    /**
     * Returns the current activity's handler, or null before the first onCreate.
     */
    public static Handler getHandler() {
    	return msHandler;
    }    
	
}

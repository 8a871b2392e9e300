/*
 * Runs the sign-in screen: it checks the typed name and password, stores them in the shared
 * account and asks the token service for a login. The result comes back on the main thread through
 * mHandler, which sets up per-user data, passes the result to any handler given to StartLogin and
 * closes the screen. Other code starts a login through StartLogin, which needs an instance created
 * first because onCreate publishes mHandler in the static msHandler. When the soft keyboard
 * changes the layout size, a Timer posts MOVELAYOUT steps that slide the form up by its top margin
 * and back down. A registration fragment can replace the form and returns either to the form or to
 * the logged-in exit.
 */
package com.drarorel.android.cnkilaw.users;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drarorel.android.cajreader.ReaderExLib;
import com.drarorel.android.cnkilaw.BaseActivity;
import com.drarorel.android.cnkilaw.CnkiLawApplication;
import com.drarorel.android.cnkilaw.MainActivity;
import com.drarorel.android.cnkilaw.MyFavorites;
import com.drarorel.android.cnkilaw.R;
import com.drarorel.android.cnkilaw.tradesmanage.DataTools;
import com.drarorel.android.data.UserData;
import com.drarorel.android.data.server.CnkiToken;
import com.drarorel.android.data.server.MyCnkiAccount;
import com.drarorel.android.util.MessageHolder;
import com.drarorel.android.util.StringUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Listens for its layout's size changes to move the form, and for clicks on the back, login,
 * registration and forgot-password controls.
 */
public class UserLogInActivity extends BaseActivity implements UserLogRelativeLayout.OnSizeChangedListenner, View.OnClickListener
{
	private static final String TAG = "UserLogInActivity";
	
	///--- main View's status id
	private static final int LOGINING = 1;	
	/**
	 * Values of mViewStatusId; only LOGINING changes what refreshView does, and
	 * VIEW_PERSONAL_LAST_VIEW acts only when the status is not LOGINING.
	 */
	private static final int NO_LOGIN = 0;
	private static final int LOGIN_FAILED = 15;
	
	private static final int LOGIN_SUCCESS = 10;
		
	///--- back param
	public static final int LOGIN_ID = 0;
	/**
	 * These and the codes below are message codes for mHandler; KEY_BACK, RESET_VIEW and
	 * TEST_ORG_LOGIN have no case there and fall to its default branch, which does nothing.
	 */
	public static final int KEY_BACK = 2;
	
	public static final int RESET_VIEW = 3;
	public static final int REFRESH = 1;
	public static final int TEST_ORG_LOGIN = 4;
	public static final int MOVELAYOUT = 7;
	
	public static final int START_LOGIN = 5;
	
	public static final int VIEW_PERSONAL_LAST_VIEW = 6;
	/**
	 * Passed to MainActivity.ShowNaviBar on VIEW_PERSONAL_LAST_VIEW; no code in this class assigns
	 * it, so it stays 0.
	 */
	private static int msLastViewid;
	
	/**
	 * Static copy of the latest instance's mHandler, set in onCreate, through which StartLogin
	 * reaches the activity.
	 */
	public static Handler msHandler;
	
	/**
	 * Shared by every instance and by GetMyCnkiAccount; onCreate and startLogin replace it with
	 * the application's account.
	 */
	private static MyCnkiAccount msAccount;

	/**
	 * Static, so a new instance of the screen starts with the last instance's status.
	 */
	private static int mViewStatusId;
	
	private static String mUserUid;
	
	private int mLayoutTop = -1;
	
	/**
	 * True when no move is running; onSizeChange schedules a move only when it is true, and
	 * moveLayout sets it back when the target is reached.
	 */
	private boolean mResized = true;
	
	private boolean mDoShowDialog = false;
	
	private UserLogRelativeLayout mUserLogRelativeLayout;
	
	private TextView forgetPwd;
	/**
	 * Top margin the form moves to while the keyboard is up, computed in onSizeChange and usually
	 * negative.
	 */
	private int mDis;
	
	private int mLayoutMoveDis = 0;
	/**
	 * Divisor for the step size in moveLayout, not a time.
	 */
	private long mAminationPeriod = 500;
	
	/**
	 * Fires MyTimerTask every millisecond during a move; it is cancelled when the move ends and in
	 * onDestroy.
	 */
	private Timer mTimer;
	
	private int mScreenWidth;
	private int mScreenHeight;
	
	private EditText mUserName;
	private EditText mUserPwd;
	
	/// 根布局，用于切换背景色
	private View mrootView;
	private ImageView mClickBack;
	private Button mBtnLogIn;
	
	private TextView mFastLogon;
	
	/**登陆*/
	private static Handler loginHandler;
	
	/**登陆结果返回的标识*/
	public static int loginBackMsg;
	
	/**
	 * Its handler receives the token reply for logins started by the button, and its listener
	 * sends the result into login.
	 */
	private GeneralLogIn mGeneralLogIn;
	
	private static final int SYNC_SETUP = 2;
	
	/// -- 订阅管理
	private static final int JOURNAL_SUBSCRIBE_MANAGER = 11;
	private static final int SEARCH_SUBSCRIBE_MANAGER = 12;
	private static final int SETUP = 13;
	private static final int SIGN_IN = 14;
	private static final int ORG_ACCOUNT = 16;
	private static final int MANUAL_SYNC_RESULT = 17;
	
	private FragmentManager fragmentManager;
	private LogOnFragment mLogOnfragment;
	
	private MyOnFocusChangeLis mMyOnFocusChangeLis;
	
	private static final int GETPHONENUM = 18;
	private static final int GOTOLOGON = 19;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Published statically so StartLogin, which has no instance, can post to this activity.
        msHandler = mHandler;
        setContentView(R.layout.user_log_in);
        msAccount = CnkiLawApplication.GetMyCnkiAccount();
        
        fragmentManager = getSupportFragmentManager();

        Display display = getWindowManager().getDefaultDisplay();
		mScreenWidth = display.getWidth();
		mScreenHeight = display.getHeight();	
        initView();
        // loginHandler is non-null here only if StartLogin ran before this instance was created.
        mGeneralLogIn = new GeneralLogIn();
        mGeneralLogIn.init();
        mGeneralLogIn.setLogInListener(new MyUserLogListener());
        mGeneralLogIn.setHandler(loginHandler);     
    }
    
    private void initView()
    {
    	mUserLogRelativeLayout = (UserLogRelativeLayout)findViewById(R.id.view_log_in);  
    	////--- fastlogon  forget
		forgetPwd = (TextView)findViewById(R.id.forget_pwd);
		forgetPwd.setOnClickListener(this);
		//--- set listener
		mUserLogRelativeLayout.setOnSizeChangedListenner(this);
		//--- get rootview 
		mrootView = findViewById(R.id.login_root);
		//--- set back button 
		mClickBack = (ImageView)findViewById(R.id.log_in_back);
		mClickBack.setOnClickListener(this);
		
		///--- 登陆按钮
		mBtnLogIn = (Button)findViewById(R.id.log_in);
		mBtnLogIn.setOnClickListener(this);
		
		mMyOnFocusChangeLis = new MyOnFocusChangeLis();
		
		///--- 快速注册
		mFastLogon = (TextView)findViewById(R.id.fast_log_on);
		mFastLogon.setOnClickListener(this);
    	
		mUserName = (EditText)findViewById(R.id.user_name_text);
		mUserName.addTextChangedListener(mUserNameWatcher);
		mUserPwd = (EditText)findViewById(R.id.user_pwd_text);
		mUserPwd.addTextChangedListener(mPasswordWatcher);
		
		Drawable login_user_name = getResources().getDrawable( R.drawable.log_in_user_name );
		// An 18dp square in pixels; setCompoundDrawables draws with the bounds already set, so
		// both icons need explicit bounds.
		int width = DataTools.dip2px(this, 18f);
		int height = DataTools.dip2px(this, 18f);
		login_user_name.setBounds( 0, 0, width, height );
		mUserName.setCompoundDrawables( login_user_name, null, null, null );
		// 控制光标可见性
		mUserName.setCursorVisible(true);
		mUserName.setFocusable(true);
		mUserName.setFocusableInTouchMode(true);
		// 默认焦点
		mUserName.requestFocus();
		
		Drawable login_user_pwd = getResources().getDrawable( R.drawable.log_pwd );
		login_user_pwd.setBounds( 0, 0, width, height );
		mUserPwd.setCompoundDrawables( login_user_pwd, null, null, null );
		// 控制光标可见性
		mUserPwd.setCursorVisible(true);
	
    }

	@Override
	public void onSizeChange(boolean shown, int w, int h) {
		
		/// 在这里需要判断虚拟键盘出来的高度有没有把两个button 压到，如果没有的话则不需要再移动布局了
		int oldRegionHeight = Math.abs( h - w );
		// oldRegionHeight above is the gap between the two sizes passed in, e.g. 1200 and 700 give
		// 500; the layout params give the current top margin, which is negative only after an
		// upward move.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mUserLogRelativeLayout.getLayoutParams();
		
		MyTimerTask mt = new MyTimerTask();
		// A running move keeps its timer, which moveLayout cancels at the end; an idle one is
		// cancelled and replaced.
		if ( mResized ) {
			if ( mTimer != null )
				mTimer.cancel();
			mTimer = new Timer();
		}
		
		if ( shown ) {
			
			/// 快速注册按钮底部加上间距
			int buttonBottom = mFastLogon.getBottom() + 10;
			
			///--- 按钮没有被虚拟键盘遮挡时不需要移动布局
			if ( buttonBottom > oldRegionHeight || 
					Math.max(h, w) >= getWindowManager().getDefaultDisplay().getHeight() 
					) {
				// Offset that lifts the registration link's bottom, plus 10 px, to the region's
				// edge, e.g. region 500 and bottom 620 give -120. If the name field's top (say 90)
				// is less than 120, the lift is cut to -90 + 10 = -80, so the field stays 10 px
				// below the top.
				mDis = oldRegionHeight - buttonBottom;					
							
				if ( mUserName.getTop() < Math.abs(mDis) ) {		
					mDis = ( - mUserName.getTop() ) + 10;	
				}
				
				// mResized gates scheduling so one keyboard change starts at most one timer; it is
				// set false here and true again when the move ends.
				if ( mResized ) {
					mResized = false;
					mt.setArg(0);
					mLayoutMoveDis = 0;
					try {
						// Posts a MOVELAYOUT step at once and then every millisecond until
						// moveLayout cancels the timer; the catch covers schedule throwing, e.g.
						// on a timer that is already cancelled.
						mTimer.schedule(mt, 0l, 1l);
					} catch( Exception e ) {
						System.out.println("UserLogInActivuty peroid error " + e.getMessage() );
					}					
				} 
			} 
				
		} else {
			/// 如果有这个属性就说明往上移动过了，需要把数据移动回去
			if ( params.topMargin < 0 ) {
				// Only a margin below 0 is moved back; arg 1 makes moveLayout aim at 0.
				if ( mResized ) {
					mResized = false;
					mt.setArg(1);
					
					try {
						mTimer.schedule(mt, 0l, 1l);
					} catch ( Exception e ) {
						System.out.println("UserLogInActivuty peroid error " + e.getMessage());
					}		
				}
			}		
		}
		
		
	}

	/**
	 *  点击了快速注册登陆按钮，调到已经写好的fragment页面 
	 */
	public void logon() {
		// The fragment is created once and after that only shown again; dismiss sets the field
		// back to null, so the next call builds a new one.
		if (mLogOnfragment == null) {
			
			mLogOnfragment = new LogOnFragment();
			LogOnFragment.LogOnViewListener logonLis = new LogOnFragment.LogOnViewListener() {

				@Override
				public void dismiss(LogOnFragment.DISMISSS d) {
					// Copies whatever the registration form holds into the shared account before
					// the fragment is removed, so a later login uses those credentials.
					msAccount.setUserName(mLogOnfragment.getUserName());
					msAccount.setUserPwd(mLogOnfragment.getUserPwd());

					FragmentTransaction transaction = fragmentManager
							.beginTransaction();
					transaction.remove(mLogOnfragment);
					// commitAllowingStateLoss lets the change run even after the activity's state
					// was saved, at the cost of the change being lost on restore.
					transaction.commitAllowingStateLoss();
					mLogOnfragment = null;

					switch (d) {
					
						case GOBACK:
							mrootView.setBackgroundColor(getResources().getColor(R.color.split_view_color));
							findViewById(R.id.view_log_in).setVisibility(View.VISIBLE);
							break;
							
						case LOGONSUCCESS:
							// loggedin sets the result and finishes the screen, and starts a login
							// first when the account is not logged in yet.
							loggedin();
							break;
					default:
						break;
					}

				}
			};

			FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.add(R.id.fragment_log_on, mLogOnfragment);
			transaction.commitAllowingStateLoss();
			/// 注册页面的布局背景直接设置为白色
			mrootView.setBackgroundColor(getResources().getColor(R.color.white));
			mLogOnfragment.setLogInLis(logonLis);

		} else {
			mLogOnfragment.getView().setVisibility(View.VISIBLE);
		}

		// The form is hidden in both branches, leaving only the fragment visible.
		findViewById(R.id.view_log_in).setVisibility(View.GONE);

	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.log_in_back:
			onBackPressed();
			break;

		case R.id.log_in:
			
			// The name is trimmed but the password below is not, so spaces count in a password.
			String nstr = ( (EditText)findViewById(R.id.user_name_text) ).getEditableText().toString().trim();
			if( nstr.isEmpty() ) {
				new AlertDialog.Builder(this).setTitle(R.string.text_prompt).setMessage(R.string.text_username_cannot_empty).
						setIcon(R.drawable.icon).setPositiveButton(R.string.text_ok, null).create().show();
				return;
			}
			
			// A true result from StringUtils.stringFilter rejects the input with an alert and
			// stops the login.
			if ( StringUtils.stringFilter(nstr) ) {
				new AlertDialog.Builder(this).setTitle(R.string.text_prompt).setMessage(R.string.special_name_alert).
						setIcon(R.drawable.icon).setPositiveButton(R.string.text_ok, null).create().show();	
				return;
			}
			
			EditText pwdstr = (EditText)findViewById(R.id.user_pwd_text);
			String pstr = pwdstr.getEditableText().toString();
			
			if ( pstr.isEmpty() ) {
				new AlertDialog.Builder(this).setTitle(R.string.text_prompt).setMessage(R.string.text_password_empty).
						setIcon(R.drawable.icon).setPositiveButton(R.string.text_ok, null).create().show();	
				return;
			}
			
			if ( StringUtils.stringFilter(pstr) ) {
				new AlertDialog.Builder(this).setTitle(R.string.text_prompt).setMessage(R.string.special_pwd_alert).
						setIcon(R.drawable.icon).setPositiveButton(R.string.text_ok, null).create().show();	
				return;
			}
			
			if ( !nstr.isEmpty() && !pstr.isEmpty() ) {
				
				msAccount.setUserName(nstr);
				msAccount.setUserPwd(pstr);

				// The reply goes to GeneralLogIn's handler with what 0, not to mHandler as in
				// startLogin.
				CnkiLawApplication.GetCnkiToken().startGetUserTokenCloud(msAccount, CnkiLawApplication.GetSyncUtility(), 
						mGeneralLogIn.getHandler(), 0);
				
				((Button)v).setEnabled(false);
				( (EditText)findViewById(R.id.user_name_text) ).setEnabled(false);
				pwdstr.setEnabled(false);
				((Button)v).setText(getResources().getString( R.string.text_logining));			
				v.setEnabled(false);	
				// LOGINING makes refreshView also disable the registration and forgot-password
				// links, and login enables all these controls again when the result comes.
				// mDoShowDialog makes a failed result show an alert.
				mViewStatusId = LOGINING;
				mDoShowDialog =true;
				refreshView();		
			}
					
			break;

		case R.id.fast_log_on:
			logon();
			break;
		case R.id.forget_pwd:
			modifyPwd();
			break;
		default:
			break;
		}
	}

	/**
	 * 设置密码重置的路径 
	 */
	private void modifyPwd() {
		
		try {
			String uriStr = "https://account.portal.example" ;
			Intent intent = new Intent(Intent.ACTION_VIEW);
			Uri uri = Uri.parse(uriStr);		
			intent.setData(uri);
			
			// If no app can open the link, startActivityForResult throws ActivityNotFoundException
			// and the catch shows a toast instead.
			startActivityForResult(intent, 1);
				
		} catch (Exception e) {
			Log.e("Exception", e.toString());
			
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.text_browser_not_installed),
					Toast.LENGTH_SHORT).show();
			
		}

		
	}

	/**
	 * Created during construction on the main thread, so timer steps and token replies reach the
	 * views on that thread.
	 */
	private Handler mHandler = new Handler() {
	
		
		@Override
		public void handleMessage( Message msg ) {
			
			switch ( msg.what ) {
			
			case LOGIN_ID:
				// The result is applied here first, then passed on with what loginBackMsg and the
				// result code in arg1 to the handler given to StartLogin, if any.
				UserLogInActivity.this.login( msg.arg1 );
				if (loginHandler != null) {
					loginHandler.sendMessage(loginHandler.obtainMessage(loginBackMsg, msg.arg1, 0));
				}
				break;
			case REFRESH:
				
				refreshView();				
				break;
				
			case MANUAL_SYNC_RESULT:
				MainActivity.DismissWaitDialog();					
				break;
				
			case START_LOGIN:
				startLogin();
				break;
			case MOVELAYOUT:
				moveLayout(msg.arg1);
				break;
			case VIEW_PERSONAL_LAST_VIEW:
				// The navigation bar is shown only when no login is in progress.
				if( mViewStatusId == LOGIN_SUCCESS || mViewStatusId == LOGIN_FAILED || mViewStatusId == NO_LOGIN )
					MainActivity.ShowNaviBar(msLastViewid);
				break;
				
			default:
				break;
			}
		
		}
	
	};
    
    /**
     * One step of the timer's move: up to mDis (arg 0) or back to 0 (arg 1), over about
     * mAminationPeriod steps; at the end the timer stops and the next keyboard change may move
     * the layout again.
     */
    private void moveLayout(int direction) {
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mUserLogRelativeLayout.getLayoutParams();
		int target = direction == 0 ? mDis : 0;
		// Integer step: e.g. mDis -80 gives 80/500 = 0, raised to 1, so the margin goes -1, -2,
		// ... and snaps to -80 on the 80th step; mDis -1500 gives a step of 3.
		int step = (int) Math.max(1, Math.abs(mDis) / mAminationPeriod);
		if (Math.abs(target - params.topMargin) <= step) {
			params.topMargin = target;
			// Messages already queued still arrive after this, but they find the margin on target
			// and only repeat the cancel and the flag.
			mTimer.cancel();
			mResized = true;
		} else {
			params.topMargin += Integer.signum(target - params.topMargin) * step;
		}
		mUserLogRelativeLayout.setLayoutParams(params);
    }

    @Override
    protected void onDestroy() {
    	// Stops the timer thread so it no longer posts steps to a finished screen.
    	if (mTimer != null)
    		mTimer.cancel();
    	super.onDestroy();
    }

    /**
     * It only posts to mHandler, because the timer runs on its own thread and the layout must
     * change on the main thread.
     */
    private class MyTimerTask extends TimerTask {
    	
    	private int arg1;
    	
    	public void setArg( int arg1 ) {
    		this.arg1 = arg1;
    	}
    	
		@Override
		public void run() {
			Message msg = mHandler.obtainMessage();
			msg.what = MOVELAYOUT;
			msg.arg1 = arg1;
			mHandler.sendMessage(msg);
		}    	
    }
    
	/**
	 * Needs msHandler from an earlier onCreate, otherwise the call fails on null. The handler and
	 * code are static, so the last caller receives every later forwarded result.
	 */
	public static void StartLogin(Handler handler, int backMsg) {
		loginHandler = handler;
		loginBackMsg = backMsg;
		msHandler.sendEmptyMessage(START_LOGIN);
	}
    
    /**
     * Logs in with the account stored in the application rather than the typed fields, then shows
     * those stored credentials in the fields.
     */
    private void startLogin() {
       	
    	Log.d("UserLogInActivity", "startLogin");
    	
    	msAccount = CnkiLawApplication.GetMyCnkiAccount();
    	CnkiLawApplication.GetSyncUtility().startSyncThread();
    	CnkiLawApplication.GetCnkiToken().startGetUserTokenCloud(msAccount, CnkiLawApplication.GetSyncUtility(),
    			mHandler, LOGIN_ID);
    	Button loginBtn = (Button)findViewById(R.id.log_in);
    	loginBtn.setEnabled(false);
    	loginBtn.setText(getResources().getString( R.string.text_logining));
    	
    	mViewStatusId = LOGINING;

		((EditText) findViewById(R.id.user_name_text)).setText(msAccount.getUserName());
		((EditText) findViewById(R.id.user_pwd_text)).setText(msAccount.getUserPwd());
    }
    
    /**
     * 登陆完成后设置返回结果，未登录时重新发起登陆，然后关闭页面
     */
    private void loggedin() {
    
    	// The result code is JOURNAL_SUBSCRIBE_MANAGER, with the incoming intent sent back.
    	setResult(JOURNAL_SUBSCRIBE_MANAGER, getIntent());
		
		if ( !msAccount.isLogin() ) {
			// When the account is not logged in yet, e.g. after registration, a login with the
			// stored credentials starts before the screen closes.
			startLogin();
		} else {
			Log.i("devuser", "已经登录了");
		}
		
		finish();

    }
    
	private class MyUserLogListener implements GeneralLogIn.UserLogListener {

		@Override
		public void afterLogIn( int msg ) {
			login(msg);
		}
	}
	
	/**
	 * Builds a one-second vertical slide by ly pixels, without starting it.
	 */
	private Animation getMoveAnimation( float ly ) {
		
		TranslateAnimation ts = new TranslateAnimation( 0f, 0f, 0f, ly);
		ts.setDuration(1000);
		return ts;		
	}
	
	/**
	 * Creates and initialises an account only when none exists yet, so it works before any
	 * instance has run onCreate.
	 */
	public static MyCnkiAccount GetMyCnkiAccount(){
		if( msAccount == null){
			msAccount = new MyCnkiAccount();
			msAccount.initialData();
			
		}
		return msAccount;
	}
    
    /**
     * Receives a CnkiToken status from mHandler or from MyUserLogListener.
     */
    private void login( int msg ) {
    	
    	Button btnLogIn = (Button)findViewById(R.id.log_in);
    	btnLogIn.setEnabled(true);
    	
    	findViewById(R.id.user_name_text).setEnabled(true);
    	findViewById(R.id.user_pwd_text).setEnabled(true);
    	findViewById(R.id.fast_log_on).setEnabled(true);
    	findViewById(R.id.forget_pwd).setEnabled(true);
    	
    	btnLogIn.setText(getResources().getString( R.string.text_login));
		// Result codes other than STATUS_LOGIN_SUCCESS and STATUS_NO_LOGIN only reset the
		// controls; the status and view state stay as they were.
		switch (msg) {
		case CnkiToken.STATUS_LOGIN_SUCCESS:
					
			// The per-user directory is set up before the reader's document path and the user data
			// managers are pointed at this account.
			msAccount.setStatus(2);
			
			MyCnkiAccount.getUserDir();
					
			msAccount.setLoginSaveStatus(1);
			ReaderExLib.SetSysMetrics("DocumentPath", msAccount.getUserDocumentsDir());
			
			UserData.initial(msAccount);
			MyFavorites.GetBooksManager().initial(msAccount);
			MyFavorites.GetCnkiArticlesDownloadManager().clearDownloadList();
			
			/// 自动登陆成功且没有要求提示时，保持提示标志不变
			if( !msAccount.isAutoLogin() || mDoShowDialog ) {
				// The flag ends false in every case: this branch clears it when it is true, and
				// outside the branch it is already false.
				mDoShowDialog =false;
			}
			
			MainActivity.SaveAllData();
			MainActivity.postHeartBeatHandler();
			mViewStatusId = LOGIN_SUCCESS;
			refreshView();		

			// loggedin finishes the activity, so this path always closes the screen.
			loggedin();
			break;
		case CnkiToken.STATUS_NO_LOGIN:

			msAccount.setStatus(0);
			// With auto login on, a failed login still prepares the user's directory and data as
			// on success, but the screen stays open.
			if( msAccount.isAutoLogin() ) {
				mViewStatusId = LOGIN_FAILED;				
				MyCnkiAccount.getUserDir();	
				ReaderExLib.SetSysMetrics("DocumentPath", msAccount.getUserDocumentsDir());
				
				UserData.initial(msAccount);
				MyFavorites.GetBooksManager().initial(msAccount);
				MyFavorites.GetCnkiArticlesDownloadManager().clearDownloadList();
				
			} else {
				mViewStatusId = NO_LOGIN;
			}
			
			// Only a login started from the button shows this alert, since only onClick sets
			// mDoShowDialog.
			if( mDoShowDialog ) {
				String text = getResources().getString(R.string.text_login_failed)
						+ "(" + getLoginErrorMsg() + ")";
				mDoShowDialog =false;
				new AlertDialog.Builder(this).setTitle(R.string.text_prompt).setMessage(text).
					setIcon(R.drawable.icon).setPositiveButton(R.string.text_ok, null).create().show();	
			}	
			break;
		}
    }
	
	
	
    private void refreshView() {
    	
    	// Favourites are refreshed on every call; controls are only disabled here, and login
    	// enables them again.
    	MyFavorites.RefreshView();
    	
    	if ( mViewStatusId == LOGINING ) {    		
    		findViewById(R.id.log_in).setEnabled(false);
    		findViewById(R.id.fast_log_on).setEnabled(false);
    		findViewById(R.id.forget_pwd).setEnabled(false);
			
		} 
    	  	
    }
    
	private String getLoginErrorMsg() {
		String msg;
		int error = CnkiLawApplication.GetSyncUtility().getLoginErrorCode();
		int id = MessageHolder.getLoginErrorMsgId(error);
		// Id 0 means no text for this code, so the number itself is shown, e.g. an unmapped 42
		// becomes "42".
		if (id != 0) {
			msg = getResources().getString(id);
		} else {
			msg = String.format("%d", error);
		}
		return msg;
	}

	
 private TextWatcher mPasswordWatcher = new TextWatcher() {

	 @Override
	 public void onTextChanged(CharSequence s, int start, int before, int count) {
	 }
	 @Override
	 public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	 }
	 @Override
	 public void afterTextChanged(Editable s) {
		 // Index 2 is the right-hand drawable; when it is present the whole set is cleared, which
		 // also removes the left icon from initView.
		 if ( mUserPwd.getCompoundDrawables()[2] != null ) {
			 mUserPwd.setCompoundDrawables( null, null, null, null);
		 }
	 }
 }; 
 
private TextWatcher mUserNameWatcher = new TextWatcher() {

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Same rule as the password field: an edit that finds a right-hand drawable removes it
		// together with the field's icon.
		if ( mUserName.getCompoundDrawables()[2] != null ) {
			mUserName.setCompoundDrawables( null, null, null, null);
		}

	}
};
	
	
}

/*
 * Keeps one shared account state for the app: the login mode (manual or automatic), the login
 * status (0 none, 1 logging in, 2 logged in), the user name and the password. It also shows the
 * prompt and login dialogs and works out per-user storage directories from the user name. The
 * login dialog, its view and its context are kept in fields so that mHandler can close the dialog
 * when a LOGIN_RESULT message comes in. Passwords are encoded by XOR with a repeating key followed
 * by Base64, and Decrypt reverses this.
 */
package com.drarorel.android.data.server;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.drarorel.android.cnkilaw.CnkiLawApplication;
import com.drarorel.android.cnkilaw.MainActivity;
import com.drarorel.android.cnkilaw.R;
import com.drarorel.android.cnkilaw.SPUtil;
import com.drarorel.android.data.UserData;
import com.drarorel.android.util.GeneralUtil;

import java.io.File;
import java.lang.reflect.Field;

public class MyCnkiAccount {
	
	/**
	 * This handler closes the login dialog only on success. On failure it shows a toast and leaves
	 * the dialog open so the user can try again.
	 */
	private Handler mHandler = new Handler()
    {
		
    	@Override
    	public void handleMessage(Message msg)
    	{
            switch(msg.what)
            {                                     
            case LOGIN_RESULT: 
            	MainActivity.DismissWaitDialog();
            	// The value 2 is the same one isLogin treats as logged in.
            	if(msg.arg1 != 2)//登录失败
            	{
            		Toast.makeText(mContext1, R.string.text_login_failed, Toast.LENGTH_LONG).show();
            		return;
            	}
            		
            	// mShowing has to be set back to true first; otherwise dismiss() would leave the
            	// dialog on screen, because the login button set it to false.
            	MyCnkiAccount.CanCloseDialog(loginDialog, true);
            	loginDialog.dismiss();
            	Toast.makeText(mContext1, R.string.text_login_success, Toast.LENGTH_LONG).show();
            	break;
            }		
    	}
    };
    
	private int mLogin = MyCnkiAccount.MANUAL_LOGIN;
    private String mPhoneNum;
    private Context mContext;
    
    public String getPhoneNum() {
		return mPhoneNum;
	}

	public void setPhoneNum(String phone) {
		this.mPhoneNum = phone;
	}

	public final static String ROOT_DIR = "RootDir";
	public final static String USER_NAME = "UserName";
	public final static String USER_PWD = "";
    public final static String IS_AUTO_LOGIN = "AutoLogin";
    private final static String TAG = "";
    public final static String ENCRYPT_KEY = ""; 
    
    //登录结果消息
    private static final int LOGIN_RESULT = 0;
	
	/**
	 * Holder-class singleton: the JVM creates the instance on the first call to getInstance(), and
	 * class initialization makes that thread-safe.
	 */
	private static class Inner
	{
		final private static MyCnkiAccount instance = new MyCnkiAccount();
	}
	
	
	public static final MyCnkiAccount getInstance()
    {
        return Inner.instance;
    }
	
	public void setContext(Context context)
	{
		mContext = context;
	}
	
	public void setLoginSaveStatus(int status)
	{
		mLogin = status;
	}
	public int getLoginSaveStatus()
	{
		return mLogin;
	}
	
	public boolean isAutoLogin()
	{
		// TODO: 若取不到，则去SharedPreferences中取
		return AUTO_LOGIN == mLogin;
	}
	
	public boolean hasUserInfo()
	{
		return (mName != null && !mName.isEmpty());
	}
	
//************************************************************************************************************
//******************************************登录状态维护
//************************************************************************************************************
    public static final int MANUAL_LOGIN = 0;
    public static final int AUTO_LOGIN = 1;
	
    /**
     * Status codes: 0 is not logged in, 1 is logging in and 2 is logged in, as isNoLogin,
     * isLogining and isLogin read them.
     */
    private int mStatus = 0;
    
    public void setStatus(int status)
    {
    	mStatus = status;
    }
    
    public int getStatus()
    {
        return mStatus;
    }
    
	public boolean isLogin()
	{
		return mStatus == 2;
	}
	public boolean isLogin1()
	{
		    // After the first launch, a non-empty sync token or status 2 counts as logged in. In
		    // every other case, auto-login mode alone decides the result.
		    if(SPUtil.getInstance().getBoolean("is_launched", false)) {
				if (!TextUtils.isEmpty(CnkiLawApplication.GetSyncUtility().getToken())) {
					return true;
				}else {
					if(mStatus == 2){
						return true;
					}
				}
			}
		if(isAutoLogin()){
			return true;
		}else {
			return  false;
		}

	}
	public boolean isLogining()
	{
		return mStatus == 1;
	}
	public boolean isNoLogin()
	{
		return mStatus == 0;
	}
	
	public boolean isLoginWithPrompt(Context context)
	{
		// The dialog is shown and false is returned at once, so the caller must not wait for the
		// user to log in before this returns.
		if(mStatus != 2)
    	{
			// The context is kept so that toasts raised later from the dialog buttons and mHandler
			// have a context to use.
			mContext1 = context;
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(R.string.text_prompt)
				.setMessage(R.string.text_login_prompt)
				.setPositiveButton(R.string.alert_dialog_cancel, null)
				.setNegativeButton(R.string.text_login_now, //TODO 跳转到用户登录界面
						new DialogInterface.OnClickListener() {					
							@Override
							public void onClick(DialogInterface dialog, int which) {
								//显示登录对话框
								showLoginDialog(mContext1);
							}
						})
				.setIcon(R.drawable.reader)
				.setCancelable(false)
				.create()
				.show();
			return false;
    	}
		return true;
	}

	private Context mContext1;
	DialogInterface loginDialog;
	View loginView;
	/**
	 * Dialog.dismiss() only hides a dialog while its mShowing flag is true. Setting the flag to
	 * false keeps the dialog open after a button's automatic dismiss, and true lets it close
	 * again. Any reflection failure is ignored, and the dialog then closes as usual.
	 */
	public static void CanCloseDialog(DialogInterface dialog,boolean b) { 
		try { 
			Field field = dialog.getClass().getSuperclass().getDeclaredField( 
			"mShowing" ); 
			field.setAccessible( true ); 
            field.set(dialog , b); 
            } catch (Exception e) { 
            } 
		}
	// 登录
    private void showLoginDialog(Context context)
	{
    	
    	loginView = LayoutInflater.from(context).inflate(R.layout.user_login_dialog_view, null);
    	// Saved credentials fill in the fields, so a second attempt starts with the last name and
    	// password entered.
    	if(CnkiLawApplication.GetMyCnkiAccount().hasUserInfo())
    	{
    		TextView name = (TextView)loginView.findViewById(R.id.name);
    		name.setText(CnkiLawApplication.GetMyCnkiAccount().getUserName());
    		TextView pwd = (TextView)loginView.findViewById(R.id.password);
    		pwd.setText(CnkiLawApplication.GetMyCnkiAccount().getUserPwd());
    	}
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(loginView)
			.setTitle(R.string.text_login)
			.setPositiveButton(R.string.alert_dialog_cancel,
					new DialogInterface.OnClickListener() {					
				@Override
				public void onClick(DialogInterface dialog, int which) {
					 CanCloseDialog(dialog, true);  
				}
			})
			.setNegativeButton(R.string.text_login,
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// This runs before validation, so the dialog stays open whether the name is
					// empty or a login is started.
					CanCloseDialog(dialog, false);  //点确定不关闭
					TextView nameTv = (TextView)loginView.findViewById(R.id.name);
					CharSequence name = nameTv.getText();
					if(name.length() == 0)
					{
						Toast.makeText(mContext1, R.string.text_account_cannot_empty, Toast.LENGTH_LONG).show();
						return;
					}
					// The dialog is stored for mHandler, which closes it when a successful
					// LOGIN_RESULT arrives.
					loginDialog = dialog;
					TextView pwdTv = (TextView)loginView.findViewById(R.id.password);
					CnkiLawApplication.GetMyCnkiAccount().setUserName(nameTv.getText().toString());
					CnkiLawApplication.GetMyCnkiAccount().setUserPwd(pwdTv.getText().toString());
					MainActivity.ShowWaitDialogWithPrompt(R.string.text_logining);
					//TODO 执行登录
					
				}
			})
			.setIcon(R.drawable.reader)
			.setCancelable(false)
			.create()
			.show();			
	}
//************************************************************************************************************
//******************************************登录账号信息
//************************************************************************************************************	
	
	private static String mName;
	/**
	 * mName is static, so the static getUserDir can read it without an instance, and clearing it
	 * moves every directory lookup back to the root.
	 */
	public void setUserName(String name)
	{
		mName = name;
	}
	
	public String getUserName()
	{
		return mName;
	}
	
	private String mPwd; 	
	public void setUserPwd(String name)
	{
		mPwd = name;
	}
	
	public String getUserPwd()
	{
		return mPwd;
	}
	
	public String getUserPwdEncrypt()
	{
		return Encrypt(mPwd, ENCRYPT_KEY);		
	}
	
	public String getUserDocumentsDir()
	{
		// Like the other directory getters, this builds the path under getUserDir() and creates it
		// if it is missing. The result of mkdirs is not checked.
		File dir = new File(MyCnkiAccount.getUserDir(), "Documents");
		if(!dir.exists())
        {
			dir.mkdirs();
        }
		return dir.getAbsolutePath();
	}
	
	public String getUserProfileDir()
	{
		File dir = new File(MyCnkiAccount.getUserDir(), "Library/Profile");
		if(!dir.exists())
        {
			dir.mkdirs();
        }
		return dir.getAbsolutePath();
	}
	
	public static String getUserBookProfileDir()
	{
		File dir = new File(MyCnkiAccount.getUserDir(), "Library/BookProfile");
        if(!dir.exists())
        {
            dir.mkdirs();
        }
		return dir.getAbsolutePath();
	}

	public String getDownLoadId() {
		return "testuid";
	}

	public void initialData()
	{
	}
	
	/**
	 * With no user name, the root directory itself is returned. Otherwise each user gets a
	 * subdirectory named by GeneralUtil.CalcMd5 of the name, so equal names share one directory.
	 */
	public static String getUserDir()
    {
		if(null == mName)
		{
			return UserData.getRootDir();
		}
        File dir = new File(UserData.getRootDir(), GeneralUtil.CalcMd5(mName));
        Log.v(TAG, "" + mName);
        if(!dir.exists())
        {
            dir.mkdirs();
        }
        return dir.getAbsolutePath(); 
    }	
	
	/**
	 * The password field is left as it is. Clearing the name makes hasUserInfo false and sends
	 * getUserDir back to the root.
	 */
	public void exit()
	{
		setUserName(null);
		setLoginSaveStatus(MANUAL_LOGIN);
		setStatus(0);
	}

	
	/**
	 * Each text byte is XORed with the key byte at i % keyLen, so the key repeats over the text.
	 * With a 3-byte key, text byte 4 uses key byte 1. getBytes uses the platform default charset,
	 * and Base64.DEFAULT adds line breaks to long output.
	 */
	public static String Encrypt(String text, String key)
    {
        byte[] textBytes = text.getBytes();
        byte[] keyBytes = key.getBytes();
        
        int textLen = textBytes.length;
        int keyLen = keyBytes.length;
        byte[] ret = new byte[textLen];
        
        for(int i = 0; i < textLen; i++)
        {
        	int k = (int)(keyBytes[(i % keyLen)]);
            int t = (int)(textBytes[i]);
            ret[i] = (byte)(k ^ t);
        }
        
        return Base64.encodeToString(ret,Base64.DEFAULT);
    }
	
	
	/**
	 * XOR undoes itself: if 0x41 ^ 0x20 gives 0x61, then 0x61 ^ 0x20 gives 0x41 again. Decoding
	 * and XORing with the same key therefore restores the text that Encrypt took in.
	 */
	public static String Decrypt(String text, String key)
    {
        byte[] textBytes = Base64.decode(text, Base64.DEFAULT);
        byte[] keyBytes = key.getBytes();
        
        int keyLen = keyBytes.length;
        int textLen = textBytes.length;
        byte[] ret = new byte[textLen];
        
        for(int i = 0; i < textLen; i++)
        {
        	int k = (int)(keyBytes[(i % keyLen)]);
            int t = (int)(textBytes[i]);
            ret[i] = (byte)(k ^ t);
        }

        return (new String(ret));
    }
	
}

/*
 * Drives the settings screen of an activity. init looks up the toggles and rows by id in the
 * activity passed as context, restores two toggles from the "status" preferences, and routes every
 * row's click to onClick. The two toggles write their state back under "open" and "light", and the
 * screen-light toggle also copies its state into UserData.mBlockIntoStandby. Clicks open a version
 * dialog or a display-metrics dialog, start the language, settings, privacy or use activities, or start an
 * update check whose result comes back through this object's handler rather than as a return
 * value. The context must be an Activity, and init must run after that activity's layout is set.
 */
package com.drarorel.android.cnkilaw.users;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.drarorel.android.cnkilaw.MainActivity;
import com.drarorel.android.cnkilaw.R;
import com.drarorel.android.cnkilaw.SetupActivity;
import com.drarorel.android.data.UserData;

@SuppressWarnings("deprecation")
public class UserSetting implements  View.OnClickListener {
	private static final int DIALOG1_KEY=0;
	private static final int ABOUT_DIALOG_KEY=1;
	private static final int DEVICE_INFO_DIALOG_KEY=2;
	private static final int CHECK_UPDATE_DIALOG_KEY=3;
	private static final int NEW_VERSION_DIALOG_KEY=4;
	private static final int NO_VERSION_DIALOG_KEY=5;
    private static final int MOVE_FILES_COMPLETE=6;
    private static final int SETUP_UPDATE_INFO=7; //查询是否有更新包
	  private View mPrivacy;
	  private View mUse;
	  private PowerManager powerManager;
	  private SharedPreferences sp;
	  private ToggleButton mDelUserData;
	  private ToggleButton mKeepScrLight;
	  private View mSettingLaguage;
	  private View mAbout;
	  private View mCheckUpdate;
	  private View mDeviceInf;
      private Context mContext;
	  private Fragment mFragment;
	  /**
	   * Set by setupUpdateInfo from the path that haveCompleteUpdate returns, and null until such
	   * a path is found.
	   */
	  Uri apkUri;
	  private static final int HAS_A_NEW_VERSION = 0;
	  /**
	   * Runs on the thread that builds this object. checkUpdate registers it with the shared
	   * UserData.mUpdateInfo, which is how update results reach this screen.
	   */
	  private Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case HAS_A_NEW_VERSION:
					Toast.makeText(mContext, mContext.getResources().getString(R.string.text_check_update_msg), Toast.LENGTH_SHORT).show();
					// arg1 is passed unchanged to checkUpdateDownLoad, with false as the last
					// argument.
					UserData.mUpdateInfo.checkUpdateDownLoad(mContext, msg.arg1, false);
					break;
				case SETUP_UPDATE_INFO: //如果有更新，设置更新信息控件
					setupUpdateInfo();
					break;
				}
			}
		};
	  
	/**
	 * The "status" preferences are opened here and opened again in init, so sp is usable even
	 * before init runs.
	 */
	public UserSetting(Context context) {
        mContext = context;
        sp = mContext.getSharedPreferences("status",Context.MODE_PRIVATE);
	}
	public void setFragment(Fragment fragment) {
		mFragment = fragment;
	}
	public void init() {
        sp = mContext.getSharedPreferences("status",Context.MODE_PRIVATE);
		// Casting mContext means a non-Activity context throws ClassCastException here. If the
		// layout is not set yet, findViewById returns null and setChecked below fails.
		mDelUserData=(ToggleButton) ((Activity)mContext).findViewById(R.id.togbtn_del_user_data);
		// With no saved value the default is false, so the toggle starts unchecked.
		if(sp.getBoolean("open", false))
        {
                mDelUserData.setChecked(true);
        }
        else
        {
                mDelUserData.setChecked(false);
        }
		// The listener is attached after setChecked, so restoring the saved state does not write
		// that state straight back.
		mDelUserData.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
            		SharedPreferences.Editor editor = sp.edit();
            		 if(isChecked) {
            			 editor.putBoolean("open", true);
            		 } else {
                         editor.putBoolean("open", false);
            		 }
            		 // commit writes synchronously on the calling thread, and its boolean result
            		 // is ignored.
            		 editor.commit();
            }
        });
		mKeepScrLight=(ToggleButton) ((Activity)mContext).findViewById(R.id.keep_src_light);
		if(sp.getBoolean("light", false))
        {
                mKeepScrLight.setChecked(true);
        }
        else
        {
                mKeepScrLight.setChecked(false);
        }
        // The listener comes after the restore, so the saved state is handed on here.
        UserData.mBlockIntoStandby = mKeepScrLight.isChecked();
        mKeepScrLight.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
            	// The in-memory flag is set before the preference write, so it follows the toggle
            	// whether or not commit succeeds.
            	UserData.mBlockIntoStandby = isChecked;
            	SharedPreferences.Editor editor = sp.edit(); 
	           	if(isChecked) {
	          			  editor.putBoolean("light", true);
	           	} else {
	           			 editor.putBoolean("light", false);
	           	}
	           	editor.commit();
       }
   });

		mSettingLaguage=((Activity)mContext).findViewById(R.id.setting_laguage);
		mAbout=((Activity)mContext).findViewById(R.id.about);
		mDeviceInf=((Activity)mContext).findViewById(R.id.device_inf);
		mCheckUpdate=((Activity)mContext).findViewById(R.id.check_update);
        mPrivacy=((Activity)mContext).findViewById(R.id.privacy);
        mUse=((Activity)mContext).findViewById(R.id.use);
		// The toggles also get this click listener, but onClick has no case for their ids, so
		// their clicks fall to default; their state is handled by the check listeners above.
		mDelUserData.setOnClickListener(this);
		mKeepScrLight.setOnClickListener(this);
		mSettingLaguage.setOnClickListener(this);
		mAbout.setOnClickListener(this);
		mDeviceInf.setOnClickListener(this);
		mCheckUpdate.setOnClickListener(this);
		mPrivacy.setOnClickListener(this);
		mUse.setOnClickListener(this);
		((Activity)mContext).findViewById(R.id.setup).setOnClickListener(this);
	}
	


    
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{

		case R.id.setting_laguage:
			userlanguage_setting();
			break;
		case R.id.setup:
			mContext.startActivity(new Intent(mContext, SetupActivity.class));
			break;
		
		case R.id.about:
			// With app name X and version name Y, the title becomes "X for Android (Y)".
			String title = String.format("%s for Android (%s)", mContext.getResources().getString(R.string.app_name),UserData.mUpdateInfo.mCurrentVersionName);
			LayoutInflater factory=LayoutInflater.from(mContext);
			// A null parent is passed because the dialog attaches the view through setView.
			View view = factory.inflate(R.layout.about_dialog_view, null);
			TextView tv = (TextView) view.findViewById(R.id.textView1);
			tv.setText(title);	
			// The empty handler only lets the OK button dismiss the dialog.
			new AlertDialog.Builder(mContext).setView(view).setPositiveButton(R.string.alert_dialog_ok,    
	               new DialogInterface.OnClickListener() {

	                   @Override    
	                   public void onClick(DialogInterface dialog, int which) {  
	                  	  
	                   }    
	               }).create().show();   
			break;
		case R.id.device_inf:
			LayoutInflater dinf_factory=LayoutInflater.from(mContext);
			View dinf_view = dinf_factory.inflate(R.layout.dir_row, null);
			// MainActivity.mdm is read at click time, so the text shows whatever metrics
			// MainActivity last stored there.
			final String dinf = "DisplayMetrics:\n"
				+ " density=" + MainActivity.mdm.density + "\n"
				+ " width=" + MainActivity.mdm.widthPixels + "\n"
				+ " height=" + MainActivity.mdm.heightPixels + "\n"
				+ " scaledDensity=" + MainActivity.mdm.scaledDensity + "\n"
				+ " xdpi=" + MainActivity.mdm.xdpi + "\n"
				+ " ydpi=" + MainActivity.mdm.ydpi + "\n"
				+ " densityDpi=" + MainActivity.mdm.densityDpi;
			
			TextView dinf_tv=(TextView)dinf_view.findViewById(R.id.text1);
			dinf_tv.setText(dinf);
			dinf_tv.setBackgroundColor(Color.BLACK);
			new AlertDialog.Builder(mContext).setView(dinf_view).setNegativeButton(R.string.text_copy,    
	               new DialogInterface.OnClickListener() {

	                   @Override    
	                   public void onClick(DialogInterface dialog, int which) {  
	                	   // The text is rebuilt instead of reusing dinf. It matches the dialog
	                	   // text unless mdm changed while the dialog was open.
	                	   String info = "DisplayMetrics:\n"
	           				+ " density=" + MainActivity.mdm.density + "\n"
	           				+ " width=" + MainActivity.mdm.widthPixels + "\n"
	           				+ " height=" + MainActivity.mdm.heightPixels + "\n"
	           				+ " scaledDensity=" + MainActivity.mdm.scaledDensity + "\n"
	           				+ " xdpi=" + MainActivity.mdm.xdpi + "\n"
	           				+ " ydpi=" + MainActivity.mdm.ydpi + "\n"
	           				+ " densityDpi=" + MainActivity.mdm.densityDpi;
	                	   // This is the deprecated android.text.ClipboardManager, which is why
	                	   // the class has SuppressWarnings; setText replaces the clipboard
	                	   // contents with plain text.
	                	   ClipboardManager cbm = (ClipboardManager)mContext.getSystemService(Context.CLIPBOARD_SERVICE);
	                	   cbm.setText(info);
	                   }    
	               }).setPositiveButton(R.string.alert_dialog_ok,    
		               new DialogInterface.OnClickListener() {

		                   @Override    
		                   public void onClick(DialogInterface dialog, int which) {  
		                  	  
		                   }    
		               }).create().show();   
	               
			break;
		case R.id.check_update:
			checkUpdate();
			break;
		case R.id.tv_install_update:
			// Installs the package that setupUpdateInfo found, then asks MainActivity to finish.
			com.drarorel.android.data.UpdateInfo.InstallApk(apkUri.toString(), mContext);
			MainActivity.FinishDirect();
			break;
			// These are explicit intents started from the activity context, so no new-task flag is
			// needed.
			case R.id.privacy:
		    	 Intent intent_privacy = new Intent();  
		         intent_privacy.setClass(mContext,PrivacyActivity.class);  
		         mContext.startActivity(intent_privacy); 
		    	 break;
		    case R.id.use:
			          Intent intent_use = new Intent();  
			          intent_use.setClass(mContext,UseActivity.class);  
			          mContext.startActivity(intent_use); 
			    	 break;
		default:
			break;
		}
	}


	private void userlanguage_setting(){
		Intent intent = new Intent();  
        intent.setClass(mContext, LanguageSettingActivity.class);  
        mContext.startActivity(intent); 
	}
	/**
	 * handler and HAS_A_NEW_VERSION must be stored on the shared mUpdateInfo before checkUpdate
	 * starts. Any later caller that overwrites those fields takes over delivery of the result.
	 */
	public void checkUpdate() {
        Toast.makeText(mContext, "正在检查更新，请稍候", Toast.LENGTH_SHORT).show();
		UserData.mUpdateInfo.mHandler = handler;
		UserData.mUpdateInfo.mMsg = HAS_A_NEW_VERSION;
		UserData.mUpdateInfo.checkUpdate(true);
	}
	
	/**
	 * haveCompleteUpdate returns an APK path or null and appends text to strMsg. Only a non-null
	 * path shows the install entry and records apkUri.
	 */
	private void setupUpdateInfo() { //增加安装更新包信息
		StringBuffer strMsg = new StringBuffer();
        String apkPath = UserData.mUpdateInfo.haveCompleteUpdate(strMsg);
        if (apkPath != null) {          
            View vi = ((Activity) mContext).findViewById(android.R.id.content);
            TextView tv = (TextView)vi.findViewById(R.id.tv_install_update);
            tv.setVisibility(View.VISIBLE);
            // The label is the install-update string followed directly by the text that
            // haveCompleteUpdate appended.
            tv.setText(mContext.getString(R.string.text_install_update) + strMsg.toString());
            tv.setOnClickListener(this);
            vi.findViewById(R.id.install_update_view).setVisibility(View.VISIBLE);
            apkUri = Uri.parse(apkPath);
        }
	}
}

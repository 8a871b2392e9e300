/*
 * Keeps the process-wide state the screens share. On start it records itself as the instance and
 * sets up preferences, the image loader, the screen facts and the log folder. Its static getters
 * hand out one sync helper, one token and one database helper, each made on first request.
 * Activities are registered in a guarded list so that finishActivitys can close all of them, and
 * the industry choice is kept in preferences.
 */
package com.drarorel.android.cnkilaw;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.drarorel.android.cnkilaw.sqlmanage.SQLHelper;
import com.drarorel.android.data.server.CnkiToken;
import com.drarorel.android.data.server.MyCnkiAccount;
import com.drarorel.android.data.server.SyncUtis;
import com.drarorel.android.util.ScreenInfomation;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * The application: holds the shared helpers (account, sync, token, trade table, screen facts) and
 * the list of open activities, which finishActivitys closes.
 */
public class CnkiLawApplication extends Application {
	private static final String TAG = "CnkiLawApplication";
	private static final String INDUSTRY_STATE = "industry_state";

	private static CnkiLawApplication mInstance;
	private static SyncUtis msSyncUtility;
	private static CnkiToken msCnkiToken;
	private static final List<Activity> msActivitys = new ArrayList<Activity>();

	public static ScreenInfomation mScreenInfomation;
	public static DisplayImageOptions msDisplayImageOptions;
	public static String filePath;
	public static String fileName = "log.txt";

	private SQLHelper mSQLHelper;

	@Override
	public void onCreate() {
		super.onCreate();
		// getInstance returns null until this line has run.
		mInstance = this;
		SPUtil.init(this);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		mScreenInfomation = new ScreenInfomation(this);
		// Ends in a slash and sits under the app's private files folder; writeTxtToFile makes the
		// folder when it first writes.
		filePath = getFilesDir().getAbsolutePath() + "/log/";
	}

	public static CnkiLawApplication getInstance() {
		return mInstance;
	}

	public SQLHelper getSQLHelper() {
		// Made on the first call, after which the same helper is returned.
		if (mSQLHelper == null) {
			mSQLHelper = new SQLHelper(this);
		}
		return mSQLHelper;
	}

	public static MyCnkiAccount GetMyCnkiAccount() {
		return MyCnkiAccount.getInstance();
	}

	/**
	 * Static synchronized, so this, GetCnkiToken and writeTxtToFile share the class lock, and two
	 * threads asking at once still get the one instance.
	 */
	public static synchronized SyncUtis GetSyncUtility() {
		if (msSyncUtility == null) {
			msSyncUtility = new SyncUtis();
		}
		return msSyncUtility;
	}

	public static synchronized CnkiToken GetCnkiToken() {
		if (msCnkiToken == null) {
			msCnkiToken = new CnkiToken();
		}
		return msCnkiToken;
	}

	public static ScreenInfomation GetScreenInfomation() {
		return mScreenInfomation;
	}

	/**
	 * The same drawable stands for loading, an empty address and a failed load;
	 * msDisplayImageOptions stays null until this is called.
	 */
	public static void initDisplayImageOptions(int drawable) {
		msDisplayImageOptions = new DisplayImageOptions.Builder().showImageOnLoading(drawable)
				.showImageForEmptyUri(drawable).showImageOnFail(drawable).cacheInMemory(true).build();
	}

	/** Whether the user has picked industries, kept across launches. */
	public static boolean getIndustryState() {
		return SPUtil.getInstance().getBoolean(INDUSTRY_STATE, false);
	}

	public static void setIndustryState(boolean state) {
		SPUtil.getInstance().putBoolean(INDUSTRY_STATE, state);
	}

	static void addActivity(Activity activity) {
		synchronized (msActivitys) {
			msActivitys.add(activity);
		}
	}

	static void removeActivity(Activity activity) {
		synchronized (msActivitys) {
			msActivitys.remove(activity);
		}
	}

	/** Finishes every open activity; the process stays. */
	public static void finishActivitys() {
		List<Activity> open;
		synchronized (msActivitys) {
			// A copy is taken and the list emptied under the lock, then the copy is finished
			// outside it, so addActivity or removeActivity calls made meanwhile cannot change the
			// list being walked.
			open = new ArrayList<Activity>(msActivitys);
			msActivitys.clear();
		}
		for (Activity activity : open) {
			// Activities already finishing are skipped, so none gets finish twice.
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	/** Appends a line to the log file; called from timer threads too. */
	public static synchronized void writeTxtToFile(String text, String filePath, String fileName) {
		// A null path or name writes nothing; mkdirs makes any missing folders and does no harm
		// when they exist.
		if (filePath == null || fileName == null) {
			return;
		}
		File dir = new File(filePath);
		dir.mkdirs();
		try {
			// Opened in append mode, so each call adds one CRLF-ended line; any error is logged,
			// not thrown, so callers carry on.
			FileWriter writer = new FileWriter(new File(dir, fileName), true);
			writer.write(text + "\r\n");
			writer.close();
		} catch (Exception e) {
			Log.e(TAG, "writeTxtToFile", e);
		}
	}
}

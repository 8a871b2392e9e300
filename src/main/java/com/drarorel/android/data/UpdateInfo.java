/*
 * Tracks the newest app version announced by an XML update feed against the installed version, and
 * drives the check, prompt, download and install steps. checkUpdate starts a background thread
 * that fetches ServerAddr.CNKILAW_ANDROID, parses it into this object with
 * UpdateInfoParserHandler, and posts the outcome to mHandler. The receiver then calls
 * checkUpdateDownLoad(Context, int, boolean) to show the dialog. Accepting the dialog enqueues the
 * package with DownloadManager and starts a static poller that installs it once the download
 * succeeds. The status queries find the download through mDownloadId and recognise it by the
 * version embedded in its file name.
 */
package com.drarorel.android.data;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.drarorel.android.cnkilaw.CnkiLawApplication;
import com.drarorel.android.cnkilaw.MainActivity;
import com.drarorel.android.cnkilaw.MyFavorites;
import com.drarorel.android.cnkilaw.R;
import com.drarorel.android.cnkilaw.SetupActivity;
import com.drarorel.android.util.GeneralUtil;
import com.drarorel.android.util.HttpGetThread;
import com.drarorel.android.util.MySharedPreferences;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.net.URI;
import java.util.Date;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This class describe android update information.
 * 
 */
public class UpdateInfo {
	/**
	 * Version name description.
	 */
	public String mVersionName;

	/**
	 * Version number.
	 */
	public int	mVersionCode = 0;

	/**
	 * Append information.
	 */
	public String mVersionInfo;

	/**
	 * Download location.
	 */
	public String	mDownloadUrl;

	/**
	 * Installed version, to be set by the caller: haveNewVersion compares the code with
	 * mVersionCode, and haveCompleteUpdate compares the name with the downloaded file's version.
	 */
	public int		mCurrentVersionCode;
	public String	mCurrentVersionName;

	/**
	 * Id returned by DownloadManager.enqueue; the status queries skip DownloadManager only when it
	 * is -1.
	 */
	public long		mDownloadId;

	/**
	 * Set by checkUpdate to today's date string, so that unforced checks run at most once per day.
	 */
	public String	mCheckUpdateDate	= "";							// 最近检查更新日期(CheckThread)

	/**
	 * Set by checkUpdateDownLoad(Context, int, boolean) and used to build its dialogs.
	 */
	private Context	mContext;

	/**
	 * Parse UpdateInfo from xml data stream.
	 * 
	 * @param data
	 *            xml data
	 * @return UpdateInfo
	 */
	public static UpdateInfo fromXML(Context context, byte[] data) {
		// Parse errors are only printed, so the caller gets whatever fields were set before the
		// failure, with mVersionCode left at 0 if its element was never reached.
		ByteArrayInputStream stream = new ByteArrayInputStream(data);
		SAXParserFactory spf = SAXParserFactory.newInstance();
		UpdateInfo info = new UpdateInfo();
		UpdateInfoParserHandler handler = new UpdateInfoParserHandler(info);
		try {
			SAXParser sp = spf.newSAXParser();
			sp.parse(stream, handler);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * Fills this object in place and reports whether parsing finished; checkUpdateDownLoad()
	 * returns this flag to the check thread.
	 */
	private boolean fromXML(byte[] data) {
		ByteArrayInputStream stream = new ByteArrayInputStream(data);
		SAXParserFactory spf = SAXParserFactory.newInstance();
		UpdateInfoParserHandler handler = new UpdateInfoParserHandler(this);
		try {
			SAXParser sp = spf.newSAXParser();
			sp.parse(stream, handler);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			return false;
		} catch (SAXException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Collects the text of each element and, when the element closes, copies it into the
	 * UpdateInfo field named by the tag.
	 */
	public static class UpdateInfoParserHandler extends DefaultHandler {
		private StringBuffer	currentValue	= new StringBuffer();
		private UpdateInfo		mInfo			= null;

		public UpdateInfoParserHandler(UpdateInfo info) {
			mInfo = info;
		}

		// External entities are never loaded; they resolve to empty content
		@Override
		public InputSource resolveEntity(String publicId, String systemId) throws IOException, SAXException {
			return new InputSource(new StringReader(""));
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			// Clearing at each start tag keeps text from a previous element from being prefixed to
			// the next element's value.
			currentValue.delete(0, currentValue.length());
		}

		@Override
		public void characters(char[] ch, int start, int length) throws SAXException {
			// SAX may deliver one element's text in several calls, so the pieces are appended
			// rather than assigned.
			currentValue.append(ch, start, length);
		}

		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {
			// Matching is on qName, and any other element is ignored. Example: <version-code> 42
			// </version-code> trims to "42" and sets mVersionCode to 42.
			if (qName.equals("version-name")) {
				mInfo.mVersionName = currentValue.toString().trim();
			} else if (qName.equals("version-code")) {
				// A non-numeric value makes parseInt throw NumberFormatException, which is not
				// among the exceptions fromXML catches.
				mInfo.mVersionCode = Integer.parseInt(currentValue.toString().trim());
			} else if (qName.equals("url")) {
				mInfo.mDownloadUrl = currentValue.toString().trim();
			} else if (qName.equals("info")) {
				mInfo.mVersionInfo = currentValue.toString().trim();
			}
		}
	}

	/**
	 * Returns the DownloadManager status of the download mDownloadId, or -1 if there is no such
	 * row, the name has no "cnkilaw_" marker, the version differs from versionName, or the file is
	 * gone.
	 */
	public int getDownloadStatus(String versionName) {
		int status = -1;
		if (mDownloadId != -1) {
			DownloadManager downloadManager = MyFavorites.msDownloadManager;
			final DownloadManager.Query query = new DownloadManager.Query();
			query.setFilterById(mDownloadId);
			Cursor cursor = downloadManager.query(query);
			if (cursor.moveToFirst()) {
				String local_uri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
				if (null != local_uri) {
					int i = local_uri.indexOf("cnkilaw_");
					if (-1 != i) {
						// i + 8 skips the 8 characters of "cnkilaw_". The version then ends at the
						// first '-', or else at ".apk". Example: ".../cnkilaw_2.1.0.apk" gives
						// "2.1.0", and ".../cnkilaw_2.1.0-1.apk" also gives "2.1.0".
						String version = local_uri.substring(i + 8);
						int j = version.indexOf('-');
						if (-1 == j)
							j = version.indexOf(".apk");
						version = version.substring(0, j);
						if (version.equals(versionName)) {
							// File(URI) accepts only a file: URI and throws
							// IllegalArgumentException otherwise.
							URI versionUri = URI.create(local_uri);
							File apkFile = new File(versionUri);
							if (apkFile.exists())
								status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
						}
					}
				}
			}
			cursor.close();
		}
		return status;
	}

	// 确认下载完成
	public boolean isDownloadComplete(String versionName) {
		int status = getDownloadStatus(versionName);
		// True only when the file for versionName exists and DownloadManager reports it as
		// successful.
		return status != -1 && status == DownloadManager.STATUS_SUCCESSFUL;
	}

	/**
	 * 
	 * if ensure download status.
	 * 
	 * @return true if download is started or finished, false if download has
	 *         failed
	 */
	public boolean isDownloading(String versionName) {
		// True for any status other than failed (pending, running, paused or successful), and
		// false when no matching file exists.
		int status = getDownloadStatus(versionName);
		return status != -1 && status != DownloadManager.STATUS_FAILED;
	}

	// 版本比较，defcpvVer > curcpvVer 时返回 1
	public int versionCompare(String defcpvVer, String curcpvVer) {
		// A null new version ranks lower and a null current version ranks higher. These checks
		// come before equals, so two nulls give -1.
		if (defcpvVer == null) {
			return -1;
		}
		if (curcpvVer == null) {
			return 1;
		}
		if (defcpvVer.equals(curcpvVer)) { // 版本号无变化
			return 0;
		} else {
			// Both sides must split into exactly three dot-separated numbers. A malformed new
			// version gives -1 and is checked first, then a malformed current version gives 1.
			// Parts compare numerically: "2.10.0" against "2.9.3" gives 1 at the second part. A
			// non-numeric part throws NumberFormatException.
			String[] def = defcpvVer.split("\\.");
			String[] cur = curcpvVer.split("\\.");
			if (def.length != 3) { // 异常版本格式
				return -1;
			}
			if (cur.length != 3) { // 异常版本格式
				return 1;
			}
			if (Integer.valueOf(def[0]) < Integer.valueOf(cur[0])) {
				return -1;
			} else if (Integer.valueOf(def[0]) > Integer.valueOf(cur[0])) {
				return 1;
			} else if (Integer.valueOf(def[1]) < Integer.valueOf(cur[1])) {
				return -1;
			} else if (Integer.valueOf(def[1]) > Integer.valueOf(cur[1])) {
				return 1;
			} else if (Integer.valueOf(def[2]) < Integer.valueOf(cur[2])) {
				return -1;
			} else if (Integer.valueOf(def[2]) > Integer.valueOf(cur[2])) {
				return 1;
			}
			return 0;
		}
	}

	/**
	 * Returns the local URI of a successful download whose file exists and whose version is newer
	 * than mCurrentVersionName, and appends that version to updateName. In every other case it
	 * returns null and leaves updateName untouched.
	 */
	public String haveCompleteUpdate(StringBuffer updateName) {
		String local_uri = null;
		if (mDownloadId != -1) {
			DownloadManager downloadManager = MyFavorites.msDownloadManager;
			final DownloadManager.Query query = new DownloadManager.Query();
			query.setFilterById(mDownloadId);
			Cursor cursor = downloadManager.query(query);
			if (cursor.moveToFirst()) {
				local_uri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
				if (null != local_uri) {
					int i = local_uri.indexOf("cnkilaw_");
					if (-1 != i) {
						String version = local_uri.substring(i + 8);
						int j = version.indexOf('-');
						if (-1 == j)
							j = version.indexOf(".apk");
						version = version.substring(0, j);
						if (versionCompare(version, mCurrentVersionName) > 0) {
							URI versionUri = URI.create(local_uri);
							File apkFile = new File(versionUri);
							if (apkFile.exists()) {
								int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
								if (status == DownloadManager.STATUS_SUCCESSFUL) {
									updateName.append(version);
								} else {
									local_uri = null;
								}
							} else {
								local_uri = null;
							}
						} else {
							local_uri = null;
						}
					} else {
						local_uri = null;
					}
				}
			}
			cursor.close();
		}
		return local_uri;
	}

	/**
	 * Status codes returned by haveNewVersionStatus, which also reads them back from the
	 * "updateStatus" preference.
	 */
	public static final int	NO_NEWVERSION				= 0;
	public static final int	UPDATESTATUS_NODOWNLOAD		= 1;
	public static final int	UPDATESTATUS_DOWNLOADING	= 2;
	public static final int	UPDATESTATUS_DOWNLOADCOMPLETED	= 3;
	public static final int	UPDATESTATUS_DOWNLOADPAUSE		= 4;

	/**
	 * 
	 * if current UpdateInfo is considered to have a new version.
	 * 
	 * @return true if version number is greater than current and not
	 *         downloading, else false
	 */
	public boolean haveNewVersion() {
		// Example: feed code 5 against installed 4 gives true, unless a download of mVersionName
		// already exists in any state other than failed.
		if (mVersionCode <= mCurrentVersionCode)
			return false;
		return !isDownloading(mVersionName);
	}
	protected int haveNewVersionStatus() {
		if (mVersionCode <= mCurrentVersionCode)
			return NO_NEWVERSION;
		// Example: feed code 7, installed 6, stored lastUpdateVersion 6: 7 > 6, so this returns 1
		// (UPDATESTATUS_NODOWNLOAD) whatever status is stored. With lastUpdateVersion 7, it
		// returns the stored "updateStatus" instead.
		int nLastUpdateVer = MySharedPreferences.getMySharedPreferences(CnkiLawApplication.getInstance()).getIntValue("lastUpdateVersion", 0);
		if (mVersionCode > nLastUpdateVer) // newer than the last update version
			return 1;
		return MySharedPreferences.getMySharedPreferences(CnkiLawApplication.getInstance()).getIntValue("updateStatus", UPDATESTATUS_NODOWNLOAD);
	}
	/**
	 * Shared by all instances; each run of checkUpdate replaces it, and StopCheckThread interrupts
	 * the latest one.
	 */
	private static Thread	msCheckUpdateThread				= null;
	/**
	 * mMsg becomes the Message.what of the result, and mHandler must be set before checkUpdate or
	 * the result is dropped.
	 */
	public int				mMsg;																			// message
	public Handler			mHandler						= null;
	public boolean			download_promote				= true;

	public static void StopCheckThread() {
		if (msCheckUpdateThread != null && msCheckUpdateThread.isAlive())
			msCheckUpdateThread.interrupt();
	}

	public Thread getThread() {
		return msCheckUpdateThread;
	}

	public boolean checkUpdateDownLoad() {
		// Blocking network fetch; checkUpdate runs it on its own thread.
		Log.d(TAG, "checkUpdateDownLoad " + ServerAddr.CNKILAW_ANDROID);
		byte[] data = HttpGetThread.httpGet1(ServerAddr.CNKILAW_ANDROID);
		if (data != null) {
			return fromXML(data);
		}
		return false;
	}

	public Thread checkUpdate(boolean forceFlag) {
		// Whole days come from integer division of the millisecond gap: 30 hours gives 1 and the
		// check runs, while 20 hours gives 0 and null is returned. An unparsable stored date lets
		// the check run.
		if (!forceFlag && !mCheckUpdateDate.isEmpty()) {
			Date m_update_date = GeneralUtil.FormatParse(mCheckUpdateDate);
			if (m_update_date != null) {
				long between_days = (new Date().getTime() - m_update_date.getTime()) / (1000 * 3600 * 24);
				if (between_days <= 0)
					return null;
			}
		}
		// The date is recorded before the thread runs, so a failed fetch still counts as today's
		// check.
		mCheckUpdateDate = GeneralUtil.getTodayString();
		msCheckUpdateThread = new Thread() {
			@Override
			public void run() {
				if (checkUpdateDownLoad()) {
					if (mHandler != null) {
						Message msg = mHandler.obtainMessage(mMsg);
						msg.obj = getThis();
						// arg1 is 1 when haveNewVersion holds and 0 otherwise, and obj is this
						// UpdateInfo, reached through getThis because this here is the Thread.
						msg.arg1 = haveNewVersion() ? 1 : 0;
						mHandler.sendMessage(msg);
					}
				} else if (mHandler != null) {
					// A failed check still answers, with arg1 -1, which shows nothing but lets a
					// waiting screen close its progress dialog.
					mHandler.sendMessage(mHandler.obtainMessage(mMsg, -1, 0, getThis()));
				}
			}
		};
		msCheckUpdateThread.start();

		return msCheckUpdateThread;
	}

	/**
	 * 
	 * Shows the dialog for the result of an update check.
	 * 
	 * @param context
	 *            context for the dialog
	 * @param msg
	 *            0 if there is no new version, 1 if a new version exists
	 * @param prompt
	 *            if true, nothing is shown when there is no new version
	 */
	public void checkUpdateDownLoad(Context context, int msg, boolean prompt) {
		// The message text comes from UserData.mUpdateInfo, while the download button uses this
		// object's mDownloadUrl and mVersionName. A msg of -1 from a failed check falls to default
		// and shows nothing.
		UpdateInfo update = UserData.mUpdateInfo;
		mContext = context;
		switch (msg) {
			case NO_NEWVERSION: { // no new version
				if (!prompt) {
					new AlertDialog.Builder(mContext).setIcon(android.R.drawable.ic_dialog_alert).setMessage(R.string.text_no_new_version)
							.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
								}
							}).create().show();
				}
			}
				break;
			case 1: { // has new version
				StringBuilder sb = new StringBuilder(mContext.getResources().getString(R.string.text_new_version));
				sb.append(update.mVersionName + "\r\n");
				sb.append(update.mVersionInfo);
				new AlertDialog.Builder(mContext).setIcon(android.R.drawable.ic_dialog_alert).setMessage(sb.toString())
						.setPositiveButton(R.string.text_goto_update, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// The poller reads the id from UserData.mUpdateInfo.mDownloadId,
								// so progress is seen only when that is this object. It sleeps 500
								// ms before its first query.
								mDownloadId = DownloadCNKILAW(mDownloadUrl, mVersionName);
							}
						}).setNegativeButton(R.string.text_later, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						}).create().show();
			}
				break;
			default:
				break;
		}
	}

	private static boolean		msStopDownloadCAJViewerQueryThread	= false;

	private static Thread		msDownloadCAJViewerQueryThread		= null;
	private static final String	TAG									= "UpdateInfo";

	/**
	 * Returns true only after stopping a running poller. With need_stop false it returns false
	 * whether or not one is running. Stopping spins on isAlive until the poller notices the flag,
	 * which can block the caller for about one 500 ms sleep plus a query.
	 */
	public static boolean IsDownloadCAJViewerQueryThreadRunning(boolean need_stop) {
		if (msDownloadCAJViewerQueryThread != null && msDownloadCAJViewerQueryThread.isAlive()) {
			if (need_stop) {
				msStopDownloadCAJViewerQueryThread = true;
				while (msDownloadCAJViewerQueryThread.isAlive())
					;
				msDownloadCAJViewerQueryThread = null;
				return true;
			} else
				return false;
		} else
			return false;
	}
	/**
	 * Computed once, when the class loads.
	 */
	public static String		downLoadPath	=Environment.getExternalStorageDirectory().getAbsolutePath() + "/downloads/";

	private static String mVersion;
	/**
	 * Enqueues the package under UserData.getRootDir() as "cnkilaw_<version>.apk", the name
	 * getDownloadStatus and haveCompleteUpdate parse. It allows mobile and Wi-Fi networks and
	 * starts a poller that checks every 500 ms. The poller ends on success, on failure, or when
	 * the stop flag is set, and the download id is returned to the caller.
	 */
	public static long DownloadCNKILAW(String url, String version) {
		mVersion = version;
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		request.setTitle("CnkiLaw" + version);
		request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
		request.setMimeType("application/vnd.android.package-archive");
		request.setDestinationUri(Uri.fromFile(new File(UserData.getRootDir(), "cnkilaw_" + version + ".apk")));
		Log.i("Tag", UserData.getRootDir()+ "cnkilaw_" + version + ".apk");
		// 将下载请求加入下载队列
		final DownloadManager downloadManager = MyFavorites.msDownloadManager;
		long downloadId = downloadManager.enqueue(request);
		Log.d("uri", "downloadid " + downloadId);
		// Cleared so that an earlier stop request does not end the new poller at once.
		msStopDownloadCAJViewerQueryThread = false;
		msDownloadCAJViewerQueryThread = new Thread() {
			@Override
			public void run() {
				final DownloadManager downloadManager = MyFavorites.msDownloadManager;
				while (!msStopDownloadCAJViewerQueryThread) {
					try {
						// An interrupt is only printed; the loop keeps polling.
						sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					final DownloadManager.Query query = new DownloadManager.Query();
					query.setFilterById(UserData.mUpdateInfo.mDownloadId);
					Cursor c = downloadManager.query(query);
					if (c.moveToFirst()) {
						int totalBytesIndex = c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
						int totalBytes = c.getInt(totalBytesIndex);
						Log.d(TAG, "file size " + totalBytes);
						int downBytesIndex = c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
						c.getInt(downBytesIndex);
						int statusIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
						int status = c.getInt(statusIndex);
						Log.d(TAG, "download status " + status);

						// On success the cursor is closed first, and then the file URI goes to
						// MainActivity.InstallApk and SetupActivity.SetupUpdateInfo runs before
						// the loop ends.
						if (status == DownloadManager.STATUS_SUCCESSFUL) {
							int filenameIndex = c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
							String filename = c.getString(filenameIndex);
							c.close();
							MainActivity.InstallApk(filename);
							SetupActivity.SetupUpdateInfo();
							break;
						} else if (DownloadManager.STATUS_FAILED == status) {
							c.close();
							break;
						} else {
							c.close();
						}
					} else {
						c.close();
					}
				}
			}
		};
		msDownloadCAJViewerQueryThread.start();
		return downloadId;
	}
	public static void InstallApk(String filename,Context context) {
		String filepath = filename.replace("file://", "");
		Log.d("Tag", "onDownloadComplete: " + filepath);

		Intent newIntent = new Intent(Intent.ACTION_VIEW);
		File file = new File(filepath);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			newIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			Uri contentUri = FileProvider.getUriForFile(context, "com.drarorel.android.cnkilaw.fileprovider", file);
			newIntent.setDataAndType(contentUri, "application/vnd.android.package-archive");
		} else {
			newIntent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		}
		context.startActivity(newIntent);
	}
	/**
	 * Lets the anonymous Thread in checkUpdate reach the enclosing UpdateInfo, since this inside
	 * it is the Thread.
	 */
	public UpdateInfo getThis() {
		return this;
	}
}

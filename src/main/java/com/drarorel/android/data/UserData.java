/*
 * Holds the app's user state in static fields and maps it to storage: SharedPreferences for
 * settings, an XML plist in the user's profile directory for organization accounts, and folders
 * under a root directory for caches, documents and splash images. init must run first to set the
 * context, version info and default root directory. loadSetting can then replace that root, and
 * readUserConfig and saveUserConfig need the account passed to initial. Every directory getter
 * derives its path from mRootDir, so changing the root moves all of them. saveUserConfig renames
 * the old config to a backup before writing, and readUserConfig restores that backup when the main
 * file is empty, so an interrupted write can be recovered.
 */
package com.drarorel.android.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Xml;

import com.drarorel.android.cnkilaw.CnkiLawApplication;
import com.drarorel.android.cnkilaw.R;
import com.drarorel.android.data.server.MyCnkiAccount;
import com.drarorel.android.util.GeneralUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

public class UserData {
	public static Context mContext;
	/**
	 * Exposed as a live list through getDocumentPaths, so callers that change the returned list
	 * change this shared field.
	 */
	public static List<String> mDocumentPaths = new ArrayList<String>();

	public static final int SORT_BY_DATE = 0;
	public static final int SORT_BY_TITLE = 1;
	public static final int SORT_BY_AUTHOR = 2;
	public static final int SORT_AS_ASC = 0;
	public static final int SORT_AS_DES = 1;
	/**
	 * Holds one of the SORT_BY_ constants; on load it falls back to SORT_BY_TITLE, not to this
	 * initial SORT_BY_DATE.
	 */
	public static int mSortBy = SORT_BY_DATE;
	/**
	 * Holds one of the SORT_AS_ constants, which reuse the values 0 and 1 of the SORT_BY_ set.
	 */
	public static int mSortAs = SORT_AS_DES;
	public static int mPageLayout = 1; //0 = grid, 1 = list
	public static boolean mBlockIntoStandby = false;
	public static boolean mSaveViewStatus = true;
	public static boolean mDeleteUserData = false;
	public static boolean mFirstRun = true; //是否是第一次运行
	public static String mLatestPath = "/"; //上次最后访问的目录
	public static String mVersion = null;
	public static boolean mShowAutoEpubPrompt = true;//默认显示提示
	public static String mFoucsRecommendUpdateTime = "";//焦点推荐新闻的更新日期
	public static String mBookInfoLatestUpdateTime = "";//下载文档信息的时间
	public static ArrayList<String> mSearchHistoryList = new ArrayList<String>();//搜索的历史记录
	public static List<OrgAccount> mOrgAccountList = new ArrayList<OrgAccount>();
	public static boolean mUseOrgAccount = false;
	/**
	 * Index into mOrgAccountList, where index 0 is the IP auto-login entry added by readUserConfig
	 * and saved accounts start at 1.
	 */
	public static int mCurrentOrgAccount = 0;
	public static UpdateInfo mUpdateInfo = new UpdateInfo();
	public static boolean mHomeVisible = true;//返回主页按钮的可见（不可见）
	public static boolean moreOrderVisible = true;//更多推荐按钮的可用（不可用）
    public static boolean mSearchVisible = true;//搜索按钮的可锁定与可用（不可见）
	public static boolean mOnlyWifiDownloadImage = false;//是否仅在wifi网络下下载图片

	public static String mSplashUrl = null;
	public static String mSplashLandscopeUrl = null;
	public static String mSplashBackColor;
	public static String mSplashLandscopeBackColor;

	// document config
	public static String mZh_cn_font;
	public static String mZh_tw_font;
	public static String mJa_jp_font;
	public static String mKo_kr_font;
	
	/**
	 * Non-static inner class, so an instance needs an enclosing UserData object; the constructor
	 * calls start, so creating one sends the request at once.
	 */
	public class HttpThread extends Thread {
		private String mUriAPI;
	    private String mPostContent;
	
	    HttpThread(String uriAPI, String content) {
	    	super();
	    	mUriAPI = uriAPI;
	    	mPostContent = content;
	    	start();
	    }
	    
		@Override
		public void run() {
			// The server address is passed through ServerAddr.redirect before the POST is built.
			HttpPost httpRequest = new HttpPost(ServerAddr.redirect(mUriAPI));
	        // Construct the list of data to be sent.
	        List <NameValuePair> params = new ArrayList <NameValuePair> ();
	        // The whole payload travels as one URL-encoded form field called name.
	        params.add( new BasicNameValuePair( "name", mPostContent ) );
	
	        try
	        {
	            // Set encoding and get the entity to send.
	            httpRequest.setEntity( new UrlEncodedFormEntity( params, HTTP.UTF_8 ) );
	
	            // Send the message and get a response.
	            HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
	            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
	            	// On 200 the body is read into a string and discarded; other status codes are
	            	// ignored, and network errors are only printed.
	            	EntityUtils.toString( httpResponse.getEntity() );
	            }
	        }
	        catch (ClientProtocolException e)
	        {
	            e.printStackTrace();
	        }
	        catch (UnsupportedEncodingException e)
	        {
	            e.printStackTrace();
	        }
	        catch (IOException e)
	        {
	            e.printStackTrace();
	        }
		}
	}

	/**
	 * Must run before loadSetting: it sets the default root, and loadSetting only overrides it
	 * when a non-empty RootDir was saved. If the calls ran the other way round, this line would
	 * overwrite the stored root.
	 */
	public static void init(Context context) {
		mContext = context;

		try {
			// Fills the current version code and name in mUpdateInfo; if the package lookup fails,
			// those fields keep their earlier values.
			PackageInfo info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
			mUpdateInfo.mCurrentVersionCode = info.versionCode;
			mUpdateInfo.mCurrentVersionName = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		mRootDir = Environment.getExternalStorageDirectory().getPath() + "/CNKI/CnkiLaw";
	}

	public static List<String> getDocumentPaths() {
		return mDocumentPaths;
	}

	public static void loadSetting(SharedPreferences setting) {//读取设置信息
		String rootDir = setting.getString("RootDir", "");
		// An empty or missing RootDir keeps the default root set by init.
		if(!rootDir.isEmpty()) {
			setRootDir(rootDir);
		}

		mUpdateInfo.mCheckUpdateDate = setting.getString("CheckUpdateDate", "");
		mUpdateInfo.mDownloadId = setting.getLong("DownloadIdForUpdate", -1);

		MyCnkiAccount account = CnkiLawApplication.GetMyCnkiAccount();
		boolean autoLogin = setting.getBoolean("AutoLogin", false);
		if(autoLogin) {
			String userName = setting.getString("UserName", "");
			String userPwd = setting.getString("UserPwd", "");

			// Credentials are restored only when auto-login was saved and both name and password
			// are non-empty; otherwise the account is left untouched.
			if(!userName.isEmpty() && !userPwd.isEmpty()) {
				account.setLoginSaveStatus(1);
				account.setUserName(userName);
				account.setUserPwd(userPwd);
			}
		}

		mSortBy = setting.getInt("SortBy", SORT_BY_TITLE);
		mSortAs = setting.getInt("SortAs", SORT_AS_DES);
		mZh_cn_font = setting.getString("ZhCnFont", "");
		mZh_tw_font = setting.getString("ZhTwFont", "");
		mKo_kr_font = setting.getString("KoKrFont", "");
		mJa_jp_font = setting.getString("JaJpFont", "");
	}

	public static void saveSetting(SharedPreferences setting) {//保存设置信息
		// Clearing first means any key not rewritten below is removed, so with auto-login off the
		// stored AutoLogin, UserName and UserPwd are dropped.
		SharedPreferences.Editor editor = setting.edit();
		editor.clear();

		editor.putString("CheckUpdateDate", mUpdateInfo.mCheckUpdateDate);
		editor.putLong("DownloadIdForUpdate", mUpdateInfo.mDownloadId);

		MyCnkiAccount account = CnkiLawApplication.GetMyCnkiAccount();
		if(account.hasUserInfo() && account.isAutoLogin()) {
			editor.putBoolean("AutoLogin", true);
			editor.putString("UserName", account.getUserName());
			editor.putString("UserPwd", account.getUserPwd());
		}

		editor.putString("RootDir", getRootDir());
		editor.putInt("SortBy", mSortBy);
		editor.putInt("SortAs", mSortAs);
		editor.putString("ZhCnFont", mZh_cn_font);
		editor.putString("ZhTwFont", mZh_tw_font);
		editor.putString("KoKrFont", mKo_kr_font);
		editor.putString("JaJpFont", mJa_jp_font);

		// apply commits to memory at once and writes to disk in the background, without reporting
		// failure.
		editor.apply();
	}
	
	public static MyCnkiAccount mAccount;
	
	/**
	 * Must be called before readUserConfig or saveUserConfig, which read the profile directory
	 * from this account.
	 */
	public static void initial(MyCnkiAccount account) {
		mAccount = account;
	}

	public static boolean isWifiDownloadImage() {return mOnlyWifiDownloadImage;}
	public static void setWifiDownloadImage(boolean b) {mOnlyWifiDownloadImage = b;}

	public static String mRootDir;
	public static void setRootDir(String rootDir) {
		mRootDir = rootDir;
	}
	public static String getRootDir() {
		return mRootDir;
	}
	
	/**
	 * Each directory getter like this one creates its folder under mRootDir on demand and returns
	 * the absolute path even if mkdirs fails.
	 */
	public static String getRecommendCacheDir() {
		File dir = new File(mRootDir, "Recommendation");
		if(!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}

	/**
	 * Picks splash_landscope.png or splash.png under the root and returns null when the file is
	 * missing, cannot be decoded, or decoding runs out of memory; width and height do not affect
	 * the decode.
	 */
	public static Bitmap getSplashBitmap(boolean isLandscope, int width, int height) {
		File file;
		if(isLandscope) {
			file = new File(mRootDir, "splash_landscope.png");
		} else {
			file = new File(mRootDir, "splash.png");
		}
		if (!file.exists()) return null;


		Bitmap bmp;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			options.inPurgeable = true;
			// inScaled false keeps the image at its stored pixel size instead of scaling it to the
			// screen density.
			options.inScaled = false;
			bmp = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
			if (bmp != null) {
				SoftReference<Bitmap> bitmap1 = new SoftReference<Bitmap>(bmp);
				Bitmap bmp2 = bitmap1.get();
				if (bmp2 != null) {
					return bmp2;
				}
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Stored colors are hex without the leading '#', for example "FF0000" becomes opaque red; a
	 * null or unparseable value gives transparent.
	 */
	public static int getSplashBackColor(boolean isLandscope){
		String hexColor;
		if(isLandscope) {
			hexColor = mSplashLandscopeBackColor;
		} else {
			hexColor = mSplashBackColor;
		}
		if(hexColor != null) {
			try {
				return Color.parseColor("#" + hexColor);
			} catch (IllegalArgumentException e){
				// 颜色格式无效时使用透明色
			}
		}

		return Color.TRANSPARENT;
	}

	public static String getSplashImagePath() {
		return mRootDir + "/splash.png";
	}

	public static String getSplashLandscopeImagePath() {
		return mRootDir + "/splash_landscope.png";
	}

	public static String getRecommendJournalCacheDir() {
		File dir = new File(mRootDir, "Recommendation/Journal");
		if(!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}

	public static String getCacheDir() {
		File dir = new File(mRootDir, "Cache");
		if(!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}
	
	public static String getCoverCacheDir() {
		File dir = new File(mRootDir, "Cache/Cover");
		if(!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}
	
	public static String getJournalCacheDir() {
		File dir = new File(mRootDir, "Cache/Journal");
		if(!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}

	/**
	 * True on Wi-Fi; off Wi-Fi it is true unless the Wi-Fi-only image setting is on. Needs
	 * mContext from init.
	 */
	public static boolean canDownloadImage() {
		if(GeneralUtil.IsWifiConnect(mContext)) {
			return true;
		}

		if(mOnlyWifiDownloadImage) {
			return false;
		} else {
			return true;
		}
	}
	
	public static String getProfileDir() {
		File dir = new File(mRootDir, "Library/Profile");
		if(!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}

	public static String getBookProfileDir() {
		File dir = new File(mRootDir, "Library/BookProfile");
		if(!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}

	/**
	 * Builds the upload XML by string concatenation. Example: un "a" and one item {FileSign "x1",
	 * fileOpenTimes 3} give <U><D>md5 of a</D><I><F>x1</F><T>3</T></I></U>; an empty list gives
	 * only the U and D wrapper.
	 */
	public static String userDataToXmlForUpload(List<Map<String, Object>> list, String un) {
		StringBuffer sb = new StringBuffer();
		sb.append("<U>");
		
		sb.append("<D>");
		sb.append(GeneralUtil.CalcMd5(un));
		sb.append("</D>");
		
		for(int i = 0; i < list.size(); i++) {
			sb.append("<I>");
			Map<String, Object> item = list.get(i);
			
			Object fileSign = item.get("FileSign");
			if(fileSign != null) {
				sb.append("<F>");
				sb.append(fileSign.toString());
				sb.append("</F>");		
			}
			
			Object openTime = item.get("fileOpenTimes");
			if(openTime != null) {
				sb.append("<T>");
				sb.append(openTime.toString());
				sb.append("</T>");
			}
			
			Object duration = item.get("ReadDuration");
			if(duration != null) {
				sb.append("<D>");
				sb.append(duration.toString());
				sb.append("</D>");
			}
			
			// A summary is written only for items without a FileSign. It is the only value that is
			// HTML-encoded, so the other values are inserted into the XML as they are.
			if(fileSign == null) {
				Object summary = item.get("Summary");
				if(summary != null) {
					sb.append("<S>");
					sb.append(android.text.TextUtils.htmlEncode(summary.toString()));
					sb.append("</S>");
				}				
			}
			
			sb.append("</I>");
		}
		sb.append("</U>");
		
		return sb.toString();
	}

	/**
	 * Deletes children before their parent because File.delete fails on a non-empty directory; a
	 * path that is neither file nor directory, such as a missing one, is left alone.
	 */
	public static void RecursionDeleteFile(File file) {
		if (file.isFile()) {
			file.delete();
			return;
		}

		if (file.isDirectory()) {
			File[] childFiles = file.listFiles();
			// listFiles returns null on an I/O error, and then the directory is deleted directly,
			// which succeeds only if it is empty.
			if (childFiles == null || childFiles.length == 0) {
				file.delete();
				return;
			}

			for (File childFile : childFiles) {
				RecursionDeleteFile(childFile);
			}

			file.delete();
		}
	}

	public static String getCurrentOrgAccountName() {
		// An index at or past the end of the list, for example 3 with two entries, yields an empty
		// string instead of throwing.
		if(mCurrentOrgAccount < mOrgAccountList.size()) {
			return mOrgAccountList.get(mCurrentOrgAccount).getName();
		} else {
			return "";
		}
	}

	public static String getCurrentOrgAccountPassword() {
		if(mCurrentOrgAccount < mOrgAccountList.size()) {
			return mOrgAccountList.get(mCurrentOrgAccount).getPassword();
		} else {
			return "";
		}
	}

	public static void readUserConfig() {
		mBookInfoLatestUpdateTime = "";

		// Rebuilds the list so entry 0 is always the IP auto-login item and loaded accounts follow
		// it, matching the skip of index 0 in saveUserConfig.
		mOrgAccountList.clear();
		mOrgAccountList.add(new OrgAccount(CnkiLawApplication.getInstance().getString(R.string.text_ip_auto_login), "", ""));

		String profileDir = mAccount.getUserProfileDir();
		File configFile = new File(profileDir, "userconf.plist");
		File bakFile = new File(profileDir, "userconf.bak.plist");
		// File.length is 0 for both an empty and a missing file, so either case falls back to the
		// backup left by saveUserConfig.
		if(configFile.length() == 0 && bakFile.exists()) {
			bakFile.renameTo(configFile);
		}

		if(configFile.exists()) {
			try {
				DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
				Document doc = builder.parse(configFile);
				Element root = doc.getDocumentElement();
				// Reads the first class element only; the config is expected to contain one, as
				// saveUserConfig writes.
				NodeList dict = root.getElementsByTagName("class");
				Node subNode = dict.item(0);

				NodeList sublist = subNode.getChildNodes();
				for(int i = 0; i < sublist.getLength(); i++) {
					Node item = sublist.item(i);
					// Child nodes include whitespace text nodes named "#text", which match no
					// branch and are skipped.
					String text = item.getNodeName();

					if(text.equals("DevId")) {
						// DevId 不再使用
					} else if(text.equals("BookInfoLatestUpdateTime")) {
						mBookInfoLatestUpdateTime = item.getTextContent();
					} else if(text.equals("OrgAccount")) {
						loadOrgAccount(item.getChildNodes());
					} else if(text.equals("UseOrgAccount")) {
						mUseOrgAccount = Boolean.parseBoolean(item.getTextContent());
					} else if(text.equals("CurrentOrgAccount")) {
						// A non-numeric value throws NumberFormatException, which is not among the
						// caught exceptions below.
						mCurrentOrgAccount = Integer.parseInt(item.getTextContent());
					}
				}
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Appends one OrgAccount per Account child; missing Title, Name or Password children leave
	 * those fields as empty strings.
	 */
	private static void loadOrgAccount(NodeList list) {
		for(int i = 0; i < list.getLength(); i++) {
			Node item = list.item(i);

			if(item.getNodeName().equals("Account")) {
				OrgAccount acc = new OrgAccount("", "", "");

				NodeList subList = item.getChildNodes();
				for(int j = 0; j < subList.getLength(); j++) {
					Node subNode = subList.item(j);
					String text = subNode.getNodeName();

					if(text.equals("Title")) {
						acc.setTitle(subNode.getTextContent());
					} else if(text.equals("Name")) {
						acc.setName(subNode.getTextContent());
					} else if(text.equals("Password")) {
						acc.setPassword(subNode.getTextContent());
					}
				}

				mOrgAccountList.add(acc);
			}
		}

	}

	public static void saveUserConfig() {
		String profileDir = mAccount.getUserProfileDir();
		File configFile = new File(profileDir, "userconf.plist");
		File bakFile = new File(profileDir, "userconf.bak.plist");
		// Removes the previous backup, then moves the current config into its place, so the last
		// good file survives if the write below fails partway.
		if(bakFile.exists()) {
			bakFile.delete();
		}

		configFile.renameTo(bakFile);

		try {
			FileOutputStream fs = new FileOutputStream(configFile);
			XmlSerializer serializer = Xml.newSerializer();
			serializer.setOutput(new OutputStreamWriter(fs));
			// An empty namespace is passed, so the tags are written without a namespace.
			String NULL = "";
			serializer.startDocument("UTF-8", true);
			serializer.startTag(NULL, "plist");
			serializer.startTag(NULL, "class");

			serializer.startTag(NULL, "DevId");
			// DevId is written empty only to keep the layout readLoadConfig expects, and
			// readUserConfig ignores it.
			serializer.text("");
			serializer.endTag(NULL, "DevId");

			serializer.startTag(NULL, "BookInfoLatestUpdateTime");
			// A null update time is written as empty text, because the serializer is given a
			// string in either case.
			String updateTime = UserData.mBookInfoLatestUpdateTime;
			if(updateTime != null) {
				serializer.text(updateTime);
			} else {
				serializer.text("");
			}
			serializer.endTag(NULL, "BookInfoLatestUpdateTime");

			serializer.startTag(NULL, "UseOrgAccount");
			boolean useAcc = UserData.mUseOrgAccount;
			serializer.text(Boolean.valueOf(useAcc).toString());
			serializer.endTag(NULL, "UseOrgAccount");

			serializer.startTag(NULL, "CurrentOrgAccount");
			int n = UserData.mCurrentOrgAccount;
			serializer.text(Integer.valueOf(n).toString());
			serializer.endTag(NULL, "CurrentOrgAccount");

			serializer.startTag(NULL, "OrgAccount");

            // 第 0 项是 IP 自动登录，不保存
            for(int i = 1; i < mOrgAccountList.size(); i++) {
				OrgAccount oa = mOrgAccountList.get(i);

				serializer.startTag(NULL, "Account");

				serializer.startTag(NULL, "Title");
				serializer.text(oa.getTitle());
				serializer.endTag(NULL, "Title");

                serializer.startTag(NULL, "Name");
                serializer.text(oa.getName());
                serializer.endTag(NULL, "Name");

                serializer.startTag(NULL, "Password");
                serializer.text(oa.getPassword());
                serializer.endTag(NULL, "Password");

				serializer.endTag(NULL, "Account");
			}

			serializer.endTag(NULL, "OrgAccount");

			serializer.endTag(NULL, "class");
			serializer.endTag(NULL, "plist");
			serializer.endDocument();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static String mSharePngFileName;
	public static void setSharePngFileName(String fileName) {
		mSharePngFileName = fileName;
	}
	/**
	 * Plain concatenation, so an unset file name yields a path ending in "/null".
	 */
	public static String getSharePngBakPath() {
		return mRootDir + "/" + mSharePngFileName;
	}
	
	public static String getDevId() {
		String deviceId;
		
		// Relies on mContext from init and returns whatever the telephony service reports as the
		// device id.
		TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE); 
		deviceId = tm.getDeviceId();
		
		return deviceId;
	}
		
	/****************************************************************************
	 * 注释：根据文件扩展名返回文件类型图标
	 * 参数：
	 * 1. 文件名
	 * */ 
	public static Bitmap mPdf;
	public static Bitmap mCaj;
	public static Bitmap mKdh;
	public static Bitmap mNh;
	public static Bitmap mEpub;
	public static Bitmap mTeb;
	/**
	 * Matches the text after the last dot case-insensitively, so "Report.PDF" returns mPdf. A name
	 * with no dot, a trailing dot or an unknown extension returns null, as does any icon field not
	 * yet assigned.
	 */
	public static Bitmap getFileIcon( String aName )
	{
		int pos = aName.lastIndexOf( '.' );
		if ( pos != -1 ) {
			String ext = aName.substring( pos + 1 ).toLowerCase();
			if ( ext.compareToIgnoreCase( "pdf" ) == 0  ) {
				return mPdf;
			}
			else if ( ext.compareToIgnoreCase( "caj" ) == 0  ) {
				return mCaj;
			}
			else if ( ext.compareToIgnoreCase( "kdh" ) == 0  ) {
				return mKdh;
			}
			else if ( ext.compareToIgnoreCase( "nh" ) == 0  ) {
				return mNh;
			}
			else if( IsEpub( ext ) ) {
				return mEpub;
			}
			else if ( ext.compareToIgnoreCase( "teb" ) == 0  ) {
				return mTeb;
			}
		}
		return null;
	}
	public static String getDocumentsDir() {
		File dir = new File(mRootDir, "Documents");
		if(!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}
	
	// check file ext 
	public static boolean IsEpubByPath(String filePath)
	{
		// Example: "book.EPUB" gives "epub" and returns true, while "epub" with no dot returns
		// false.
		int pos = filePath.lastIndexOf( '.' );
		if ( pos != -1 ) {
			String ext = filePath.substring( pos + 1 ).toLowerCase();
			if( IsEpub( ext ) )
				return true;
		}
		return false;
	}

	// 返回 epub 文档的路径，不是 epub 时返回 null
	public static String IsEpub(Map<String, Object> map)
	{
		// Returns the path itself rather than a boolean, so callers get null both when the map has
		// no path and when the path is not an epub.
		String path = BooksManager.getPath(map);
		if (path != null && IsEpubByPath(path))
			return path;
		return null;
	}

	private static boolean IsEpub(String ext)
	{
		if (ext.toLowerCase().equals("epub"))
			return true;
		return false;
	}

	// 更新启动图信息，返回是否需要下载新的启动图
	public static boolean updateSplashUrl(String splashUrl, String splashLandscopeUrl, String splashBackColor,
			String splashLandscopeBackColor) {
		boolean needDownload;
		// With a previous URL, an empty new URL deletes both cached images and needs no download.
		// The same URL, compared ignoring case, needs a download only if the landscape file is
		// missing. A different URL always needs one.
		if(mSplashUrl != null && !mSplashUrl.isEmpty()) {
			if(splashUrl == null || splashUrl.isEmpty()) {
				new File(mRootDir, "splash_landscope.png").delete();
				new File(mRootDir, "splash.png").delete();
				needDownload = false;
			} else if(mSplashUrl.equalsIgnoreCase(splashUrl)) {
				needDownload = !new File(mRootDir, "splash_landscope.png").exists();
			} else {
				needDownload = true;
			}
		} else {
			// With no previous URL, a download is needed exactly when the new URL is non-empty.
			needDownload = splashUrl != null && !splashUrl.isEmpty();
		}

		// All four splash fields are replaced in every case, including with null, after the
		// decision above has used the old URL.
		mSplashUrl = splashUrl;
		mSplashLandscopeUrl = splashLandscopeUrl;
		mSplashBackColor = splashBackColor;
		mSplashLandscopeBackColor = splashLandscopeBackColor;
		return needDownload;
	}

	public static void logout() {
	}
}

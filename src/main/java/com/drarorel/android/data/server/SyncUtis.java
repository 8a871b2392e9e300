package com.drarorel.android.data.server;

import android.os.Handler;
import android.util.Log;

import com.drarorel.android.cnkilaw.MyFavorites;
import com.drarorel.android.data.BooksManager;
import com.drarorel.android.data.ServerAddr;
import com.drarorel.android.util.Httputil;
import com.drarorel.android.util.LoginCommonUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.File;
import java.util.LinkedList;
import java.util.Map;

/**
 * The account's link to the cloud service: logs in (blocking, called from worker threads), keeps
 * the user token, and sends the books' reading information up on a sync thread.
 */
public class SyncUtis {
	private static final String TAG = "SyncUtis";
	/** MessageHolder's code for "no connection to the server". */
	public static final int ERROR_NO_CONNECT = -1;

	private volatile boolean mIsLogin = false;
	private volatile String mToken;
	private volatile String mWrongInfo;
	private volatile int mLoginErrorCode = 0;
	private MyFavorites mFavorites;
	private BooksManager mBooksManager;
	private final LinkedList<Map<String, Object>> mSyncQueue = new LinkedList<Map<String, Object>>();
	private Thread mSyncThread;

	/** A download address asked for the book record; the answer's address goes in url. */
	public static class FetchDownloadUrl {
		public Map<String, Object> item;
		public boolean foropen;
		public boolean iscaj;
		public String url;

		public FetchDownloadUrl(Map<String, Object> item) {
			this.item = item;
		}
	}

	/** Posts JSON to the cloud service at the relative address. */
	public static JSONTokener httpPost(String relativeUri, String json) {
		return Httputil.httpPost(ServerAddr.URL_USER_TOKEN_CLOUD + relativeUri, json);
	}

	/** The user's uid for the token from the given address, or null. */
	public static String getLoginUid(String url, String token) {
		try {
			JSONObject p = new JSONObject();
			p.put("usertoken", token);
			JSONTokener result = Httputil.httpPost(url, p.toString());
			if (result == null) {
				return null;
			}
			JSONObject o = (JSONObject) result.nextValue();
			return o.optBoolean("result") ? o.optString("uid", null) : null;
		} catch (JSONException e) {
			return null;
		}
	}

	/** The book's profile folder, which holds its notes; null when the record has no id. */
	public static File getNoteFile(Map<String, Object> item, boolean create) {
		Object fn = item.get("fn");
		if (fn == null) {
			fn = item.get("FileMD5");
		}
		if (fn == null) {
			return null;
		}
		File dir = new File(MyCnkiAccount.getUserBookProfileDir(), fn.toString());
		if (create) {
			dir.mkdirs();
		}
		return dir;
	}

	/**
	 * Logs in and waits for the answer; isLogin, getToken and the error members tell how it went.
	 * The state changes only when the answer is in, so a heartbeat's log-in leaves it as it was
	 * meanwhile.
	 */
	public void login(String user, String pwd) {
		try {
			JSONObject p = new JSONObject();
			p.put("username", user);
			p.put("password", pwd);
			JSONTokener result = httpPost("/users/login", p.toString());
			if (result == null) {
				loginFailed(ERROR_NO_CONNECT, null);
				return;
			}
			JSONObject o = (JSONObject) result.nextValue();
			if (o.getBoolean("result")) {
				mToken = o.getString("usertoken");
				mLoginErrorCode = 0;
				mWrongInfo = null;
				mIsLogin = true;
				LoginCommonUtils.httpPostLogin();
			} else {
				loginFailed(o.optInt("errorcode", ERROR_NO_CONNECT), o.optString("message", null));
			}
		} catch (JSONException e) {
			Log.e(TAG, "login", e);
			loginFailed(ERROR_NO_CONNECT, null);
		}
	}

	private void loginFailed(int code, String info) {
		mLoginErrorCode = code;
		mWrongInfo = info;
		mIsLogin = false;
	}

	public boolean isLogin() {
		return mIsLogin;
	}

	public String getWrongInfo() {
		return mWrongInfo;
	}

	public String getToken() {
		return mToken;
	}

	public int getLoginErrorCode() {
		return mLoginErrorCode;
	}

	/** Logs out here at once, and from the law site's single sign-on on a thread of its own. */
	public void logout() {
		mIsLogin = false;
		synchronized (mSyncQueue) {
			mSyncQueue.clear();
		}
		new Thread("SyncUtis-logout") {
			@Override
			public void run() {
				LoginCommonUtils.httpLoginOut();
				mToken = null;
			}
		}.start();
	}

	public void setFavorites(MyFavorites favorites) {
		mFavorites = favorites;
	}

	public void setBookInfo(BooksManager booksManager) {
		mBooksManager = booksManager;
	}

	/** Queues the book's record to be sent up by the sync thread, when it is one that syncs. */
	public void doSyncBookInfo(Map<String, Object> book) {
		if (book == null || !BooksManager.canSync(book)) {
			return;
		}
		synchronized (mSyncQueue) {
			mSyncQueue.add(book);
			mSyncQueue.notifyAll();
		}
	}

	/** Starts the thread that sends the queued records while the user is logged in. */
	public synchronized void startSyncThread() {
		if (mSyncThread != null && mSyncThread.isAlive()) {
			return;
		}
		mSyncThread = new Thread("SyncUtis") {
			@Override
			public void run() {
				while (true) {
					Map<String, Object> book;
					synchronized (mSyncQueue) {
						while (mSyncQueue.isEmpty() || !mIsLogin) {
							try {
								mSyncQueue.wait(1000);
							} catch (InterruptedException e) {
								return;
							}
						}
						book = mSyncQueue.poll();
					}
					sendBookInfo(book);
				}
			}
		};
		mSyncThread.setDaemon(true);
		mSyncThread.start();
	}

	private void sendBookInfo(Map<String, Object> book) {
		try {
			JSONObject p = new JSONObject();
			p.put("usertoken", mToken);
			JSONObject b = new JSONObject();
			synchronized (book) {
				for (Map.Entry<String, Object> e : book.entrySet()) {
					b.put(e.getKey(), String.valueOf(e.getValue()));
				}
			}
			p.put("book", b);
			httpPost("/books/sync", p.toString());
		} catch (JSONException e) {
			Log.e(TAG, "sync", e);
		}
	}

	/** Asks, on a thread of its own, for the record's download address; the handler gets msgId with fetch. */
	public void doFetchDownloadUrl(final String json, final Handler handler, final int msgId, final FetchDownloadUrl fetch) {
		new Thread("FetchDownloadUrl") {
			@Override
			public void run() {
				JSONTokener result = httpPost("/files/downloadurl", json);
				try {
					JSONObject o = result == null ? null : (JSONObject) result.nextValue();
					if (o != null && o.optBoolean("result")) {
						fetch.url = o.optString("url", null);
					}
				} catch (JSONException e) {
					Log.e(TAG, "fetch", e);
				}
				if (handler != null) {
					handler.sendMessage(handler.obtainMessage(msgId, fetch));
				}
			}
		}.start();
	}
}

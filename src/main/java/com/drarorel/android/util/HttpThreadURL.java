/*
 * Runs HTTP requests one at a time on a single worker thread. Callers enqueue Jobs with addJob,
 * which wakes the thread through mWaitObj. run takes the queue head, performs the request in
 * openJobRequest and only then removes it. Each finished job is reported as a Message to its
 * Handler, with the response body under "result". mOpenUrlQueueLock guards the queue, and close
 * sets the stop flag and wakes the thread so the loop ends.
 */
package com.drarorel.android.util;

import com.drarorel.android.data.ServerAddr;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.drarorel.android.cnkilaw.CnkiLawApplication;
import com.drarorel.android.data.server.CnkiToken;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

public class HttpThreadURL extends Thread {
	private static final String TAG = "HttpThreadURL";
	private boolean mStopThread = false;
	private Lock mOpenUrlQueueLock = new ReentrantLock();
	private Object mWaitObj = new Object();

	public static final int HAS_HEADER = 0;
	public static final int NO_HEADER = 1;

	/**
	 * One queued request. mPostData chooses POST over GET, mType decides whether a GET carries the
	 * Authorization header, and msgIndex, mArg1, mObj and mBackString are copied into the reply
	 * Message.
	 */
	public class Job {
		Job() {
		}

		Job(String url, Handler obj, int index) {
			mUrl = url;
			mHandler = obj;
			msgIndex = index;
		}

		Job(String url, Handler obj, int index, int arg1) {
			mUrl = url;
			mHandler = obj;
			msgIndex = index;
			mArg1 = arg1;
		}

		Job(String url, Handler obj, int index, Object extra) {
			mUrl = url;
			mHandler = obj;
			msgIndex = index;
			mObj = extra;
		}

		Job(String url, Handler obj, int index, String backString) {
			mUrl = url;
			mHandler = obj;
			msgIndex = index;
			mBackString = backString;
		}

		public String mUrl;
		public Handler mHandler;
		public int msgIndex;
		public Object mObj;
		public String mBackString;
		public int mArg1;
		public String mPostData = null;
		public int mType = HAS_HEADER;
		public boolean mIsFinish = false;

		public boolean isFinish() {
			return mIsFinish;
		}
	}

	private Queue<Job> mOpenUrlQueue = new LinkedList<Job>();

	HttpThreadURL() {
	}

	/**
	 * Each of these constructors queues one job without starting the thread, so the caller must
	 * still call start().
	 */
	HttpThreadURL(String url, Handler obj, int index) {
		mOpenUrlQueue.add(new Job(url, obj, index));
	}

	HttpThreadURL(String url, Handler obj, int index, int arg1) {
		mOpenUrlQueue.add(new Job(url, obj, index, arg1));
	}

	HttpThreadURL(String url, Handler obj, int index, Object extra) {
		mOpenUrlQueue.add(new Job(url, obj, index, extra));
	}

	HttpThreadURL(String url, Handler obj, int index, String backString) {
		mOpenUrlQueue.add(new Job(url, obj, index, backString));
	}

	public void close() {
		mStopThread = true;
		downloadThreadWaitObj();
	}
	/**
	 * Returns the already queued job when one has the same URL, including the one being requested,
	 * since run removes the head only after it finishes. Callers can then poll isFinish on the
	 * returned job.
	 */
	public Job addJob(String url, Handler obj, int index, Object extra, String backString,int arg1,String postData,int type){
		mOpenUrlQueueLock.lock();
		for(Job j : mOpenUrlQueue){
			if(j.mUrl.equals(url)){
				mOpenUrlQueueLock.unlock();
				return j;
			}
		}
		mOpenUrlQueueLock.unlock();
		Job j = new Job();
		j.mUrl = url;
		j.mHandler = obj;
		j.msgIndex = index;
		j.mObj = extra;
		j.mBackString = backString;
		j.mArg1= arg1;
		j.mPostData = postData;
		j.mType = type;
		
		mOpenUrlQueueLock.lock();
		mOpenUrlQueue.add(j);
		mOpenUrlQueueLock.unlock();
		downloadThreadWaitObj();
		return j;
	}
	public void downloadThreadWaitObj() {
		Log.d(TAG, "Wake up");
		synchronized (mWaitObj) {
			mWaitObj.notify();
		}
	}

	/**
	 * GET sends the app token as Authorization when mType is HAS_HEADER; POST sends mPostData
	 * form-encoded with no header. Both use 15-second connect and read timeouts. result stays
	 * empty unless the status is 200, and a 401 starts a token refresh. Exceptions are swallowed,
	 * so the handler still gets a message, with an empty result.
	 */
	private void openJobRequest(Job job) {
		String result = "";
		try {
			Log.d(TAG, job.mUrl);
			HttpClient httpClient = new DefaultHttpClient();
			httpClient.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 15000);
			httpClient.getParams().setParameter(
					CoreConnectionPNames.SO_TIMEOUT, 15000);
			HttpResponse mHttpResponse;
			if (job.mPostData == null) {
				HttpGet httpRequest = new HttpGet(ServerAddr.redirect(job.mUrl));
				CnkiToken token = CnkiLawApplication.GetCnkiToken();
				if(job.mType == HAS_HEADER)httpRequest.addHeader("Authorization", token.getAppToken());
				mHttpResponse = httpClient.execute(httpRequest);
			} else {
				HttpPost httpRequest = new HttpPost(ServerAddr.redirect(job.mUrl));
				if (job.mPostData != null) {
					StringEntity s = new StringEntity(job.mPostData);
					s.setContentType("application/x-www-form-urlencoded");
					httpRequest.setEntity(s);
				}
				mHttpResponse = httpClient.execute(httpRequest);
			}

			int code = mHttpResponse.getStatusLine().getStatusCode();
			Log.d(TAG, "StatusCode " + code);
			if (code == HttpStatus.SC_OK) {

				byte[] buffer = EntityUtils.toByteArray(mHttpResponse
						.getEntity());
				result = new String(buffer, "utf-8");

			} else if (code == HttpStatus.SC_UNAUTHORIZED) {
				CnkiLawApplication.GetCnkiToken().startGetAppToken();
			}
		} catch (Exception e) {

		}
		// mIsFinish is set before the message is sent, so isFinish() already reads true when the
		// handler runs.
		job.mIsFinish = true;
		if (job.mHandler != null) {
			Message msg = job.mHandler.obtainMessage();
			msg.what = job.msgIndex;
			msg.arg1 = job.mArg1;
			msg.obj = job.mObj;
			msg.getData().putString("result", result);
			if (job.mBackString != null)
				msg.getData().putString("String", job.mBackString);
			job.mHandler.sendMessage(msg);
		}
	}

	@Override
	public void run() {
		Log.d(TAG, "run");
		// Each pass either sleeps on an empty queue or serves exactly one job, so jobs run one at
		// a time in arrival order.
		while (!mStopThread) {
			Job job = null;
			mOpenUrlQueueLock.lock();
			job = mOpenUrlQueue.peek();
			mOpenUrlQueueLock.unlock();
			if (job == null) {
				if (mStopThread)
					break;
				Log.d(TAG, "wait job");
				synchronized (mWaitObj) {
					try {
						// Checked again under the wait lock: addJob notifies under it after
						// adding, so a job queued since the peek is not slept through.
						mOpenUrlQueueLock.lock();
						boolean empty = mOpenUrlQueue.isEmpty();
						mOpenUrlQueueLock.unlock();
						if (empty && !mStopThread)
							mWaitObj.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			} else {
				openJobRequest(job);
				mOpenUrlQueueLock.lock();
				mOpenUrlQueue.remove();
				mOpenUrlQueueLock.unlock();
			}
		}
	}
}

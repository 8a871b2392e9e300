/*
 * Runs a background worker that opens queued article URLs with ReaderExLib and reports each result
 * to a parent Handler. Callers add work with openUrl, which appends a QueueItem under
 * mOpenUrlQueueLock and wakes the worker through mWaitObj. run takes one item at a time and opens
 * its "Url". It records the path of an opened document in the shared CajObjectDownloadHandlers and
 * posts a message whose arg1 depends on the item's type. When the queue is empty the worker sleeps
 * on mWaitObj until openUrl or close notifies it, and close sets the stop flag first so the loop
 * can exit.
 */
package com.drarorel.android.data.server;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.drarorel.android.cajreader.CAJObject;
import com.drarorel.android.cajreader.ReaderExLib;
import com.drarorel.android.data.BooksManager;
import com.drarorel.android.util.log.MyLog;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class CnkiArticlesDownloadThread extends Thread {
	/**
	 * Codes placed in Message.arg1; of these, the shown senders use only OPEN_FILE and
	 * DOWNLOAD_FILE1.
	 */
	public static final int OPEN_FILE = 1;
	public static final int OPEN_FILE1 = 3;

	public static final int DOWNLOAD_FILE = 0;
	public static final int DOWNLOAD_FILE1 = 2;
	public static final int DOWNLOAD_FILE2 = 4;

	//转本地下载队列
	private List<Map<String, Object>> mItems;
	private Handler mParentHandler;
	private int msgBackId;
	private Lock mOpenUrlQueueLock = new ReentrantLock();//下载队列 锁
	/**
	 * Monitor the worker sleeps on when it is idle; openUrl and close notify it.
	 */
	private Object mWaitObj = null;
	private boolean mIsStart = false;
	private boolean mStopThread;
	/**
	 * True while run is inside its idle wait block; read through isWait.
	 */
	private boolean mIsWait = false;
	private Queue<QueueItem> mOpenUrlQueue = new LinkedList<QueueItem>();//本地正则下载队列任务 QueueItem
	private CajObjectDownloadHandlers mDownloadList;
	public static final String TAG = "CnkiArticlesDownloadThreads";

    /**
     * msgId becomes Message.what of every reply, so the parent handler can tell this worker's
     * replies apart.
     */
    public CnkiArticlesDownloadThread(List<Map<String, Object>> items, Handler p, int msgId, CajObjectDownloadHandlers downloadList) {
        mItems = items;//转本地下载数据集合
        mParentHandler = p;
        msgBackId = msgId;
        mDownloadList = downloadList;
        mWaitObj = new Object();
		mOpenUrlQueue.clear();
    }
	 //关闭下载
    public void close() {
        // The flag is set before the notify, so a woken worker sees it and leaves the loop instead
        // of waiting again.
        mStopThread = true;
        downloadThreadWaitObj();
    }
    
    /**
     * Records that the thread was started before handing off to Thread.start.
     */
    public void start() {
    	mIsStart = true;
    	super.start();
    }
    
    public void run() {
        while(!mStopThread) {
        	//获取下载任务
        	QueueItem item = null;
        	mOpenUrlQueueLock.lock();
        	LinkedList<QueueItem> temp = (LinkedList<QueueItem>) mOpenUrlQueue;
        	item = temp.poll();
			mOpenUrlQueueLock.unlock();
        	if (item == null) {
        		// The queue and the flag are checked again under the wait lock: openUrl and close
        		// notify under it, so an item or a close in the gap since the poll is not slept
        		// through.
        		if (!mStopThread) {
        			//继续等待下载 任务
        			synchronized (mWaitObj) {
            			try {
            				mIsWait = true;
            				mOpenUrlQueueLock.lock();
            				boolean empty = mOpenUrlQueue.isEmpty();
            				mOpenUrlQueueLock.unlock();
            				if (empty && !mStopThread)
            					mWaitObj.wait();
            				mIsWait = false;
        				} catch (InterruptedException e) {
        					e.printStackTrace();
        				}
					}
        		}else {
					break;
				}
			}else{
				//开始下载
				CAJObject obj=null;
	        	if (item != null) {
	        		Map<String, Object> obj1 = item.getData();
	        		if(obj1!=null){
	        			// The stored Url carries a cnki: scheme that is rewritten before opening,
	        			// e.g. "cnki:abc" becomes "http:abc".
	        			String temp2=obj1.get("Url").toString().replace("cnki:", "http:");
	        			MyLog.d(TAG, "ReaderExLib.OpenEx "+temp2);
	        			obj = ReaderExLib.OpenEx(temp2);
	        		}
	        		addDownloadItem(obj,obj1,item.getType());
				}
			}
            // Checked after each item, so a close during a download stops the loop before another
            // item is taken.
            if (mStopThread)
                break;
        }
    }
    
    /**
     * Can be called from another thread because the queue is changed only under mOpenUrlQueueLock;
     * the notify wakes an idle worker and does nothing to a busy one, which polls the queue again
     * before it would wait.
     */
    public void openUrl(Map<String, Object> item, int type) {
        QueueItem oi = new QueueItem(item, type);
        Log.d(TAG, "openUrl");
    	mOpenUrlQueueLock.lock();
    	mOpenUrlQueue.add(oi);//添加下载
    	mOpenUrlQueueLock.unlock();
    	downloadThreadWaitObj();
    }
    
    public void downloadThreadWaitObj() {
    	//继续下载
    	synchronized (mWaitObj) {
			mWaitObj.notify();
		}
    }
    
    /**
     * Only an opened CAJObject with a known path goes into mDownloadList, with the map's "Path"
     * set to the variable form of that path. The reply is sent either way and carries obj even
     * when it did not open. Type 1 sends DOWNLOAD_FILE1 and any other type sends OPEN_FILE.
     */
    private boolean addDownloadItem(CAJObject obj, Map<String, Object> item, int type) {
    	if(obj.isOpened())
    	{
    		String path = CnkiArticlesDownloadManager.getPathByHandle(obj);
    		if (path != null)
    		{
    			item.put("Path", BooksManager.makeVariablePath(path));
    			mDownloadList.put(obj, item);//====添加下载列表
			}
    	}
    	//type==1 页面显示 其他 下载到指定目录
    	if (type == 1) {
    		//页面显示
    		openPageRenderMsg(obj);
		} else {
			//下载到指定位置
			downloadMsg(obj);
		}
    	return true;
    }

	/**
	 * Sends what=msgBackId, arg1=DOWNLOAD_FILE1 and the CAJObject; nothing is sent when there is
	 * no parent handler.
	 */
	private void openPageRenderMsg(CAJObject obj) {
		if (mParentHandler != null) {
			Message msg = mParentHandler.obtainMessage();
			msg.what = msgBackId;
			msg.arg1 = DOWNLOAD_FILE1;
			msg.obj = obj;
			mParentHandler.sendMessage(msg);
		}
	}

	/**
	 * Same reply as openPageRenderMsg except arg1=OPEN_FILE.
	 */
	private void downloadMsg(CAJObject obj) {
		if (mParentHandler != null) {
			Message msg = mParentHandler.obtainMessage();
			msg.what = msgBackId;
			msg.arg1 = OPEN_FILE;
			msg.obj = obj;
			mParentHandler.sendMessage(msg);
		}
	}
    
    public boolean isWait() {
    	return mIsWait;
    }
    /**
     * Pairs a download data map with its type code (1 for page display, anything else for
     * download) while it waits in the queue.
     */
    private class QueueItem {
        private Map<String, Object> mData;
		private int mType;

        public QueueItem(Map<String, Object> data, int type) {
            this.mData = data;
            this.mType = type;
        }
        
        public Map<String, Object> getData() {
            return mData;
        }

		public int getType() {
			return mType;
		}
    }
}

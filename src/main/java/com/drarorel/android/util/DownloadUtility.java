/*
 * Downloads a URL on a background thread, either into memory or into a local file, and reports
 * progress to a caller-supplied Android Handler. Each start method stores the URL, target and
 * options in instance fields, then launches a DownloadThread whose run method picks the target and
 * passes an output stream to its own downloadToStream. That method sends an HTTP GET, optionally
 * with a Range header to resume a partly written file, copies the body while advancing the
 * position field, and posts start, progress, completion, pause or error messages. Each message
 * carries this object in obj, so the receiver reads the bytes, path, length and position through
 * the getters.
 */
package com.drarorel.android.util;

import com.drarorel.android.data.ServerAddr;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class DownloadUtility {
	/**
	 * Action codes, sent in arg1 of each callback message.
	 */
	public static final int DOWN_ERROR = 0;
	public static final int DOWN_START = 1;
	public static final int DOWN_POSITION = 2;
	public static final int DOWN_COMPLETE = 3;
	public static final int DOWN_PAUSE = 4;

	private static final String TAG = "DownloadUtility";
	private static final int DEFAULT_RATE = 1000;
	private static final int MIN_RATE = 200;
	private static final int DOWNLOAD_TO_STREAM = 1;
	private static final int DOWNLOAD_TO_FILE = 2;
	private static final int DOWNLOAD_TO_FILE2 = 3;

	/**
	 * Copied into Message.what of every callback, so one Handler can tell several downloaders
	 * apart.
	 */
	private int WHAT_BACK = 0; 
	private Handler mHandlerBack = null;
	
	private Object mDataItem;
	
	/**
	 * Starts at 0, so unless setRate is called, getRate clamps it to MIN_RATE and progress is
	 * posted at most every 200 ms.
	 */
	private int rate;
	/**
	 * Starts at 0, so the first progress check always passes and the first chunk is reported at
	 * once.
	 */
	private long lastUpdateTime;
	private int mDownloadTo;
	/**
	 * Total size in bytes; 0 means unknown, which drops the end of the Range header and lets the
	 * next response fill it in.
	 */
	private long mContentLength = 0;
	/**
	 * Bytes counted as done, including the resume offset, not just bytes from the current
	 * response.
	 */
	private long mDownLoadFilePosition = 0;
	/**
	 * Holds the downloaded bytes for stream downloads, and also the body of a response with a
	 * StatusCodeEx header or status 500.
	 */
	private byte[] mStream = null;
	private boolean mAppend = false;
	String mUrl;
	String mFileName;
	/**
	 * Each start method replaces this, so stopDownload reaches only the most recently started
	 * thread.
	 */
	private DownloadThread mThread = null;
	public byte[] getDownloadStream(){
		return mStream;
	}
	public Object getDataItem(){
		return mDataItem;
	}
	public DownloadUtility(Handler handler, int what) {
		mHandlerBack = handler;
		WHAT_BACK = what;
	}


	public DownloadThread downloadToStream(String url) {
		mUrl = url;
		mDownloadTo = DOWNLOAD_TO_STREAM;
		mThread = new DownloadThread();
		mThread.start();
		return mThread;
	}
	
	/**
	 * The stop flag is checked only after a read returns, so a blocked read can outlast the 500 ms
	 * wait and the thread may still be running when this returns.
	 */
	public void stopDownload()
	{
		if(mThread != null && mThread.isAlive()) {
			mThread.stopDownThread();
			try {
				mThread.join(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	public DownloadThread downloadToFile(String url, String saveFolder,
			String localFileName, boolean append,Object DataItem) {
		mDataItem = DataItem;
		return downloadToFile(url, saveFolder, localFileName,append);
		
	}
	public DownloadThread downloadToFile(String url, String saveFolder,
			String localFileName, boolean append) {
		
		if (localFileName==null || localFileName.isEmpty())
			mFileName = url.substring(url.lastIndexOf("/")+1);
		else{
			mFileName = localFileName;
		}
		mUrl = url;
		mDownloadTo = DOWNLOAD_TO_FILE;
		mAppend = append;

		if(saveFolder != null) {
			File folder = new File(saveFolder);
			if(!folder.exists()) {
				folder.mkdirs();
			}
			// Joined with the folder so getFilePath reports the absolute path the thread writes
			// to.
			mFileName = new File(saveFolder, mFileName).getAbsolutePath();
		}
		mThread = new DownloadThread();
		mThread.start();
		return mThread;
	}

	public long getContentLength() {
		return mContentLength;
	}
	public void setContentLength(long contentLength){
		mContentLength = contentLength;
	}

	public long getDownLoadProcess() {
		return mDownLoadFilePosition;
	}
	public String getFilePath()
	{
		return mFileName;
	}
	/**
	 * Does nothing when no Handler was given; the download itself still runs.
	 */
	private void sendMsg(int action,int code) {
		if(mHandlerBack != null) {
			Message mes = mHandlerBack.obtainMessage();
			mes.what = WHAT_BACK;
			mes.arg1 = action;
			mes.arg2 = code;
			mes.obj = this;
			mHandlerBack.sendMessage(mes);
		}
	}
	
	
	/**
	 * Reads the whole re-encoded URL into memory through URLConnection; stopping returns without
	 * posting any message.
	 */
	public class DownThread1 extends Thread{
		private boolean mStop = false;
		public void stopDownThread(){
			mStop = true;
		}
		public void run() {
			try {
				String urlEncoded = URLEncodeEx(mUrl);
				Log.d("URL", urlEncoded);
				URL url = new URL(ServerAddr.redirect(urlEncoded));
				URLConnection connection = url.openConnection();
				connection.setConnectTimeout(15000);  
				connection.setReadTimeout(20000);  
				connection.connect(); 
				
				InputStream input = connection.getInputStream();
				if(input == null) {
					sendMsg(DOWN_ERROR,DOWN_START);
					throw new RuntimeException("无法获取文件");
				}
				byte[] buf = new byte[1024];
				int readCount = 0;
				ByteArrayOutputStream bout = new ByteArrayOutputStream();

				sendMsg(DOWN_START,DOWN_START);
				while ((readCount = input.read(buf)) != -1) {
					if(mStop) {
						Log.d("downthread", "stop");
						return;
					}
					bout.write(buf, 0, readCount);
				}
				input.close();
				mStream = bout.toByteArray();
				
				sendMsg(DOWN_COMPLETE,DOWN_START);

			} catch (MalformedURLException e) {
				sendMsg(DOWN_ERROR,DOWN_START);
				e.printStackTrace();
			}catch(Exception e){
				sendMsg(DOWN_ERROR,DOWN_START);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Splits the URL and rebuilds it through the multi-argument URI constructor, which quotes
	 * characters illegal in each part, so a space in the path becomes %20; returns null if parsing
	 * fails.
	 */
	public static String URLEncodeEx(String input) {
		
			URL url;
			try {
				url = new URL(input);
				return new java.net.URI(url.getProtocol(), url.getUserInfo(),
						url.getHost(), url.getPort(), url.getPath(), url.getQuery(),
						url.getRef()).toURL().toString();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
			return null;
	}
	

	public class DownloadThread extends Thread {
		private boolean mStop = false;
		public void stopDownThread() {
			mStop = true;
		}
		
		/**
		 * Returns true only when the body was fully read or the server answered 416; isContinue
		 * decides whether this method posts completion and errors itself, and run passes false and
		 * reports on its own.
		 */
		private boolean downloadToStream(OutputStream outStream, int startPosition, boolean isContinue,Integer requstCode) {
			try {
				
				URI uri = new URI(ServerAddr.redirect(mUrl));
				
				Log.d(TAG, uri.toString());
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(uri);
				
				// resume from the given offset
				if(startPosition != 0) {
					if(mContentLength != 0) {
						// With a known length of 1000 and an offset of 400 this sends
						// "bytes=400-999".
						get.addHeader("Range", String.format("bytes=%d-%d", startPosition, mContentLength-1));
					} else {
						get.addHeader("Range", String.format("bytes=%d-", startPosition));
					}
					
				}
				
				client.getParams().setParameter("http.connection.timeout", 15000);   
				client.getParams().setParameter("http.socket.timeout", 15000);   
				
				HttpResponse resp = client.execute(get);
				
				int code = resp.getStatusLine().getStatusCode();
				Log.d(TAG, "code=" + code);
				
				if(code == HttpStatus.SC_OK || code == HttpStatus.SC_PARTIAL_CONTENT) {
					// A response with this header is treated as a server message: its body goes to
					// mStream and nothing is written to outStream.
					Header header = resp.getFirstHeader("StatusCodeEx");
					if(header != null) {
						mStream = EntityUtils.toByteArray(resp.getEntity());
						requstCode = 1;
						return false;
					}
					
					if(mContentLength == 0) {
						// For a ranged request, the entity length covers only the remainder.
						// Adding the offset restores the full size, so 600 bytes left after 400
						// gives 1000.
						// A 200 answer ignored the range and carries the whole file.
						mContentLength = resp.getEntity().getContentLength() + (code == HttpStatus.SC_OK ? 0 : startPosition);
					}
				
					
					InputStream input = resp.getEntity().getContent();
					byte[] buf = new byte[1024];
					int readCount = 0;
					// The whole file came back, so the bytes already held are read past.
					long held = code == HttpStatus.SC_OK ? startPosition : 0;
					while(held > 0 && (readCount = input.read(buf, 0, (int)Math.min(buf.length, held))) != -1)
						held -= readCount;
					mDownLoadFilePosition = startPosition;
					
					// Posted only after any skipped prefix is consumed, so the first position seen
					// is the resume offset.
					sendMsg(DOWN_START,0);
					while((readCount = input.read(buf)) != -1) {
						if(mStop) {
							requstCode = 3;
							Log.d("downthread", "stop");
							return false;
						}
						
						outStream.write(buf, 0, readCount);

						mDownLoadFilePosition += readCount;
						
						// report progress at most once per rate interval
						long now = System.currentTimeMillis();
						// Throttles progress messages; chunks arriving within the interval update
						// the position silently.
						if(now - lastUpdateTime >= getRate()) {
							lastUpdateTime = now;
							sendMsg(DOWN_POSITION,0);
						}
					}
					// A short body counts as failure, so with length 1000 and 700 bytes written
					// the file keeps its 700 bytes for a later resume.
					if(mContentLength > 0 && mDownLoadFilePosition < mContentLength) {
						requstCode = 2;
						return false;
					}
					if(isContinue){
						sendMsg(DOWN_COMPLETE,0);
					}
					return true;
				} else if (code == HttpStatus.SC_REQUESTED_RANGE_NOT_SATISFIABLE) {
					if(isContinue){
						sendMsg(DOWN_COMPLETE,0);
					}
					return true;
				} else if(code == 500) {
					mStream = EntityUtils.toByteArray(resp.getEntity());
					
					if(isContinue){
						sendMsg(DOWN_ERROR,DOWN_START);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				if(isContinue){
					sendMsg(DOWN_ERROR,0);
				}
			}
			return false;
		}

		public void run() {
			Integer requestCode = new Integer(0);
			if(mDownloadTo == DOWNLOAD_TO_STREAM) {
				// The bytes reach mStream only on success, so a failed download leaves the
				// previous value in place.
				ByteArrayOutputStream bout = new ByteArrayOutputStream();
				if(downloadToStream(bout, 0, false,requestCode)) {
					mStream = bout.toByteArray();
					sendMsg(DOWN_COMPLETE,0);
				} else {
					sendMsg(DOWN_ERROR,DOWN_START);
				}
			} else if(mDownloadTo == DOWNLOAD_TO_FILE) {
				File file = new File(mFileName);
				int startPosition = 0;
				// Resumes only when appending to an existing file; its current length becomes the
				// Range offset.
				if(file.exists() && mAppend) {
					startPosition = (int)file.length();
				}
				
				try {
					// Append mode keeps the existing bytes so new ones follow them; otherwise the
					// file is truncated and the download starts at 0.
					FileOutputStream fout = new FileOutputStream(file, mAppend);
					boolean isOK = downloadToStream(fout, startPosition, false,requestCode);
					fout.close();
					
					if(isOK) {
						sendMsg(DOWN_COMPLETE,0);
					} else {
						// A failure after stopDownload is posted as DOWN_PAUSE rather than
						// DOWN_ERROR.
						if(!mStop)
							sendMsg(DOWN_ERROR,requestCode);
						else
							sendMsg(DOWN_PAUSE,requestCode);
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					sendMsg(DOWN_ERROR,DOWN_START);
				} catch (IOException e) {
					e.printStackTrace();
					sendMsg(DOWN_ERROR,DOWN_START);
				}
			}
		}
	}
	
	/**
	 * Clamps to the floor, so a rate of 50 gives 200 while 1000 stays 1000.
	 */
	public final int getRate() {
		return rate < MIN_RATE ? MIN_RATE : rate;
	}

	public void setRate(int rate) {
		this.rate = rate;
	}
}

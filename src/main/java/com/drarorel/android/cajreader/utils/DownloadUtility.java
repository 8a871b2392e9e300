/*
 * Runs HTTP downloads on background threads, one job per URL, and reports progress through a
 * listener. Each public download method looks the URL up in a lock-guarded map and, only when no
 * job exists, builds a DownloadJob thread, records it and starts it; a later call with the same
 * URL gets that same job back. A job writes the body into memory or into a file, where appending
 * resumes from the file's length. For the epub kind it first fetches and decodes an XML
 * description naming the real file, its length and its URL, then downloads that range into the
 * named file. A stop flag is checked between buffer reads, and the job's status and final listener
 * callback record how it ended.
 */
package com.drarorel.android.cajreader.utils;

import com.drarorel.android.data.ServerAddr;
import android.text.TextUtils;
import com.drarorel.android.util.GeneralUtil;
import android.util.Log;

import com.drarorel.android.cajreader.ReaderExLib;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class DownloadUtility {
	
    /**
     * These three values only choose the branch taken in run(); the constructor sets them and
     * nothing else changes them.
     */
    private static final int DOWNLOAD_TO_STREAM = 1;
	private static final int DOWNLOAD_TO_FILE = 2;
	private static final int DOWNLOAD_TO_EPUB = 3;
	/**
	 * Status values read through getStatus; DOWN_ERROR is 0, which is also the default of a new
	 * job's status field, so isFailed is true until the thread sets another status.
	 */
	public static final  int DOWN_COMPLETE = 3;
	public static final  int DOWN_ERROR = 0;
	public static final  int DOWN_START = 1;
	public static final  int DOWN_POSITION = 2;
	public static final  int DOWN_STOP = 4;


	private static final String TAG = "DownloadUtility";
	
	// 下载资源队列
	private Map<String, DownloadJob> downloadFiles = new HashMap<String, DownloadJob>();

	// 同步锁
	private Lock mMapLock = new ReentrantLock();

	/**
	 * Callers key the map by URL; putting an existing key replaces the earlier job.
	 */
	private void addJob(String saveDirectory, DownloadJob job) {

		mMapLock.lock();
		downloadFiles.put(saveDirectory, job);
		mMapLock.unlock();
	}

	/**
	 * The lock is released in finally, so the map stays usable even if removal throws.
	 */
	public void remove(String saveDirector) {

		mMapLock.lock();

		try {

			downloadFiles.remove(saveDirector);

		} catch (Exception ex) {

			ex.printStackTrace();

		} finally {

			mMapLock.unlock();
		}

	}

	/**
	 * Returns null when no job is recorded for the key.
	 */
	private DownloadJob getJob(String saveDirector) {
		
		mMapLock.lock();
		DownloadJob job = downloadFiles.get(saveDirector);
		
		mMapLock.unlock();
		return job;

	}

	/**
	 * The job keeps the body in memory. Jobs leave the map only through remove or stopAll, so a
	 * finished or stopped job for this URL is returned as is, without starting again.
	 */
	public DownloadJob downloadToStream(String url, DownloadListener listener) {
		DownloadJob job = getJob(url);
		Log.v(TAG, "url = " + url);
		if (job == null) {
			Log.v(TAG, "job null");
			job = new DownloadJob(url, null, false, listener,false);
			addJob(url, job);
			job.start();
		}

		return job;
	}

	public DownloadJob downloadToFile(String url, String saveDirectory, String fileName,boolean append,
			DownloadListener listener) {
		DownloadJob job = getJob(url);
		if (job == null) {
			if (fileName == null || fileName.isEmpty()) {
				fileName = url.substring(url.lastIndexOf("/") + 1);
			}
			if (saveDirectory != null) {
				File dir = new File(saveDirectory);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				fileName = new File(saveDirectory,fileName).getAbsolutePath();
			}
			
			job = new DownloadJob(url, fileName, append,listener,false);
			addJob(url, job);
			job.start();
		}

		return job;
	}

	/**
	 * The directory is stored as the job's path; the actual file name only becomes known after the
	 * job reads the server's file information.
	 */
	public DownloadJob downloadEpub(String url, String saveDirectory, boolean append,
			DownloadListener listener) {
		DownloadJob job = getJob(url);
		if (job == null) {

			job = new DownloadJob(url, saveDirectory, append,listener,true);
			addJob(url, job);
			job.start();
		}

		return job;
	}
	
	/**
	 * Only clears the stop flag of a stopped job and reports true. A job that was not stopped is
	 * dropped from the map, so the next download call for the URL builds a new one.
	 */
	public boolean restart(String url) {
		DownloadJob job = getJob(url);
		if( job == null ) {
			return false;
		} else {
			if( job.restart() ) {
				return true;
			} else {
				remove(url);
				return false;
			}
		}
	}

	/**
	 * Sets the flag only; the job sees it at its next buffer read and stays in the map.
	 */
	public void stop(String url) {
		mMapLock.lock();
		try {
			if (!TextUtils.isEmpty(url)) {
				DownloadJob task = downloadFiles.get(url);
				if (task != null) {
					task.stopJob();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mMapLock.unlock();
		}
	}
	
	/**
	 * Flags every job and empties the map, so later download calls for these URLs create fresh
	 * jobs.
	 */
	public void stopAll() {
		mMapLock.lock();
		for (Map.Entry<String, DownloadJob> entry : downloadFiles.entrySet()) {
			DownloadJob job = entry.getValue();
			if( job != null ) job.stopJob();
		}
		
		downloadFiles.clear();
		mMapLock.unlock();
	}
	
	/**
	 * Callbacks run on the job's own thread. onBeforeDownload comes first; onBeginDownload and
	 * onDownload follow only when a body is actually copied, and a run ends with onDownloadStop,
	 * onDownloadComplete or onDownloadFailed.
	 */
	public interface DownloadListener {
		void onBeforeDownload(DownloadJob job);
		
		void onBeginDownload(DownloadJob job);

		void onDownload(DownloadJob job, long totalSize, long currentSize);
		
		void onDownloadStop(DownloadJob job);

		void onDownloadComplete(DownloadJob job);

		void onDownloadFailed(DownloadJob job);
	}
	
	/**
	 * Gathers from the decoded file information the filename and length found inside document, and
	 * the first url inside a cluster that sits within server.
	 */
	private class ResponseXMLHandler extends DefaultHandler {

		private String myFileName;
		private int myFileLength;

		private String myUrl;
		
		private StringBuffer currentValue = new StringBuffer();
		private boolean myDocument = false;
		private boolean myServer = false;
		private boolean myCluster = false;
 
		public String getUrl() {
			return myUrl;
		}
		
		public int getFileLength() {
			return myFileLength;
		}
		
		public String getFileName() {
			return myFileName;
		}
		

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			// Clearing at every start tag means a leaf element's end tag sees only its own text.
			currentValue.delete(0, currentValue.length());
			if (qName.equals("document")) {
				myDocument = true;
			} else if (qName.equals("server")) {
				myServer = true;
			} else if (qName.equals("cluster")) {
				// A cluster outside server is ignored, so its url elements are never taken.
				if(myServer) {
					myCluster = true;
				}
			}
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			currentValue.append(ch, start, length);
		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {

			if (qName.equals("document")) {
				myDocument = false;
			}
		
			if (qName.equals("server")) {
				myServer = false;
			}
			if (qName.equals("cluster")) {
				if(myServer) {
					myCluster = false;
				}
			}
			// A later filename or length inside document overwrites an earlier one.
			if( myDocument ) {
				if (qName.equals("filename")) {
					myFileName = currentValue.toString();
				} else if (qName.equals("length")) {
					myFileLength = GeneralUtil.ParseInt(currentValue.toString());
				}
			}
			if (myCluster && qName.equals("url")) {
				// Only the first qualifying url is kept.
				if (myUrl == null)
					myUrl = currentValue.toString();
			} 
		}
	}

	/**
	 * The run thread writes these fields while other threads read them through the getters.
	 */
	public class DownloadJob extends Thread {
		private boolean mStop = false;
		private String mUrl;
		private String mPathName;
		private long mContentLength = 0;
		private long mDownLoadFilePosition = 0;
		private byte[] mStream = null;
		private boolean mAppend = false;
		private int mDownloadTo;
		private int myDownloadStatus;
		private DownloadListener downloadListener = null;
		
		/**
		 * Filled from the three response headers of the file-information request; a missing header
		 * leaves 0 or null.
		 */
		private class DecodeParam {
			public int enc;
			public String key;
			public int block;
		}

		/**
		 * A null path means memory and any other path means a file; the epub flag overrides both.
		 */
		public DownloadJob(String url, String pathname, boolean append, DownloadListener listener,boolean epub) {
			mUrl = url;

			mPathName = pathname;
			mAppend = append;
			downloadListener = listener;
			if( pathname == null ) {
				mDownloadTo = DOWNLOAD_TO_STREAM;
			} else {
				mDownloadTo = DOWNLOAD_TO_FILE;
			}
			if(epub) mDownloadTo = DOWNLOAD_TO_EPUB;
		}

		public byte[] getStream() {
			return mStream;
		}

		public long getContentLength() {
			return mContentLength;
		}

		public long getDownLoadProcess() {
			return mDownLoadFilePosition;
		}
		
		public boolean isDownloadComplete() {
			if( myDownloadStatus == DOWN_COMPLETE ) {
				return true;
			} else {
				return false;
			}
		}
		
		public boolean isFailed() {
			if( myDownloadStatus == DOWN_ERROR ) {
				return true;
			} else {
				return false;
			}
		}
		public String getPathName() {
			return mPathName;
		}
		
		public String getUrl() {
			return mUrl;
		}

		private void setStatus(int status) {
			myDownloadStatus = status;
		}
		public int getStatus() {
			return myDownloadStatus;
		}
		
		public void stopJob(){
			mStop = true;
		}
		
		/**
		 * Returns false for a job that was never stopped.
		 */
		public boolean restart() {
			if( mStop ) {
				mStop = false;
				return true;
			} else {
				return false;
			}
		}

		/**
		 * Copies the response body into the output and returns true when it ends at or past the
		 * known length, or on 416. For example, offset 1000 with a known length of 5000 sends
		 * "bytes=1000-4999". Any exception drops the map entry for urlString and returns false.
		 */
		private boolean downloadToStream(String urlString, OutputStream outPutStream,int offset) {
			boolean resume = false;
			int statusCode;
			try {

				URI uri = new URI(ServerAddr.redirect(urlString));
				Log.d(TAG, uri.toString());
				HttpClient client = new DefaultHttpClient();
				HttpGet getRequest = new HttpGet(uri);
				// Offset 0 sends no Range header and asks for the whole file.
				if( offset != 0 ) {
					if(mContentLength != 0) {
						getRequest.addHeader("Range", String.format("bytes=%d-%d", offset, mContentLength -1));
					} else {
						getRequest.addHeader("Range", String.format("bytes=%d-", offset));
					}
				}
				HttpParams params = client.getParams();
				HttpConnectionParams.setSoTimeout(params, 15000);
				HttpConnectionParams.setConnectionTimeout(params, 15000);
				HttpResponse response = client.execute(getRequest);

				statusCode = response.getStatusLine()
						.getStatusCode();
				Log.d(TAG, "code=" + statusCode);
				if (statusCode == 200 || statusCode == 206) {
					// With a StatusCodeEx header the body goes into mStream instead of the output,
					// and the result stays false.
					if( response.getFirstHeader("StatusCodeEx") != null ) {
						mStream = EntityUtils.toByteArray(response.getEntity());
					} else {
						if( downloadListener != null ) downloadListener.onBeginDownload(this);
						// When the length is not yet known, the total is a ranged answer's entity
						// length plus the bytes already on disk: 600 remaining plus offset 400
						// gives 1000. An entity length of -1 makes this offset - 1.
						if( mContentLength == 0 ) {
							mContentLength = response.getEntity()
							.getContentLength() + (statusCode == 200 ? 0 : offset);
						}

						InputStream inputStream = response.getEntity().getContent();

						byte[] buffer = new byte[1024];

						int length;
						// A 200 answer ignored the range and carries the whole file, so the bytes
						// already held are read past.
						readPast(inputStream, buffer, statusCode == 200 ? offset : 0);
						mDownLoadFilePosition = offset;
						
						setStatus(DOWN_START);
						
						while ((length = inputStream.read(buffer)) != -1) {
							if (mStop) {
								Log.d("downthread", "stop");
								setStatus(DOWN_STOP);
								if( downloadListener != null ) downloadListener.onDownloadStop(this);
								return false;
							} else {
								outPutStream.write(buffer, 0, length);
								mDownLoadFilePosition += length;
								setStatus(DOWN_POSITION);
								if( downloadListener != null ) downloadListener.onDownload(this, mContentLength,mDownLoadFilePosition );
							}

						}
	
						// A known length of 1000 with 900 bytes written gives false; an unknown
						// length (zero or less) counts as complete once the stream ends.
						if ((mContentLength > 0) && (mDownLoadFilePosition < mContentLength)) {
							resume = false;
						} else {
							resume = true;
						}

					}

				} else if( statusCode == 416 ) {
					// 416 means the requested range starts at or beyond the end, which is taken as
					// the file already being whole.
					resume = true;
				} else if( statusCode == 500){
					// The 500 body is kept in mStream while the result stays false.
					mStream = EntityUtils.toByteArray(response.getEntity());
				}
			} catch (Exception e) {
				e.printStackTrace();
				remove(urlString);
			}
			return resume;
		}
		
		/**
		 * Asks for the file information with a Request-Action header. On 200 it copies the encoded
		 * body into the output and returns the decode parameters; any other status or an exception
		 * returns null.
		 */
		private DecodeParam downloadEpubFileInfo(String urlString, OutputStream outPutStream) {
			int statusCode;
			try {

				URI uri = new URI(ServerAddr.redirect(urlString));
				Log.d(TAG, uri.toString());
				HttpClient client = new DefaultHttpClient();
				HttpGet getRequest = new HttpGet(uri);
				getRequest.addHeader("Request-Action", "FileInfo");
				getRequest.addHeader("User-Agent","ReaderEx 2.2");
				HttpParams params = client.getParams();
				HttpConnectionParams.setSoTimeout(params, 15000);
				HttpConnectionParams.setConnectionTimeout(params, 15000);
				HttpResponse response = client.execute(getRequest);

				statusCode = response.getStatusLine()
						.getStatusCode();
				Log.d(TAG, "code=" + statusCode);
				if (statusCode == 200) {
					DecodeParam param = new DecodeParam();
					Header header = response.getFirstHeader("Content-Encrypt");
					if( header != null ) {
						param.enc = GeneralUtil.ParseInt(header.getValue());
					}

					header = response.getFirstHeader("Content-Key");
					if( header != null ) {
						param.key = header.getValue();
					}

					header = response.getFirstHeader("Content-Encrypt-block");
					if( header != null ) {
						param.block = GeneralUtil.ParseInt(header.getValue());
					}

					response.getEntity().writeTo(outPutStream);
					return param;
				}
			} catch (Exception e) {
				e.printStackTrace();
				remove(urlString);
			}
			return null;
		}
		
		/**
		 * Works like downloadToStream but always sends a closed range, since run sets the length
		 * from the XML beforehand: length 2048 with offset 0 sends "bytes=0-2047".
		 */
		private boolean downloadEpub(String urlString, OutputStream outPutStream,int offset) {
			boolean resume = false;
			int statusCode;
			try {

				URI uri = new URI(ServerAddr.redirect(urlString));
				Log.d(TAG, uri.toString());
				HttpClient client = new DefaultHttpClient();
				HttpGet getRequest = new HttpGet(uri);
				getRequest.addHeader("User-Agent","ReaderEx 2.2");
				getRequest.addHeader("Range", String.format("bytes=%d-%d", offset, mContentLength -1));
				HttpParams params = client.getParams();
				HttpConnectionParams.setSoTimeout(params, 15000);
				HttpConnectionParams.setConnectionTimeout(params, 15000);
				HttpResponse response = client.execute(getRequest);

				statusCode = response.getStatusLine()
						.getStatusCode();
				Log.d(TAG, "code=" + statusCode);
				if (statusCode == 200 || statusCode == 206) {
					if( response.getFirstHeader("StatusCodeEx") != null ) {
						mStream = EntityUtils.toByteArray(response.getEntity());
					} else {
						if( downloadListener != null ) downloadListener.onBeginDownload(this);
						// When called from run the length is already positive, so the XML value is
						// kept.
						if( mContentLength == 0 ) {
							mContentLength = response.getEntity()
							.getContentLength() + (statusCode == 200 ? 0 : offset);
						}

						InputStream inputStream = response.getEntity().getContent();

						byte[] buffer = new byte[1024];

						int length;
						// A 200 answer ignored the range and carries the whole file, so the bytes
						// already held are read past.
						readPast(inputStream, buffer, statusCode == 200 ? offset : 0);
						mDownLoadFilePosition = offset;
						
						setStatus(DOWN_START);
						
						while ((length = inputStream.read(buffer)) != -1) {
							if (mStop) {
								Log.d("downthread", "stop");
								setStatus(DOWN_STOP);
								if( downloadListener != null ) downloadListener.onDownloadStop(this);

								return false;
							} else {
								outPutStream.write(buffer, 0, length);
								mDownLoadFilePosition += length;
								setStatus(DOWN_POSITION);
								if( downloadListener != null ) downloadListener.onDownload(this, mContentLength,mDownLoadFilePosition );
							}

						}
	
						if ((mContentLength > 0) && (mDownLoadFilePosition < mContentLength)) {
							resume = false;
						} else {
							resume = true;
						}

					}

				} else if( statusCode == 416 ) {
					resume = true;
				} else if( statusCode == 500){
					mStream = EntityUtils.toByteArray(response.getEntity());
				}
			} catch (Exception e) {
				e.printStackTrace();
				remove(urlString);
			}
			return resume;
		}
		
		/**
		 * Each successful branch returns early; every other path falls through to the status check
		 * at the end.
		 */
		public void run() {
			Log.v(TAG, "run");
			if( downloadListener != null ) downloadListener.onBeforeDownload(this);
			if (mDownloadTo == DOWNLOAD_TO_STREAM) {

				ByteArrayOutputStream baos = new ByteArrayOutputStream();

				if( downloadToStream(mUrl, baos,0) ) {
					
					// mStream is filled from the buffer only when the download completed.
					mStream = baos.toByteArray();
					setStatus(DOWN_COMPLETE);
					if( downloadListener != null ) downloadListener.onDownloadComplete(this);
					return;
				}
				
			} else if (mDownloadTo == DOWNLOAD_TO_FILE) {
				File file = new File(mPathName);
				int offset = 0;
				// Only an appending job resumes from the current size. Otherwise the file is
				// created and then opened without append, which truncates it.
				if (file.exists() && mAppend) {
					offset = (int) file.length();
				} else {
					try {
						file.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				FileOutputStream fosInternal;
				try {
					// Opening with the append flag makes resumed bytes follow the ones already on
					// disk.
					fosInternal = new FileOutputStream(file, mAppend);

					if( downloadToStream(mUrl,fosInternal,offset) ) {
						fosInternal.close();
						setStatus(DOWN_COMPLETE);
						if( downloadListener != null ) downloadListener.onDownloadComplete(this);
						return;
					} else {
						fosInternal.close();
					}
				
				} catch (FileNotFoundException e) {
					Log.v(TAG, e.getMessage());
					e.printStackTrace();
					remove(mUrl);
				} catch (IOException e) {
					e.printStackTrace();
					remove(mUrl);
				}

			} else if (mDownloadTo == DOWNLOAD_TO_EPUB ) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				DecodeParam param = downloadEpubFileInfo(mUrl,baos);
				if( param != null ) {
					// The result must be XML; the check below looks only at its start.
					byte[] data = ReaderExLib.DecodeDocInfo(baos.toByteArray(), param.enc, param.key, param.block);
					if( data != null ) {
						String xmlAsString;
						try {
							// Only the first 10 bytes are checked for an XML prolog; shorter data
							// is no file information, and the download fails.
							xmlAsString = new String(data,0,Math.min(10, data.length),"UTF-8");
							if( xmlAsString.trim().startsWith("<?xml") ) {
								ByteArrayInputStream xmlStream = new ByteArrayInputStream(data);
								SAXParserFactory factory = SAXParserFactory
								.newInstance();
								ResponseXMLHandler handler = new ResponseXMLHandler();

								SAXParser parser = factory.newSAXParser();
								parser.parse(xmlStream, handler);
								// All four conditions must hold. The directory check rejects a
								// filename such as "../e.epub" that would resolve outside
								// mPathName.
								if( handler.getFileLength() > 0 && handler.getUrl() !=null && handler.getFileName() != null
										&& isInsideDirectory(new File(mPathName, "."), new File(mPathName, handler.getFileName())) ) {
									mContentLength = handler.getFileLength();
									File file = new File(mPathName,handler.getFileName());
									int offset = 0;

									if (file.exists() && mAppend) {
										offset = (int) file.length();
									}

									// From here mPathName holds the file's absolute path, so
									// getPathName returns the file rather than the directory.
									mPathName = file.getAbsolutePath();

									FileOutputStream fosInternal = new FileOutputStream(file, mAppend);
									if( downloadEpub(handler.getUrl(),fosInternal,offset) ) {
										fosInternal.close();
										setStatus(DOWN_COMPLETE);
										if( downloadListener != null ) downloadListener.onDownloadComplete(this);
										return;
									} else {
										fosInternal.close();
									}
								} 

								
							}
						} catch (UnsupportedEncodingException e){
							remove(mUrl);
						}catch (ParserConfigurationException e) {
							e.printStackTrace();
							remove(mUrl);
						} catch (SAXException e) {
							e.printStackTrace();
							remove(mUrl);
						} catch (IOException e) {
							e.printStackTrace();
							remove(mUrl);
						}

					}


				} 


			}
			// A stopped job keeps DOWN_STOP and gets no failure callback; every other path that
			// reaches here has failed.
			if( getStatus() != DOWN_STOP ) {
				setStatus(DOWN_ERROR);
				if( downloadListener != null ) downloadListener.onDownloadFailed(this);
			}
		}
	}
	
	/**
	 * The trailing separator keeps directory "/d" from matching "/dx/f". With dir "/d", file
	 * "/d/a/b" passes and "/e" fails, both after canonical resolution.
	 */
	private static boolean isInsideDirectory(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}

	/**
	 * Rebuilding through the multi-part URI constructor quotes characters not allowed in each
	 * part, so a space in the path becomes %20. Malformed input returns null.
	 */
	public static String URLEncodeEx(String url) {
		try {
			URL aURL = new URL(url);

			URI uri = new URI(aURL.getProtocol(), aURL.getUserInfo(), aURL
					.getHost(), aURL.getPort(), aURL.getPath(), aURL.getQuery(),
					aURL.getRef());
			aURL = uri.toURL();
			return aURL.toString();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		return null;

	}
	
	/**
	 * Discards up to held bytes, never more than the buffer per read, and stops early at end of
	 * stream; held 2500 with a 1024 buffer reads 1024, 1024, then 452.
	 */
	private static void readPast(InputStream in, byte[] buffer, long held) throws IOException {
		int length;
		while (held > 0 && (length = in.read(buffer, 0, (int) Math.min(buffer.length, held))) != -1)
			held -= length;
	}
}

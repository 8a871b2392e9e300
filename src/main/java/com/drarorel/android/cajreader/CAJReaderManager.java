/*
 * Manages documents opened through the native ReaderExLib engine and, for names ending in .epub,
 * through FBReader. Open requests are queued to one worker thread, and each opened object is kept
 * in a lock-guarded map keyed by the name it was opened with, which lookups by name or engine
 * handle scan. init must run first: it registers the engine callback, unpacks bundled resources,
 * starts the engine and a refresh timer, and shutdown tears these down. Engine messages, the
 * worker and a timer-driven Handler all report download progress and a once-only download-complete
 * callback to each object's OpenListener. The start methods record listeners and the current
 * handle for the reader screens, and onReaderActivityResult clears that handle.
 */
package com.drarorel.android.cajreader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.drarorel.android.cajreader.note.AnnotationObject;
import com.drarorel.android.cajreader.note.Bookmark;
import com.drarorel.android.cajreader.pageview.CacheQueue;
import com.drarorel.android.cajreader.utils.DownloadUtility;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.geometerplus.android.fbreader.FBReader;
import org.geometerplus.android.fbreader.api.FBReaderIntents;
import org.geometerplus.fbreader.Paths;
import org.geometerplus.fbreader.book.Book;

public class CAJReaderManager
{
	/**
	 * Bit flags that a caller ORs into hideBtnType, which startReaderActivity passes on as the
	 * BtnHide extra; for example MORE_MENU | OCR gives 0x000A.
	 */
	final static public int PIC_SEARCH = 0x0001;//识图阅读器
	final static public int MORE_MENU = 0x0002;//更多菜单
	final static public int SEARCH_INFILE = 0x0004;//阅读器内搜索
	final static public int OCR = 0x0008;//OCR识别
	final static public int SHARE = 0x0010;//阅读器内分享
	final static public int SHARE_FILE = 0x0020;//阅读器内文件分享

	private static final String TAG = "CAJReaderManager";
	
	/**
	 * Message codes for the private handler, whose switch acts on REFRESH_ALL_DOWNLOAD and
	 * CLOSE_FILE.
	 */
	private static final int PEEK_MESSAGE = 0x01;
	private static final int REFRESH_ALL_DOWNLOAD = 0x02;
	private static final int CLOSE_FILE = 0x03;
	
	/**
	 * Set by every constructor call, so Instance returns the most recently built manager, or null
	 * before any has been built.
	 */
	private static CAJReaderManager ourInstance = null;
	
	/**
	 * Request code of every reader screen started here; the current handle is cleared only when
	 * the result for it reaches onReaderActivityResult.
	 */
	public static final int PAGERENDER_REQUEST_CODE = 0x01;
	public static CAJReaderManager Instance() { return ourInstance; }
	/**
	 * Non-null from a start call until onReaderActivityResult; the engine callback forwards
	 * messages to PageRender only for this object.
	 */
	public CAJObject getCurOpenedHandle() { return mCurOpenedHandle; }

	
	/**
	 * Overwritten by each start call so the reader screens can read them back through the getters;
	 * translateListener is set only by the two variants whose names end in 1.
	 */
	private CommentListener commentListener = null;
	private ShareListener shareListener = null;
	private TranslateListener translateListener = null;
	
	public CommentListener getComemntListener() { return commentListener; };
	public ShareListener getShareListener() { return shareListener; }
	public TranslateListener getTranslateListener() { return translateListener; }
	
	/*
	 * 页缓存标志
	 */
	public static void SetPageCache( int maxCacheObj,	int diskCacheSize, int cacheTime )
	{
		// These are statics on CacheQueue, so the settings apply to every page cache rather than
		// to one document.
		CacheQueue.maxCacheObj = maxCacheObj;
		CacheQueue.DISK_CACHE_SIZE = diskCacheSize;
		CacheQueue.CACHE_TIME = cacheTime;
	}
	
	/*
	 * 设置阅读器最大放大倍数
	 */
	public static void setMaxScale( float _maxScale )
	{
		PageRender.maxScale = _maxScale;
	}
	
	/**
	 * Open documents keyed by the name passed to open, which is a cnki or http link for network
	 * files; lookups, adds, closes and refreshes take mMapLock around it.
	 */
	private Map<String, Object> openedFiles = new HashMap<String, Object>();
	private Lock mMapLock = new ReentrantLock();
	
	/**
	 * Owns the asynchronous jobs the download methods start; shutdown stops all of them.
	 */
	private DownloadUtility mDownloadUtil = new DownloadUtility();
	
	private CAJObject mCurOpenedHandle = null;
	
	public CAJReaderManager() { ourInstance = this; }
	
	private void addToMap( String _fileName, CAJObject _handle )
	{
		mMapLock.lock();
		openedFiles.put(_fileName, _handle);
		mMapLock.unlock();
	}
	
	/**
	 * Linear scan for the object whose engine file handle equals _handle; returns null when
	 * nothing matches, for example for a message about a file that was already closed.
	 */
	private CAJObject getObjectFromHandle( long _handle )
	{
		mMapLock.lock();
		CAJObject ret = null;
		Iterator<Map.Entry<String, Object>> iterator = openedFiles.entrySet().iterator();  
		while(iterator.hasNext())
		{  
			ret = (CAJObject)iterator.next().getValue();
		    if( ret.getFileHandle() == _handle )
		    	break;
		    else
		    	ret = null;
		}
		mMapLock.unlock();
		return ret;
	}
	
	public CAJObject getObjectFromFileName( String _fileName )
	{
		mMapLock.lock();
		CAJObject ret = null;
		try
		{
			if(_fileName.startsWith("http://") || _fileName.startsWith("HTTP://") || _fileName.startsWith("cnki://") || _fileName.startsWith("CNKI://"))
			{
				ret = (CAJObject)openedFiles.get(_fileName);
			}
			else
			{
				Iterator<Map.Entry<String, Object>> iterator = openedFiles.entrySet().iterator();  
				while(iterator.hasNext())
				{  
					ret = (CAJObject)iterator.next().getValue();
				    if( _fileName.equals(ret.getPathName()) )
				    	break;
				    else
				    	ret = null;
				}
			}
			
		}
		finally
		{
			// The unlock sits in finally so the lock is released even when _fileName is null and
			// startsWith throws.
			mMapLock.unlock();
		}
        
		return ret;
	}
	
	/**
	 * Engine callback taking a message type, an engine file handle and a result; init registers it
	 * and shutdown releases it.
	 */
	ReaderMessageObj readermsg = new ReaderMessageObj(new ReaderMessageObj.ReaderMessageListener()
	{
		@Override
		public void onReaderMessage(int _type, long _handle, int _result )
		{
			Log.d(TAG, "onReaderMessage");
			
			CAJObject object = getObjectFromHandle(_handle);
			if( object != null )
			{
				// Messages for the document shown in the reader activity go to PageRender, which
				// applies them to the document it shows.
				if( mCurOpenedHandle == object )
				{
					PageRender.ReaderMessage(_type, _result);
				}
			
			
				// 8: download complete
				if(8 == _type && object.getOpenListener() != null)
				{
					// The sent-complete flag is shared with the open thread and
					// refreshAllDownload, so onDownloadComplete fires once per object, whichever
					// path sees completion first.
					if( false == object.isSendComplleteMessage() )
					{
						object.setSendCompleteMessaeg();
						object.getOpenListener().onDownloadComplete(object);
					}
				}
			}
		}
	
		@Override
		public void onReaderMessage(int type, String chars)
		{
			Log.d(TAG, "onReaderMessage1");
		}
	});
	
	public static void SetBaseFont( String fontName, int fontEncoding )
	{
		ReaderExLib.SetBaseFontEx(fontName, fontEncoding);
	}
	
	/**
	 * True when res.ver in the private data directory is missing or holds a number below _curVer,
	 * for example 41 stored against 42; an unreadable file gives false and leaves the resources in
	 * place.
	 */
	private boolean newResVersion( Context _ctx, int _curVer )
	{
		boolean ret = false;
		File file = new File(_ctx.getDir("data", Context.MODE_PRIVATE).getAbsolutePath() + "/res.ver");
		if( !file.exists() )
			ret = true;
		else
		{
			FileReader fr;
			try {
				fr = new FileReader(file);
				BufferedReader br = new BufferedReader(fr);
				String str = br.readLine();
				br.close();
				fr.close();
				
				// Only a lower stored number triggers an update, so installing an older build
				// keeps the resources already extracted.
				if( Integer.parseInt(str) < _curVer )
					ret = true;
				
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch ( IOException e ) {
				e.printStackTrace();
			}	
		}
		
		return ret;
	}
	
	/**
	 * Stores _curVer as decimal text. Write errors are ignored, so the next start compares against
	 * the old or missing file and unpacks again.
	 */
	private void writeResVersion( Context _ctx, int _curVer )
	{
		File file = new File(_ctx.getDir("data", Context.MODE_PRIVATE).getAbsolutePath() + "/res.ver");
		try
		{
			FileWriter fw = new FileWriter(file);
			BufferedWriter bw = new BufferedWriter(fw);
			String str = Integer.toString(_curVer);
			bw.write(str, 0, str.length());
			bw.close();
			fw.close();
		} 
		catch ( IOException e ) 
		{
		}
	}
	
	/**
	 * Deletes children depth-first because File.delete removes a directory only when it is empty.
	 */
	private static void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
        {
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);
        }
        fileOrDirectory.delete();
    }
	
	/**
	 * Unpacks the raw resource archive into data/Resource when that directory is missing or
	 * res.ver is older than the app's versionCode, which is 0 if the package lookup fails.
	 */
	private void updateRes( Context _ctx )
	{
		int verCode = 0;
		try 
		{
			verCode = _ctx.getPackageManager().getPackageInfo(_ctx.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		File outDir = new File(_ctx.getDir("data", Context.MODE_PRIVATE).getAbsolutePath() + "/Resource");
		
		boolean update = false;
		if( !outDir.exists() )
			update = true;
		else
		{
			if( newResVersion(_ctx, verCode) )
			{
				// Stale resources are removed first so files dropped from the new archive do not
				// remain.
				deleteRecursive(outDir);
				update = true;
			}
		}
		
		if( update )
		{
			AssetFileDescriptor fd = _ctx.getResources().openRawResourceFd(R.raw.resource);
			
			try {
	        	FileInputStream fs = fd.createInputStream();
				// UnZip takes a file path, so the raw resource is first copied to
				// tmp/resource.zip, and then its Resource/ entries are extracted.
				File file = new File(_ctx.getDir("tmp", Context.MODE_PRIVATE), "resource.zip");
				FileOutputStream os = new FileOutputStream( file );
				// The buffer is sized from the descriptor length and filled by a single read call.
				byte[] buffer = new byte[(int) fd.getLength()];
				fs.read(buffer);
				os.write(buffer);
				
				fs.close();
				os.close();
				
				ReaderExLib.UnZip(file.getAbsolutePath(), "Resource/", _ctx.getDir("data", Context.MODE_PRIVATE).getAbsolutePath() + "/Resource" );
	    	} 
			catch ( IOException e ) 
			{
				e.printStackTrace();
	    	}
			
			// The version is recorded even when the copy threw, so a failed extraction is not
			// retried on the next start.
			writeResVersion(_ctx, verCode);
		}
	}
	
	/**
	 * Must run before open, shutdown or any reader screen, and shutdown needs the timer created
	 * here. It registers the engine callback before the engine starts and refreshes resources
	 * before ReaderExLib.Init reads the data directory. It always returns true.
	 */
	public boolean init( Context _ctx, String _resFilePath, String _libPath, int cjktextwrap, String[] _fontPath )
	{
		StaticData.init(_ctx, _resFilePath );
		ReaderExLib.SetNotifyMessageCallback(readermsg);
		
		Resources res = _ctx.getResources();
		
		Bookmark.icon = BitmapFactory.decodeResource(res, R.drawable.bookmark);
		AnnotationObject.icon = BitmapFactory.decodeResource(res, R.drawable.annotation);
		
		updateRes(_ctx);
		
		if (_libPath != null)
		{
			ReaderExLib.SetLogPath(_libPath, cjktextwrap);
		}
		
		// Caller font directories come first and /system/fonts last; for example {"/sdcard/fonts"}
		// becomes {"/sdcard/fonts", "/system/fonts"} for the engine.
		List<String> fontPaths = new ArrayList<String>();
		
		if( _fontPath != null )
		{
			fontPaths.addAll(Arrays.asList(_fontPath));
		}
		fontPaths.add("/system/fonts");

		String[] list = new String[fontPaths.size()];
		fontPaths.toArray(list);
		ReaderExLib.Init(_ctx.getDir("data", Context.MODE_PRIVATE).getAbsolutePath(), list, _ctx.getDir("tmp", Context.MODE_PRIVATE).getAbsolutePath() );
		ReaderExLib.SetSysMetrics("DocumentPath", _resFilePath);
		
		FBReader.initFBReader(_ctx);
	    // Drops the /system/fonts entry added last, so FBReader's font option holds only the
	    // caller's directories, or an empty list when _fontPath is null.
	    fontPaths.remove(fontPaths.size() - 1);
	    Paths.FontPathOption.setValue(fontPaths);
	    
	    mUpdateTimer = new Timer();
	    // The first tick comes after 1 s and then every 500 ms; mUpdateTask turns every fourth
	    // tick into a refresh.
	    mUpdateTimer.schedule(mUpdateTask, 1000, 500);
		return true;
	}
	
	public void setDocumentPath(String _resFilePath)
	{
		ReaderExLib.SetSysMetrics("DocumentPath", _resFilePath);
	}
	
	Timer mUpdateTimer;
	
	public void shutdown()
	{
		// The timer stops first so no new refresh is scheduled. Mapped documents are closed and
		// downloads stopped before the callback is released and the engine shut down.
		mUpdateTimer.cancel();
		closeAll();
		
		mDownloadUtil.stopAll();
		
		ReaderExLib.ReleaseNotifyMessageCallback(readermsg);
		ReaderExLib.Shutdown();
	}
	
	/**
	 * Created and started by the first queued open request and reused for every later one.
	 */
	private OpenThread openT = null;
	
	/**
	 * Ignores a null or empty name or a null listener. A name already in the map is reported to
	 * the listener at once on the calling thread; any other request is queued, and its listener
	 * callbacks then arrive on the worker thread.
	 */
	public void open( String _fileName, OpenListener _openListener )
	{
		if( _fileName == null || _fileName.length() == 0 )
			return;
		
		if( _openListener == null )
			return;
		
		CAJObject handle = getObjectFromFileName(_fileName);
		if( handle != null )
		{
			_openListener.onOpenSuccess(handle);
			return;
		}
		
		if(openT == null)
		{
			openT = new OpenThread();
			openT.start();
		}
		openT.openUrl(_fileName, _openListener);
	}
	
	/**
	 * Like the two-argument open, but it also carries the engine's cam, block and key values; the
	 * worker uses the password open only when cam and block are non-zero and the key is non-null.
	 */
	public void open( String _fileName, int _cam, int _block, String _key, OpenListener _openListener )
	{
		CAJObject handle = getObjectFromFileName(_fileName);
		if( handle != null )
		{
			_openListener.onOpenSuccess(handle);
			return;
		}
		
		if(openT == null)
		{
			openT = new OpenThread();
			openT.start();
		}
		openT.openUrl(_fileName, _cam, _block, _key, _openListener);
	}
	
	/**
	 * The comment and share listeners and the current handle are recorded before any screen
	 * starts, so the engine callback already forwards messages to PageRender; translateListener
	 * keeps its earlier value.
	 */
	public void startReaderActivity( Activity _activity,
			CAJObject _handle,
			String _title,
			boolean _enableNote,
			String _notePath,
			int _lastPage,
			int _lastPageMode,
			boolean _blockIntoStandby,
			CommentListener _commentListener,
			Serializable _commentObject,
			ShareListener _shareListener,
			Serializable _shareObject,
			int hideBtnType )
	{
		// Does nothing for a closed handle; an EPUB goes to the EPUB reader.
		if( _handle == null || !_handle.isOpened() )
			return;
		
		commentListener = _commentListener;
		shareListener = _shareListener;
		mCurOpenedHandle = _handle;
		
		if(!_handle.isEpub()){
			Intent intent = new Intent( _activity, PageRender.class );
			
			intent.putExtra("Title", _title);
			intent.putExtra("EnableNote", _enableNote);
			intent.putExtra("NotePath", _notePath);
			intent.putExtra("LastReadPage", _lastPage);
			intent.putExtra("LastPageMode", _lastPageMode);
			intent.putExtra("BlockIntoStandby", _blockIntoStandby);
			intent.putExtra("BtnHide", hideBtnType);
			
			// The Serializable objects are added only when non-null, so otherwise their keys are
			// absent from the intent.
			if( _commentObject != null )
			{
				intent.putExtra("CommentObject", _commentObject);
			}
			
			if( _shareObject != null )
			{
				intent.putExtra("ShareObject", _shareObject);
			}
			
			_activity.startActivityForResult( intent, PAGERENDER_REQUEST_CODE );	
		} else {
			startEpubReaderActivity(_activity, _handle, _title, _enableNote, _notePath, _blockIntoStandby,
					_commentListener, _commentObject, _shareListener, _shareObject);
		}
	}
	
	/**
	 * Same as the full overload with hideBtnType 0, meaning no flag is set.
	 */
	public void startReaderActivity( Activity _activity,
			CAJObject _handle,
			String _title,
			boolean _enableNote,
			String _notePath,
			int _lastPage,
			int _lastPageMode,
			boolean _blockIntoStandby,
			CommentListener _commentListener,
			Serializable _commentObject,
			ShareListener _shareListener,
			Serializable _shareObject)
	{
		
		startReaderActivity(_activity, _handle, _title, _enableNote, _notePath, _lastPage, _lastPageMode,
								_blockIntoStandby, _commentListener, _commentObject, _shareListener, _shareObject, 0);
		
	}
	
	
	/**
	 * Variant that also records a translate listener and adds a TranslateObject extra. It sends no
	 * BtnHide extra, and only a non-EPUB handle starts a screen.
	 */
	public void startReaderActivity1( Activity _activity,
			CAJObject _handle,
			String _title,
			boolean _enableNote,
			String _notePath,
			int _lastPage,
			int _lastPageMode,
			boolean _blockIntoStandby,
			CommentListener _commentListener,
			Serializable _commentObject,
			ShareListener _shareListener,
			Serializable _shareObject,
			TranslateListener _translateListener,
			Serializable _translateObject)
	{
		if( _handle == null || !_handle.isOpened() )
			return;
		
		commentListener = _commentListener;
		shareListener = _shareListener;
		translateListener = _translateListener;
		mCurOpenedHandle = _handle;
		
		if(!_handle.isEpub()){
			Intent intent = new Intent( _activity, PageRender.class );
			
			intent.putExtra("Title", _title);
			intent.putExtra("EnableNote", _enableNote);
			intent.putExtra("NotePath", _notePath);
			intent.putExtra("LastReadPage", _lastPage);
			intent.putExtra("LastPageMode", _lastPageMode);
			intent.putExtra("BlockIntoStandby", _blockIntoStandby);
			
			if( _commentObject != null )
			{
				intent.putExtra("CommentObject", _commentObject);
			}
			
			if( _shareObject != null )
			{
				intent.putExtra("ShareObject", _shareObject);
			}
			
			if( _translateObject != null )
			{
				intent.putExtra("TranslateObject", _translateObject);
			}
		
			_activity.startActivityForResult( intent, PAGERENDER_REQUEST_CODE );	
		}
	}
	
	/**
	 * Starts FBReader for an EPUB handle with the path of the Book that the open thread loaded; a
	 * non-EPUB handle only updates the listeners and the current handle.
	 */
	public void startEpubReaderActivity( Activity _activity, CAJObject _handle, String _title, boolean _enableNote, String _notePath,
			boolean _blockIntoStandby,
			CommentListener _commentListener,
			Serializable _commentObject,
			ShareListener _shareListener,
			Serializable _shareObject)
	{
		if( _handle == null || !_handle.isOpened() )
			return;
		
		commentListener = _commentListener;
		shareListener = _shareListener;
		mCurOpenedHandle = _handle;
		
		if(_handle.isEpub()){
			Intent intent = new Intent( _activity, FBReader.class );
			
			FBReaderIntents.putBookPathExtra(intent, _handle.getBook().getPath());
			intent.putExtra("Name", _title);
			
			intent.putExtra("EnableNote", _enableNote);
			intent.putExtra("NotePath", _notePath);
			intent.putExtra("BlockIntoStandby", _blockIntoStandby);
			
			_activity.startActivityForResult( intent, PAGERENDER_REQUEST_CODE );	
		}
	}
	
	/**
	 * EPUB counterpart of startReaderActivity1: it also records the translate listener and adds
	 * the comment, share and translate objects as extras when they are non-null.
	 */
	public void startEpubReaderActivity1( Activity _activity, 
			CAJObject _handle,
			String _title,
			boolean _enableNote,
			String _notePath,
			boolean _blockIntoStandby,
			CommentListener _commentListener,
			Serializable _commentObject,
			ShareListener _shareListener,
			Serializable _shareObject,
			TranslateListener _translateListener,
			Serializable _translateObject)
	{
		if( _handle == null || !_handle.isOpened() )
			return;
		
		commentListener = _commentListener;
		shareListener = _shareListener;
		translateListener = _translateListener;
		mCurOpenedHandle = _handle;
		
		if(_handle.isEpub()){
			Intent intent = new Intent( _activity, FBReader.class );
			
			FBReaderIntents.putBookPathExtra(intent, _handle.getBook().getPath());
			intent.putExtra("Name", _title);
			
			intent.putExtra("EnableNote", _enableNote);
			intent.putExtra("NotePath", _notePath);
			intent.putExtra("BlockIntoStandby", _blockIntoStandby);
			
			if( _commentObject != null )
			{
				intent.putExtra("CommentObject", _commentObject);
			}
			
			if( _shareObject != null )
			{
				intent.putExtra("ShareObject", _shareObject);
			}
			
			if( _translateObject != null )
			{
				intent.putExtra("TranslateObject", _translateObject);
			}
			
			_activity.startActivityForResult( intent, PAGERENDER_REQUEST_CODE );	
		}
	}
	
	public void onReaderActivityResult( int _requestCode, Intent _result )
	{
		// Clearing the current handle stops the engine callback from forwarding messages to
		// PageRender; the request code and result are not examined.
		mCurOpenedHandle = null;
	}
	
	/**
	 * The map entry is keyed by the name the object was opened with, which for a cnki link is
	 * not its file name; the entry is removed by its object.
	 */
	public void close( CAJObject _handle )
	{
		if( _handle == null )
			return;
		

		// A cnki document is mapped under its cnki name, not the http name it opened with, so
		// the entry is found by its object.
		mMapLock.lock();
		openedFiles.values().remove(_handle);
		mMapLock.unlock();
		
		// The object is closed only after its entry is gone, so lookups and the refresh no longer
		// find it.
		_handle.close();
	}
	
	/*
	 * epub lib
	 */
    static public boolean createEpubThumbnail(String _inputPath, int _width, int _height, String _outPath) {
    	// Delegates to FBReader; neither the engine nor the open map is involved.
    	return FBReader.createEpubThumbnail(_inputPath, _width, _height, _outPath);
    }
	
	/*
	 * cajreaderlib
	 */
	public boolean createFileThumbnail( String _inputPath, int _cam, int _block, String _key, float _scale , int _dpi , String _outputPath )
	{
	    // Opens _inputPath on its own, outside the map and the open thread, renders page 1 and
	    // writes it as a PNG. Returns true once a non-empty _outputPath is written for a non-null
	    // render, even when the render has no bitmap and the file stays empty; an OutOfMemoryError
	    // or IO failure gives false.
	    boolean ret = false;
	    try
	    {
			CAJObject obj;
			// The password open is chosen only when all three values are set, the same test the
			// open thread applies.
			if( _cam != 0 && _block != 0 && _key != null )
			{
				obj = ReaderExLib.OpenExPwd(_inputPath, _cam, _block, _key);
			}
			else
			{
				obj = ReaderExLib.OpenEx(_inputPath);
			}
			
			if( obj == null )
				return false;
			
			if( obj.isOpened() )
			{ 
				//对封面页进行归一化
		        int[] size = ReaderExLib.GetPageSize(obj.getFileHandle(), 1);
		        // Page size times _scale and _dpi over 7200 gives the slice size, and the zoom
		        // argument is 100 times _scale; for example a size of {42840, 57600} at scale 1
		        // and dpi 72 gives a 428 x 576 slice at zoom 100.
		        PixmapObject pix = ReaderExLib.DrawPageSlice1(obj.getFileHandle(), 1, 0, 0, (int)(100*_scale), 0, 0, 
		        		(int)(size[0] * _scale * _dpi / 7200f), (int)(size[1] * _scale * _dpi / 7200f), 0, 0, _dpi);
		        
		        if( pix != null )
		        {	        	
		        	if (!(_outputPath == null || _outputPath.isEmpty())) 
		        	{
		        		FileOutputStream fos = new FileOutputStream(_outputPath);
			        	ByteArrayOutputStream baos = new ByteArrayOutputStream();
			            
			            if( pix.getBitmap() != null )
			            {
			            	pix.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, baos);
			            	baos.writeTo(fos);
			            }
			            
			            fos.close();
			            ret = true;
					}
		        }
				
				obj.close();
			}
	    }
	    catch( OutOfMemoryError e )
	    {
	    	Log.d(TAG, "OutOfMemoryError");
	    }
	    catch (FileNotFoundException e) 
	    {
			e.printStackTrace();
		} 
	    catch (IOException e) 
	    {
			e.printStackTrace();
		}
	    
		return ret;
	}
	
	
	/////////////////////////open thread
	private class OpenFileParam
    {
    	private String filename;
    	private int cam;
    	private int block;
    	private String password;
    	private OpenListener openListener;
    	
    	public String getFilename() { return filename; }
    	public int getCam() { return cam; }
    	public int getBlock() { return block; }
    	public String getPassword() { return password; }
    	public OpenListener getOpenListener() { return openListener; }
    	
    	public OpenFileParam( String _filename, int _cam, int _block, String _password, OpenListener _openListener )
    	{
    		filename = _filename;
    		cam = _cam;
    		block = _block;
    		password = _password;
    		openListener = _openListener;
    	}
    }
    
    /**
     * Single worker that opens queued requests in order. openUrl adds under mOpenUrlQueueLock and
     * then notifies mWaitObj, while run polls the queue, waits when it is empty, and calls each
     * listener on this thread.
     */
    private class OpenThread extends Thread
    {
    	private boolean mStopThread;
    	private Lock mOpenUrlQueueLock = new ReentrantLock();
    	private Object mWaitObj = new Object();
    	private boolean mIsStart = false;
    	private boolean mIsWait = false;
    	
    	private Queue<OpenFileParam> mOpenUrlQueue = new LinkedList<OpenFileParam>();
    	
    	public void openUrl( String _fileName, OpenListener _openListener )
    	{
    		mOpenUrlQueueLock.lock();
            OpenFileParam param = new OpenFileParam(_fileName, 0, 0, null, _openListener);
    		mOpenUrlQueue.add(param);
    		mOpenUrlQueueLock.unlock();
    		
    		downloadThreadWaitObj();
    	}
    	
    	public void openUrl( String _fileName, int _cam, int _block, String _password, OpenListener _openListener )
    	{
    		mOpenUrlQueueLock.lock();
            OpenFileParam param = new OpenFileParam(_fileName, _cam, _block, _password, _openListener);
    		mOpenUrlQueue.add(param);
    		mOpenUrlQueueLock.unlock();
    		
    		downloadThreadWaitObj();
    	}
    	
    	public void downloadThreadWaitObj()
    	{
    		// notify wakes the worker only if it is already waiting; otherwise run finds the
    		// request on its next poll.
    		synchronized(mWaitObj)
    		{
    			mWaitObj.notify();
    		}
    	}
    	
    	public void close()
    	{
    		// run checks this flag after each wake and after each request.
    		mStopThread = true;
    	}
    	
    	public void start()
    	{
    		mIsStart = true;
    		super.start();
    	}
    	
    	public void run()
    	{
    		while(!mStopThread)
    		{
    			mOpenUrlQueueLock.lock();
    			OpenFileParam param = mOpenUrlQueue.poll();
    			mOpenUrlQueueLock.unlock();
    			if( param == null )
    			{
    				if( mStopThread )
    					return;
    				
    				synchronized(mWaitObj)
    				{
    					try	{
    						mIsWait = true;
    						// Checked again under the wait lock: openUrl notifies under it after
    						// adding, so a request queued since the poll is not slept through.
    						mOpenUrlQueueLock.lock();
    						boolean empty = mOpenUrlQueue.isEmpty();
    						mOpenUrlQueueLock.unlock();
    						if( empty && !mStopThread )
    							mWaitObj.wait();
    						mIsWait = false;
    					} catch (InterruptedException e) {
    						e.printStackTrace();
    					}   
    				}
    				continue;
    			}
    			
    			if( param.getOpenListener() != null )
    			{
    				param.getOpenListener().onBeforeOpen(param.getFilename());
    			}
    			
    			CAJObject obj = null;
    			
    			String fn = param.getFilename();
    			
    			// Cnki links are opened as http, and replace changes every occurrence in the name,
    			// not only the scheme. The map keeps the original name, so getObjectFromFileName
    			// finds the object under its cnki name.
    			fn = fn.replace("cnki:", "http:");
    			fn = fn.replace("CNKI:", "http:");
    		
    			// The password open is used when all three values are set. Otherwise a name ending
    			// in .epub or .EPUB is loaded by FBReader and wrapped in a CAJObject, and any
    			// other name goes to OpenEx; a password request for an .epub name still goes to
    			// the engine.
    			if( param.getCam() != 0 
    					&& param.getBlock() != 0 
    					&& param.getPassword() != null )
    			{
    				obj = ReaderExLib.OpenExPwd(fn, param.getCam(), param.getBlock(), param.getPassword());
    			}
    			else if( fn.endsWith(".epub") || fn.endsWith(".EPUB") )
    			{
    				Book book = FBReader.openBook(fn);
    				if( book != null )
    				{
    					obj = new CAJObject(fn, book);
    				}
    			}
    			else
    			{
    				obj = ReaderExLib.OpenEx(fn);
    			}
    			
    			if( obj != null && obj.isOpened() )
    			{
    				// Only opened objects are mapped, so a later open of a name that failed is
    				// tried again instead of reporting the failed object as a success.
    				CAJReaderManager.this.addToMap(param.getFilename(), obj);
    			}
    			
    			if( obj != null && obj.isOpened() )
				{
					// The listener hears of the open before the engine's messages can reach it,
					// so a download that ends at once is not reported before the open.
					if(param.getOpenListener() != null)
					{
						param.getOpenListener().onOpenSuccess(obj);
					}
					// The listener is stored on the object after onOpenSuccess so engine messages
					// and the refresh can reach it; the check below covers a download that
					// finished before it was attached.
					obj.setOpenListener(param.getOpenListener());
					if(obj.getOpenListener() != null)
					{
						if(obj.isDownloadComplete())
						{
							if( false == obj.isSendComplleteMessage())
							{
								obj.setSendCompleteMessaeg();
								obj.getOpenListener().onDownloadComplete(obj);
							}
						}
					}
				}
				else
				{
					if( param.getOpenListener() != null )
					{
						// Receives null when nothing was opened, or an object that reports it is
						// not opened.
						param.getOpenListener().onOpenFailed(obj);
					}
				}
    			
    			if( mStopThread )
    				return;
    		}
    	}
    	
    	/**
    	 * Set just before the wait and cleared just after it; it is read without synchronisation.
    	 */
    	public boolean isWait()
    	{
    		return mIsWait;
    	}
    };
    
    /**
     * Runs on the Timer thread every 500 ms. While any file is mapped, every fourth tick, about
     * every 2 s, posts REFRESH_ALL_DOWNLOAD so the refresh runs on the handler's thread; the count
     * is kept while the map is empty.
     */
    TimerTask mUpdateTask = new TimerTask() {
    	private int mTimerCallCount = 0;
    	
		@Override
		public void run() {
			
			if( CAJReaderManager.this.openedFiles.size() > 0 )
			{
				mTimerCallCount++;
				if( mTimerCallCount >= 4 )
				{
					handler.sendEmptyMessage(REFRESH_ALL_DOWNLOAD);
					mTimerCallCount = 0;
				}
			}
		}
	
    };
    
    /**
     * Built without a Looper argument, so it is bound to the thread that constructs the manager,
     * which must have a Looper; refreshes and queued closes run there one at a time.
     */
    private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_ALL_DOWNLOAD:
				refreshAllDownload();
				break;
			case CLOSE_FILE:
				closeFileProxy((CAJObject)msg.obj);
				break;
			}
		}
	};
	
	/**
	 * Closes only an object whose download is complete; a close request for one still downloading
	 * is dropped and not retried.
	 */
	private void closeFileProxy( CAJObject _handle )
	{
		if( _handle == null )
		{
			return;
		}
		
		if( _handle.isDownloadComplete() )
		{
			close(_handle);
		}
	}
	
	public void closeFile( CAJObject _handle )
	{
		if( _handle == null || !CAJObject.class.isInstance(_handle))
		{
			return;
		}
		
		// Posting rather than closing at once runs the close on the handler's thread after any
		// refresh already queued, never while a refresh is iterating the map.
		handler.sendMessage(handler.obtainMessage(CLOSE_FILE, _handle));
	}
	
	private void closeAll()
	{
		// Closes every mapped object and then empties the map; only shutdown calls it.
		for(Map.Entry<String, Object> entry : openedFiles.entrySet())
		{
			Object obj = entry.getValue();
			if( obj != null && CAJObject.class.isInstance(obj) )
			{
				((CAJObject)obj).close();
			}
		}
		openedFiles.clear();
	}

	
	/**
	 * 异步下载接口
	 */
	public DownloadUtility.DownloadJob downloadEpub( String _url, String _path, boolean _cache, DownloadUtility.DownloadListener _listener )
	{
		// Each download method returns the DownloadUtility job it creates; shutdown stops all of
		// these jobs.
		return mDownloadUtil.downloadEpub(_url, _path, _cache, _listener);
	}
	
	public DownloadUtility.DownloadJob downloadToFile( String _url, String _path, String fileName, boolean _cache, DownloadUtility.DownloadListener _listener )
	{
		return mDownloadUtil.downloadToFile(_url, _path, fileName, _cache, _listener);
	}
	
	public DownloadUtility.DownloadJob downloadToStream( String _url, DownloadUtility.DownloadListener _listener )
	{
		return mDownloadUtil.downloadToStream(_url, _listener);
	}
	
	/**
	 * For each opened, non-EPUB network file with a listener, reports onDownloadComplete once when
	 * the download is done, and otherwise onDownload with total and current sizes, for example
	 * (handle, 1048576, 262144) at a quarter. Listeners run while mMapLock is held; because it is
	 * a ReentrantLock, a listener on this thread can still do lookups, but the open thread waits
	 * until the loop ends.
	 */
	private void refreshAllDownload()
	{
		mMapLock.lock();
		
		try
		{
			for(Map.Entry<String, Object> entry : openedFiles.entrySet())
			{
				Object obj = entry.getValue();
				if( obj != null && CAJObject.class.isInstance(obj) )
				{
					CAJObject handle = (CAJObject)obj;
					
					if( handle.isNetFile() && !handle.isEpub() && handle.isOpened() )
					{
						if( handle.getOpenListener() != null )
						{
							if( handle.isDownloadComplete() )
							{
								if( !handle.isSendComplleteMessage() )
								{
									handle.setSendCompleteMessaeg();
									handle.getOpenListener().onDownloadComplete( handle );
								}
							}
							else
							{
								int total = handle.getFileSize();
								int cur = handle.getCurSize();
								handle.getOpenListener().onDownload(handle, total, cur);
							}
						}
					}
				}
			}
		}
		catch( Exception e )
		{
			// An exception from a listener ends the pass for the files not yet reached; finally
			// still releases the lock.
			e.printStackTrace();
		}
		finally 
		{
			mMapLock.unlock();
			
		}
	}
}

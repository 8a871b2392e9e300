/*
 * Builds and updates book record maps in the BooksManager and starts their downloads. Records
 * either go to a lazily created CnkiArticlesDownloadThread through downloadOrOpen, or to
 * DownloadUtility objects that are tracked in a shared CajObjectDownloadHandlers table keyed by
 * handler. Static helpers pull "type:id" instance strings out of URLs and paths and check that
 * file names stay inside the user documents directory. The items, handler and message id must be
 * set before the first download, because the worker thread copies them when it is created.
 */
package com.drarorel.android.data.server;

import android.content.Context;
import android.net.Uri;
import android.net.UrlQuerySanitizer;
import android.os.Handler;
import android.util.Log;

import com.drarorel.android.cajreader.CAJObject;
import com.drarorel.android.cajreader.ReaderExLib;
import com.drarorel.android.cnkilaw.CnkiLawApplication;
import com.drarorel.android.cnkilaw.MainActivity;
import com.drarorel.android.cnkilaw.MyFavorites;
import com.drarorel.android.cnkilaw.R;
import com.drarorel.android.data.BooksManager;
import com.drarorel.android.data.JournalQrDown;
import com.drarorel.android.data.UserData;
import com.drarorel.android.util.DataQueryWebApi;
import com.drarorel.android.util.DownloadUtility;
import com.drarorel.android.util.GeneralUtil;
import com.drarorel.android.util.log.MyLog;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CnkiArticlesDownloadManager {
	
	public final static int  DOWNLOAD_ARTICLE = 0x00;
	
	public final static int  DOWNLOAD_FALED   = -1;
	
	public final static int  DOWNLOAD_SUCESS  = 0x00; 
	public final static int  DOWNLOAD_REPEAT  = 0x01;
	
	public final static int  START_DOWNLOADING = 0x1; 
	
	public final static int  WAIT_DIALOG_ID = 0x3;
	
	public final static int  DIMISS_WAIT_DIALOG_ID = 0x4;
	
	public final static int  TOAST = 0x5;
	
	public final static int  OPEN_FILE = 0x2;
	
	public final static int  OPENBOOK_MSG = 0x6;
	
	/**
	 * Private selectors for downloadOrOpen: DOWNLOAD_FILE leads to openUrl(file, 0) and
	 * OPEN_ONLINE_FILE to openUrl(file, 1).
	 */
	private final int 		 DOWNLOAD_FILE = 0x00;
	private final int 		 OPEN_ONLINE_FILE = 0x01;
	
	/**传递消息Handler*/
	private Handler mParentHandler = null;
	/**
	 * Message id handed to the worker thread for its replies; it is fixed by the constructor.
	 */
	private int msgBackId = -1;
	private Context mContext;
	
	/**下载列表*/
    private List<Map<String,Object>> mItems;
    
	/**
	 * Created on the first downloadOrOpen and reused afterwards. It receives mItems,
	 * mParentHandler, msgBackId and mDownloadHandlers at creation, so later setItems or setHandler
	 * calls do not reach an existing thread.
	 */
	private CnkiArticlesDownloadThread mArticleDownloadThread = null;
	
	/**下载列表*/
    private CajObjectDownloadHandlers mDownloadHandlers = new CajObjectDownloadHandlers();
    
	
	public CnkiArticlesDownloadManager(Handler Handler,int msgId){
		mParentHandler = Handler;
		msgBackId = msgId;
		
		
	}
	public void setContext(Context context){
		mContext = context;
	}
	public void setHandler(Handler parentHanlder){
		mParentHandler = parentHanlder;
	}
	
	public void setItems(List<Map<String,Object>> items){
		mItems = items;
	}
	
	private void startDownload()
	{
		// Only the first call creates and starts the thread; later calls leave it as it is.
		if(mArticleDownloadThread == null)
		{
			mArticleDownloadThread = new CnkiArticlesDownloadThread(mItems,mParentHandler,msgBackId, mDownloadHandlers);
			mArticleDownloadThread.start();
		}
	}
	
	private void downloadOrOpen(Map<String, Object> file, int nDownloadType)
	{
		// The status is set before the instance check, so a record with no "instance" is marked as
		// downloading even though nothing is started.
		file.put("DownloadStatus", 1);
        Object objInstance = file.get("instance");
       
        if(objInstance != null)
        {
        	startDownload();
        	if(nDownloadType == DOWNLOAD_FILE)
        		this.mArticleDownloadThread.openUrl(file, 0);
        	else
        		this.mArticleDownloadThread.openUrl(file, 1);
        }
	}

	
	public void refreshAll()
	{
	}
	
	public CajObjectDownloadHandlers getCCajObjectDownloadHandlers(){
		return mDownloadHandlers ;
	}
	public void close(){
		// Does nothing if no download has ever started the thread.
		if(mArticleDownloadThread != null){
			mArticleDownloadThread.close();
		}
	}
	public static String getString ( String query , String name ) {
        // Returns the text after "name=" up to the next comma or the end. For example, query
        // "key=ab,x=1" with name "key" gives "ab". If name is absent, the result is null.
        String tgt = name + "=", ret = null ;int i = query.indexOf(tgt) ;
        if ( i != -1 ) {
            int j = i + tgt.length();int k = query.indexOf(',', j);
            ret = k == -1 ? query.substring( j ) : query.substring( j , k);
        }
        return ret ;
    }
	
    public static String getInstanceByUrl(String url) {
        String instanceId = null;
        String scheme = null;

        try {
            URI uri = new URI(url);
            scheme = uri.getScheme();
            if (scheme != null
                    && (scheme.equals("http") || scheme.equals("cnki"))) {
                UrlQuerySanitizer urlQuerySanitizer = new UrlQuerySanitizer(
                        url);
                instanceId = urlQuerySanitizer.getValue("instanceid");
                if (instanceId == null) {
                    instanceId = urlQuerySanitizer.getValue("id");
                }
                if (instanceId != null) {
                    instanceId = Uri.decode(instanceId);
                    if (!instanceId.contains(":")) {
                        instanceId = null;
                    }
                }
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        return instanceId;
    }
    
    public static String getInstanceByPath(String path) {
        
            // Joins the last two path segments with ':'. "/a/b/c" splits to ["", "a", "b", "c"]
            // and gives "b:c", while "a/b" has only two segments and gives null.
            String[] seps = path.split("/");
            if (null == seps || seps.length <= 2 ) {
                return null;
            }
            return String.format("%s:%s", seps[seps.length - 2], seps[seps.length - 1]);
    }

    public static String getInstanceByCAJViewer(String url) {
        
        // Reuses getString on the whole URL, so the value ends at the first comma after "key=".
        if (url.startsWith("cajviewer:")) {
            return CnkiArticlesDownloadManager.getString(url, "key"); 
        }
        
        return null;
    }

    public static String getPathByHandle (CAJObject cajObject) {
	    
        MyLog.v("MyFavorites", "getPathByHandle");
		String fileName = null; 	    
	    // Asks the native reader library for a document info field of the open handle and decodes
	    // the returned bytes as UTF-8. If UTF-8 is reported unsupported, the result is null.
	    byte[] bytes = ReaderExLib.GetDocInfoEx(cajObject.getFileHandle(), 13);
        try {
		    fileName = new String(bytes,0, bytes.length,"UTF-8");         
        } catch (UnsupportedEncodingException e) {
		    e.printStackTrace();
		}
		return fileName;	
	}
	
	public int addToDownloadList_OData(String instance, String psUrl, CnkiServerData article,
			BooksManager bookData, boolean bOpenAfterDownload) {
        
        Map<String, Object> file = null;
        
        int nResult = 0;
        try {
            
            // Result codes: 1 when an existing record is already fully downloaded, -1 for a
            // malformed URL, and 0 otherwise. A non-cnki scheme also gives 0 and changes nothing.
            URI uri = new URI(psUrl);
    
            String scheme = uri.getScheme();
            if (scheme != null && scheme.equals("cnki")) {
                
                // Records store the instance with ':' replaced by '_', so "T:F" is looked up as
                // "T_F".
                file = MyFavorites.GetBooksManager().lookupBookForFileSign(instance.replace(':', '_'));
                if (file != null) {
                    if (BooksManager.isDownloadComplete(file)) {
                        if (bOpenAfterDownload) {
                            MyFavorites.OpenBookData(file);
                        }
                        return 1;
                    }
                } else {
                    file  = new HashMap<String, Object>();
                    file.put("Latest Read Time", GeneralUtil.getTodayString());
                }
                
                // An existing but incomplete record keeps its own "Latest Read Time" and has the
                // remaining fields overwritten. A new record gets today's date first.
                file.put("fn", instance.replace(':', '_'));
                file.put("Url", psUrl);
                file.put("FileMD5", instance.replace(':', '_'));
                
                file.put("instance", instance);
                //文件开始下载
                file.put("DownloadStatus", 1);
                file.put("RecordType", 1); 
                file.put("CanSync", false);
                file.put("IsUserFile", CnkiLawApplication.GetMyCnkiAccount().isLogin1());
                
                if (article != null) {
                    //文件名
                    writeArticleData(file, article);                    
                } else {
                   
                    file.put("Name", ""); 
                    file.put("title", "");
                    file.put("Author", "");
                }
                // Both reused and new records pass through addAllBooks before the wait dialog
                // appears and the download or online open starts.
                bookData.addAllBooks(file);
                MainActivity.ShowWaitDialogWithPrompt(bOpenAfterDownload ? R.string.text_online_opening : R.string.text_start_download);
                downloadOrOpen(file, bOpenAfterDownload ? OPEN_ONLINE_FILE : DOWNLOAD_FILE);
            }

            nResult = 0;
        }
        catch (URISyntaxException e)
        {
            
            e.printStackTrace();
            nResult = -1;
        }
        
        return nResult;
	}
	
	public int addToDownloadList (String instance, SyncUtis sync, CnkiServerData article, BooksManager bookData, boolean bOpenAfterDownload) {
		Map<String, Object> file = null;		
		// The article's extended instance id identifies the record, while the instance argument is
		// stored as its Url.
		String orginalFileName = article.getInstanceIdEx();
		
		if (orginalFileName == null) {
            Log.e("download", "fn is null");
			return -1;
		}

		file = MyFavorites.GetBooksManager().lookupBookByInstance(orginalFileName);
		
		// A favorites entry is turned into a download record. An existing record that is neither a
		// favorite nor complete goes through unchanged to downloadOrOpen, and only a new record is
		// added to bookData.
		if (file != null) {
			if (BooksManager.isFavorites(file)) {
				file.put("DownloadStatus", 1);
				file.put("RecordType", 1);
				file.put("Url", instance);
				file.put("IsUserFile", true);
			} else if (BooksManager.isDownloadComplete(file)) { 
				if (bOpenAfterDownload) {
					MyFavorites.OpenBookData(file);
				}
				return 1;
			}
		} else {
			file  = new HashMap<String, Object>();

			file.put("IsUserFile", true);
			file.put("DownloadStatus", 1);
			file.put("RecordType", 1);
			file.put("Latest Read Time", GeneralUtil.getTodayString());//刚收藏时最近查看时间为当前系统时间
			
			//文件名
			file.put("fn", orginalFileName.replace(':', '_'));
			file.put("instance", orginalFileName);
			file.put("Url", instance);
			file.put("FileMD5", orginalFileName.replace(':', '_'));

			file.put("Name", article.getTitle());
			file.put("title", article.getTitle());
			file.put("Author",article.getCreatorToOne());

			//添加
			bookData.addAllBooks(file);
		}
		
		
		MainActivity.ShowWaitDialogWithPrompt(bOpenAfterDownload ? R.string.text_online_opening : R.string.text_start_download);
		
		downloadOrOpen(file, bOpenAfterDownload ? OPEN_ONLINE_FILE : DOWNLOAD_FILE);

		// Runs after downloadOrOpen for every path that reaches here, so the sync request sees the
		// record with its download status already set.
		CnkiLawApplication.GetSyncUtility().doSyncBookInfo(file);		
	
		return 0;
	}
	
	public int addToDownloadList(String url,String filename, String title,String author, String syns, boolean bOpenAfterDownload) {
		Map<String, Object> file = null;		
		String orginalFileName = filename;
		MyLog.v("testtest", "fn = " +orginalFileName + "title = " + title + "author = " + author + "type = "  + syns);
		// Returns -1 for an empty URL, an empty file name, or a new file name that resolves
		// outside the documents directory. Returns 1 for an already complete record, and 0
		// otherwise.
		if (url == null || url.isEmpty()) {
			MyLog.v("testtest", "1");
			return -1;
		}
		if (orginalFileName == null || orginalFileName.isEmpty()) {
			MyLog.v("testtest", "use_content");
			 return -1;
		}

		BooksManager bookData = MyFavorites.GetBooksManager();
		file = bookData.lookupBookForFileSign(orginalFileName);
		
		if (file != null) {
			if (BooksManager.isFavorites(file)) {
				file.put("DownloadStatus", 1);
				file.put("RecordType", 1);
				file.put("Url", url);
				file.put("IsUserFile", true);
			} else if (BooksManager.isDownloadComplete(file)) { 
				if (bOpenAfterDownload) {
					MyFavorites myFavorites = MyFavorites.getInstance();
					if (myFavorites != null) {
					    myFavorites.openbook(file, MyFavorites.FILELOCAL.LOCAL,MyFavorites.READDOWNLOAD.READ);
					}
				}
				return 1;
			}
		} else {
			// The containment check runs before the Path is built, so a name such as "../x" is
			// rejected and no record is created.
			if (!isInUserDocumentsDir(filename)) {
				return -1;
			}
			file  = new HashMap<String, Object>();
			// The absolute path under the user documents directory goes through makeVariablePath
			// before it is stored.
			file.put("Path", BooksManager.makeVariablePath(new File(CnkiLawApplication.GetMyCnkiAccount().getUserDocumentsDir(),filename).getAbsolutePath()));
			//文件名
			file.put("fn", orginalFileName);
			file.put("title", title);
			file.put("Author", author);
			file.put("instance", orginalFileName);
			file.put("Url", url);
			file.put("FileMD5", orginalFileName);
			file.put("Name", orginalFileName);
			file.put("type", syns);
			file.put("IsUserFile", true);
			
			file.put("Latest Read Time", GeneralUtil.getTodayString());
			file.put("DownloadStatus", 1);
			file.put("RecordType", 1);

			file.put("fileOpenTimes",0);
		}
		
		
		// Unlike the other overloads, this one saves the book list and hands the record to
		// MyFavorites.openbook with the SERVER source instead of the worker thread.
		bookData.addAllBooks(file);
		bookData.saveBookList();
		 MyFavorites  myFavorites = MyFavorites.getInstance();
		// Without the library screen the record is saved but not opened.
		if (myFavorites != null) {
		    myFavorites.ChangeFragmentListsData();
		    myFavorites.openbook(file, MyFavorites.FILELOCAL.SERVER, bOpenAfterDownload ? MyFavorites.READDOWNLOAD.READ : MyFavorites.READDOWNLOAD.DOWNLOAD);
		}
		MainActivity.SaveAllData(); 
		return 0;
	}
	
    /**
     * Handles a download described by a JournalQrDown. It returns null when the file name is null
     * or resolves outside the documents directory, and returns an already complete record without
     * downloading.
     */
    public Map<String, Object> addToDownloadList2(JournalQrDown journalQrDownfile,
                                                  Handler hander, int msgId) {

        Map<String, Object> file = null;
        String onlineInstance = null;
        String outputFile;

        onlineInstance = journalQrDownfile.filename;

        file = MyFavorites.GetBooksManager().lookupBookForFileSign(
                onlineInstance);
        if (file == null) {
            if (journalQrDownfile.filename == null
                    || !isInUserDocumentsDir(journalQrDownfile.filename)) {
                return null;
            }
            // A new record is built with RecordType 0, plus the cam, blocksize, FilePwd and
            // validity values from the source. It is not added to the book list here but returned
            // to the caller.
            file = new HashMap<String, Object>();
            outputFile = new File(
                    CnkiLawApplication.GetMyCnkiAccount()
                            .getUserDocumentsDir(),
                    journalQrDownfile.filename).getAbsolutePath();

            file.put("Name", journalQrDownfile.title);
            file.put("title", journalQrDownfile.title);
            file.put("Path", BooksManager.makeVariablePath(outputFile));
            file.put("Latest Read Time", GeneralUtil.getTodayString()); //刚收藏时最近查看时间为当前系统时间
            file.put("fn", journalQrDownfile.filename);
            file.put("FileMD5", journalQrDownfile.filename);
            file.put("Url", journalQrDownfile.url);
            file.put("cam", journalQrDownfile.cam);
            file.put("blocksize", journalQrDownfile.block);
            file.put("FilePwd", journalQrDownfile.password);
            file.put("validity", journalQrDownfile.validity);
            file.put("RecordType", 0);
            file.put("IsUserFile", CnkiLawApplication.GetMyCnkiAccount().isLogin1());
            file.put("CanSync", false);
        } else {
            if (BooksManager.isDownloadComplete(file)) {
                return file;
            }
            outputFile = BooksManager.getPath(file);
        }

        // This DownloadUtility is not put into mDownloadHandlers, so the table methods of this
        // class cannot find, stop or count it.
        DownloadUtility downloadhandle = new DownloadUtility(hander, msgId);
        downloadhandle.downloadToFile(journalQrDownfile.url, null, outputFile, false, file);

        return file;
    }

	
	private static boolean isInUserDocumentsDir(String fileName) {
		try {
			// Both paths are canonicalized, which resolves ".." and links before comparing them.
			String base = new File(CnkiLawApplication.GetMyCnkiAccount().getUserDocumentsDir(), ".").getCanonicalPath();
			String target = new File(CnkiLawApplication.GetMyCnkiAccount().getUserDocumentsDir(), fileName).getCanonicalPath();
			// A separator is appended to base, so "/d/docs2/a" is not counted as inside "/d/docs".
			// "/d/docs/a" passes, and "/d/docs/../x" resolves to "/d/x" and fails.
			return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Name and title both take the article title, and Author takes getCreatorToOne.
	 */
	public static void writeArticleData(Map<String, Object> file, CnkiServerData article) {
		//文件名
	
		file.put("Name", article.getTitle());
		file.put("title", article.getTitle());
		file.put("Author", article.getCreatorToOne());
	}
	
	
	 /**
     * 获取某篇文章的下载地址
     */
    
    public void fetchDownloadUrl(Map<String, Object> map, boolean isCaj, boolean isForOpen, Handler handler, int msgId) {
        
        // The record's instance is expected as "type:id". For "T:F", typeid is "T" and fileid and
        // filename are both "F".
        JSONObject postParams = new JSONObject();
        SyncUtis syncUtility = CnkiLawApplication.GetSyncUtility();  
        
        try {   
            
            String[] ids = ((String)map.get("instance")).split(":");
            postParams.put("usertoken", syncUtility.getToken());
            postParams.put("fileid", ids[1]);
            postParams.put("filename", ids[1]);
            postParams.put("typeid", ids[0]);
            postParams.put("filetype", isCaj ? "caj" : "epub");
            
            // For an organization login, isband is "1" and the current account's name and password
            // are sent. Account index 0 sends empty strings instead. Otherwise isband is "0".
            if(UserData.mUseOrgAccount)
            {
                postParams.put("isband", "1");
                //使用机构登录,则就把机构名称和密码给网络请求参数
                if(UserData.mCurrentOrgAccount != 0)
                {
                    postParams.put("orgname", UserData.getCurrentOrgAccountName());
                    postParams.put("orgpwd", UserData.getCurrentOrgAccountPassword());   
                }
                else
                {
                    postParams.put("orgname", "");
                    postParams.put("orgpwd", "");  
                }
            }
            else
            {
                postParams.put("isband", "0");
            }

            // The request object carries the record and the foropen and iscaj flags, so the reply
            // posted to handler with msgId can tell what to do with the URL.
            SyncUtis.FetchDownloadUrl fetchDownloadUrl = new SyncUtis.FetchDownloadUrl(map);
            fetchDownloadUrl.foropen = isForOpen;
            fetchDownloadUrl.iscaj = isCaj;

            // A JSONException from building the parameters is only printed, and no request is
            // sent.
            syncUtility.doFetchDownloadUrl(postParams.toString(), handler, msgId, fetchDownloadUrl);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    public int continueToDownloadList(Map<String,Object> file, BooksManager bookData,boolean isOnline){
    	// Marks the record as a running download, then asks the library screen, if it exists, to
    	// read the record from the server. It always returns 0.
    	file.put("DownloadStatus", 1);
    	file.put("RecordType", 1);
    	file.put("downloadrunning", true);

        MyFavorites myFavorites = MyFavorites.getInstance();
        if (myFavorites != null) {
            myFavorites.ChangeFragmentListsData();
            myFavorites.openbook(file, MyFavorites.FILELOCAL.SERVER, MyFavorites.READDOWNLOAD.READ);
        }
    	return 0;
    }
    
    public int continueToDownloadList1(Map<String, Object> file, Handler handler, int msgId)
    {
        
        // With a Map argument, get resolves to the reverse lookup, so a record already tracked by
        // content returns 0 without starting a second download.
        if (null != mDownloadHandlers.get(file))
        {
            return 0;
        }
        
    	String onlineInstance = (String)file.get("Url");
    	
    	String outputFile = BooksManager.getPath(file);
    	
    	DownloadUtility downloadHandle = new DownloadUtility(handler, msgId);
    	// The expected length comes from getFileSizeforDownload here, and from getFileSize in the
    	// CAJ variant.
    	downloadHandle.setContentLength(BooksManager.getFileSizeforDownload(file));
        downloadHandle.downloadToFile(onlineInstance, null, outputFile, true, file);
        // 记录handler
        mDownloadHandlers.put(downloadHandle, file);
        MyFavorites.GetBooksManager().saveBookList();
        
    	return 0;
    }
    
    public int continueToDownloadListCAJ(Map<String, Object> file, Handler handler, int msgId)
    {
        // Same flow as continueToDownloadList1, using getFileSize for the expected length.
        if (null != mDownloadHandlers.get(file))
        {
            return 0;
        }
        
    	String onlineInstance = (String)file.get("Url");
    	
    	String outputFile = BooksManager.getPath(file);
    	
    	DownloadUtility downloadHandle = new DownloadUtility(handler, msgId);
    	downloadHandle.setContentLength(BooksManager.getFileSize(file));
    	downloadHandle.downloadToFile(onlineInstance,  null, outputFile, true, file);
    	// 记录handler
    	mDownloadHandlers.put(downloadHandle, file);
    	MyFavorites.GetBooksManager().saveBookList();
    	MyFavorites.getInstance();  
    	
    	return 0;
    }
    
    public int continueToDownloadListEpub(Map<String, Object> file, Handler handler, int msgId)
    {
        
        if (null != mDownloadHandlers.get(file))
        {
            return 0;
        }
        
    	// Uses the record's EPubUrl and epub path, sets no expected length, and appends
    	// "&usertoken=" plus the URL-encoded token. EPubUrl must therefore already carry a query
    	// string.
    	String onlineInstance = (String)file.get("EPubUrl");
    	
    	String outputFile = BooksManager.getEpubPath(file);

    	DownloadUtility downloadHandle = new DownloadUtility(handler, msgId);
        downloadHandle.downloadToFile(onlineInstance + "&usertoken=" + DataQueryWebApi.urlEncodeToUTF8ForChinese(CnkiLawApplication.GetSyncUtility().getToken()), null, outputFile, true, file);
        // 记录handler
        mDownloadHandlers.put(downloadHandle, file);
        MyFavorites.GetBooksManager().saveBookList();
        
    	return 0;
    }
    
    public int continueToDownloadList_OData(Map<String, Object> file, BooksManager bookData){
    	
    	// Returns -1 with no parent handler, a malformed Url, or a cnki Url lacking an "fn"
    	// parameter. It returns 0 both after starting a download and for non-cnki schemes, where
    	// nothing happens.
    	if (mParentHandler != null) {
    	    try {
    	        String psUrl = file.get("Url").toString();
    	        URI uri = new URI(psUrl);
    	        String scheme = uri.getScheme();
    	        if (scheme != null && scheme.equals("cnki")) {
    	            UrlQuerySanitizer uqs = new UrlQuerySanitizer(psUrl);
    	            String sign = uqs.getValue("fn");
    	            if (sign == null) {
    	                Log.e("download", "fn is null");
    	                return -1;
    	            }

    	            downloadOrOpen(file, DOWNLOAD_FILE);
    	        }
    	    } catch (URISyntaxException e) {
    	        e.printStackTrace();
    	        return -1;
    	    }
    	    
    		return 0;
    	}
    	
    	return -1;
    }
    
	public  void  removeCollectFromAllBooks(Map<String, Object> map){
	}
			
    public Map<String, Object> lookupBookForFileSign(String onlineInstance) {

        List<Map<String, Object>> books = MyFavorites.GetBooksManager().getBookData();  
        // Returns the first record whose "fn" equals onlineInstance ignoring case, so "t_f"
        // matches "T_F". Records without "fn" are skipped.
        for (int i = 0; i < books.size(); ++i) {
            Map<String, Object> temp = books.get(i);
            Object tmpfns = temp.get("fn");
            if (tmpfns != null
                && tmpfns.toString()
                        .compareToIgnoreCase(onlineInstance) == 0) {
                return temp;
            }
        }
        return null;
    }
    
	/**
	 * Forwards a handler lookup; the Object parameter selects the table's handler-to-record get.
	 */
	public	Map<String, Object> get (Object handler)
	{
		return mDownloadHandlers.get(handler);
	}
	
	public	Map<String, Object> put (Object handler, Map<String, Object> file)
	{
		// Returns the record previously stored for this handler, or null.
		return mDownloadHandlers.put(handler, file);
	}
	
	public CAJObject getDownloadForHandle(int hFile) {
	    
	    // Finds the tracked CAJObject whose native file handle equals hFile.
	    return mDownloadHandlers.getKey(hFile);
	}
	
    public void removeFromDownloadList(Map<String, Object> file){
    
         // Finds the handler through a content-equal record, then removes it and shuts it down; an
         // untracked record changes nothing.
         Object key = this.lookupFileFromDownloadList(file);
        if(key != null)
        	this.removeFromDownloadList(key);
    }
    
    public void removeFromDownloadList(Object key){
    	this.mDownloadHandlers.remove(key);
    }
    
    public void removeNoClose (Object key)
    {
        // Drops the entry but leaves the reader or download running.
        this.mDownloadHandlers.removeNoClose(key);
    }
    
	public int size(){
		return this.mDownloadHandlers.size();
	}
	
	public void clearDownloadList()
	{
		// Shuts down every handler that has a record, then empties the table.
		this.mDownloadHandlers.clear();
	}
	
	public  Object lookupFileFromDownloadList(Map<String, Object> file){
		
		// The Map argument selects the reverse lookup, so this returns the handler key, not a
		// record.
		return mDownloadHandlers.get(file);
	}
	
	public Map<String, Object> lookupMapFromDownloadList(CAJObject key){

		// The CAJObject argument selects the handler-to-record get, returning the tracked record
		// or null.
		return mDownloadHandlers.get(key);
	}
	
	public boolean noneNeedDownload(){
		
		List<Map<String,Object>> books=MyFavorites.GetBooksManager().getBookData();
    	// Returns false at the first book that is incomplete and has no tracked handler. An empty
    	// book list gives true.
    	for (int i = 0; i < books.size(); ++i) {
            Map<String, Object> file = books.get(i);
    		if(!BooksManager.isDownloadComplete(file) && mDownloadHandlers.get(file) == null)
    			return false;
    	}
    	
    	return true;
    }

    public static int byte2int(byte[] src, int offset) {

        int value;
        // Reads four bytes at offset as a little-endian int: bytes 01 02 03 04 give 0x04030201.
        // The array needs offset + 4 bytes.
        value = (((src[offset + 3] & 0xFF) < 0 ? (src[offset + 3] & 0x1FF)
                : (src[offset + 3] & 0xFF)) << 24
                | ((src[offset + 2] & 0xFF) < 0 ? (src[offset + 2] & 0x1FF)
                        : (src[offset + 2] & 0xFF)) << 16
                | ((src[offset + 1] & 0xFF) < 0 ? (src[offset + 1] & 0x1FF)
                        : (src[offset + 1] & 0xFF)) << 8
                | ((src[offset + 0] & 0xFF) < 0 ? (src[offset + 0] & 0x1FF)
                        : (src[offset + 0] & 0xFF)));
        return value;
    }
}

/*
 * Keeps an in-memory list of book records, each a map from string keys to values, and loads and
 * saves it as plist-style XML in the user and shared profile directories. initial stores the
 * account, clears the list, and reads the user file and then the shared file. saveBookList writes
 * the whole list back to both files, and each file keeps a .bak copy of its previous contents.
 * Static helpers classify a record by its RecordType, DownloadStatus and whether its file exists,
 * and convert paths between absolute form and a $(ROOTDIR)-prefixed form. While lock is held, new
 * records wait in a side list that unlock appends to the main list.
 */
package com.drarorel.android.data;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import com.drarorel.android.cnkilaw.MyFavorites;
import com.drarorel.android.cnkilaw.R;
import com.drarorel.android.data.server.CnkiServerData;
import com.drarorel.android.data.server.MyCnkiAccount;
import com.drarorel.android.util.FileInformation;
import com.drarorel.android.util.GeneralUtil;
import com.drarorel.android.util.log.MyLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

public class BooksManager {

  /**
   * Values stored under DOWNLOAD_STATUS and EPUB_DOWNLOAD_STATUS. Only DOWNLOADING and
   * DOWNLOAD_COMPLETE are tested by the checks below.
   */
  public static final int NOT_DOWNLOAD = 0;
  public static final int DOWNLOADING = 1;
  public static final int DOWNLOAD_COMPLETE = 2;
  public static final int DOWNLOAD_OTHER = 3;

  private static final String TAG = "BooksManager";

  /**
   * Keys of the record maps. Values read back from disk are String, Integer, Long, Boolean or
   * ReadStatus, because readBookList recognises only those five type tags.
   */
  public static final String NAME = "Name";
  public static final String SELECTED = "Selected";

  public static final String PATH = "Path";
  public static final String FILE_SIGN = "fn";
  public static final String AUTHOR = "Author";
  public static final String FILE_ID = "fileid";
  public static final String FILE_PWD = "FilePwd";
  public static final String EPUB_URL = "EPubUrl";
  public static final String EPUB_PATH = "EPubPath";

  public static final String NAME_PINYIN = "Name_PinYin";
  public static final String AUTHOR_PINYIN = "Author_Pinyin";

  public static final String LATEST_READ_TIME = "Latest Read Time";
  public static final String LATEST_READ_TIME_ANDROID = "Latest Read Time(Android)";

  public static final String FILE_MD5 = "FileMD5";

  public static final String FAVORITY_TIME = "FavorityTime";

  // if IsUserFile or CanSync, user can sync
  public static final String IS_USER_FILE = "IsUserFile";
  public static final String CAN_SYNC = "CanSync";
  public static final String FILE_SIZE_COUNT = "FileSizeCount";
  public static final String CUR_SIZE = "CurSize";

  public static final String CRC = "crc";
  public static final String FILE_SIZE = "FileSize";
  public static final String BLOCK_SIZE = "blocksize";
  public static final String FILE_VALIDITY = "validity";

  public static final String LAST_READ_PAGE = "LastReadPage";
  public static final String LAST_PAGE_MODE = "LastPageMode";

  public static final String CNKI_URL = "Url";

  public static final String THUMBNAIL = "Thumbnail";

  public static final String DOWNLOAD_DATE = "DownloadDate";

  public static final String EPUB_DOWNLOAD_DATE = "EpubDownloadDate";

  public static final String TYPE = "type";
  public static final String TITLE = "title";
  public static final String USER = "user";
  public static final String INSTANCE = "instance";
  public static final String BOOK_INFO_UPDATE = "BookInfoUpdate";
  public static final String READ_STATUS = "readstatus";
  public static final String CAM = "cam";

  public static final String RECORD_TYPE = "RecordType";

  public static final String DOWNLOAD_STATUS = "DownloadStatus";

  public static final String EPUB_DOWNLOAD_STATUS = "EpubDownloadStatus";

  public static final String DOWNLOAD_ID = "DownloadId";
  public static final String EPUB_CUR_SIZE = "EpubCurSize";
  public static final String EPUB_FILE_SIZE = "EpubFileSize";
  
  public static final String READ_PROCESS = "ReadProcess";

  public static final String SYNCTIME = "SyncTime";
  public static final String READ_DURATION = "ReadDuration";
  public static final String SUPPORT_ONLINE = "SupportOnline";
  public static final String PAGECOUNT = "PageCount";
  public static final String READ_STATUS_UPDATE = "ReadStatusUpdate";
  public static final String SYNC_STATUS = "sync_status";
  public static final String DOWNLOADRUNNING="downloadrunning";
  public static final String PROGRESSBAR_SHOW="ProgressBar_show";
  public static final String OPEN_TIMES="fileOpenTimes";
  /**
   * Values stored under RECORD_TYPE. bookIs and isLocal treat a missing type as FILE_LOCAL (0).
   */
  public static final int FILE_DOWNLOAD = 1;
  public static final int FILE_LOCAL = 0;
  public static final int FILE_FAVORITY=2;

  /**
   * A missing IsUserFile entry counts as false. Any non-Boolean value would fail the cast.
   */
  public static boolean isUser(Map<String, Object> b) {
    Boolean isUserFile = (Boolean) b.get(IS_USER_FILE);
    if (isUserFile == null) {
      return false;
    }

    return isUserFile.booleanValue();
  }

  /**
   * An explicit CanSync value wins, so false blocks syncing even for a user file. When CanSync is
   * absent, the result falls back to isUser, and with both absent it is false.
   */
  public static boolean canSync(Map<String, Object> b) {
    Boolean can = (Boolean) b.get(CAN_SYNC);
    if (can == null) {
      return isUser(b);
    }
    return can.booleanValue();
  }

 
  /**
   * Returns the total expected size stored under FileSizeCount, or 0 when none is recorded.
   */
  public static int getFileSizeforDownload(Map<String, Object> curBook)
  {
    Integer sizeforDownload = (Integer) curBook.get(BooksManager.FILE_SIZE_COUNT);
    if (sizeforDownload == null)
    {
      return 0;
    } else {
      return sizeforDownload.intValue();
    }
  }

  /**
   * Checks only that cam, blocksize and FilePwd are all present. Their values are never inspected,
   * so a blocksize of 0 still counts.
   */
  public static boolean isCajTouch(Map<String, Object> curBook)
  {
    Integer cam = (Integer) curBook.get(BooksManager.CAM);
    Integer blocksize = (Integer) curBook.get(BooksManager.BLOCK_SIZE);
    String pwd = (String) curBook.get(BooksManager.FILE_PWD);
    if ((cam == null) || (blocksize == null) || (pwd == null))
    {
      return false;
    }

    return true;
  }

  /**
   * True only when the status is DOWNLOAD_COMPLETE and the file at the expanded Path still exists,
   * so a completed download whose file was deleted reads as incomplete.
   */
  private static boolean isDownloadTypeComplete(Map<String, Object> curBook)
  {
    Object value = curBook.get(DOWNLOAD_STATUS);
    if (value == null) {
      return false;
    }
    int downloadStatus = ((Integer) value).intValue();
    if (downloadStatus == DOWNLOAD_COMPLETE) {
      String path = getPath(curBook);
      File file = new File(path);
      if (file.exists()) {
        return true;
      } else {
        return false;
      }
    } else {
      return false;
    }
  }

  /**
   * The order of checks decides the result. A favourite is never complete and a local record
   * always is, whatever its status. For any other record, a missing file sign counts as complete.
   * Only then does the status and file check apply.
   */
  public static boolean isDownloadComplete(Map<String, Object> curBook)
  {
    Object t = curBook.get(RECORD_TYPE);
    if (t != null) {
      Integer tint = (Integer) t;
      if (tint.intValue() == FILE_FAVORITY) {
        return false;
      }
      if (tint.intValue() == FILE_LOCAL) {
        return true;
      }
    }
    if (curBook.get(FILE_SIGN) == null)
    {
      return true;
    }
    return isDownloadTypeComplete(curBook);
  }

  /**
   * Same test as isDownloadTypeComplete, but against the EPUB status and EPUB path keys.
   */
  public static boolean isEpubDownloadComplete(Map<String, Object> curBook)
  {
    Object value = curBook.get(EPUB_DOWNLOAD_STATUS);
    if (value == null) {
      return false;
    }
    int downloadStatus = ((Integer) value).intValue();
    if (downloadStatus == DOWNLOAD_COMPLETE) {
      String path = getEpubPath(curBook);
      File file = new File(path);
      if (file.exists()) {
        return true;
      } else {
        return false;
      }
    } else {
      return false;
    }
  }

  
  /**
   * A record without a RecordType is not a favourite.
   */
  public static boolean isFavorites(Map<String, Object> b)
  {
    Integer rType = (Integer) b.get(BooksManager.RECORD_TYPE);
    if (rType == null) {
      return false;
    } else if ((rType.intValue() == BooksManager.FILE_FAVORITY)) {
      return true;
    } else {
      return false;
    }
  }
  
  /**
   * Unlike isFavorites and isDownload, a missing RecordType counts as local.
   */
  public static boolean isLocal(Map<String, Object> b) {
    Integer rType = (Integer) b.get(BooksManager.RECORD_TYPE);
    if (rType == null) {
      return true;
    } else if (rType.intValue() == BooksManager.FILE_LOCAL) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Only an explicit FILE_DOWNLOAD type qualifies.
   */
  public static boolean isDownload(Map<String, Object> b) {
    Integer rType = (Integer) b.get(BooksManager.RECORD_TYPE);
    if (rType == null) {
      return false;
    } else if ((rType.intValue() == BooksManager.FILE_DOWNLOAD)) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Returns true only when the status equals DOWNLOADING. Download records qualify, and so do
   * local records that pass isCajTouch.
   */
  public static boolean isDownloading(Map<String, Object> b) {
    Integer rType = (Integer) b.get(BooksManager.RECORD_TYPE);
    if (rType == null) {
      return false;
    }

    if (rType.intValue() == BooksManager.FILE_DOWNLOAD
        || (rType.intValue() == BooksManager.FILE_LOCAL && BooksManager
            .isCajTouch(b))) {
      Object value = b.get(DOWNLOAD_STATUS);
      if (value == null) {
        return false;
      }
      int downloadStatus = ((Integer) value).intValue();
      if (downloadStatus == DOWNLOADING) {
        return true;
      }
    }

    return false;
  }

  /**
   * Maps a UI view id to a filter. all_doc matches everything. A missing type is treated as 0,
   * that is FILE_LOCAL. The download view matches local records whose status is DOWNLOAD_COMPLETE.
   * The downloading view matches FILE_DOWNLOAD records whose status is absent or anything other
   * than complete.
   */
  public static boolean bookIs(Map<String, Object> b, int type) {
    if (type == R.id.all_doc) {
      return true;
    }

    Integer rType = (Integer) b.get(BooksManager.RECORD_TYPE);
    if (type == R.id.download) {
      MyLog.v(TAG, "download t = " + rType);
    }
    if (rType == null) {
      rType = 0;
    }

    if (type == R.id.local_doc
        && rType.intValue() == BooksManager.FILE_LOCAL) {
      return true;
    }
    if (type == R.id.download
        && rType.intValue() == BooksManager.FILE_LOCAL) {
      MyLog.v(TAG, "download t == FILE_DOWNLOAD");
      Integer downloadStatus = (Integer) b
          .get(BooksManager.DOWNLOAD_STATUS);
      if ((downloadStatus != null && downloadStatus.intValue() == BooksManager.DOWNLOAD_COMPLETE)) {
        return true;
      }
    }
    if (type == R.id.downloading
        && rType.intValue() == BooksManager.FILE_DOWNLOAD) {
      Integer downloadStatus = (Integer) b
          .get(BooksManager.DOWNLOAD_STATUS);
      if ((downloadStatus == null || downloadStatus.intValue() != BooksManager.DOWNLOAD_COMPLETE)) {
        return true;
      }
    }
    
    if (type == R.id.my_favorites
            && rType.intValue() == BooksManager.FILE_FAVORITY) {
          return true;
        }

    return false;
  }

  /**
   * mAccount is null until initial runs, so the user-file read and save methods depend on initial
   * having been called first.
   */
  private Context mContext;
  private MyCnkiAccount mAccount;
  /**
   * While true, addBook diverts new records into mTempBooks instead of mAllBooks.
   */
  private boolean mIsLock = false;

  /**
   * Returns the live list; changes made by the caller change this manager's state.
   */
  public List<Map<String, Object>> getBookData() {
    return mAllBooks;
  }

  /**
   * Shallow copy: the list is new, but it holds the same record maps. The cast relies on mAllBooks
   * being the ArrayList it is created as.
   */
  public List<Map<String, Object>> getBookDataClone() {
    return (List<Map<String, Object>>) ((ArrayList<Map<String, Object>>) mAllBooks)
        .clone();
  }

  /**
   * The user file is read before the shared one, so user records come first in the list.
   */
  public void initial(MyCnkiAccount account) {
    mAccount = account;
    mAllBooks.clear();

    readUserBookList();
    readLocalBookList();
  }

  public void lock() {
    mIsLock = true;
  }

  /**
   * Buffered records are appended in the order they were added, after everything already in
   * mAllBooks.
   */
  public void unlock() {
    mIsLock = false;
    if (!mTempBooks.isEmpty()) {
      mAllBooks.addAll(mTempBooks);
      mTempBooks.clear();
    }
  }

  private void addBook(Map<String, Object> b) {
    if (mIsLock) {
      mTempBooks.add(b);
    } else {
      mAllBooks.add(b);
    }
  }

  /**
   * Builds a local record for a file on disk. The content MD5 is stored as both FileMD5 and the
   * file sign, so lookupBookForFileSign can find the record by hash. With add false, the record is
   * returned but not listed.
   */
  public Map<String, Object> addBookToList(String filename, boolean add) {
    File f = new File(filename);
    Map<String, Object> book = new HashMap<String, Object>();

    book.put(RECORD_TYPE, FILE_LOCAL);
    book.put(PATH, makeVariablePath(filename));
    book.put(LATEST_READ_TIME, GeneralUtil.getTodayString());
    book.put(NAME, removeFileExt(f.getName()));
    book.put(TITLE, removeFileExt(f.getName()));
    book.put(OPEN_TIMES, 0);
    String md5 = FileInformation.getFileMd5(f);
    book.put(FILE_MD5, md5);
    book.put(FILE_SIGN, md5);

    if (add) {
      addBook(book);
    }

    return book;
  }

  /**
   * 去除文件后缀
   */
  public static String removeFileExt(String fileName) {
	  // Only the last dot is cut: "report.v2.caj" becomes "report.v2", ".caj" becomes an empty
	  // string, and a name with no dot comes back unchanged.
	  Log.d(TAG, fileName);
    int pos = fileName.lastIndexOf('.');
    if (pos != -1) {
      fileName = fileName.substring(0, pos);
    }
    return fileName;
  }

  /**
   * Returns the first record whose file sign equals id, ignoring case, or null if none does.
   * Records without a sign are skipped.
   */
  public Map<String, Object> lookupBookForFileSign(String id) {
    for (int i = 0; i < mAllBooks.size(); ++i) {
      Map<String, Object> orgBook = mAllBooks.get(i);
      Object tmp = orgBook.get(BooksManager.FILE_SIGN);
      if (tmp != null) {
        String fn = tmp.toString();
        if (fn.compareToIgnoreCase(id) == 0) {
          return orgBook;
        }
      }
    }
    return null;
  }

  /**
   * Same first-match, case-insensitive search as lookupBookForFileSign, but on the Url key.
   */
  public Map<String, Object> lookupBookForUrl(String str) {
    for (int i = 0; i < mAllBooks.size(); i++) {
      Map<String, Object> orgBook = mAllBooks.get(i);
      Object tmp = orgBook.get(BooksManager.CNKI_URL);
      if (tmp != null) {
        String url = tmp.toString();
        if (url.compareToIgnoreCase(str) == 0) {
          return orgBook;
        }
      }
    }
    return null;
  }

  public Map<String, Object> lookupBookByInstance(String str) {
    return lookupBookByInstance(str, mAllBooks);
  }

  /**
   * Duplicates are detected by the title matched case-insensitively, not by URL or instance.
   * Returns false without changing anything when a record with that title exists. Otherwise it
   * adds the new favourite and saves both list files at once.
   */
  public boolean addFavorites(CnkiServerData b) {
    Map<String, Object> book = lookupBookByInstance(b.getTitle(), mAllBooks);
    if (book == null) {
      book = new HashMap<String, Object>();
      book.put(USER, b.getUser());
      book.put(CNKI_URL, b.getUrl());
      book.put(IS_USER_FILE, true);
      book.put(TITLE, b.getTitle());

      String author = b.getmCompiler();
      if (author != null) {
        book.put(BooksManager.AUTHOR, author);
      }
      
      book.put(CAN_SYNC, true);
      book.put(BooksManager.DOWNLOAD_STATUS, NOT_DOWNLOAD);
      book.put(RECORD_TYPE, FILE_FAVORITY);
      book.put(LATEST_READ_TIME, GeneralUtil.getTodayString());
      // Colons in the instance id are replaced with underscores for the file sign; the unchanged
      // id is kept under INSTANCE. A favourite from a web page has no instance id: its address
      // names it, so each favourite has its own sign.
      String instance = b.getInstanceId() != null ? b.getInstanceIdEx() : GeneralUtil.CalcMd5(String.valueOf(b.getUrl()));
      book.put(FILE_SIGN, instance.replace(':', '_'));
      book.put(INSTANCE, instance);
      book.put(OPEN_TIMES, 0);
      addAllBooks(book);
      saveBookList();
      return true;
    } else {
      // the book already exists
      return false;
    }

  }

  /**
   * Compares each record's Name, ignoring case, and returns the first match or null.
   */
  public static Map<String, Object> findData(String name,
      List<Map<String, Object>> books) {
    for (int i = 0; i < books.size(); i++) {
      Map<String, Object> orgBook = books.get(i);
      String bookname = orgBook.get(BooksManager.NAME).toString();

      if (bookname.compareToIgnoreCase(name) == 0) {
        return orgBook;
      }
    }
    return null;
  }

  /**
   * Despite the parameter name, this matches the title key case-insensitively. Records without a
   * title are skipped.
   */
  public static Map<String, Object> lookupBookByInstance(String str,
      List<Map<String, Object>> books) {
    for (int i = 0; i < books.size(); i++) {
      Map<String, Object> orgBook = books.get(i);
      Object t = orgBook.get(BooksManager.TITLE);
      if (t != null) {
        String url = t.toString();
        if (url.equalsIgnoreCase(str)) {
          return orgBook;
        }
      }
    }

    return null;
  }

  /**
   * indexOf compares maps with equals, so a different map with identical entries also counts as
   * found, and the argument itself is returned.
   */
  private Map<String, Object> findData(Map<String, Object> book,
      List<Map<String, Object>> books) {
    if (books.indexOf(book) >= 0) {
      return book;
    } else {
      return null;
    }
  }

  /**
   * Expands a leading $(ROOTDIR) marker into the current root directory. For example, with root
   * /sdcard/app, "$(ROOTDIR)/a.caj" becomes "/sdcard/app/a.caj". Returns null when the record has
   * no Path.
   */
  public static String getPath(Map<String, Object> b) {
    Object tempObj = b.get(BooksManager.PATH);
    if (tempObj == null) {
      return null;
    }
    String filename = (String) tempObj;
    if (filename.startsWith("$(ROOTDIR)")) {
      filename = filename
          .replace("$(ROOTDIR)", UserData.getRootDir());
    }
    return filename;
  }

  /**
   * Same expansion as getPath, applied to the EPubPath key.
   */
  public static String getEpubPath(Map<String, Object> b) {
    Object tempObj = b.get(BooksManager.EPUB_PATH);
    if (tempObj == null) {
      return null;
    }
    String filename = (String) tempObj;
    if (filename.startsWith("$(ROOTDIR)")) {
      filename = filename
          .replace("$(ROOTDIR)", UserData.getRootDir());
    }
    return filename;
  }

  /**
   * The inverse of getPath: a path under the root directory is stored with the $(ROOTDIR) marker,
   * so stored records stay valid if the root directory changes. Paths outside the root are kept as
   * they are.
   */
  public static String makeVariablePath(String filename) {
    if (filename.startsWith(UserData.getRootDir())) {
      filename = filename.replace(
          UserData.getRootDir(), "$(ROOTDIR)");
    }
    return filename;
  }

  /**
   * Compares expanded paths, so filename must be the absolute form. Matching ignores case.
   */
  public Map<String, Object> lookupBookForPathName(String filename) {
    for (int i = 0; i < mAllBooks.size(); i++) {
      Map<String, Object> orgBook = mAllBooks.get(i);
      String tmp = getPath(orgBook);
      
      if (tmp != null && tmp.compareToIgnoreCase(filename) == 0) {
        return orgBook;
      }
    }
    return null;
  }

  public Map<String, Object> lookupBookForEpubPathName(String filename) {
    for (int i = 0; i < mAllBooks.size(); i++) {
      Map<String, Object> orgBook = mAllBooks.get(i);
      String tmp = getEpubPath(orgBook);
      if (tmp != null && tmp.compareToIgnoreCase(filename) == 0) {
        return orgBook;
      }
    }

    return null;
  }

  /**
   * List.removeAll uses equals, so any record with the same entries as one in the list is removed
   * too.
   */
  public void removeAll(List<Map<String, Object>> list) {
    mAllBooks.removeAll(list);
  }

  /**
   * Only local or untyped records are pruned, dropping those with no Path or whose file is gone.
   * Download and favourite records stay. Returns true if anything was removed, so the caller can
   * decide whether to save.
   */
  public boolean removeNotExistRecordFromLocal() {
    List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
    for (int i = 0; i < mAllBooks.size(); i++) {
      String path = getPath(mAllBooks.get(i));
      Integer recordType = (Integer) mAllBooks.get(i).get(
          BooksManager.RECORD_TYPE);
      File file = null;
      // Records of type FILE_DOWNLOAD and FILE_FAVORITY are not pruned here.
      if (recordType == null || recordType.intValue() == FILE_LOCAL) { // download
                                                                    // file
                                                                    // donot
                                                                    // need to
                                                                    // be
                                                                    // removed
        if (path != null) {
          file = new File(path);
          if (!file.exists()) {
            list.add(mAllBooks.get(i));
          }
        } else {
          list.add(mAllBooks.get(i));
        }
      }
    }

    removeAll(list);

    return list.size() > 0;
  }

  /**
   * Adds the record only if no equal record is already listed, and goes through addBook so the
   * lock is respected.
   */
  public void addAllBooks(Map<String, Object> b) {
    if (findData(b, mAllBooks) == null) {
      addBook(b);
    }
  }

  public void readUserBookList() {
    // Nothing is read unless mAccount.isLogin1() is true.
    if (!mAccount.isLogin1()) {
      return;
    }

    String path = mAccount.getUserProfileDir();
    if (path == null) {
      Log.d(TAG, "no user login (readUserBookList)");
      return;
    }
    // If the user directory is the shared profile directory, the file is skipped here, because
    // readLocalBookList reads that same file and would otherwise load every record twice.
    if (UserData.getProfileDir()
        .equals(path)) {
      return;
    }

    File dir = new File(path);
    File file = new File(dir, "books.plist");
    File oldfile = new File(dir, "books.bak.plist");
    // length() is 0 both for an empty file and for a missing one. In either case the backup left
    // by the last save is renamed back into place, which recovers from a save that was interrupted
    // after the rename.
    if (file.length() == 0 && oldfile.exists()) {
      oldfile.renameTo(file);
    }

    if (file.exists()) {
      readBookList(file);
    }
  }

  public void readLocalBookList() {

    if (!mAccount.isLogin1()) {
      return;
    }

    String path = UserData.getProfileDir();

    File file = new File(path, "books.plist");
    File oldfile = new File(path, "books.bak.plist");
    if (file.length() == 0 && oldfile.exists()) {
      oldfile.renameTo(file);
    }
    if (file.exists()) {
      readBookList(file);
    }
  }

  /**
   * Records are appended straight to mAllBooks, bypassing the lock, and any records parsed before
   * an exception is caught stay in the list.
   */
  public void readBookList(File bookList) {
    if (bookList.exists()) {
      Log.d(TAG, bookList.getAbsolutePath() + " exists");
      try {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        DocumentBuilder db = dbf.newDocumentBuilder();
        Document doc = db.parse(bookList);
        Element root = doc.getDocumentElement();
        // Only the children of the first array element are read, and only dict children among them
        // become records.
        NodeList array = root.getElementsByTagName("array").item(0)
            .getChildNodes();
        Map<String, Object> map;
        NodeList records,temp;
        String key=" ";
        Object value=null;
        String typeString;
        
        for (int i = 0; i < array.getLength(); i++) {
        	
          Node element = array.item(i);
          if (!element.getNodeName().equals("dict")) {
            continue;
          }
          records = element.getChildNodes();
          map = new HashMap<String, Object>();
          // Steps by two, treating each key node and the node right after it as a key/value pair.
          // The value node's tag name selects the Java type, and unknown tags leave the key out.
          for (int j = 0; j < records.getLength(); j += 2) {
        	  
        	  Node keyNode=records.item(j);
        	  
            if (!keyNode.getNodeName().equals("key"))
              continue;
           
            key = keyNode.getTextContent();
            value = records.item(j + 1).getTextContent();
            typeString = records.item(j + 1).getNodeName();
   
            if (typeString.equals("string")) {
              map.put(key, (String) value);
            } else if (typeString.equals("integer")) {
              map.put(key, Integer.parseInt((String) value));
            } else if (typeString.equals("long")) {
              map.put(key, Long.parseLong((String) value));
            } else if (typeString.equals("boolean")) {
              map.put(key, Boolean.valueOf((String) value));
            } else if (typeString.equals("readstatus")) {
              map.put(key, ReadStatus.fromString((String) value));
            }
            
            
          }
          
          mAllBooks.add(map);
          // The whole list is passed to MyFavorites.removeDuplicate after each record is appended.
          MyFavorites.removeDuplicate(mAllBooks);
          
        }

      } catch (ParserConfigurationException e) {
        e.printStackTrace();
      } catch (SAXException e) {
        e.printStackTrace();
      } catch (IOException e) {
        e.printStackTrace();
      }
    } else
      Log.d(TAG, bookList.getAbsolutePath() + "not exists");

  }

  /**
   * Moves the current file to books.bak.plist before rewriting, so the previous contents survive
   * as the backup that readUserBookList restores. Returns false when the account has no user
   * profile directory.
   */
  public boolean saveUserBookList() {
    String path = mAccount.getUserProfileDir();
    if (path == null) {
      Log.d(TAG, "no user login");
      return false;
    }

    File file = new File(path, "books.plist");
    File oldfile = new File(path, "books.bak.plist");
    if (oldfile.exists()) {
      oldfile.delete();
    }
    file.renameTo(oldfile);

    // This saver accepts every record, so the user file receives the entire list.
    return saveBookList(file, new BookSaver() {
      @Override
      public boolean canSave(Map<String, Object> book) {
        return true;
      }
    });
  }

  /**
   * Same backup-then-write sequence as saveUserBookList, for the shared profile directory, and it
   * does not depend on the account.
   */
  public boolean saveLocalBookList() {
    String path = UserData.getProfileDir();
    File file = new File(path, "books.plist");
    File oldfile = new File(path, "books.bak.plist");
    if (oldfile.exists()) {
      oldfile.delete();
    }
    file.renameTo(oldfile);

    return saveBookList(file, new BookSaver() {
      @Override
      public boolean canSave(Map<String, Object> book) {
        return true;
      }
    });
  }

  /**
   * Both files end up holding the full list, since both savers accept every record.
   */
  public void saveBookList() {
    saveUserBookList();
    saveLocalBookList();
  } 

  /**
   * Filter consulted once per record by saveBookList(File, BookSaver); returning false leaves that
   * record out of the file.
   */
  public interface BookSaver {
    boolean canSave(Map<String, Object> book);
  }

  /**
   * Writes a plist root holding one array of dicts, one dict per accepted record, in list order.
   * Entries with null values are skipped. Returns true once the document is ended; any caught
   * exception yields false.
   */
  public boolean saveBookList(File bookList, BookSaver bookSaver) {
    try {
      FileOutputStream fos = new FileOutputStream(bookList);
      XmlSerializer serializer = Xml.newSerializer();
      serializer.setOutput(new OutputStreamWriter(fos));
      serializer.startDocument("UTF-8", true);
      serializer.startTag("", "plist");

      serializer.startTag("", "array");
      for (int i = 0; i < mAllBooks.size(); i++) {
        if (!bookSaver.canSave(mAllBooks.get(i))) {
          MyLog.v(TAG, "continue");
          continue;
        }

        serializer.startTag("", "dict");

        Map<String, Object> b = mAllBooks.get(i);
        for (Map.Entry<String, Object> e : b.entrySet()) {
          Object v = e.getValue();
          if (v == null) {
            continue;
          }

          serializer.startTag("", "key");
          serializer.text(e.getKey());
          serializer.endTag("", "key");

          // the value's class name becomes the plist type tag
          String name = v.getClass().getSimpleName().toLowerCase();
          // Integer, Long, Boolean, String and ReadStatus produce the tags integer, long, boolean,
          // string and readstatus, which readBookList turns back into values. A value of any other
          // class is written but skipped when read.
          serializer.startTag("", name);
          serializer.text(v.toString());
          serializer.endTag("", name);
        }

        serializer.endTag("", "dict");
      }
      serializer.endTag("", "array");

      serializer.endTag("", "plist");
      serializer.endDocument();

      return true;
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (IllegalArgumentException e) {
      e.printStackTrace();
    } catch (IllegalStateException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
    return false;
  }

  /**
   * Removes every record, not just the given one, whose file sign matches, ignoring case. If the
   * given record has no sign, nothing is removed.
   */
  public void removeDoc(Map<String, Object> book) {
    if (book == null) {
      return;
    }

    Object docId = book.get(FILE_SIGN);
    String docId_str = null;
    if (docId != null) {
      docId_str = docId.toString();
    }
    for (Iterator<Map<String, Object>> i = mAllBooks.iterator(); i
        .hasNext();) {
      Map<String, Object> tempBook = i.next();
      Object tempId = tempBook.get(FILE_SIGN);
      if (tempId == null) {
        continue;
      }
      if (docId_str == null) {
        continue;
      }
      if (docId_str.equalsIgnoreCase(tempId.toString())) {
        i.remove();
      }
    }
  }

  /**
   * Prefers the file sign and falls back to FileMD5, returning null when neither is set.
   */
  public static String getMD5(Map<String, Object> book) {
    Object fn = book.get(FILE_SIGN);
    String md5 = null;
    if (fn != null) {
      md5 = fn.toString();
    } else {
      fn = book.get(FILE_MD5);
      if (fn == null) {
        return null;
      }
      md5 = fn.toString();
    }

    return md5;
  }

  /**
   * Returns the absolute path of a per-book directory named by id under the user book profile
   * directory, creating it when it does not exist.
   */
  public String getBookProfile(String id) {
    File profile = new File(
        MyCnkiAccount.getUserBookProfileDir(), id);

    if (!profile.exists()) {
      profile.mkdirs();
    }

    return profile.getAbsolutePath();
  }

  /**
   * Generic form of the lookups above: the first record whose value under key matches value,
   * ignoring case. Records lacking the key are skipped.
   */
  public static Map<String, Object> findData(String key, String value,
      List<Map<String, Object>> books) {
    for (int i = 0; i < books.size(); i++) {
      Map<String, Object> orgBook = books.get(i);
      Object orgValueObj = orgBook.get(key);
      if(orgValueObj==null)
    	  continue;
      String vStr = orgValueObj.toString();
      if (vStr.compareToIgnoreCase(value) == 0) {
        return orgBook;
      }
    }
    return null;
  }

  public static final int TYPE_ALL_DOC = 1;
  public static final int TYPE_LOCAL_DOC = 2;
  public static final int TYPE_DOWNLOAD = 3;
  public static final int TYPE_DOWNLOADING = 4;
  public static final int TYPE_MY_FAVORITES = 5;

  /**
   * mAllBooks is the main list every lookup searches. mTempBooks only holds records added while
   * locked, until unlock moves them across.
   */
  List<Map<String, Object>> mAllBooks = new ArrayList<Map<String, Object>>();
  List<Map<String, Object>> mTempBooks = new ArrayList<Map<String, Object>>();

  // 返回具体文件的大小
  public static int getFileSize(Map<String, Object> curBook) {
    Integer sizeObj = (Integer) curBook.get(BooksManager.FILE_SIZE);
    if (sizeObj == null) {
      return 0;
    }

    return sizeObj.intValue();
  }

  /**
   * Computed in float and truncated. For example, CurSize 512 of FileSizeCount 2048 gives 25. The
   * result is capped at 100, so a zero total with some bytes received gives 100, and zero of zero
   * gives 0.
   */
  public static int getDownloadPercent(Map<String, Object> curBook) {
    Integer sizeObj = (Integer) curBook.get(BooksManager.FILE_SIZE_COUNT);
    if (sizeObj == null) {
      return 0;
    }
    int fileSize = sizeObj.intValue();

    Object curSizeObj = curBook.get(BooksManager.CUR_SIZE);
    if (curSizeObj == null) {
      return 0;
    }
    int curSize = ((Integer) curSizeObj).intValue();
    int percent = (int) (((float) curSize / fileSize) * 100);
    return percent > 100 ? 100 : percent;
  }

  /**
   * Same calculation as getDownloadPercent, using the EPUB size keys.
   */
  public static int getEpubDownloadPercent(Map<String, Object> curBook) {
    Integer sizeObj = (Integer) curBook.get(BooksManager.EPUB_FILE_SIZE);
    if (sizeObj == null) {
      return 0;
    }
    int fileSize = sizeObj.intValue();

    Object curSizeObj = curBook.get(BooksManager.EPUB_CUR_SIZE);
    if (curSizeObj == null) {
      return 0;
    }
    int curSize = ((Integer) curSizeObj).intValue();
    int percent = (int) (((float) curSize / fileSize) * 100);
    return percent > 100 ? 100 : percent;
  }
}

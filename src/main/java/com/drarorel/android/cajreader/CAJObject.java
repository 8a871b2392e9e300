package com.drarorel.android.cajreader;

import com.drarorel.android.util.GeneralUtil;

import java.io.File;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.geometerplus.fbreader.book.Book;

public class CAJObject implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Native handles; 0 means none or already released, which the getters and close check for.
     */
    protected long mFileHandle = 0;
    protected long mErrorHandle = 0;
    protected long mAutoXMLHandle = 0;
    private boolean mIsNetFile = false;

    /**
     * Reentrant, so a thread that already called lock() can still call the locked wrapper methods
     * without blocking itself.
     */
    Lock mOpenLock = new ReentrantLock();

    /**
     * Cached total size; 0 means not read yet, so getFileSize asks the native library again until
     * it gets a nonzero value.
     */
    private int mFileSize = 0;

    private Book mBook = null;

    private String mPathName;

    private boolean mSendCompleteMessage = false; // 是否发送过下载完毕的消息

    public boolean isSendComplleteMessage() {
        return mSendCompleteMessage;
    }

    public void setSendCompleteMessaeg() {
        this.mSendCompleteMessage = true;
    }

    private OpenListener openListener = null;

    public OpenListener getOpenListener() {
        return openListener;
    }

    public void setOpenListener(OpenListener openListener) {
        this.openListener = openListener;
    }

    /**
     * Asks the native library for the local path behind a handle and decodes the bytes as UTF-8;
     * returns null for handle 0 or when no data comes back.
     */
    public static String getPathByHandle(long handle) {
        if (handle == 0) {
            return null;
        }
        String path = null;
        // 13: 文档文件路径
        byte[] data = ReaderExLib.GetDocInfoEx(handle, 13);
        if (data == null) {
            return null;
        }
        try {
            path = new String(data, 0, data.length, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported in Java, so this branch is not expected; if reached, the
            // method returns null.
            e.printStackTrace();
        }
        return path;
    }

    public int getFileSize() {
        if (getFileHandle() == 0) {
            return 0;
        }
        // The total size does not change once known, so it is read once under the lock and cached,
        // while getCurSize queries the downloaded size on every call.
        if (mFileSize == 0) {
            lock();
            // 10: 文件总大小
            byte[] data = ReaderExLib.GetDocInfoEx(getFileHandle(), 10);
            if (data != null) {
                mFileSize = GeneralUtil.byte2int(data, 0);
            }
            unlock();
        }
        return mFileSize;
    }

    public int getCurSize() {
        if (getFileHandle() == 0) {
            return 0;
        }
        int curSize = 0;
        lock();
        // 11: 已下载大小
        byte[] data = ReaderExLib.GetDocInfoEx(getFileHandle(), 11);
        if (data != null) {
            curSize = GeneralUtil.byte2int(data, 0);
        }
        unlock();
        return curSize;
    }

    /**
     * Local files and objects without a file handle count as complete, so only an open network
     * file asks the native library.
     */
    public boolean isDownloadComplete() {
        if (!isNetFile()) {
            return true;
        }

        if (getFileHandle() == 0) {
            return true;
        }

        return ReaderExLib.IsFileComplete(getFileHandle());
    }

    public boolean isNetFile() {
        return mIsNetFile;
    }

    public boolean isEpub() {
        return this.mBook != null;
    }

    private String mFileName;

    public CAJObject(String fileName, long fileHandle, long errorHandle) {
        mFileHandle = fileHandle;
        mErrorHandle = errorHandle;
        this.mFileName = fileName;
        mPathName = fileName;

        if (fileName.startsWith("cnki://")
                || fileName.startsWith("CNKI://")
                || fileName.startsWith("http://")
                || fileName.startsWith("HTTP://")) {
            mIsNetFile = true; // 判定是否为网络文件
            if (fileHandle != 0) {
                mPathName = getPathByHandle(fileHandle);
            }
        }
    }

    public long getFileHandle() {
        return this.mFileHandle;
    }

    public Book getBook() {
        return this.mBook;
    }

    /**
     * EPUB form: no native handles are set, so the file handle stays 0 and the object is never a
     * network file.
     */
    public CAJObject(String fileName, Book book) {
        this.mFileName = fileName;
        mPathName = fileName;
        this.mBook = book;
    }

    public long getAutoXMLHandle() {
        return mAutoXMLHandle;
    }

    public long getErrorHandle() {
        return mErrorHandle;
    }

    /**
     * Counts as open when a native handle exists or, without one, when a Book is present and
     * bookIsOk returns true.
     */
    public boolean isOpened() {
        if (mFileHandle == 0) {
            if (mBook != null) {
                if (!mBook.bookIsOk()) {
                    return false;
                }
            } else
                return false;

        }

        return true;
    }

    /**
     * The native error object comes first, then the Book's rights error code, and 0 when neither
     * exists.
     */
    public int getErrorCode() {
        if (mErrorHandle != 0) {
            return ReaderExLib.GetErrorCode(mErrorHandle);
        } else if (mBook != null) {
            return mBook.getRightsErrorCode();
        } else {
            return 0;
        }
    }

    public String getFileName() {
        return this.mFileName;
    }

    /**
     * Returns the last path segment of mFileName, e.g. /sdcard/docs/a.caj gives a.caj.
     */
    public String getName() {
        File file = new File(this.mFileName);
        return file.getName();
    }

    public String getPathName() {
        return this.mPathName;
    }

    /**
     * Handles are released and set to 0 while holding the lock, so a locked native call never runs
     * in the middle of closing; a second close finds zero handles and makes no native calls.
     */
    public void close() {
        lock();
        if (mFileHandle != 0) {
            ReaderExLib.CloseEx(mFileHandle, 1);
            mFileHandle = 0;
        }

        if (mErrorHandle != 0) {
            ReaderExLib.ReleaseErrorObject(mErrorHandle);
            mErrorHandle = 0;
        }
        unlock();

        if (mBook != null) {
            mBook = null;
        }
    }

    /**
     * These wrappers hold the lock for the whole native call and release it in finally, even if
     * the call throws.
     */
    public byte[] FindAll(String szFind, TextFindListener listener) {
        lock();
        try {
            return ReaderExLib.FindAll(getFileHandle(), szFind, listener);
        } finally {
            unlock();
        }
    }

    public PixmapObject DrawPageSlice1(int page, int nWidth, int nHeight,
            int sleft, int stop, int swidth, int sheight, int style,
            int alignid) {
        lock();
        try {
            return ReaderExLib.DrawPageSlice1(getFileHandle(), page, nWidth,
                    nHeight, sleft, stop, swidth, sheight, style, 0, 0, alignid);
        } finally {
            unlock();
        }
    }

    public PixmapObject DrawPageSlice2(int page, int nWidth, int nHeight,
            int sleft, int stop, int swidth, int sheight, int style,
            int alignid) {
        lock();
        try {
            // Unlike DrawPageSlice1, this also passes the XML layout handle set by OpenXML; the
            // two arguments before alignid are always 0.
            return ReaderExLib.DrawPageSlice2(getFileHandle(),
                    getAutoXMLHandle(), page, nWidth, nHeight, sleft, stop,
                    swidth, sheight, style, 0, 0, alignid);
        } finally {
            unlock();
        }
    }

    public SelectTextObject SelectTextEx(int page, int startx, int starty,
            int endx, int endy, int format) {
        lock();
        try {
            return ReaderExLib.SelectTextEx(getFileHandle(), page, startx,
                    starty, endx, endy, format);
        } finally {
            unlock();
        }
    }

    public PageTextObject GetTextInfo(int pageIndex) {
        lock();
        try {
            return ReaderExLib.GetTextInfo(getFileHandle(), pageIndex);
        } finally {
            unlock();
        }
    }

    public int[] GetPageSize(int page) {
        return ReaderExLib.GetPageSize(getFileHandle(), page);
    }

    /**
     * Uses the XML layout handle, so it relies on a successful OpenXML first; otherwise handle 0
     * is passed.
     */
    public int[] GetPageSize1(int page) {
        return ReaderExLib.GetPageSize1(getAutoXMLHandle(), page);
    }

    public byte[] GetCatalogXML() {
        lock();
        try {
            return ReaderExLib.GetCatalogXML(getFileHandle());
        } finally {
            unlock();
        }
    }

    public int GetPageCount() {
        return ReaderExLib.GetPageCount(getFileHandle());
    }

    public boolean IsFileComplete() {
        return ReaderExLib.IsFileComplete(getFileHandle());
    }

    /**
     * Each lock() must be matched by unlock() on the same thread; ReentrantLock throws
     * IllegalMonitorStateException when a thread that does not hold it calls unlock.
     */
    public void lock() {
        mOpenLock.lock();
    }

    public void unlock() {
        mOpenLock.unlock();
    }

    /**
     * Stores the new native handle and reports success when it is nonzero.
     */
    public boolean OpenXML(String pathXML) {
        mAutoXMLHandle = ReaderExLib.OpenXML(pathXML);
        return mAutoXMLHandle != 0;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null)
            return false;
        // Compares only file handles, so any two objects whose handle is 0, such as EPUB objects
        // or closed documents, are equal.
        return ((CAJObject) o).getFileHandle() == getFileHandle();
    }

    @Override
    public int hashCode() {
        // Keeps the low 32 bits of the handle; equal handles give equal hashes, which keeps it
        // consistent with equals.
        return (int) getFileHandle();
    }

    public int PreparePage(int pageIndex, boolean bAllowDummy) {
        return ReaderExLib.PreparePage(getFileHandle(), pageIndex, bAllowDummy);
    }

    public void CloseXML() {
        // The handle is set to 0 after closing, so repeated calls do nothing.
        if (mAutoXMLHandle != 0) {
            ReaderExLib.CloseXML(mAutoXMLHandle);
            mAutoXMLHandle = 0;
        }
    }
}

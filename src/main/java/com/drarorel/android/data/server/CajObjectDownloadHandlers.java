/*
 * Keeps a table of active downloads that maps each handler object, a CAJObject reader or a
 * DownloadUtility, to the book record map it serves, and supports lookups in both directions.
 * Entries leave the table in one of two ways: remove and clear also shut the handler down, closing
 * a CAJObject or stopping a DownloadUtility, while removeNoClose only drops the entry.
 */
package com.drarorel.android.data.server;

import com.drarorel.android.cajreader.CAJObject;
import com.drarorel.android.util.DownloadUtility;

import java.util.HashMap;
import java.util.Map;

/**
 * 下载线程列表封装类
 *
 */
public class CajObjectDownloadHandlers {

    private final String TAG = "CajObjectDownloadHandlers";

    /**下载列表*/
    private Map<Object, Map<String, Object>> mDownloadList = new HashMap<Object, Map<String, Object>>();

    public CajObjectDownloadHandlers()
    {
    }

    public Map<String, Object> get (Object handler)
    {
        return mDownloadList.get(handler);
    }

    /**
     * Reverse lookup by linear scan. Records are compared with Map.equals, so a different map
     * holding the same entries also matches. The first match in HashMap iteration order is
     * returned, or null if there is none.
     */
    public Object get (Map<String, Object> bookData)
    {
        for(Map.Entry<Object, Map<String, Object>> item : mDownloadList.entrySet())
        {
            if(bookData.equals(item.getValue()))
                return item.getKey();
        }
        return null;
    }

    public Map<String, Object> put (Object handler, Map<String, Object> bookData)
    {
        return mDownloadList.put(handler, bookData);
    }

    public int size()
    {
        return mDownloadList.size();
    }

    /**
     * Finds the tracked CAJObject whose native file handle equals hFile. Entries with a null
     * record or a key that is not a CAJObject are skipped, and null is returned when nothing
     * matches.
     */
    public CAJObject getKey (int hFile)
    {
        for(Map.Entry<Object, Map<String, Object>> item : mDownloadList.entrySet())
        {
            Map<String, Object> bookData = item.getValue();
            if(bookData == null)
                continue;

            Object handler = item.getKey();
            if(handler != null && CAJObject.class.isInstance(handler))
            {
                CAJObject  cajObject = (CAJObject)handler;
                if(cajObject.getFileHandle() == hFile)
                    return cajObject;
            }
        }
        return null;
    }

    /**
     * Only these two key types are shut down; a key of any other type is left untouched.
     */
    private void closeDownload(Object key)
    {
        if(CAJObject.class.isInstance(key))
        {
            CAJObject  cajObject = (CAJObject)key;
            cajObject.close();
        }else if(DownloadUtility.class.isInstance(key))
        {
            DownloadUtility downloadUtility = (DownloadUtility)key;
            downloadUtility.stopDownload();
        }
    }

    public void remove (Object handler)
    {
        // If the handler is absent or its stored record is null, nothing is removed and nothing is
        // closed.
        if (mDownloadList.get(handler) != null)
        {
            mDownloadList.remove(handler);
            closeDownload(handler);
        }
    }

    public void removeNoClose (Object handler)
    {
        mDownloadList.remove(handler);
    }

    public void clear()
    {
        // A handler stored with a null record is not closed here, but the final clear still drops
        // it from the table.
        for(Map.Entry<Object, Map<String, Object>> item : mDownloadList.entrySet())
        {
            Map<String, Object> bookData = item.getValue();
            if(bookData == null)
                continue;

            Object handler = item.getKey();
            if (handler != null)
                closeDownload(handler);
        }

        mDownloadList.clear();
    }
}

/*
 * Decides from a book's config map whether its downloaded file can be shared. setShareFile reads
 * the name, download state and path through BooksManager and stores them, and the getters then
 * report what was stored. Before setShareFile runs, the name and path are null and canShareFile is
 * false.
 */
package com.drarorel.android.cnkilaw.reader;

import android.text.TextUtils;

import com.drarorel.android.data.BooksManager;

import java.io.File;
import java.io.Serializable;
import java.util.Map;

public class ShareObject implements Serializable
{
    private String mName;
    
    private boolean mCanShareFile;
    
    private String mPath;
    
    public void setShareFile(Map<String, Object> configMap)
    {
        
        boolean isDownloadComplete = BooksManager.isDownloadComplete(configMap);
        Object clzName = configMap.get("Name");
        // A missing "Name" entry becomes an empty string, so the name is never null once
        // setShareFile has run.
        if(clzName != null) mName = clzName.toString();
        else mName = "";
        // An incomplete download is not shared, even when a partial file exists.
        if(!isDownloadComplete) mCanShareFile = false;
        String path = BooksManager.getPath(configMap);
        // Sharing needs a complete download and an existing file at a non-empty path; mPath is set
        // only when the file exists, otherwise it keeps its earlier value.
        if(!TextUtils.isEmpty(path))
        {
            File file = new File(path);
            if(!file.exists()) mCanShareFile = false;
            else
            {
                mPath = path;
                mCanShareFile = isDownloadComplete;
            }
        }
        else mCanShareFile = false;
        
    }
    
    public boolean canShare()
    {
        // Returns false regardless of setShareFile.
        return false;
    }
    
    public boolean canShareFile()
    {
        return mCanShareFile;
    }
    
    public String getPath()
    {
        return mPath;
    }
    
    public String getFileName()
    {
        return mName;
    }
}

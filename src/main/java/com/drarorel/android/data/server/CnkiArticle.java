/*
 * Article data from the server that adds a download address to CnkiServerData, takes its identity
 * from mTitle, and declares key names used for article data.
 */
package com.drarorel.android.data.server;

import java.util.Map;

public class CnkiArticle extends CnkiServerData {

    //告诉caj阅读器这是一份触屏版文件

    public static String CAJ_TOUCH_ARTICLE_EXT = "thdf";
    /**来源数据库代码*/
    public static String SRC = "src";
    public static String SRC_FROM = "sourcefrom";
    /**类别*/
    public static String TYPE_ID = "typeid";
    /**期刊标识*/
    public static String JOURNAL_PY = "journal_py";

    /**下载地址*/
    private String mDownloadAddress = null;
    
    public void setDownloadAddress(String address){
    	mDownloadAddress = address;
    }

    public String getDownloadAddress(){
    	return mDownloadAddress;
    }
    
    @Override
    public boolean equals(Object o) {
        
        // Two articles are equal when their titles are, matching hashCode.
        if (o instanceof CnkiArticle && this.mTitle.equals(((CnkiArticle) o).mTitle)) {
            return true;
        }
        return false;        
    }
    
    @Override
    public int hashCode() {

        // mTitle must be non-null, both here and in equals.
        return this.mTitle.hashCode();
    }
    
    public static void RefreshReadInfo(Map<String, Object> map){}
        
    /**
     * Treats a record map as an article when the string form of its "instance" value contains ':'.
     * For example "T:F" gives true, and a missing instance gives false.
     */
    public static boolean IsICNKIArticle(Map<String, Object> hashMap)
    {        
        Object objInstance = hashMap.get("instance");
        if (objInstance != null)
        {
            return objInstance.toString().contains(":");
        }
        else
        {
            return false;
        }
    }
}

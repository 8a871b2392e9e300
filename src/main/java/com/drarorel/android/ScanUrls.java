/*
 * Keeps ScanUrl entries in insertion order and exposes them by index; an out-of-range index
 * returns null instead of throwing.
 */
package com.drarorel.android;

import java.util.ArrayList;

/**
 * 扫描启始地址
 */
public class ScanUrls {
    private ArrayList<ScanUrl> mList;

    public ScanUrls() {
        mList = new ArrayList<ScanUrl>();
    }

    public int getSize() {
        return mList.size();
    }

    /**
     * 获取扫描启始地址
     * 
     * @param index
     * @return 越界时返回null
     */
    public ScanUrl getScanUrl(int index) {
        ScanUrl scanUrl = null;
        if (index >= 0 && index < mList.size()) {
            scanUrl = mList.get(index);
        }
        return scanUrl;
    }

    /**
     * 增加扫描启始地址
     * 
     * @param scanUrl
     */
    public void addScanUrl(ScanUrl scanUrl) {
        mList.add(scanUrl);
    }

    /**
     * ScanUrl does not override equals, so this removes the first entry that is the same object;
     * if it is not in the list, nothing changes.
     */
    public void remove(ScanUrl scanUrls) {
        try {
            mList.remove(scanUrls);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

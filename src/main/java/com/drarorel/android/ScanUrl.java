/*
 * Plain holder for three download addresses of a scan: the JSON info address, the index image
 * address and the article image address; setters store the strings as given, with no checks, and
 * unset fields stay null.
 */
package com.drarorel.android;

/**
 * 扫描启始页地址和索引页地址
 */
public class ScanUrl {
    private String mScanInfoUrl; // json地址,包括启始界面的原图下载地址
    private String mScanImgUrl; // 索引原图下载地址
    private String mScanFileUrl; // 文章原图下载地址

    public String getScanInfoUrl() {
        return mScanInfoUrl;
    }

    public void setScanInfoUrl(String infoUrl) {
        mScanInfoUrl = infoUrl;
    }

    public String getScanImgUrl() {
        return mScanImgUrl;
    }

    public void setScanImgUrl(String scanImgUrl) {
        mScanImgUrl = scanImgUrl;
    }

    public String getScanFileUrl() {
        return mScanFileUrl;
    }

    public void setScanFileUrl(String scanFileUrl) {
        mScanFileUrl = scanFileUrl;
    }
}

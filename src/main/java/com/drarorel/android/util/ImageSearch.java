/*
 * Uploads an image file to a search service on a background thread and hands the reply text back
 * through an Android Handler. The public static ImageSearchThread method creates the private
 * thread, and the thread's constructor starts it at once. run posts the file through httpPost and
 * sends a Message whose what is the caller's backId and whose obj is the reply string, or null.
 */
package com.drarorel.android.util;

import android.os.Handler;
import android.os.Message;

import java.io.UnsupportedEncodingException;

/**
 * 图片检索
 */
public class ImageSearch {

    /**
     * Returns the reply decoded as UTF-8, null when Httputil gives no bytes, and an empty string
     * only if UTF-8 decoding throws.
     */
    private static String httpPost(String url, String path) {
        byte[] bytes = Httputil.httpFilePost(url, path);
        if (bytes != null) {
            try {
                return new String(bytes, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            return null;
        }
        return "";
    }

    private static class ImageSearchThread extends Thread {
        private String mPath = null;
        private Handler mParentHandler;
        private int mBackId;

        public ImageSearchThread(String path, Handler handler, int backId) {
            mPath = path;
            mParentHandler = handler;
            mBackId = backId;
            // start runs inside the constructor, so creating the object is enough to launch the
            // request; the fields are assigned first so that run sees them.
            start();
        }

        public void run() {
            String strRet = httpPost("https://image-search.example/cajpost.ashx?fileName=&Description=", mPath);
            // 返回结果
            Message msg = mParentHandler.obtainMessage();
            msg.what = mBackId;
            msg.obj = strRet;
            mParentHandler.sendMessage(msg);
        }
    }


    public static void ImageSearchThread(String path, Handler handler, int backId) {
        new ImageSearchThread(path, handler, backId);
    }
}

/*
 * Sends an image file to the OCR server address and returns the reply text, either directly
 * through OCR or on a new thread that delivers the text to a Handler.
 */
package com.drarorel.android.util;

import android.os.Handler;
import android.os.Message;

import com.drarorel.android.data.ServerAddr;

import java.io.UnsupportedEncodingException;

public class CloudOCR {
    public static String OCR(String filePath) {
        return httpPost(ServerAddr.OCR_SEVER, filePath);
    }

    private static String httpPost(String url, String filePath) {
        byte[] data = Httputil.httpFilePost(url, filePath);
        String sValue = "";

        if (data != null) {
            try {
                // The reply is decoded as UTF-16; no reply yields null, while a decoding failure
                // leaves the empty string.
                sValue = new String(data, "utf-16");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else
            return null;

        return sValue;
    }

    public static void OCRThread(String filePath, Handler handler, int backId) {
        new ocrThread(filePath, handler, backId);
    }

    private static class ocrThread extends Thread {
        private String mPath = null;
        private Handler mParentHandler;
        private int mBackId;

        public ocrThread(String path, Handler handler, int backId) {
            mPath = path;
            mParentHandler = handler;
            mBackId = backId;
            // Starting in the constructor means OCRThread needs no further call.
            start();
        }

        @Override
        public void run() {
            String result = httpPost(ServerAddr.OCR_SEVER, mPath);
            // The result, possibly null, reaches the handler's thread with what set to backId so
            // the receiver can tell this reply apart.
            Message msg = mParentHandler.obtainMessage();
            msg.what = mBackId;
            msg.obj = result;
            mParentHandler.sendMessage(msg);
        }
    }
}

/*
 * Queues HTTP requests onto one shared HttpThreadURL worker that is created on first use. Each
 * addQuery overload checks the URL, turns spaces into plus signs and makes sure the worker runs.
 * It then passes addJob the same eight arguments, using null or 0 for options it does not take,
 * and returns the Job, or null for a null or empty URL. closeQueryThread stops the worker and
 * drops it, so the next query starts a new one.
 */
package com.drarorel.android.util;

import android.os.Handler;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class DataQueryWebApi {

    private static final String TAG = "DataQueryWebApi";// log tag
    /**
     * Shared by all callers; null means no worker has been started since the last close.
     */
    static HttpThreadURL thread = null;

    public static void closeQueryThread() {
        if (thread != null && thread.isAlive()) {
            Log.d(TAG, "closeQueryThread");
            thread.close();

            try {
                // Waits at most 100 ms for the worker to end; the reference is cleared even if it
                // is still running.
                thread.join(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }// 最多wait 100ms

            thread = null;
        }
    }

    static void startQueryThread() {
        if (thread == null) {
            Log.d(TAG, "startQueryThread");
            thread = new HttpThreadURL();
            thread.start();
            // Yields until the new thread reports alive, so no job is queued before it has
            // started.
            while (thread != null && !thread.isAlive()) {
                Thread.yield();
            }
        }
    }

    public static HttpThreadURL.Job addQuery(String url, Handler handler,
                                             int backId) {

        if (url != null && !url.isEmpty()) {
            // For example "a b c" becomes "a+b+c"; other characters are left as they are.
            String url1 = url.replace(" ", "+");
            startQueryThread();
            return thread.addJob(url1, handler, backId, null, null, 0, null, 0);
        }
        return null;

    }

    public static HttpThreadURL.Job addQuery(String url, Handler handler,
                                             int backId, Object inf) {

        if (url != null && !url.isEmpty()) {
            String url1 = url.replace(" ", "+");
            startQueryThread();
            return thread.addJob(url1, handler, backId, inf, null, 0, null, 0);
        }
        return null;

    }

    public static HttpThreadURL.Job addQuery(String url, Handler handler,
                                             int backId, String filename) {

        if (url != null && !url.isEmpty()) {
            String url1 = url.replace(" ", "+");
            startQueryThread();
            return thread.addJob(url1, handler, backId, null, null, 0, filename, 0);
        }
        return null;

    }

    public static HttpThreadURL.Job addQuery(String url, Handler handler,
                                             int backId, int post_times) {
        if (url != null && !url.isEmpty()) {
            String url1 = url.replace(" ", "+");
            startQueryThread();
            return thread.addJob(url1, handler, backId, null, null, post_times, null, 0);
        }
        return null;
    }

    /**
     * Told apart from the (url, handler, backId, int) overload only by parameter order: here the
     * String after the handler is the post body, passed in addJob's fifth slot.
     */
    public static HttpThreadURL.Job addQuery(String url, Handler handler,
                                             String postdata, int backId) {

        if (url != null && !url.isEmpty()) {
            String url1 = url.replace(" ", "+");
            startQueryThread();
            return thread.addJob(url1, handler, backId, null, postdata, 0, null, 0);
        }
        return null;
    }

    public static HttpThreadURL.Job addQuery(String url, Handler handler,
                                             int backId, Object inf, String postdata, String filename) {
        if (url != null && !url.isEmpty()) {
            String url1 = url.replace(" ", "+");
            startQueryThread();
            return thread.addJob(url1, handler, backId, inf, postdata, 0, filename, 0);
        }
        return null;

    }

    public static HttpThreadURL.Job GetUrlWithoutHeader(String url, Handler handler,
                                                        int backId) {
        if (url != null && !url.isEmpty()) {
            String url1 = url.replace(" ", "+");
            startQueryThread();
            // Same as the first addQuery except that the last addJob argument is 1 rather than 0.
            return thread.addJob(url1, handler, backId, null, null, 0, null, 1);
        }
        return null;
    }

    public static String urlEncodeToUTF8ForChinese(String str) {
        try {
            // URLEncoder turns spaces into "+" and each non-ASCII character into its UTF-8 bytes,
            // so "中" becomes "%E4%B8%AD"; null comes back only if UTF-8 is unsupported.
            return URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

}

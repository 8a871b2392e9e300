/*
 * Builds a cloud access token by passing the application context, a name-and-secret string and the
 * current time to a native routine, then Base64-encoding the returned bytes without line breaks.
 * GetCloudAccessToken caches the token in static fields and renews it when it is empty or older
 * than five minutes.
 */
package com.drarorel.android.auth;

import android.text.TextUtils;
import android.util.Base64;

import com.drarorel.android.cnkilaw.CnkiLawApplication;

public class Auth {

    static {
        // Runs once when the class is initialised, so the native method is bound before any call
        // to CreateRequest.
        System.loadLibrary("auth");
    }

    public static String CreateRequest(Object AndroidContext,
            String APPNameAndSecret, long timestamp) {
        byte[] result = nativeCreateRequest(AndroidContext, APPNameAndSecret,
                timestamp);
        if (result != null) {
            return Base64.encodeToString(result, android.util.Base64.NO_WRAP);
        }

        return null;
    }

    private static String cloudAccessToken = null;
    private static long lastCreateRequestTime = 0;

    public static String GetCloudAccessToken() {
        if (TextUtils.isEmpty(cloudAccessToken)
                || System.currentTimeMillis() - lastCreateRequestTime > 5 * 60 * 1000) {
            cloudAccessToken = CreateRequest(CnkiLawApplication.getInstance(),
                    "<APP_NAME>|<APP_SECRET>", System.currentTimeMillis());
            // If CreateRequest returned null, the time is still recorded, but the isEmpty check
            // forces another attempt on the next call.
            lastCreateRequestTime = System.currentTimeMillis();
        }

        return cloudAccessToken;
    }

    private native static byte[] nativeCreateRequest(Object AndroidContext,
            String APPNameAndSecret, long timestamp);
}

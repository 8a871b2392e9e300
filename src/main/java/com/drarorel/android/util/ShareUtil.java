/*
 * Holds one method, showShare, whose body is empty, so calling it has no effect.
 */
package com.drarorel.android.util;

import android.content.Context;

public class ShareUtil {
    public void showShare(Context context) {
    }

}

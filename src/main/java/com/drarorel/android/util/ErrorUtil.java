/*
 * Reads the app's own version name from the package manager, returning an empty string if the
 * lookup throws.
 */
package com.drarorel.android.util;

import android.content.Context;

public class ErrorUtil {
	private final Context myContext;

    public ErrorUtil(Context context) {
        myContext = context;
    }

    public String getVersionName(){
    	String versionName;
    	try {
            versionName = myContext.getPackageManager().getPackageInfo(myContext.getPackageName(), 0).versionName;
	    } catch (Exception e) {
	       	versionName="";
		}
    	return versionName;
    }
}

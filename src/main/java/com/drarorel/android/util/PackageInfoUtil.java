/*
 * Returns the package name of the application object that getInstance hands back.
 */
package com.drarorel.android.util;

import com.drarorel.android.cnkilaw.CnkiLawApplication;

public class PackageInfoUtil {
	public static String getPackageName() {
		return CnkiLawApplication.getInstance().getPackageName();
	}
}

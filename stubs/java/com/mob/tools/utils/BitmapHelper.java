package com.mob.tools.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

/** Stand-in for the Mob SDK's bitmap helper: saves a bitmap as PNG in the cache and gives its path. */
public class BitmapHelper {
	public static String saveBitmap(Context context, Bitmap bitmap) throws Exception {
		File file = new File(context.getCacheDir(), "share_" + System.currentTimeMillis() + ".png");
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file.getAbsolutePath();
	}
}

/*
 * Crops a rectangle out of an activity's window image and writes it as a JPEG file. shoot turns
 * two corner points into a rectangle and checks it against the display size. takeScreenShot then
 * cuts that area from the decor view's drawing cache, moved down by the status bar height. savePic
 * writes the result, and the bitmap is returned only when both steps succeed; otherwise the result
 * is null.
 */
package com.drarorel.android.cajreader;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ScreenShot {
    // 获取指定Activity的截屏
    private static Bitmap takeScreenShot(Activity activity, int x, int y,
            int width, int height) {
        // 截取整个窗口的View
        View view = activity.getWindow().getDecorView();
        // Turning the cache on and building it makes getDrawingCache hold a bitmap of the whole
        // decor view.
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap b1 = view.getDrawingCache();
        // 获取状态栏高度
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // The top of the visible display frame is used as the status bar height, so callers give y
        // from just below the status bar.
        int statusBarHeight = frame.top;

        // Stays null if memory runs out, or if the rectangle, moved below the status bar, leaves
        // the window's picture, so shoot returns null instead of crashing.
        Bitmap bitmap = null;
        // Only the bottom edge is checked here, since shoot already bounded x and width; for
        // example, a status bar of 50, y of 100 and height of 200 need a cache at least 350 tall.
        if (y + statusBarHeight + height <= b1.getHeight()) try {
            bitmap = Bitmap.createBitmap(b1, x, y + statusBarHeight, width,
                    height);
        } catch (OutOfMemoryError ex) {
            ex.printStackTrace();
        }
        // Frees the cache built above once the crop has been taken.
        view.destroyDrawingCache();
        return bitmap;
    }

    // 保存为JPEG文件
    private static boolean savePic(Bitmap b, String strFileName) {

        File file = new File(strFileName);
        FileOutputStream fos = null;
        try {
            // Any existing file is removed first, and the result of delete is ignored.
            if (file.exists()) {
                file.delete();
            }
            fos = new FileOutputStream(strFileName);
            // Writes at JPEG quality 90.
            b.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.flush();
            fos.close();
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static Bitmap shoot(Activity a, String filename, int x0, int y0,
            int x1, int y1) {
        int x, y, width, height;

        // 计算截取的矩形区域
        if (x1 > x0) {
            x = x0;
            width = x1 - x0;
        } else {
            x = x1;
            width = x0 - x1;
        }
        if (y1 > y0) {
            y = y0;
            height = y1 - y0;
        } else {
            y = y1;
            height = y0 - y1;
        }

        // 检查区域是否在屏幕范围内
        if (x < 0 || y <0 || width <= 0 || height <= 0 || x + width > a.getWindowManager().getDefaultDisplay().getWidth()
                || y + height > a.getWindowManager().getDefaultDisplay().getHeight())
            return null;

        // 开始截取位图
        Bitmap bmp = ScreenShot.takeScreenShot(a, x, y, width, height);
        if (bmp == null)
            return null;
        // 把位图保存为文件
        return ScreenShot.savePic(bmp, filename)? bmp: null;
    }
}

/*
 * Caches the display metrics of the given Context and derives the physical diagonal in inches, the
 * density scale and the text scale from them. refresh runs in the constructor and must be called
 * again after the display changes, since every getter reads the cached values. The Configuration
 * is captured once and never refreshed. The navigation width is 0 until set and is subtracted only
 * by getScreenWidth.
 */
package com.drarorel.android.util;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

public class ScreenInfomation {

    public static final float LARGE_SCREEN = 6.0f;

    private DisplayMetrics mDisplay;
    private Configuration mConfig;
    private float mScreenSize;
    private float mScale = 1.0f;
    private float mTextScale = 1.0f;
    private Context mContext;
    private int mNaviWidth = 0;

    public ScreenInfomation(Context context) {
        mContext = context;
        mConfig = context.getResources().getConfiguration();
        refresh();
    }

    public void refresh() {
        mDisplay = mContext.getResources().getDisplayMetrics();
        // Sizes in inches: a 1080×1920 screen at 480 dpi gives x=2.25 and y=4, a size of about 4.59.
        float x = (float) mDisplay.widthPixels / mDisplay.densityDpi;
        float y = (float) mDisplay.heightPixels / mDisplay.densityDpi;
        mScreenSize = (float) Math.sqrt((double) (x * x + y * y));
        // 240 dpi gives a scale of 1.5.
        mScale = mDisplay.densityDpi / 160f;
        mTextScale = mDisplay.scaledDensity;
    }

    /*
     * 获得状态栏的高度
     */
    public int getStatusHeight() {

        int statusHeight = 0;
        Class<?> c;
        try {
            // Reads the platform's internal status_bar_height dimen id by reflection; any failure,
            // such as a missing class or field, leaves the height at 0.
            c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            int resourceId = Integer.parseInt(c
                    .getField("status_bar_height").get(obj)
                    .toString());
            statusHeight = mContext.getResources()
                    .getDimensionPixelSize(resourceId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return statusHeight;
    }

    // 设置导航宽度
    public void setNaviWidth(int width) {
        mNaviWidth = width;
    }

    // 获取导航宽度
    public int getNaviWidth() {
        return mNaviWidth;
    }

    public int getScreenWidth() {
        return mDisplay.widthPixels - mNaviWidth;
    }

    public int getWidth() {
        return mDisplay.widthPixels;
    }
    
    public int getWidthDP(){
        // The result is truncated: 1080 pixels at density 3.0 give 360, and at density 2.75 give
        // 392.
        return (int)(mDisplay.widthPixels / mDisplay.density);
    }
    
    public int dpToPx(int dp){  
        // Adding 0.5 rounds to the nearest pixel instead of truncating: 3 dp at density 1.5 gives
        // 4.5 + 0.5 = 5 pixels, not 4.
        return (int)(dp * mDisplay.density + 0.5f);  
       }  

    public int getHeight() {
        return mDisplay.heightPixels;
    }

    public float getSize() {
        return mScreenSize;
    }

    public float getScale() {
        return mScale;
    }

    public float getTextScale() {
        return mTextScale;
    }

    /**
     * Compared with the diagonal in inches from refresh.
     */
    public boolean isLarge() {
        return mScreenSize >= LARGE_SCREEN;
    }

    public Configuration getConfiguration() {
        return mConfig;
    }
}

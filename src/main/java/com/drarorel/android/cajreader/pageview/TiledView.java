/*
 * Draws one laid-out page into an Android View, showing a white area with an animated loading icon
 * until the page bitmap is ready. setViewPages stores the page's LayoutObject and derives the
 * bitmap rectangle and the icon rectangle. layoutView places the view with a 5-pixel border and
 * starts a Timer. Each tick advances the frame and posts a message, and the Handler then calls
 * invalidate on its own thread. onDraw asks myview for the page image on every draw; once one
 * arrives, setBitmap stops the timer and draws the image, the notes and any selected text.
 */
package com.drarorel.android.cajreader.pageview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;

import com.drarorel.android.cajreader.PageRender;
import com.drarorel.android.cajreader.PixmapObject;
import com.drarorel.android.cajreader.R;
import com.drarorel.android.cajreader.note.NoteObject;
import com.drarorel.android.cajreader.note.PageNoteObjects;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

public class TiledView extends View {
    Paint paint = new Paint();

    LayoutObject obj1 = null;
    LayoutObject obj2 = null;

    Rect dstRect1 = new Rect();
    Rect dstRect2 = new Rect();

    int mIconSize;

    /**
     * Twelve loading frames, decoded once and shared by every instance.
     */
    static Bitmap[] mLoading;

    Bitmap mBakBitmap = null;

    PageRender.MyView myview;
    /**
     * Number of running update timers across all TiledViews: each start increments it and each
     * cancel decrements it.
     */
    static int test_count = 0;

    int mLoadingIndex = 0;

    /**
     * Bound to the constructing thread, so invalidate runs there rather than on the Timer thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message m) {
            if (m.what == 0) {
                invalidate();
            }
            super.handleMessage(m);
        }
    };

    Timer mUpdateTimer = null;

    public void close() {


        // The count is decremented only when a timer exists, keeping it matched with starts.
        if (mUpdateTimer != null) {
            test_count--;
            mUpdateTimer.cancel();
            mUpdateTimer = null;
            mBakBitmap = null;
        }
    }

    public LayoutObject getTopPageObject() {
        return obj1;
    }

    public int getTopPage() {
        return obj1.page;
    }

    public TiledView(Context context) {
        super(context);
    }

    public TiledView(Context context, PageRender.MyView myview) {
        super(context);

        this.myview = myview;
        this.setBackgroundResource(R.drawable.view_frame);
        Resources res = getResources();
        paint.setAntiAlias(true);

        if (mLoading == null) {
            mLoading = new Bitmap[12];
            mLoading[0] = BitmapFactory.decodeResource(res, R.drawable.blue_loading0);
            mLoading[1] = BitmapFactory.decodeResource(res, R.drawable.blue_loading1);
            mLoading[2] = BitmapFactory.decodeResource(res, R.drawable.blue_loading2);
            mLoading[3] = BitmapFactory.decodeResource(res, R.drawable.blue_loading3);
            mLoading[4] = BitmapFactory.decodeResource(res, R.drawable.blue_loading4);
            mLoading[5] = BitmapFactory.decodeResource(res, R.drawable.blue_loading5);
            mLoading[6] = BitmapFactory.decodeResource(res, R.drawable.blue_loading6);
            mLoading[7] = BitmapFactory.decodeResource(res, R.drawable.blue_loading7);
            mLoading[8] = BitmapFactory.decodeResource(res, R.drawable.blue_loading8);
            mLoading[9] = BitmapFactory.decodeResource(res, R.drawable.blue_loading9);
            mLoading[10] = BitmapFactory.decodeResource(res, R.drawable.blue_loading10);
            mLoading[11] = BitmapFactory.decodeResource(res, R.drawable.blue_loading11);
        }

        mIconSize = res.getDimensionPixelSize(R.dimen.icon_size) / 2;
    }

    public void layoutView(int l, int t, int r, int b) {

        mLoadingIndex = 0;

        // The view reaches 5 pixels past the given bounds on every side, and setViewPages shifts
        // the page origin by the same 5 to match.
        this.layout(l - 5, t - 5, r + 5, b + 5);

        this.setVisibility(View.VISIBLE);

        // A timer starts after 1 s and ticks every 200 ms, but only if this view has none and
        // fewer than three are running. A view refused here shows a still first frame.
        if (mUpdateTimer == null && test_count < 3) {
            test_count++;
            mUpdateTimer = new Timer();
            mUpdateTimer.schedule(new TimerTask() {

                public void run() {
                    // Written once, so onDraw on the UI thread never reads an index past the frames.
                    mLoadingIndex = (mLoadingIndex + 1) % mLoading.length;
                    handler.sendEmptyMessage(0);
                }
            }, 1000, 200);
        }
    }

    public void setViewPages(LayoutObject obj1, LayoutObject obj2) {
        DisplayMetrics dm = getResources().getDisplayMetrics();

        // The status bar height is read through reflection on a hidden resource class. Any failure
        // leaves it at 0, so the whole screen height is used.
        int statusBarHeight = 0;
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object o = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(o).toString());
            statusBarHeight = getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();
        }


        int screen_w = dm.widthPixels;
        int screen_h = dm.heightPixels - statusBarHeight;
        this.obj1 = obj1;
        this.obj2 = obj2;

        if (obj1 != null) {
            obj1.ptViewOrg.x += 5;
            obj1.ptViewOrg.y += 5;

            dstRect1.set(obj1.ptViewOrg.x, obj1.ptViewOrg.y,
                    obj1.ptViewOrg.x + obj1.width,
                    obj1.ptViewOrg.y + obj1.height);

            // The loading area is the page size clipped to the screen size.
            int w = Math.min(screen_w, obj1.width);
            int h = Math.min(screen_h, obj1.height);
            dstRect2.set(obj1.ptViewOrg.x, obj1.ptViewOrg.y, w, h);

            // centre the loading icon in that area
            dstRect2.set(dstRect2.centerX() - mIconSize, dstRect2.centerY() - mIconSize,
                    dstRect2.centerX() + mIconSize, dstRect2.centerY() + mIconSize);
        }
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (obj1 == null)
            return;

        // Queried on every draw, so the loading frame keeps showing until myview returns a bitmap.
        PixmapObject pix = myview.getPageImage(obj1.page, obj1.scale, 1);

        if (pix != null && pix.getBitmap() != null)
            setBitmap(pix.getBitmap(), canvas);
        else {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.WHITE);
            canvas.drawRect(5, 5, this.getWidth()-5, this.getHeight()-5, paint);

            canvas.drawBitmap(mLoading[mLoadingIndex], null, dstRect2, paint);
        }
    }

    private void setBitmap(Bitmap bmp, Canvas canvas) {
        // Stopping the timer here frees a slot in test_count for another view once this page has
        // its image.
        if (mUpdateTimer != null) {
            test_count--;
            mUpdateTimer.cancel();
            mUpdateTimer = null;
        }

        canvas.drawBitmap(bmp, null, dstRect1, paint);

        PageNoteObjects pn = myview.getPageObjects(obj1.page, false);

        // Notes and the selected text object share the page origin, with scale times device DPI as
        // their drawing scale.
        if (pn != null && myview.canShowNote())
            pn.draw(canvas, paint, obj1.ptViewOrg, obj1.scale * myview.getDeviceDPI());

        NoteObject obj = myview.getSelectTextObject(obj1.page);
        if (obj != null) {
            obj.draw(canvas, paint, obj1.ptViewOrg, obj1.scale * myview.getDeviceDPI());
        }
    }
}

/*
 * Stacks pages vertically. layoutPages picks the scale, gives each page a pixel box centred across
 * the content and sets the content size. calcViewPage finds the top, last and current pages for a
 * scroll position from those boxes, and getViewPages turns that range into layout objects. The
 * turn methods scroll to a page's box. So layoutPages must run again after any change of scale,
 * view size or pages, before the others.
 */
package com.drarorel.android.cajreader.pageview;

import android.graphics.Rect;

import com.drarorel.android.cajreader.PageLayout;
import com.drarorel.android.cajreader.PageRender;

import java.util.List;

/** All pages stacked top to bottom, each centred across, PageMarge apart, at one scale. */
public class ContinuousPageLayout extends PageLayout {

    @Override
    public void layoutPages(PageRender render) {
        if (render.mPageCount == 0) {
            return;
        }
        Rect targetRect = render.getBounds();
        // The widest page in pixels at 100%. An 8.5-inch page is 61200 units, which at 160 dpi
        // gives 1360 pixels.
        float widest = mulDiv(render.mMaxPageWidth, render.deviceDPI, 7200.f);
        if (render.ScaleMode == PageRender.SCALE_MODE.FITWIDTH) {
            // Fits the widest page between both side margins. A 720-pixel view with a 20-pixel
            // margin gives (720-40)/1360 = 0.5 for that page.
            render.setScale((targetRect.width() - 2 * render.PageMarge.cx) / widest);
        } else if (render.ScaleMode == PageRender.SCALE_MODE.FITWIDTH2) {
            // Like FITWIDTH but for twice the view's width, so the widest page is about two views
            // wide.
            render.setScale((targetRect.width() * 2 - 2 * render.PageMarge.cx) / widest);
        } else {
            render.setScale(render.mScale);
        }
        float scaleF = render.getScaleF();
        // Content width is the widest page at scaleF plus both margins. It is never narrower than
        // the view, so narrow pages still centre in it.
        szTotal.width = (int) mulDiv(render.mMaxPageWidth, scaleF, 7200.f) + 2 * render.PageMarge.cx;
        if (szTotal.width < targetRect.width()) {
            szTotal.width = targetRect.width();
        }
        float y = render.PageMarge.cy;
        for (int i = 0; i < render.mPageCount; i++) {
            PageSize pageSize = render.pageSizes.get(i);
            float w = mulDiv(pageSize.cx, scaleF, 7200.f);
            float h = mulDiv(pageSize.cy, scaleF, 7200.f);
            float x = (szTotal.width - w) / 2;
            PageBox r = render.pageRects.get(i);
            r.setRect(x, y, x + w, y + h);
            r.scale = render.getScale();
            r.scaleF = scaleF;
            // Each page is followed by a vertical margin, so the final y includes one below the
            // last page.
            y += h + render.PageMarge.cy;
        }
        szTotal.height = (int) y;
        contentRect.set(0, 0, szTotal.width, szTotal.height);
    }

    @Override
    public void calcViewPage(PageRender render, int x, int y) {
        if (render.mPageCount == 0) {
            return;
        }
        int bottom = y + render.getBounds().height();
        // Page numbers are 1-based while pageRects is indexed from 0. If no page ends below y, the
        // last page counts as the top one.
        render.mTopPage = render.mPageCount;
        for (int i = 1; i <= render.mPageCount; i++) {
            if (render.pageRects.get(i - 1).bottom > y) {
                render.mTopPage = i;
                break;
            }
        }
        render.mLastPage = render.mTopPage;
        // Adds the next page, index mLastPage (page mLastPage+1), while its top lies above the
        // view's bottom edge.
        while (render.mLastPage < render.mPageCount && render.pageRects.get(render.mLastPage).top < bottom) {
            render.mLastPage++;
        }
        // The current page is the one across the middle of the view.
        int middle = y + render.getBounds().height() / 2;
        render.mCurPage = render.mLastPage;
        // Only pages before mLastPage are checked, so if none ends below the middle the last
        // visible page is current. With pages 3 to 5 visible and the middle inside page 4, page 3
        // ends above it and page 4 is chosen.
        for (int i = render.mTopPage; i < render.mLastPage; i++) {
            if (render.pageRects.get(i - 1).bottom > middle) {
                render.mCurPage = i;
                break;
            }
        }
    }

    @Override
    public void getViewPages(PageRender render, Rect drawRect, List<LayoutObject> viewObjs) {
        if (render.mPageCount == 0) {
            return;
        }
        // One object per visible page, mTopPage to mLastPage inclusive. box is the page in its own
        // pixels, starting at the origin.
        for (int page = render.mTopPage; page <= render.mLastPage; page++) {
            PageBox pb = render.pageRects.get(page - 1);
            LayoutObject obj = new LayoutObject();
            obj.type = 1;
            obj.page = page;
            obj.ptViewOrg1.set(pb.left, pb.top);
            obj.box.set(0, 0, pb.width(), pb.height());
            obj.width = pb.width();
            obj.height = pb.height();
            obj.scale = pb.scale;
            viewObjs.add(obj);
        }
    }

    @Override
    public void turnToPage(PageRender render, int index, int x, int y) {
        // Pages outside 1 to mPageCount are ignored.
        if (index < 1 || index > render.mPageCount) {
            return;
        }
        render.mCurPage = index;
        PageBox pb = render.pageRects.get(index - 1);
        // An x of -1 goes to the page's top at the content's left edge; otherwise it goes to
        // (left+x, top+y).
        render.setContentOffset(x == -1 ? 0 : pb.left + x, pb.top + (x == -1 ? 0 : y));
    }

    @Override
    public void turnToPageQuick(PageRender render, int index, int x, int y) {
        if (index < 1 || index > render.mPageCount) {
            return;
        }
        render.mCurPage = index;
        PageBox pb = render.pageRects.get(index - 1);
        // Scrolls a zero-size rectangle at the target point into view, then lays out the tiled
        // view right away for the new position.
        render.scrollRectToVisibleQuick(new Rect(x == -1 ? 0 : pb.left + x, pb.top + (x == -1 ? 0 : y), 0, 0));
        render.myview.layoutTiledView();
    }
}

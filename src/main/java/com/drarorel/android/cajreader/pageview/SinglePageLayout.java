/*
 * Lays out pages for a view that shows one page, or one two-page spread, at a time. layoutPages
 * picks the render scale from the fit mode, sizes the scrollable total area szTotal, and fills
 * render.pageRects with each page's box. calcViewPage then sets the visible page range from
 * mCurPage, and getViewPages turns that range and the stored boxes into LayoutObjects for drawing.
 * turnToPage and turnToPageQuick move mCurPage and reset the content offset. layoutPages must run
 * before getViewPages reads pageRects. Page numbers held in render are 1-based, while pageRects is
 * indexed from 0.
 */
package com.drarorel.android.cajreader.pageview;

import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;

import com.drarorel.android.cajreader.PageLayout;
import com.drarorel.android.cajreader.PageRender;

import java.util.List;

public class SinglePageLayout extends PageLayout {

    public SinglePageLayout() {
        super();
    }

    @Override
    public void layoutPages(PageRender render) {
        // Returns before any scale change, so an empty document keeps the previous scale and
        // szTotal.
        if (render.mPageCount == 0) {
            return;
        }

        Rect targetRect = render.getBounds();

        // In spread mode every slot is sized from the largest page (mMaxPageWidth and
        // mMaxPageHeight), so both halves of a spread are the same width.
        if (render.isDoublePage()) {
            // FITWIDTH takes the smaller of the height-fit and half-width-fit scales, so a whole
            // spread with margins fits the bounds. FITWIDTH2 doubles the height allowance and fits
            // one slot to the full width, so the spread can run past the bounds. Any other mode
            // keeps the current scale.
            if (render.ScaleMode == PageRender.SCALE_MODE.FITWIDTH) {
                float scale1 = (targetRect.height() - 2 * render.PageMarge.cy) / mulDiv(render.mMaxPageHeight, render.deviceDPI, 7200.f);
                float scale2 = (targetRect.width() / 2 - 2 * render.PageMarge.cx) / mulDiv(render.mMaxPageWidth, render.deviceDPI, 7200.f);

                render.setScale(Math.min(scale1, scale2));
            } else if (render.ScaleMode == PageRender.SCALE_MODE.FITWIDTH2) {
                float scale1 = (targetRect.height() * 2 - 2 * render.PageMarge.cy) / mulDiv(render.mMaxPageHeight, render.deviceDPI, 7200.f);
                float scale2 = (targetRect.width() - 2 * render.PageMarge.cx) / mulDiv(render.mMaxPageWidth, render.deviceDPI, 7200.f);

                render.setScale(Math.min(scale1, scale2));
            }

            float pageWidth = mulDiv(render.mMaxPageWidth, render.getScaleF(), 7200.f);
            // szTotal starts as one slot high and two slots wide, before margins.
            float pageHeight = szTotal.height = (int) mulDiv(render.mMaxPageHeight, render.getScaleF(), 7200.f);

            szTotal.width = (int) (2 * pageWidth);


            // A content size smaller than the bounds less margins is widened to the full bounds;
            // otherwise margins are added on both sides. With bounds 1000 wide and margin 10, a
            // spread of 900 is below 980 and becomes 1000, while a spread of 990 becomes 1010.
            if (szTotal.width < targetRect.width() - 2 * render.PageMarge.cx) {
                szTotal.width = targetRect.width();
            } else {
                szTotal.width += 2 * render.PageMarge.cx;
            }

            if (szTotal.height < targetRect.height() - 2 * render.PageMarge.cy) {
                szTotal.height = targetRect.height();
            } else {
                szTotal.height += 2 * render.PageMarge.cy;
            }

            int i;
            // Pages are paired as (0,1), (2,3) and so on. Stopping before mPageCount - 1 keeps i +
            // 1 in range, and an odd last page is placed by the block after the loop.
            for (i = 0; i < render.mPageCount - 1; i += 2) {
                PageSize pageSize = render.pageSizes.get(i);
                // The left page is centred in its slot, while the right page below keeps a centred
                // y but starts flush at x = pageWidth. In both cases top and bottom are then set
                // to span the full slot height.
                float x = (pageWidth - mulDiv(pageSize.cx, render.getScaleF(), 7200.f)) / 2;
                float y = (pageHeight - mulDiv(pageSize.cy, render.getScaleF(), 7200.f)) / 2;
                PageBox r = render.pageRects.get(i);
                r.setRect(x, y, x + mulDiv(pageSize.cx, render.getScaleF(), 7200.f), y + mulDiv(pageSize.cy, render.getScaleF(), 7200.f));
                // the right-hand page starts where the left-hand slot ends
                x = pageWidth;
                r.top = 0;
                r.bottom = (int) pageHeight;

                pageSize = render.pageSizes.get(i + 1);
                y = (pageHeight - mulDiv(pageSize.cy, render.getScaleF(), 7200.f)) / 2;
                r = render.pageRects.get(i + 1);
                r.setRect(x, y, x + mulDiv(pageSize.cx, render.getScaleF(), 7200.f), y + mulDiv(pageSize.cy, render.getScaleF(), 7200.f));
                r.top = 0;
                r.bottom = (int) pageHeight;
            }
            if (i < render.mPageCount) {
                PageSize pageSize = render.pageSizes.get(i);
                float x = (pageWidth - mulDiv(pageSize.cx, render.getScaleF(), 7200.f)) / 2;
                float y = (pageHeight - mulDiv(pageSize.cy, render.getScaleF(), 7200.f)) / 2;
                PageBox r = render.pageRects.get(i);
                r.setRect(x, y, x + mulDiv(pageSize.cx, render.getScaleF(), 7200.f), y + mulDiv(pageSize.cy, render.getScaleF(), 7200.f));
                r.top = 0;
                r.bottom = (int) pageHeight;
            }
        } else {
            // Single-page mode sizes from mRMSPageWidth and mRMSPageHeight with the same two fit
            // modes, but FITWIDTH2 doubles both allowances here; any other mode reapplies mScale.
            if (render.ScaleMode == PageRender.SCALE_MODE.FITWIDTH) {
                float scale1 = (targetRect.height() - 2 * render.PageMarge.cy) / mulDiv(render.mRMSPageHeight, render.deviceDPI, 7200.f);
                float scale2 = (targetRect.width() - 2 * render.PageMarge.cx) / mulDiv(render.mRMSPageWidth, render.deviceDPI, 7200.f);
                render.setScale(Math.min(scale1, scale2));
            } else if (render.ScaleMode == PageRender.SCALE_MODE.FITWIDTH2) {
                float scale1 = (targetRect.height() * 2 - 2 * render.PageMarge.cy) / mulDiv(render.mRMSPageHeight, render.deviceDPI, 7200.f);
                float scale2 = (targetRect.width() * 2 - 2 * render.PageMarge.cx) / mulDiv(render.mRMSPageWidth, render.deviceDPI, 7200.f);
                render.setScale(Math.min(scale1, scale2));
            } else {
                render.setScale(render.mScale);
            }
            render.getScale();

            float scaleF = render.getScaleF();
            // pageWidth and pageHeight become the integer-truncated reference box that every page
            // is fitted into.
            float pageWidth = szTotal.width = (int) mulDiv(render.mRMSPageWidth, scaleF, 7200.f);
            float pageHeight = szTotal.height = (int) mulDiv(render.mRMSPageHeight, scaleF, 7200.f);

            if (szTotal.width < targetRect.width() - 2 * render.PageMarge.cx) {
                szTotal.width = targetRect.width();
            } else {
                szTotal.width += 2 * render.PageMarge.cx;
            }

            if (szTotal.height < targetRect.height() - 2 * render.PageMarge.cy) {
                szTotal.height = targetRect.height();
            } else {
                szTotal.height += 2 * render.PageMarge.cy;
            }

            for (int i = 0; i < render.mPageCount; i++) {
                PageSize pageSize = render.pageSizes.get(i);

                // Each page gets its own scale, the smaller of its height and width ratios to that
                // box, so it fits without distortion. For example, ratios 1.6 and 2.0 give 1.6,
                // making height the limit. scale and scaleF are kept on the PageBox for drawing.
                float scaleH = pageHeight / mulDiv(pageSize.cy, render.deviceDPI, 7200.f);
                float scaleW = pageWidth / mulDiv(pageSize.cx, render.deviceDPI, 7200.f);
                float scale = Math.min(scaleH, scaleW);
                scaleF = render.deviceDPI * scale;

                float w = mulDiv(pageSize.cx, scaleF, 7200.f);
                float h = mulDiv(pageSize.cy, scaleF, 7200.f);

                // Pages are centred in szTotal, not in the reference box: a szTotal width of 1000
                // and w of 600 give x = 200.
                float y = (szTotal.height - h) / 2;
                float x = (szTotal.width - w) / 2;

                PageBox r = render.pageRects.get(i);
                r.setRect(0, 0, w, h);
                r.top = (int) y;
                r.bottom = (int) (y + h);
                r.left = (int) x;
                r.right = (int) (x + w);
                r.scale = scale;
                r.scaleF = scaleF;
            }
        }
    }

    @Override
    public void calcViewPage(PageRender render, int w, int h) {
        if (render.mPageCount == 0) {
            return;
        }
        // Both ends start at the current page. A spread extends mLastPage to the next page only
        // when that page exists, so in a 5-page document page 5 shows alone.
        render.mTopPage = render.mCurPage;
        render.mLastPage = render.mCurPage;

        if (render.isDoublePage()) {

            if (render.mPageCount > render.mLastPage) // pages count from 1
                render.mLastPage++;
        }
    }

    @Override
    public void getViewPages(PageRender render, Rect drawRect, List<LayoutObject> viewObjs) {
        if (render.mPageCount == 0) {
            return;
        }
        // Slot sizes come from the largest page at the current scale, matching the spread layout.
        float pageWidth = mulDiv(render.mMaxPageWidth, render.getScaleF(), 7200.f);
        float pageHeight = mulDiv(render.mMaxPageHeight, render.getScaleF(), 7200.f);

        if (render.isDoublePage()) {
            Point pos = new Point(0, 0);

            // contentRect is centred horizontally as if for two slots; with only one page shown,
            // its right edge stops after one slot.
            if (render.mLastPage == render.mTopPage) {
                contentRect.left = (int) ((szTotal.width - 2 * pageWidth) / 2);
                contentRect.top = (int) ((szTotal.height - pageHeight) / 2);
                contentRect.right = (int) (contentRect.left + pageWidth);
                contentRect.bottom = (int) (contentRect.top + pageHeight);
            } else {
                contentRect.left = (int) ((szTotal.width - 2 * pageWidth) / 2);
                contentRect.top = (int) ((szTotal.height - pageHeight) / 2);
                contentRect.right = (int) (contentRect.left + 2 * pageWidth);
                contentRect.bottom = (int) (contentRect.top + pageHeight);
            }

            LayoutObject obj = new LayoutObject();
            obj.type = 1;
            obj.page = render.mTopPage;

            // mTopPage is 1-based, hence the - 1.
            PageBox pb = render.pageRects.get(render.mTopPage - 1);

            // pos stays at (0,0), so ptViewOrg is the box corner unchanged.
            obj.ptViewOrg.y = pb.TopLeft().y - pos.y;
            obj.ptViewOrg.x = pb.TopLeft().x - pos.x;
            obj.box.set(0, 0, pb.width() + 1, pb.height());
            // The top page takes the render's mScale, while the second page below takes the scale
            // stored on its own PageBox.
            obj.scale = render.mScale;
            viewObjs.add(obj);
            if (render.mTopPage < render.mLastPage) {
                PageBox pb2 = render.pageRects.get(render.mLastPage - 1);
                obj = new LayoutObject();
                obj.type = 1;
                obj.page = render.mLastPage;
                obj.ptViewOrg.y = pb2.TopLeft().y - pos.y;
                obj.ptViewOrg.x = pb2.TopLeft().x - pos.x;
                // The second page's box starts at its own left edge rather than at 0.
                obj.box.set(pb2.left, 0, pb2.left + pb2.width() + 1, pb2.height());
                obj.scale = pb2.scale;
                viewObjs.add(obj);
            }
        } else {
            // Returns with nothing added when mCurPage is outside the checked range.
            if (render.mCurPage < 0 || render.mCurPage > render.mPageCount) {
                return;
            }
            PageBox pageRect = render.pageRects.get(render.mCurPage - 1);

            LayoutObject obj = new LayoutObject();
            obj.type = 1;
            obj.page = render.mCurPage;

            // ptViewOrg1 carries the centred position set by layoutPages, and ptViewOrg the corner
            // of rcBox; width, height and scale come from the same PageBox.
            obj.ptViewOrg1.y = pageRect.top;
            obj.ptViewOrg1.x = pageRect.left;

            obj.ptViewOrg.y = pageRect.rcBox.top;
            obj.ptViewOrg.x = pageRect.rcBox.left;

            obj.box.set(0, 0, (pageRect.width()), pageRect.height());

            obj.width = pageRect.right - pageRect.left;
            obj.height = pageRect.bottom - pageRect.top;
            obj.scale = pageRect.scale;


            viewObjs.add(obj);
        }
    }

    @Override
    public void turnToPage(PageRender render, int index, int w, int h) {
        if (render.mPageCount == 0) {
            return;
        }

        // index must lie in 0..mPageCount inclusive; otherwise the call is ignored and mCurPage is
        // kept.
        if (index < 0 || index > render.mPageCount) {
            return;
        }

        render.mCurPage = index;

        if (render.isDoublePage()) {
            // Spreads begin on odd pages: asking for page 4 shows the spread of pages 3 and 4.
            if (index % 2 == 0)
                render.mCurPage = index - 1;
        }

        // The scroll position is read before setContentOffset, so it reflects where the view was
        // when the call started.
        int scrollx = render.myview.getScrollX();
        int scrolly = render.myview.getScrollY();

        render.setContentOffset(0, 0);

        // layoutTiledView is called here only when the view was already at the origin.
        if (scrollx == 0 && scrolly == 0)
            render.myview.layoutTiledView();
    }

    /**
     * Same steps as turnToPage.
     */
    @Override
    public void turnToPageQuick(PageRender render, int index, int w, int h) {
        if (render.mPageCount == 0) {
            return;
        }
        if (index < 0 || index > render.mPageCount) {
            return;
        }

        render.mCurPage = index;

        if (render.isDoublePage()) {

            if (index % 2 == 0)
                render.mCurPage = index - 1;
        }

        int scrollx = render.myview.getScrollX();
        int scrolly = render.myview.getScrollY();

        render.setContentOffset(0, 0);

        if (scrollx == 0 && scrolly == 0)
            render.myview.layoutTiledView();
    }

    /**
     * Returns only a vertical offset. When y lies above the middle of the top page's box, pValue.y
     * is the distance from y to that middle: a box height of 800 and y of 100 give 300. Otherwise,
     * and always for x, the offset stays 0. Returns null when there are no pages.
     */
    public static Point calPosition(PageRender render, int x, int y) {
        if (render.mPageCount == 0) {
            return null;
        }

        // calculate position
        Point pValue = new Point(0, 0);

        // Uses the top page, so calcViewPage must have set mTopPage first.
        PageBox topPageRect = render.pageRects.get(render.mTopPage - 1);

        int px = topPageRect.right - topPageRect.left;
        int py = topPageRect.bottom - topPageRect.top;

        if (py - y * 2 > 0) {
            pValue.y = py / 2 - y;
        }

        Log.d("single", "pos:" + pValue.x + ":" + pValue.y + " xy:" + x + ":" + y + " width:" + px + " h:" + py + "v:" + render.myview.getWidth() + " " + render.myview.getHeight());

        return pValue;
    }
}

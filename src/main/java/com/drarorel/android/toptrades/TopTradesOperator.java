/*
 * Builds and drives the horizontal strip of trade tabs at the top of the home screen. initView
 * finds the strip views and measures the screen width. It then calls initData, which loads the
 * user's trades, inflates one tab per real trade and selects the first. selectTab gives the chosen
 * tab large white text and a visible triangle, restores the previous one, and scrolls the strip to
 * center the choice. Tab clicks call selectTab and move the ViewPager, so setViewPager and
 * setFragmentLists should be called before the user can tap.
 */
package com.drarorel.android.toptrades;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarorel.android.cnkilaw.CnkiLawApplication;
import com.drarorel.android.cnkilaw.R;
import com.drarorel.android.cnkilaw.fragment.MyWebViewFragment;
import com.drarorel.android.cnkilaw.tradesmanage.TradeItem;
import com.drarorel.android.cnkilaw.tradesmanage.TradeItemManage;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页操作类
 */
public class TopTradesOperator {
    /**
     * -1 means nothing is selected yet, so the first selectTab(0) is not skipped as a repeat.
     */
    private int columnSelectIndex = -1;
    LinearLayout mRadioGroup_content;
    private ColumnHorizontalScrollView mColumnHorizontalScrollView;
    private ViewPager mViewPager;
    private Activity mActivity;



    // 栏目列表
    private List<TradeItem> mUserTradesList;
    // 屏幕宽度
    private int mScreenWidth = 0;
    // Item宽度
    private int mItemWidth = 0;

    private float mValue;// 纵向缩放比例
    private float mfont_size_min;// 评论min栏字体大小
    private float mfont_size_max;// 评论max栏字体大小
    /**
     * List size at which only one real trade plus the id -1 filler is left.
     */
    private final int mOnlySynthesisSize = 2;


    private LayoutInflater mInflater;

    private List<Fragment> list;

    private int lastCheckIndex = -1;


    public TopTradesOperator(Activity activity) {
        this.mActivity = activity;

    }

    public void initView() {
        mColumnHorizontalScrollView = (ColumnHorizontalScrollView) mActivity.findViewById(R.id.mColumnHorizontalScrollView);
        mRadioGroup_content = (LinearLayout) mActivity.findViewById(R.id.mRadioGroup_content);
        mScreenWidth = getWindowsWidth(mActivity);
        initData();
    }

    public int getWindowsWidth(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    public void setViewPager(ViewPager viewPager) {
        this.mViewPager = viewPager;
    }

    public void initData() {
        initColumnData();
        initTradeColumn();
        selectTab(0);
    }


    /**
     * Keeps the user's list from TradeItemManage; the cast requires getUserTrades to return an
     * ArrayList, and initTradeColumn iterates the result, so it must not be null.
     */
    public void initColumnData() {
        TradeItemManage tm = TradeItemManage.getManage(CnkiLawApplication.getInstance().getSQLHelper());
        tm.setContext(mActivity.getApplicationContext());
        tm.getTradeNameAndIcoFromRes();
        // 所有栏目（）
        TradeItemManage.getManage(CnkiLawApplication.getInstance().getSQLHelper()).getTradeNameAndIcoFromRes();

        // 用户定制栏目
        mUserTradesList = (ArrayList<TradeItem>) TradeItemManage.getManage(CnkiLawApplication.getInstance().getSQLHelper()).getUserTrades();
    }

    public List<TradeItem> getUserTradesLst() {
        return mUserTradesList;
    }

    /**
     * True only for exactly two entries whose second has id -1, for example a first trade followed
     * by the filler cell.
     */
    public boolean IsOnlySynthesisLeft() {
        if (mUserTradesList != null && mUserTradesList.size() == mOnlySynthesisSize)
            if (mUserTradesList.get(1).getId() == -1)
                return true;
        return false;
    }

    /**
     * 初始化上侧栏目
     */
    private void initTradeColumn() {
        // Clearing first lets the strip be rebuilt without duplicating tabs.
        mRadioGroup_content.removeAllViews();
        mInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int count = mUserTradesList.size();
        for (int i = 0; i < count; i++) {
            // The id -1 cell only evens the industry grid; it gets no page, so no tab either.
            if (mUserTradesList.get(i).getId() == -1) {
                continue;
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            View vl = mInflater.inflate(R.layout.top_sub_trades, null);
            vl.setId(i);
            TextView tv = (TextView) vl.findViewById(R.id.trades_name);
            ImageView mTriangle = (ImageView) vl.findViewById(R.id.triangle);

            // getDimension returns pixels while setTextSize(float) takes scaled pixels, so
            // dividing by scaledDensity cancels the scaling: 36 px at density 2.0 becomes 18 sp,
            // which renders as 36 px again. selectTab reuses these values, so it depends on this
            // loop having run.
            mValue = mActivity.getResources().getDisplayMetrics().scaledDensity;// 获取纵向缩放比例
            mfont_size_max = mActivity.getResources().getDimension(R.dimen.trades_max);// 评论max栏字体大小

            mfont_size_min = mActivity.getResources().getDimension(R.dimen.trades_min);// 评论min栏字体大小

            // 选中的栏目变大，未选中的栏目变小
            if (i == 0) {
                // Only the tab at list index 0 starts in the selected style, matching the
                // selectTab(0) that follows in initData.
                tv.setTextColor(mActivity.getResources().getColorStateList(R.color.white));
                tv.setTextSize(mfont_size_max / mValue);
                mTriangle.setVisibility(View.VISIBLE);
            } else {
                tv.setTextColor(mActivity.getResources().getColorStateList(R.color.trades));
                tv.setTextSize(mfont_size_min / mValue);
                mTriangle.setVisibility(View.INVISIBLE);
            }
          tv.setText(mUserTradesList.get(i).getTxt());

            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The clicked tab is found by its position among the strip's children, and
                    // that position serves as both tab index and page index, so tabs and ViewPager
                    // pages must be in the same order.
                    for (int j = 0; j < mRadioGroup_content.getChildCount(); j++) {
                        View v = mRadioGroup_content.getChildAt(j);
                        TextView my = (TextView) v.findViewById(R.id.trades_name);
                        if (my == view) {
                            selectTab(j);
                            if (mViewPager != null) {
                                // Tapping the first tab sends the first fragment back to the home
                                // URL even when it is already current; this requires
                                // setFragmentLists with a MyWebViewFragment at index 0.
                                if (j == 0) {
                                    ((MyWebViewFragment)list.get(0)).backToHome(mActivity.getResources().getString(R.string.home_url));
                                }
                                if (mViewPager.getCurrentItem() != j) {
                                    mViewPager.setCurrentItem(j);
                                }
                            }
                            break;
                        }
                    }
                }
            });
            mRadioGroup_content.addView(vl, i, params);
        }
    }

    /**
     * 选择的Column里面的Tab
     */

    public void selectTab(int tab_postion) {

        // 选中过的设备设备样式
        if (tab_postion == columnSelectIndex) {
            // Reselecting the current tab changes neither style nor scroll position.
            return;
        }

        // Positions outside the current children are ignored, so on an empty strip every call does
        // nothing.
        if (tab_postion < 0 || tab_postion > mRadioGroup_content.getChildCount() - 1)
            return;

        lastCheckIndex = columnSelectIndex;
        columnSelectIndex = tab_postion;

        View checkView = mRadioGroup_content.getChildAt(tab_postion);
        int k = checkView.getMeasuredWidth();
        int l = checkView.getLeft();
        // Scroll offset that puts the tab's center at the screen center: a tab at left 900 that is
        // 200 wide, on a 1080 px screen, gives 900 + 100 - 540 = 460.
        int i2 = l + k / 2 - mScreenWidth / 2;
        mColumnHorizontalScrollView.smoothScrollTo(i2, 0);
        // 判断是否选中
        View checkSee = mRadioGroup_content.getChildAt(columnSelectIndex);
        TextView tv = (TextView) checkSee.findViewById(R.id.trades_name);
        ImageView mTriangle = (ImageView) checkSee.findViewById(R.id.triangle);

        mTriangle.setVisibility(View.VISIBLE);
        tv.setTextColor(mActivity.getResources().getColorStateList(R.color.white));
        tv.setTextSize(mfont_size_max / mValue);
        checkSee.setSelected(true);

        // Skipped on the first selection, when lastCheckIndex is still -1.
        if (lastCheckIndex > -1 && lastCheckIndex < mRadioGroup_content.getChildCount()) {
            // 上次择样式
            View checkOld = mRadioGroup_content.getChildAt(lastCheckIndex);
            TextView tvOld = (TextView) checkOld.findViewById(R.id.trades_name);
            ImageView triangle = (ImageView) checkOld.findViewById(R.id.triangle);
            tvOld.setTextColor(mActivity.getResources().getColorStateList(R.color.trades));
            tvOld.setTextSize(mfont_size_min / mValue);
            checkOld.setSelected(false);
            triangle.setVisibility(View.INVISIBLE);
        }

    }



    public void setFragmentLists(List<Fragment> list) {
        this.list = list;
    }

}

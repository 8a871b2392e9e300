/*
 * Hosts a swipeable row of web pages, one per trade item the user has chosen, with a tab bar
 * driven by TopTradesOperator. On view creation, initView builds the page list from the operator,
 * wires the operator and a MyFragmentStatePagerAdapter to the same fragmentLists and ViewPager,
 * and then initPage and a storage permission check follow. Page selection keeps the operator's tab
 * and mCurWebViewFragment in step, and KeyBack relies on that field. Returning from
 * TradeManageActivity with result 10 reloads the operator, rebuilds fragmentLists in place and
 * notifies the adapter.
 */
package com.drarorel.android.cnkilaw.fragment;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.drarorel.android.cnkilaw.CnkiLawApplication;
import com.drarorel.android.cnkilaw.R;
import com.drarorel.android.cnkilaw.tardesManageActivity.TradeManageActivity;
import com.drarorel.android.cnkilaw.tradesmanage.TradeItem;
import com.drarorel.android.rxpermissions.RxPermissionManager;
import com.drarorel.android.toptrades.TopTradesOperator;
import com.drarorel.android.util.PackageInfoUtil;

import java.util.ArrayList;
import java.util.List;

public class IndustryFragment extends Fragment {
    private View rootView;
    private MyFragmentStatePagerAdapter pageAdapter;
    private ViewPager viewPager;
    /**
     * Page currently shown; set to page 0 in initView and updated on each page selection, so
     * KeyBack always targets the visible page.
     */
    private MyWebViewFragment mCurWebViewFragment;
    public final static int requestCodeWriteSetting = 0;
    private TopTradesOperator mTopBarOpr;
    private FragmentManager fragmentManager;
    private ImageView mImgMore;
    /**
     * Shared with the top bar operator and the adapter; it is cleared and refilled in place, never
     * reassigned, so those holders keep the same list object.
     */
    private List<Fragment> fragmentLists =new ArrayList<>();
    private MyFragmentStatePagerAdapter.OnExtraPageChangeListener mOnExtraPageChangeListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.view_cnki_fragment, container, false);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must run first because it assigns viewPager, which initPage then uses.
        initView();
        initPage();
        checkWriteAndrPhonePermissions();
    }

    private void initView() {
        mTopBarOpr = new TopTradesOperator(getActivity());
        if (mTopBarOpr != null) {
            mTopBarOpr.initView();
            // The application-wide industry state is true exactly when the operator reports more
            // than only the synthesis entry left; setters are called only on a change.
            if (!mTopBarOpr.IsOnlySynthesisLeft()) {
                if (!CnkiLawApplication.getIndustryState()) {
                    CnkiLawApplication.setIndustryState(true);
                }
            } else {
                if (CnkiLawApplication.getIndustryState()) {
                    CnkiLawApplication.setIndustryState(false);
                }
            }

        }
        // Looked up in the hosting activity rather than rootView, so the activity layout must
        // contain this button.
        mImgMore = getActivity().findViewById(R.id.button_more_columns);

        mImgMore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), TradeManageActivity.class);
                // Request code 1 is matched in onActivityResult, where a result code of 10
                // triggers a page rebuild.
                startActivityForResult(intent, 1);

            }
        });

        viewPager = rootView.findViewById(R.id.viewpager);

        // Needs mTopBarOpr initialized above, since the page list comes from the operator's user
        // trades.
        initPageFragment();

        mTopBarOpr.setViewPager(viewPager);
        mTopBarOpr.setFragmentLists(fragmentLists);

        mOnExtraPageChangeListener = new MyFragmentStatePagerAdapter.OnExtraPageChangeListener() {
            @Override
            public void onExtraPageSelected(int position) {
                super.onExtraPageSelected(position);
                if (mTopBarOpr != null) {
                    mTopBarOpr.selectTab(position);
                }

                int curTag = viewPager.getCurrentItem();

                // The cast holds because initPageFragment only adds MyWebViewFragment instances.
                mCurWebViewFragment = (MyWebViewFragment) fragmentLists.get(curTag);
            }

            @Override
            public void onExtraPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onExtraPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onExtraPageScrollStateChanged(int state) {
                super.onExtraPageScrollStateChanged(state);
            }
        };
        fragmentManager = getChildFragmentManager();
        pageAdapter = new MyFragmentStatePagerAdapter(this.getChildFragmentManager(), viewPager, fragmentLists);
        pageAdapter.setExtraPageChangeListener(mOnExtraPageChangeListener);
        viewPager.setAdapter(pageAdapter);
        // Keeps up to three pages on each side of the current one alive, so nearby web views are
        // not rebuilt on every swipe.
        viewPager.setOffscreenPageLimit(3);

        viewPager.setCurrentItem(0);

        // Throws IndexOutOfBoundsException when no page was built, for example a null item list or
        // every item having id -1.
        mCurWebViewFragment = (MyWebViewFragment) fragmentLists.get(0);

    }

    private void initPageFragment() {
        List<TradeItem> itemList = mTopBarOpr.getUserTradesLst();

        if (itemList != null)

        {
            // Only cleared when a list is available, so a null result keeps the previous pages.
            fragmentLists.clear();
            for (int i = 0; i < itemList.size(); i++) {
                MyWebViewFragment myWebViewFragment = new MyWebViewFragment();
                // Items with id -1 get no page, so page indices can differ from item indices: ids
                // [3, -1, 5] give two pages, and item 5 becomes page 1.
                if (itemList.get(i).getId() != -1) {

                    myWebViewFragment.setURL(itemList.get(i).getUrl());

                    fragmentLists.add(myWebViewFragment);

                }

            }
        }
    }

    private void checkWriteAndrPhonePermissions() {
        RxPermissionManager.executePermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE, new RxPermissionManager.RxPermissionRequestCallback() {
            @Override
            public void granted(String permission) {
            }

            @Override
            public void deniedOnce(String permission) {
                // Shown when storage access is refused once; a refusal marked never-ask-again
                // opens the settings dialog instead.
                showToast("您禁止了写入SD卡的权限");
            }

            @Override
            public void deniedWithNeverAskAgain(String permission) {
                RxPermissionManager.showPermissionSettingDialog(getActivity());
            }
        });
    }


    public void requestWriteSetting() {
        // Opens the system write-settings screen for this package only when the app cannot already
        // modify system settings; the outcome arrives with request code 0.
        if (!Settings.System.canWrite(getActivity())) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + PackageInfoUtil.getPackageName()));
            startActivityForResult(intent, requestCodeWriteSetting);
        }
    }

    public void notifyDataSetChanged() {
        if (pageAdapter != null) {
            pageAdapter.notifyDataSetChanged();
        }

    }

    //判断是否已经赋予权限
    private void showToast() {
        if (Settings.System.canWrite(getActivity())) {
            Toast.makeText(getActivity(), "WRITE_SETTINGS 被授权", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getActivity(), "WRITE_SETTINGS 没有被授权", Toast.LENGTH_SHORT).show();
        }
    }

    private void initPage() {

        viewPager.setCurrentItem(0);
    }

    public void switchPageFragment(int index) {
        viewPager.setCurrentItem(index);
    }

    /**
     * Compares by reference, so only the exact fragment instance matches; with no match the page
     * is left unchanged.
     */
    public void switchContent(Fragment to) {
        for (int i = 0; i < fragmentLists.size(); ++i) {
            if (fragmentLists.get(i) == to) {
                viewPager.setCurrentItem(i);
            }
        }
    }

    public boolean KeyBack() {
        // Delegates back navigation to the visible web page; the result is whatever that page's
        // goBack returns.
        return mCurWebViewFragment.goBack();
    }

    protected void showToast(final String sMsg) {
        Toast.makeText(getActivity(), sMsg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode){
            case requestCodeWriteSetting:
                showToast();
                break;
            case 1:
                // Only result code 10 from the trade manager refreshes; other results leave the
                // pages as they are.
                if (resultCode == 10) {
                    mTopBarOpr.initData();
                    if (!mTopBarOpr.IsOnlySynthesisLeft()) {
                        if (!CnkiLawApplication.getIndustryState()) {
                            CnkiLawApplication.setIndustryState(true);
                        }
                    } else {
                        if (CnkiLawApplication.getIndustryState()) {
                            CnkiLawApplication.setIndustryState(false);
                        }
                    }

                    // Rebuilds fragmentLists before notifying, so the adapter sees the new page
                    // count and order.
                    initPageFragment();
                    notifyDataSetChanged();

                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}

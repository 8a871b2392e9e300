/*
 * Pages through a fixed list of fragments in a ViewPager and relays page-change events. The
 * constructor installs the adapter as both the pager's adapter and its page-change listener, so
 * building it is enough to wire up the pager. Each page position is used directly as an index into
 * the supplied list. currentPageIndex records the last selected page, and each of the three scroll
 * callbacks is passed on to an optional OnExtraPageChangeListener when one is set.
 */
package com.drarorel.android.cnkilaw.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import java.util.List;

public class MyFragmentStatePagerAdapter extends FragmentStatePagerAdapter
		implements ViewPager.OnPageChangeListener {
	private ViewPager viewPager;

	private List<Fragment> fragmentLists;

	/**
	 * Starts at 0 and changes only in onPageSelected, so it shows page 0 until the first selection
	 * event.
	 */
	private int currentPageIndex = 0;

	private OnExtraPageChangeListener onExtraPageChangeListener;

	public MyFragmentStatePagerAdapter(FragmentManager fragmentManager,
			ViewPager viewPager, List<Fragment> frgLists) {
		super(fragmentManager);
		this.viewPager = viewPager;
		this.fragmentLists = frgLists;
		// The list is assigned before setAdapter because the pager may call getCount straight
		// away.
		this.viewPager.setAdapter(this);
		this.viewPager.setOnPageChangeListener(this);
	}

	@Override
	public int getCount() {
		return fragmentLists.size();
	}

	@Override
	public Fragment getItem(int position) {
		return fragmentLists.get(position);
	}

	// MyWebViewFragment 返回 POSITION_NONE, 使其在 notifyDataSetChanged 时重新创建
	@Override
	public int getItemPosition(Object object) {
		// Compares exact class names, so subclasses of MyWebViewFragment keep the default
		// position.
		if(object.getClass().getName().equals(MyWebViewFragment.class.getName())) {
	           return POSITION_NONE;
	        }
		// The default keeps every other fragment at its current position.
		return super.getItemPosition(object);
	}

	public int getCurrentPageIndex() {
		return currentPageIndex;
	}

	public OnExtraPageChangeListener getOnExtraPageChangeListener() {
		return onExtraPageChangeListener;
	}

	public void setExtraPageChangeListener(OnExtraPageChangeListener listener) {
		this.onExtraPageChangeListener = listener;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

		if (onExtraPageChangeListener != null) {
			onExtraPageChangeListener.onExtraPageScrolled(position,
					positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		currentPageIndex = position;
		if (onExtraPageChangeListener != null) {
			onExtraPageChangeListener.onExtraPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (onExtraPageChangeListener != null) {
			onExtraPageChangeListener.onExtraPageScrollStateChanged(state);
		}
	}

	/**
	 * A class with empty methods rather than an interface, so callers override only the callbacks
	 * they need.
	 */
	public static class OnExtraPageChangeListener {
		public void onExtraPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		public void onExtraPageSelected(int position) {
		}

		public void onExtraPageScrollStateChanged(int state) {
		}
	}
}

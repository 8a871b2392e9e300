package com.drarorel.android.cnkilaw.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * A pager page that builds its views once per created view (initViews) and does its first load
 * only when it is first shown to the user (onFirstUserVisible), once its view exists.
 */
public class BaseLazyFragment extends Fragment {
	private View mInitedView;
	private boolean mFirstVisibleDone = false;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (view != mInitedView) {
			mInitedView = view;
			initViews();
		}
		checkFirstVisible();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		checkFirstVisible();
	}

	private void checkFirstVisible() {
		if (!mFirstVisibleDone && mInitedView != null && getUserVisibleHint()) {
			mFirstVisibleDone = true;
			onFirstUserVisible();
		}
	}

	public void initViews() {
	}

	public void onFirstUserVisible() {
	}
}

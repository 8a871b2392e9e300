/*
 * Builds a vertical menu of clickable text rows, each inflated from a layout and separated by
 * divider views, and shows it in a PopupWindow placed relative to the anchor's window. Items come
 * from either constructor and later from add(), and each row's view id is the value passed to the
 * item listener. show() creates a fresh PopupWindow on every call and stores it in mPopup. The
 * shared row click listener dismisses that stored window, so rows are meant to be clicked only
 * after show() has run. The measured size is cached after the first measurement.
 */
package com.drarorel.android.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drarorel.android.cnkilaw.R;

import java.util.List;

public class PopupMenu {

	private static final String TAG = "PopupMenu";
	private LinearLayout mRootView;
	private LayoutInflater mInflater;
	private PopupWindow mPopup;

	/**
	 * Zero means not yet measured; both getters measure once and reuse these values afterwards.
	 */
	private int mRootViewHeight = 0;
	private int mRootViewWidth = 0;

	private View mAnchor;
	private Context mContext;

	/**
	 * Zero keeps the PopupWindow's default animation.
	 */
	private int mAnimationStyle = 0;

	/**
	 * strs and ids are parallel arrays, so ids must be at least as long as strs or the loop throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public PopupMenu(Context context, View anchor, String[] strs, int[] ids) {

		this.mContext = context;
		this.mAnchor = anchor;
		mInflater = LayoutInflater.from(context);

		mRootView = (LinearLayout) mInflater.inflate(R.layout.popupmenu, null);

		TextView tv;
		for (int i = 0; i < strs.length; i++) {

			// A divider goes before every item except the first, so three items give five
			// children: item, line, item, line, item.
			if (i != 0) {
				View ll = mInflater
						.inflate(R.layout.popupmenuitem_line, null);
				mRootView.addView(ll);
			}

			tv = (TextView) mInflater.inflate(R.layout.popupmenuitem, null);
			tv.setText(strs[i]);
			tv.setId(ids[i]);
			tv.setOnClickListener(tv_click_listener);
			mRootView.addView(tv);
		}
	}

	/**
	 * Each row's id is its list index, so the listener receives 0 to size()-1.
	 */
	public PopupMenu(Context context, View anchor, List<String> strs) {

		this.mContext = context;
		this.mAnchor = anchor;
		mInflater = LayoutInflater.from(context);

		mRootView = (LinearLayout) mInflater.inflate(R.layout.popupmenu, null);

		TextView tv;
		for (int i = 0; i < strs.size(); i++) {

			if (i != 0) {
				View ll = mInflater.inflate(R.layout.popupmenuitem_line, null);
				mRootView.addView(ll);
			}

			tv = (TextView) mInflater.inflate(R.layout.popupmenuitem, null);
			tv.setText(strs.get(i));
			tv.setId(i);
			tv.setOnClickListener(tv_click_listener);
			mRootView.addView(tv);
		}
	}

	public void setAnimationStyle(int style) {
		this.mAnimationStyle = style;
	}

	// 获得弹出框的高
	public int getRootViewHeigth() {

		// Measuring also fills the width cache. Items added after the first measurement are not
		// reflected, because the cache is never reset.
		if (0 == mRootViewHeight) {
			mRootView.measure(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			mRootViewHeight = mRootView.getMeasuredHeight();
			mRootViewWidth = mRootView.getMeasuredWidth();
		}

		return mRootViewHeight;
	}

	// 获得弹出框的宽
	public int getRootViewWidth() {

		if (0 == mRootViewWidth) {
			mRootView.measure(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			mRootViewHeight = mRootView.getMeasuredHeight();
			mRootViewWidth = mRootView.getMeasuredWidth();
		}

		return mRootViewWidth;
	}

	// 增加选项
	public void add(String[] strs, int[] ids) {

		for (int i = 0; i < strs.length; i++) {

			// Testing the child count rather than i puts a divider between new items and existing
			// ones, and leaves none before the first item of an empty menu.
			if (mRootView.getChildCount() != 0) {
				View ll = mInflater
						.inflate(R.layout.popupmenuitem_line, null);
				mRootView.addView(ll);
			}

			TextView tv = (TextView) mInflater.inflate(
					R.layout.popupmenuitem, null);
			tv.setText(strs[i]);
			tv.setId(ids[i]);
			tv.setOnClickListener(tv_click_listener);
			mRootView.addView(tv);
		}
	}

	/**
	 * align is passed to showAtLocation as the gravity, with x and y as offsets from it.
	 */
	public void show(int align, int x, int y) {

		mPopup = new PopupWindow(mContext);
		mPopup.setContentView(mRootView);// 根布局
		mPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		if (0 != mAnimationStyle) {
			mPopup.setAnimationStyle(mAnimationStyle);
		}
		// A background drawable is set so that the focusable, outside-touchable popup dismisses
		// itself when the user touches outside it.
		BitmapDrawable dw = new BitmapDrawable();
		mPopup.setBackgroundDrawable(dw);

		mPopup.setFocusable(true);
		mPopup.setTouchable(true);
		mPopup.setOutsideTouchable(true);

		// Applies the settings made above before the window is shown.
		mPopup.update();

		mPopup.showAtLocation(mAnchor, align, x, y);
	}

	View.OnClickListener tv_click_listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Dismissal happens before the listener check, so the popup closes even when no
			// listener is set.
			mPopup.dismiss();

			if (mPopupItemClickListener == null) {
				return;
			}

			mPopupItemClickListener.onPopupItemClick(v.getId());
		}
	};

	private OnPopupItemClickListener mPopupItemClickListener = null;

	public void setOnPopupItemClickListener(
			OnPopupItemClickListener mPopupItemClickListener) {
		this.mPopupItemClickListener = mPopupItemClickListener;
	}

	/**
	 * PopupMenu中某个选项被点击的监听接口
	 */
	public interface OnPopupItemClickListener {
		/**
		 * The returned boolean is ignored by the click handler above.
		 */
		public boolean onPopupItemClick(int id);
	}
}

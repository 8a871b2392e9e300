/*
 * Builds a focusable, full-width pop-up from the share layout with no parent view. The four target
 * rows all report to the one listener the caller passes in, which receives the tapped view and so
 * can tell the rows apart by id. The cancel row only dismisses the window.
 */
package com.drarorel.android.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.drarorel.android.cnkilaw.R;

/** The panel of share targets; a tap on one goes to the listener, cancel closes it. */
public class ShareWindow extends PopupWindow {
	public ShareWindow(Context context, final View.OnClickListener listener) {
		super(LayoutInflater.from(context).inflate(R.layout.activity_noticeshare, null),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		View view = getContentView();
		for (int id : new int[] { R.id.rl_wechat, R.id.rl_friends, R.id.rl_qq, R.id.rl_qqspace }) {
			view.findViewById(id).setOnClickListener(listener);
		}
		view.findViewById(R.id.ll_cancle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}

/*
 * Shows the comments held in an ArticleComments, one row per comment. Each row shows text, user
 * name, time and a read-only rating. Rows alternate background colours by position. When the last
 * row is drawn and fewer comments are held than mCommentsList.getCount() reports, getView asks
 * mCommentsList for more.
 */
package com.drarorel.android.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.drarorel.android.cnkilaw.R;
import com.drarorel.android.data.server.comment.ArticleComments;
import com.drarorel.android.data.server.comment.Comments;

public class CommentsListAdapter extends BaseAdapter implements View.OnClickListener {
	private LayoutInflater mInflater;

	private Context mContext;
	private ArticleComments mCommentsList;

	public CommentsListAdapter(Context context, ArticleComments data) {
		mInflater = LayoutInflater.from(context);
		mCommentsList = data;
		mContext = context;
	}

	/**
	 * Only swaps the data. The caller must call notifyDataSetChanged for the list to redraw.
	 */
	public void setData(ArticleComments data) {
		mCommentsList = data;
	}

	@Override
	public int getCount() {
		// Counts the comments held now. getView compares this with mCommentsList.getCount() to
		// decide whether more remain.
		return mCommentsList.size();
	}

	@Override
	public Comments.Comment getItem(int position) {
		return mCommentsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.commentslist_row, null);

		}

		// Even positions use the EVEN colour and odd positions the ODD colour, starting with the
		// even colour at row 0.
		if (position % 2 == 0) {
			convertView.setBackgroundResource(R.color.LIST_BACKGROUND_EVEN_COLOR);
		} else {
			convertView.setBackgroundResource(R.color.LIST_BACKGROUND_ODD_COLOR);
		}

		Comments.Comment comment = getItem(position);

		// 内容
		TextView tv_Content = (TextView) convertView.findViewById(R.id.content);
		tv_Content.setText(comment.content);

		// 用户名称
		TextView tv_UserName = (TextView) convertView.findViewById(R.id.username);
		tv_UserName.setText(comment.username);

		// 日期时间
		TextView tv_Time = (TextView) convertView.findViewById(android.support.coreui.R.id.time);
		tv_Time.setText(comment.time);

		// 分值
		RatingBar rating_Score = (RatingBar) convertView.findViewById(R.id.rating_star);
		rating_Score.setRating(comment.score);
		// Disabled so the bar only displays the score and cannot be changed by touch.
		rating_Score.setEnabled(false);

		// Load the next page of comments once the last row is shown
		if (position == getCount() - 1 && getCount() < mCommentsList.getCount()) {
			// This runs each time the last row is redrawn, until the held count reaches
			// mCommentsList.getCount().
			mCommentsList.getComments();
		}
		return convertView;

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

}

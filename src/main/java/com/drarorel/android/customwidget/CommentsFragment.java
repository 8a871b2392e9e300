/*
 * Shows an article's comments in a list, with a rating bar and a write panel that folds open and
 * shut. The data comes from an ArticleComments object given through setAticleComments. That object
 * must be set before onCreateView runs, because initView builds the adapter from it and refresh
 * queries it. Its callbacks never touch views: they only post REFRESH or ADD_COMMENT messages to
 * mHandler, which updates the views on the thread that created the fragment. Sending a comment
 * disables the send button until the ADD_COMMENT reply enables it again.
 */
package com.drarorel.android.customwidget;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.drarorel.android.cnkilaw.R;
import com.drarorel.android.data.server.comment.ArticleComments;
import com.drarorel.android.data.server.comment.ArticlePraise;
import com.drarorel.android.util.GeneralUtil;
import com.drarorel.android.view.CommentsListAdapter;

public class CommentsFragment extends Fragment implements View.OnClickListener {

	/**
	 * These are message codes for mHandler: REFRESH redraws the list, and ADD_COMMENT carries a
	 * Boolean send result in obj.
	 */
	public static final int REFRESH = 0;
	public static final int ADD_COMMENT = 1;
	FragmentListener mListener;
	private View mRootView;
   ArticleComments mArticleComments = null;
    ArticlePraise mArticlePraise = null;


	public interface FragmentListener {
		public void onBackToLast();
	}
	
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case REFRESH:
				ListView list = (ListView)mRootView.findViewById(R.id.comments_list);
				CommentsListAdapter item = (CommentsListAdapter)(list.getAdapter());
				item.notifyDataSetChanged();
				break;
			case ADD_COMMENT:{
                    // The button is enabled again whatever the result, undoing the disable done by
                    // the comment_send click.
                    mRootView.findViewById(R.id.comment_send).setEnabled(true);
				// obj must be a Boolean. addCommentMsg boxes it, and unboxing a null here would
				// throw.
				boolean bRet = (Boolean)msg.obj;
				if (getActivity() == null)
					break;
				if (bRet) {
					 Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.text_send_comment_success), Toast.LENGTH_SHORT).show();
					 View v = mRootView.findViewById(R.id.comment_add_btn);
					 mRootView.findViewById(R.id.comment_write).setVisibility(View.GONE);
					 // After the write panel closes, the add button's height is reset to the
					 // dimension resource.
					 v.getLayoutParams().height = getActivity().getResources().getDimensionPixelSize(R.dimen.comment_add_button_height);
                      // Asks for the newest comments so the new one shows up. The redraw arrives
                      // later through OnGetComments.
                      mArticleComments.getNewComment();
				} else {
					 Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.text_send_comment_failed), Toast.LENGTH_SHORT).show();
				}
				break;}
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
	    mRootView = inflater.inflate(R.layout.fragment_comments, container, false);	   
		 RatingBar ratingBar = (RatingBar)mRootView.findViewById(R.id.rating_star);
		 ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				// Only the latest rating is kept. It is sent as text, so 3.5 stars becomes "3.5",
				// and an untouched bar sends "0.0".
				mRating = rating;
			}
		});
	    // initView must run before refresh, because refresh reads the adapter that initView
	    // installs.
	    // Without comments to show (none handed to the activity) the panel stays empty.
	    if (mArticleComments != null) {
	        initView();
	        refresh();
	    }
	    return mRootView;
	}

	private void initView() {
		// The adapter wraps mArticleComments directly, so notifyDataSetChanged shows whatever that
		// object holds at the time.
		CommentsListAdapter artAdapter = new CommentsListAdapter(getActivity(), mArticleComments);
		ListView artList = (ListView)mRootView.findViewById(R.id.comments_list);
		artList.setAdapter(artAdapter);
		mRootView.findViewById(R.id.comment_add_btn).setOnClickListener(this);
		mRootView.findViewById(R.id.btn_back).setOnClickListener(this);
		mRootView.findViewById(R.id.comment_send).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btn_back:
			backToLast();
			break;
		case R.id.comment_add_btn:{
			final View write = mRootView.findViewById(R.id.comment_write);
			final ImageView img = (ImageView)mRootView.findViewById(R.id.up_down_arrow);
			// Toggles the write panel and flips the arrow image to match its state.
			if(write.getVisibility() == View.VISIBLE) {
				write.setVisibility(View.GONE);
				img.setImageResource(R.drawable.general_arrow_up);
			} else {
				write.setVisibility(View.VISIBLE);
				mRootView.findViewById(R.id.comment_edit).setFocusable(true);
				img.setImageResource(R.drawable.general_right_arrow_down);		
			}
			break;
			}
		case R.id.comment_send:{
			EditText edt = (EditText)mRootView.findViewById(R.id.comment_edit);
			String msg = edt.getText().toString();
			// The outcome comes back through OnAddComments. Until then the button below stays
			// disabled.
			mArticleComments.addComments(String.valueOf(mRating), msg);
            v.setEnabled(false);
			GeneralUtil.CloseSoftInput(getActivity(), edt);
			break;
			}
		}
	}
	public void backToLast() {
		// The host hands its listener over through setListener.
		mListener.onBackToLast();
	}

	public void setListener(FragmentListener l) {
		mListener = l;
	}

	private void addCommentMsg(boolean bRet) {
		Message msg = mHandler.obtainMessage();
		msg.what = ADD_COMMENT;
		msg.obj = bRet;
		mHandler.sendMessage(msg);
	}
	private void refreshMsg() {
		mHandler.sendEmptyMessage(REFRESH);
	}
  public void setAticleComments (ArticleComments comments) {
	  mArticleComments = comments;
	  mArticleComments.setListener(mComentsListener);
  }
    public void setAticleComments (ArticleComments comments, ArticlePraise praise) {
        mArticleComments = comments;
        mArticlePraise = praise;
        mArticleComments.setListener(mComentsListener);
    }

  public void refresh() {
	  	// Comments are fetched only when none are loaded yet; a list that already has items is
	  	// just redrawn. The total tells the list when to fetch the next page.
	  	if(mArticleComments.size() == 0)
	  		mArticleComments.getComments();
	  	mArticleComments.getCommentsCount();

		ListView list = (ListView)mRootView.findViewById(R.id.comments_list);
		CommentsListAdapter item = (CommentsListAdapter)(list.getAdapter());
		item.notifyDataSetChanged();
	    ((TextView)mRootView.findViewById(android.support.coreui.R.id.title)).setText(getResources().getString(R.string.text_comments1) + mArticleComments.getTitle());
  }
  public void getPaise() {
      mArticlePraise.getPraiseCount();
  }
  
  private float mRating = 0;
  /**
   * A failed OnGetComments is dropped and the list stays as it was; a new total redraws the list,
   * whose last row then asks for the next page.
   */
  private ArticleComments.ComentsListener mComentsListener = new ArticleComments.ComentsListener() {
		@Override
		public void OnGetComments(boolean bRet) {
			if (bRet) {			
				refreshMsg();
			}
		}

		@Override
		public void OnAddComments(boolean bRet) {
			addCommentMsg(bRet);			
		}

		@Override
		public void OnGetCommentsCount(int iCount) {
			refreshMsg();
		}
	};
}

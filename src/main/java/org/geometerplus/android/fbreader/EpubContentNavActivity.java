/*
 * Navigation screen with tab buttons that switch one list between a table of contents and
 * bookmarks. A small arrow slides under whichever tab is selected. List rows can slide sideways to
 * reveal a delete button. Choosing an entry closes the screen and moves the reader's text view
 * there through the shared application instance.
 */
package org.geometerplus.android.fbreader;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drarorel.android.cajreader.R;
import com.drarorel.android.cajreader.pageview.MyListView;
import com.drarorel.android.cajreader.pageview.MyTranslateAnimation;

import org.geometerplus.fbreader.book.Bookmark;
import org.geometerplus.fbreader.bookmodel.TOCTree;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.core.application.ZLApplication;

public class EpubContentNavActivity extends Activity {
	private static final String TAG = "EpubContentNavActivity";
	
	private ImageView arrow;
	/**
	 * Tracks the currently highlighted tab, so that selecting another tab clears the old one.
	 */
	ImageButton mOldSelected = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_doc_content_nav);

		arrow = (ImageView) findViewById(R.id.arrow_up);
		
		((ImageButton) findViewById(R.id.btn_back))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		ImageButton btn_Day=((ImageButton) findViewById(R.id.btn_day));
		btn_Day
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A tap on the tab that is already selected does nothing, so the list is
						// not rebuilt.
						if (!v.isSelected()){
							setSelected((ImageButton) v,true);
							setCatalogList();
						}
						
					}
				});
		// Opens the screen on the table of contents.
		btn_Day.performClick();
		
		((ImageButton) findViewById(R.id.btn_bookmark))
		.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!v.isSelected()){
					setSelected((ImageButton) v,true);
					setBoomkmarkist();
				}
			}
		});
		
		((ImageButton) findViewById(R.id.btn_note))
		.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!v.isSelected()){
					setSelected((ImageButton) v,true);
					setBoomkmarkist();
				}
			}
		});
		
		// During onCreate the views have not been laid out, so the positions and widths read by
		// setSelected are zero. The arrow offset from the first selection is therefore not a real
		// one. This delayed call measures again once layout has happened.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				setSelected((ImageButton) findViewById(R.id.btn_day),true);
			}
		}, 500);
		
		((MyListView) findViewById(R.id.lv_content_list)).setSlidingListener(new MyListView.SlidingListener() {

			@Override
			public void sliding(View father,int l) {
				View left = father.findViewById(R.id.left_child);
				View right = father.findViewById(R.id.right_child);
	            int deletebutWith = right.getWidth();
	             
	            // keep the sliding offset between fully closed and the delete button fully shown
	            if((father.getRight()-left.getRight()-l)>deletebutWith){
	            	l+=(father.getRight()-left.getRight()-l)-deletebutWith;
	            }
	            if((father.getRight()-left.getRight()-l)<0){
	            	l+=(father.getRight()-left.getRight()-l);
	            }
	            
	            if(Math.abs(l)!=0){
	            	
	            	// Both children move by the same amount, so the delete button stays attached
	            	// to the right of the row content.
	            	left.setLeft(left.getLeft()+l);
	            	left.setRight(left.getRight()+l);
	            	
	            	right.setLeft(right.getLeft()+l);
	            	right.setRight(right.getRight()+l);
	            }
			}

			@Override
			public void slidingUp(final View father, boolean isDown) {
				final View left = father.findViewById(R.id.left_child);
				final View right = father.findViewById(R.id.right_child);
				final Button but= (Button) father.findViewById(R.id.btn_delete);
	            
	            int ss=0;
	            int deletebutWith = right.getWidth();
	            // When opening, ss leaves a gap exactly as wide as the delete button, and only
	            // then is the button made clickable. When closing, ss cancels the gap and the
	            // button is made unclickable, so a hidden button cannot receive taps.
	            if (isDown) {
	            	ss=father.getRight() - left.getRight()-deletebutWith;
	            	but.setClickable(true);
	            	but.setFocusable(true);
	            } else {
	            	ss=father.getRight() - left.getRight();
	            	but.setClickable(false);
	            	but.setFocusable(false);
	            }
	            if(Math.abs(ss)!=0){
	            	MyTranslateAnimation animationLeft = new MyTranslateAnimation(0,
			            		ss,
			    	            0, 0, left);
			    	    animationLeft.setDuration(150);
			    	    animationLeft.setInterpolator(new LinearInterpolator());
			    	    
						animationLeft.setTranslateAnimationListener(new MyTranslateAnimation.TranslateAnimationListener() {
							
							@Override
							public void end(View v, float fromXDelta, float toXDelta,
									float fromYDelta, float toYDelta) {
								// Shifts the view's bounds by the animated distance, so the later
								// gap checks in sliding and slidingUp measure from the new place.
								v.setLeft(v.getLeft()+(int)toXDelta);
								v.setRight(v.getRight()+(int)toXDelta);
							}
						
						});
					
			    	    
			    	    MyTranslateAnimation animationRight = new MyTranslateAnimation(0,
			    	        		ss,
			    	        		0, 0, right);
			    	    animationRight.setDuration(150);
			    	    animationRight.setInterpolator(new LinearInterpolator());
						animationRight.setTranslateAnimationListener(new MyTranslateAnimation.TranslateAnimationListener() {
							
							@Override
							public void end(View v, float fromXDelta, float toXDelta,
									float fromYDelta, float toYDelta) {
								v.setLeft(v.getLeft()+(int)toXDelta);
								v.setRight(v.getRight()+(int)toXDelta);
								
							}
						});
			    	    
						
						animationLeft.startAnimation();
						animationRight.startAnimation();
		            }
			}
			
		});
	}
	
	/**
	 * Highlights tab v, moves the arrow under it and shows the tab's content description as the
	 * title. With isAni false the arrow jumps straight into place instead of animating.
	 */
	private void setSelected(final ImageButton v,boolean isAni){
		
		int[] outLocationButton=new int[2];
		v.getLocationInWindow(outLocationButton);
		
		int[] outLocationImage=new int[2];
		arrow.getLocationInWindow(outLocationImage);
		
		// horizontal shift that centers the arrow under the button
		int delta =outLocationButton[0]+v.getWidth()/2-arrow.getWidth()/2-outLocationImage[0];
		
		MyTranslateAnimation animation = new MyTranslateAnimation(
	            0, delta,
	            0, 0, arrow);

	    animation.setDuration(400);
	    animation.setInterpolator(new LinearInterpolator());
	    
		animation.setTranslateAnimationListener(new MyTranslateAnimation.TranslateAnimationListener() {
			@Override
			public void end(View v,float fromXDelta,float toXDelta, float fromYDelta,float toYDelta) {
				// Here v is the arrow, not the tab button. Laying it out at the shifted bounds
				// keeps it under the tab after the animation ends.
				v.layout(v.getLeft()+(int)toXDelta, v.getTop(), v.getRight()+(int)toXDelta, v.getBottom());
			}
		});
		v.setSelected(true);
	    if(mOldSelected!=null && mOldSelected!=v){
	    	mOldSelected.setSelected(false);
	    	
	    }
	    mOldSelected=v;

		Log.d(TAG,"delta="+delta);
		if (isAni){
			animation.startAnimation();
		}else{
			arrow.layout(arrow.getLeft()+delta, arrow.getTop(), arrow.getRight()+delta, arrow.getBottom());
		}
		
		((TextView) findViewById(R.id.tv_content_title)).setText(v.getContentDescription());

	}
	
	/**
	 * Replaces the list's adapter and its click handler with table-of-contents versions. Each tab
	 * switch therefore swaps both together.
	 */
	private void setCatalogList() {
		final FBReaderApp fbreader = (FBReaderApp) ZLApplication.Instance();

		TOCTree tree = fbreader.Model.TOCTree;

		ListView listView = (ListView) findViewById(R.id.lv_content_list);

		listView.setAdapter(new EpubCatalogListAdapter(this,tree));

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.d(EpubContentNavActivity.TAG,"cataloglist onItemClick "+position);
				
				// The same mapping getItem uses: the root is not a row.
				TOCTree tree = fbreader.Model.TOCTree
						.getTreeByParagraphNumber(position + 1);
				// A paragraph number may have no tree, so a null result is ignored and the screen
				// stays open.
				if (tree != null) {
					openBookText(tree);
				}
			}
		});
	}
	
	/**
	 * The adapter and the click handler share fbreader.Bookmarks. A row deleted through the
	 * adapter therefore also shifts the positions this handler looks up.
	 */
	private void setBoomkmarkist() {
		final FBReaderApp fbreader = (FBReaderApp) ZLApplication.Instance();

		MyListView listView = (MyListView) findViewById(R.id.lv_content_list);

		listView.setAdapter(new BookmarkListAdapter(this,fbreader.Bookmarks));

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.d(EpubContentNavActivity.TAG,"bookmarklist onItemClick "+position);
				Bookmark root = fbreader.Bookmarks
						.get(position);
				openBookText(root);
			}
		});
	}
	
	/**
	 * Closes this screen and asks the application to jump to the bookmark. A null bookmark leaves
	 * the screen open.
	 */
	void openBookText(final Bookmark bookmark){
		if (bookmark != null) {
			finish();
			FBReaderApp fbreader = (FBReaderApp) ZLApplication.Instance();
			fbreader.gotoBookmark(bookmark,true);
		}
	}
	
	/**
	 * Entries without a reference have no position to jump to, so they are ignored. Otherwise the
	 * text view moves to the start of the referenced paragraph, is shown, and the new position is
	 * saved.
	 */
	void openBookText(TOCTree tree) {
		final TOCTree.Reference reference = tree.getReference();
		if (reference != null) {
			finish();
			FBReaderApp fbreader = (FBReaderApp) ZLApplication.Instance();
			fbreader.BookTextView.gotoPosition(reference.ParagraphIndex, 0, 0);
			fbreader.showBookTextView();
			fbreader.savePosition();
		}
	}
}

/*
 * Shows a document's navigation screen with three tabs (catalog, bookmark and note) that share one
 * list view, an arrow that slides under the selected tab, and rows that can be swiped sideways.
 * Tapping a tab calls setSelected to move the arrow and set the title, then fills the list from
 * PageRender's catalog or notes; the bookmark tab only changes the selection. Choosing a catalog
 * or note row passes its page and position to setResultAndFinish, which returns them to the caller
 * and closes the screen.
 */
package com.drarorel.android.cajreader;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drarorel.android.cajreader.note.NoteObject;
import com.drarorel.android.cajreader.pageview.CatalogElement;
import com.drarorel.android.cajreader.pageview.CatalogListAdapter;
import com.drarorel.android.cajreader.pageview.MyListView;
import com.drarorel.android.cajreader.pageview.MyTranslateAnimation;
import com.drarorel.android.cajreader.pageview.NoteListAdapter;

/**
 * <p>
 * 用来显示文档内容导航的窗口类
 */
public class DocContentNavActivity extends Activity {

	private static final String TAG = "DocContentNavActivity";
	/**
	 * Last tab marked selected; setSelected clears it when another tab takes over.
	 */
	ImageButton mOldSelected = null;
	private ImageView arrow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_doc_content_nav);
		arrow = (ImageView) findViewById(R.id.arrow_up);
		// 返回
		findViewById(R.id.btn_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 销毁界面
						finish();
					}
				});
		// 目录
		ImageButton btn = (ImageButton) findViewById(R.id.btn_day);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tab that is already selected ignores repeat taps, so its list is not rebuilt.
				if (!v.isSelected()) {
					// 修改选中
					setSelected((ImageButton) v, true);
					setCatalogList();
				}
			}
		});

		// 书签
		findViewById(R.id.btn_bookmark).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (!v.isSelected()) {
							// 修改选中
							setSelected((ImageButton) v, true);
						}
					}
				});

		// 笔记
		findViewById(R.id.btn_note).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (!v.isSelected()) {
							// 修改选中
							setSelected((ImageButton) v, true);
							setNoteList();
						}
					}
				});

		// 设置目录
		btn.performClick();

		// 设置小箭头位置
		Handler h = new Handler();
		// At creation the views are not yet laid out, so the widths and positions setSelected
		// reads may be zero. Repeating the call after 500 ms recomputes the offset from the
		// laid-out views; the same tab stays selected and only the arrow moves.
		h.postDelayed(new Runnable() {
			public void run() {
				setSelected((ImageButton) findViewById(R.id.btn_day), true);
			}
		}, 500);

		// 滑动listener
		MyListView lv = (MyListView) findViewById(R.id.lv_content_list);
		// While a finger moves, each row shifts left_child and right_child together by x; on
		// release the row snaps either fully open, with right_child exposed, or closed.
		lv.setSlidingListener(new MyListView.SlidingListener() {

			@Override
			public void sliding(View selectedView, int x) {
				try {
					final View left = selectedView.findViewById(R.id.left_child);
					final View right = selectedView.findViewById(R.id.right_child);

					// 最大距离
					final int maxx = right.getWidth();
					// 移动的距离
					int move = left.getRight() + x;

					// 判断移动距离,不动的置0
					if (selectedView.getRight() - move > maxx) {
						// Clamps x so that the gap between the row's right edge and left_child
						// stays between 0 and right_child's width. Example: row right 500, width
						// 100, left right 450 and x = -80 give move 370 and a gap of 130, so x
						// becomes -50 and the gap ends at exactly 100.
						x = x + (selectedView.getRight() - move) - maxx;
					}
					if (selectedView.getRight() - move < 0) {
						// Likewise, x = +80 gives a gap of -30, so x becomes 50 and left_child
						// ends flush with the row's edge.
						x = x + (selectedView.getRight() - move);
					}

					if (Math.abs(x) != 0) {
						left.setLeft(left.getLeft() + x);
						left.setRight(left.getRight() + x);
						right.setLeft(right.getLeft() + x);
						right.setRight(right.getRight() + x);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void slidingUp(View selectedView, boolean isSlidingLeft) {
				// 处理个子view
				final View left = selectedView.findViewById(R.id.left_child);
				final View right = selectedView.findViewById(R.id.right_child);

				// 最大距离
				final int maxx = right.getWidth();

				// 移动的距离
				int move = 0;
				// A left release opens the row, leaving a gap of maxx at the row's edge; a right
				// release closes it. With row right 500, left right 430 and maxx 100, left gives
				// -30 and right gives 70.
				if (isSlidingLeft) {
					// 向左滑动
					move = selectedView.getRight() - left.getRight() - maxx;
				} else {
					// 向右滑动
					move = selectedView.getRight() - left.getRight();
				}

				if (Math.abs(move) != 0) {
					// 做动画
					MyTranslateAnimation anim = new MyTranslateAnimation(0,
							move, 0, 0, left);
					anim.setDuration(150);
					anim.setInterpolator(new LinearInterpolator());
					// The end callback moves the view's bounds by the x it reports, so the row
					// keeps its new place after the animation.
					anim.setTranslateAnimationListener(new MyTranslateAnimation.TranslateAnimationListener() {

						@Override
						public void end(View v, float alpha, float x, float y,
								float z) {
							v.setLeft((int) (v.getLeft() + x));
							v.setRight((int) (v.getRight() + x));
						}
					});
					MyTranslateAnimation anim1 = new MyTranslateAnimation(0,
							move, 0, 0, right);
					anim1.setDuration(150);
					anim1.setInterpolator(new LinearInterpolator());
					anim1.setTranslateAnimationListener(new MyTranslateAnimation.TranslateAnimationListener() {

						@Override
						public void end(View v, float alpha, float x, float y,
								float z) {
							v.setLeft((int) (v.getLeft() + x));
							v.setRight((int) (v.getRight() + x));
						}
					});

					// 开始动画
					anim.startAnimation();
					anim1.startAnimation();
				}
			}
		});
	}

	/**
	 * 设置小三角位置
	 * 
	 * @param btn
	 *            当前选中按钮
	 * @param isAnim
	 *            是否执行动画
	 */
	private void setSelected(ImageButton btn, boolean isAnim) {
		// 按钮的位置
		int[] btnXY = new int[2];
		// The offset is the button's centre minus the arrow's centre in window coordinates,
		// measured from where the arrow is now. A button at 200 that is 100 wide and an arrow at
		// 40 that is 20 wide give 250 - 10 - 40 = 200; a second call on the same button gives 0.
		btn.getLocationInWindow(btnXY);
		// 参照物的位置
		int[] lastXY = new int[2];
		arrow.getLocationInWindow(lastXY);
		// 移动的距离
		int x = btnXY[0] + btn.getWidth() / 2
				- arrow.getWidth() / 2 - lastXY[0];

		final MyTranslateAnimation anim = new MyTranslateAnimation(0, x, 0, 0,
				arrow);
		anim.setDuration(400); // 设置动画时间
		anim.setInterpolator(new LinearInterpolator());
		anim.setTranslateAnimationListener(new MyTranslateAnimation.TranslateAnimationListener() {
			@Override
			public void end(View v, float alpha, float x, float y, float z) {
				int dx = (int) x;
				v.layout(v.getLeft() + dx, v.getTop(),
						v.getRight() + dx, v.getBottom());
			}
		});

		// 记录当前选中按钮、标题
		btn.setSelected(true);
		// The same button selected again stays selected.
		if (mOldSelected != null && mOldSelected != btn) {
			mOldSelected.setSelected(false);
		}
		mOldSelected = btn;

		Log.d(TAG, "delta=" + x);
		if (isAnim) {
			// 是否需要动画
			anim.startAnimation();
		} else {
			// Without animation, the arrow is moved at once by laying it out again.
			arrow.layout(arrow.getLeft() + x, arrow.getTop(), arrow.getRight()
					+ x, arrow.getBottom());
		}

		TextView tv_title = (TextView) findViewById(R.id.tv_content_title);
		// The panel title comes from the button's content description.
		tv_title.setText(btn.getContentDescription());
	}

	/**
	 * 设置目录列表
	 */
	private void setCatalogList() {
		// 目录数据
		ListView lv_list = (ListView) findViewById(R.id.lv_content_list);
		lv_list.setAdapter(new CatalogListAdapter(this, PageRender.getCatalog()));

		lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes the same list the adapter was built from, read again at click
				// time.
				CatalogElement ce = PageRender.getCatalog().get(position);
				setResultAndFinish(ce.Page, ce.x, ce.y);
			}
		});
	}

	/**
	 * 设置笔记列表
	 */
	private void setNoteList() {
		// 笔记数据
		ListView lv_list = (ListView) findViewById(R.id.lv_content_list);
		lv_list.setAdapter(new NoteListAdapter(this, PageRender.getNote()));
		lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				NoteObject no = PageRender.getNote().get(position);
				// A note takes the reader to the top-left corner of its bounds.
				Rect rect = no.bounds();
				setResultAndFinish(no.page, rect.left, rect.top);
			}
		});
	}

	/**
	 * 设置确定并销毁窗口
	 * 
	 * @param page
	 * @param x
	 * @param y
	 */
	private void setResultAndFinish(int page, int x, int y) {
		// 初始化数据
		Intent intent = getIntent();
		// The launching intent is reused; it carries the target as the Page, X and Y extras and is
		// returned with RESULT_FIRST_USER.
		intent.putExtra("Page", page);
		intent.putExtra("X", x);
		intent.putExtra("Y", y);
		setResult(RESULT_FIRST_USER, intent);
		finish();
	}
}

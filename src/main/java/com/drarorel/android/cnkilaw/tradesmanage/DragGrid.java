/*
 * Lets industries move between two grids. A tap takes the item out of this grid's adapter and adds
 * it to the other grid's adapter. A long press in a type 0 grid begins a drag, in which each move
 * over another movable cell swaps the two items. The drag state lives in mDragPosition: while it
 * is set, onTouchEvent takes every event and taps are ignored, and lifting or cancelling ends the
 * drag and shows the other grid again.
 */
package com.drarorel.android.cnkilaw.tradesmanage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

/**
 * A grid of industries. A tap moves the industry to the other grid (synthesis, id 0, stays); in
 * the user's grid (type 0) a long press starts a drag that reorders the cells, with the other grid
 * hidden meanwhile.
 */
public class DragGrid extends GridView {
	private OtherViewOper mOtherViewOper;
	private DragAdapter mAnotherAdapter;
	/**
	 * Taps do nothing until setClicked(true) is called.
	 */
	private boolean mClicked = false;
	private int mGridType = 0;
	/**
	 * INVALID_POSITION when no drag is running; during a drag, the current position of the dragged
	 * item, which moves with each swap.
	 */
	private int mDragPosition = INVALID_POSITION;

	public DragGrid(Context context) {
		this(context, null);
	}

	public DragGrid(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				moveToAnother(position);
			}
		});
		setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				return startDrag(position);
			}
		});
	}

	public void setOtherViewOper(OtherViewOper oper) {
		mOtherViewOper = oper;
	}

	public void setClicked(boolean clicked) {
		mClicked = clicked;
	}

	public void setAnotherAdapter(DragAdapter adapter) {
		mAnotherAdapter = adapter;
	}

	public void setGridType(int type) {
		mGridType = type;
	}

	private DragAdapter dragAdapter() {
		return (DragAdapter) getAdapter();
	}

	private boolean movable(int position) {
		TradeItem item = dragAdapter().getItem(position);
		// Null items, empty padding cells (id -1) and id 0 can neither be tapped across, dragged
		// nor dropped on.
		return item != null && item.getId() != -1 && item.getId() != 0;
	}

	private void moveToAnother(int position) {
		if (!mClicked || mDragPosition != INVALID_POSITION || mAnotherAdapter == null || !movable(position)) {
			return;
		}
		TradeItem item = dragAdapter().getItem(position);
		dragAdapter().setRemove(position);
		dragAdapter().remove();
		dragAdapter().setListChanged(true);
		mAnotherAdapter.addItem(item);
		mAnotherAdapter.setListChanged(true);
	}

	private boolean startDrag(int position) {
		if (mGridType != 0 || !movable(position)) {
			return false;
		}
		mDragPosition = position;
		dragAdapter().setShowDropItem(false);
		if (mOtherViewOper != null) {
			mOtherViewOper.setOtherViewVisible(false);
		}
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mDragPosition == INVALID_POSITION) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			int drop = pointToPosition((int) ev.getX(), (int) ev.getY());
			// Example: dragging from 2 over cell 5 swaps 2 and 5 and makes 5 the drag position, so
			// the next move swaps from there; moving over the same cell or a gap does nothing.
			if (drop != INVALID_POSITION && drop != mDragPosition && movable(drop)) {
				dragAdapter().exchange(mDragPosition, drop);
				mDragPosition = drop;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragPosition = INVALID_POSITION;
			dragAdapter().setShowDropItem(true);
			dragAdapter().notifyDataSetChanged();
			if (mOtherViewOper != null) {
				mOtherViewOper.setOtherViewVisible(true);
			}
			break;
		}
		// Returns true for every event of a drag, so the grid neither scrolls nor fires clicks
		// until the drag ends.
		return true;
	}
}

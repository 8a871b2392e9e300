/*
 * Turns a list of TradeItem objects into fixed-height grid cells and edits that same list in place
 * for drag reordering, adding and removing. Items with id -1 are blank filler cells, and id 0 gets
 * its own text colour with no delete icon. exchange sets holdPosition and isChanged so that the
 * next getView of the drop position draws an empty cell, unless setShowDropItem(true) was called.
 * addItem, exchange and remove set isListChanged, which callers read through isListChanged and
 * reset with setListChanged.
 */
package com.drarorel.android.cnkilaw.tradesmanage;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarorel.android.cnkilaw.R;

import java.util.List;

/**
 * MyGrid的适配器，对先中的条目进行拖拽操作的时候显示的效果图
 */
public class DragAdapter extends BaseAdapter {
	private static final String TAG = "DragAdapter";
	/** TextView 频道内容 */
	private TextView item_text;
	private Context context;

	public List<TradeItem> mTradeItemLst;

	public DragAdapter(Context context, List<TradeItem> mTradeItemLst) {
		this.context = context;
		this.mTradeItemLst = mTradeItemLst;
		// The cell height is read once here, and getView applies it to every cell.
		mGridItemHeight = context.getResources().getDimensionPixelSize(R.dimen.trades_grid_height);
	}

	@Override
	public int getCount() {
		return mTradeItemLst == null ? 0 : mTradeItemLst.size();
	}

	@Override
	public TradeItem getItem(int position) {
		// Returns null only for an empty list; any other out-of-range position makes List.get
		// throw.
		if (mTradeItemLst == null || mTradeItemLst.size() == 0)
			return null;

		return mTradeItemLst.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	boolean isVisible = true;
	private int mGridItemHeight;
	private boolean mDeleteIcoShow = false;

	public void setDeleteIcoShow(boolean bShow) {
		mDeleteIcoShow = bShow;
	}

	/** 要删除的position */
	public int remove_position = -1;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Cells are recycled: the holder is built once per inflated view and then fetched back
		// through its tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.trades_grid_cell, null);

			holder = new ViewHolder();

			holder.left_line = convertView.findViewById(R.id.grid_cell_left_side);
			holder.bottom_line = convertView.findViewById(R.id.grid_cell_bottom_side);

			holder.ico = (ImageView) convertView.findViewById(R.id.cell_ico);
			holder.trade_name = (TextView) convertView.findViewById(R.id.cell_txt);
			holder.delete_ico = (ImageView) convertView.findViewById(R.id.delete_ico);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Size, visibility and background are reset on every bind, because a recycled view may
		// still carry the state of another position.
		convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mGridItemHeight));
		convertView.setVisibility(View.VISIBLE);
		convertView.setBackgroundResource(R.color.white);

		TradeItem tradItem = mTradeItemLst.get(position);

		holder.delete_ico.setVisibility(mDeleteIcoShow ? View.VISIBLE : View.INVISIBLE);
		// The default colour is set first so that a recycled id 0 cell does not pass its colour on
		// to another item.
		holder.trade_name.setTextColor(context.getResources().getColorStateList(R.color.grid_cell_txt));
		if (tradItem.getId() == 0) {
			holder.trade_name.setTextColor(context.getResources().getColorStateList(R.color.top_bar));
			holder.delete_ico.setVisibility(View.INVISIBLE);
		}

		// A filler cell shows no name, no icon and no delete icon.
		if (tradItem.getId() == -1) {
			holder.trade_name.setVisibility(View.GONE);
			holder.ico.setVisibility(View.GONE);
			holder.delete_ico.setVisibility(View.INVISIBLE);
		} else {
			holder.trade_name.setVisibility(View.VISIBLE);
			holder.ico.setVisibility(View.VISIBLE);

			holder.trade_name.setText(tradItem.getTxt());
			holder.ico.setImageResource(tradItem.getIcoId());
		}

		// Even positions hide the left divider, so position 2 hides it and position 3 shows it.
		if (position % 2 == 0) {
			holder.left_line.setVisibility(View.GONE);
		} else {
			holder.left_line.setVisibility(View.VISIBLE);
		}
		/** 拖动变化的时候，看不到“拖动项” */
		if (isChanged && (position == holdPosition) && !isItemShow) {
			holder.trade_name.setVisibility(View.INVISIBLE);
			holder.ico.setVisibility(View.INVISIBLE);
			holder.delete_ico.setVisibility(View.INVISIBLE);
			// Clearing the flag means only the first rebind after a change hides the drop
			// position.
			isChanged = false;
		}

		return convertView;
	}

	/**
	 * nId is compared with the loop index, not with item ids. With 3 user trades and 8 other
	 * trades, nId 5 returns the icon of defaultOtherTrades.get(5). If nId is out of range for both
	 * lists, the result is 0.
	 */
	public int getIcoId(int nId) {
		for (int i = 0; i < TradeItemManage.defaultUserTrades.size(); ++i) {
			if (i == nId) {
				return TradeItemManage.defaultUserTrades.get(i).getIcoId();
			}
		}

		for (int i = 0; i < TradeItemManage.defaultOtherTrades.size(); ++i) {
			if (i == nId) {
				return TradeItemManage.defaultOtherTrades.get(i).getIcoId();
			}
		}

		return 0;
	}

	public void addItem(TradeItem tradItem) {
		TradeItem lastTrade = null;
		if (mTradeItemLst.size() > 0) {
			lastTrade = mTradeItemLst.get(mTradeItemLst.size() - 1);
		}

		// A trailing filler is overwritten in place, so the list size does not change.
		if (lastTrade != null && lastTrade.getId() == -1) {
			lastTrade.setIcoId(tradItem.getIcoId());
			lastTrade.setTxt(tradItem.getTxt());
			lastTrade.setId(tradItem.getId());
			lastTrade.setUrl(tradItem.getUrl());
			System.out.println("tradItem.setId(item.getId()) = " + tradItem.getId());
		} else {
			// If there is no filler to reuse, the item and a new filler are both appended. For
			// example, a list of 4 becomes 6.
			mTradeItemLst.add(tradItem);

			TradeItem emtpyItem = new TradeItem();
			emtpyItem.setId(-1);
			mTradeItemLst.add(emtpyItem);
		}

		isChanged = true;
		isListChanged = true;
		notifyDataSetChanged();
	}

	/**
	 * Returns false as soon as any listed item has the same id as trade.
	 */
	private boolean soleTradeCheck(TradeItem trade) {
		for (int i = 0; i < mTradeItemLst.size(); ++i) {
			if (mTradeItemLst.get(i).getId() == trade.getId())
				return false;
		}

		return true;
	}

	private void setLastCellEmpty() {
		// Only an odd size is changed: a trailing filler is dropped, or else a filler is added.
		// Either way the size becomes even.
		if (mTradeItemLst.size() % 2 != 0) {
			if (mTradeItemLst.get(mTradeItemLst.size() - 1).getId() == -1) {
				mTradeItemLst.remove(mTradeItemLst.size() - 1);
			} else {
				TradeItem emptyItem = new TradeItem();
				emptyItem.setId(-1);
				mTradeItemLst.add(emptyItem);
			}
		}
	}

	public void exchange(int dragPostion, int dropPostion) {
		// Remembered so that getView can hide the cell that now holds the dragged item.
		holdPosition = dropPostion;
		TradeItem dragItem = getItem(dragPostion);
		Log.d(TAG, "startPostion=" + dragPostion + ";endPosition=" + dropPostion);
		// The item is inserted before the old entry is removed. Dragging 1 to 3 adds at 4, then
		// removing index 1 leaves the item at 3. Dragging 3 to 1 adds at 1, which shifts the old
		// entry to 4, and that index is then removed.
		if (dragPostion < dropPostion) {
			mTradeItemLst.add(dropPostion + 1, dragItem);
			mTradeItemLst.remove(dragPostion);
		} else {
			mTradeItemLst.add(dropPostion, dragItem);
			mTradeItemLst.remove(dragPostion + 1);
		}

		isChanged = true;
		isListChanged = true;
		notifyDataSetChanged();
	}

	public List<TradeItem> getTradesLst() {
		return mTradeItemLst;
	}

	/**
	 * 设置删除的position
	 */
	public void setRemove(int position) {
		remove_position = position;
		notifyDataSetChanged();
	}

	/** 删除 remove_position 处的条目 */
	public void remove() {
		// Filler cells are never removed. remove_position must be a valid index, since the initial
		// -1 makes List.get throw.
		if (mTradeItemLst.get(remove_position).getId() == -1)
			return;

		mTradeItemLst.remove(remove_position);
		notifyDataSetChanged();
		remove_position = -1;

		isListChanged = true;

		// Removing a cell can leave an odd count, so the filler at the end is adjusted.
		setLastCellEmpty();

		notifyDataSetChanged();
	}

	public void setListDate(List<TradeItem> list) {
		// Only the reference is replaced. The grid updates when notifyDataSetChanged is next
		// called.
		this.mTradeItemLst = list;
	}

	public boolean isVisible() {
		return isVisible;
	}

	public boolean isListChanged() {
		return isListChanged;
	}

	public void setVisible(boolean visible) {
		isVisible = visible;
	}

	public void setShowDropItem(boolean show) {
		isItemShow = show;
	}

	private boolean isItemShow = false;
	private boolean isChanged = false;

	/** 列表数据是否改变 */
	private boolean isListChanged = false;

	private int holdPosition;

	public void setListChanged(boolean bFlag) {
		isListChanged = bFlag;
	}

	/**
	 * Holds the child views found in one inflated cell, so getView does not have to look them up
	 * again.
	 */
	public final class ViewHolder {
		public View left_line;
		public View bottom_line;
		public ImageView ico;
		public TextView trade_name;
		public ImageView delete_ico;
	}

}

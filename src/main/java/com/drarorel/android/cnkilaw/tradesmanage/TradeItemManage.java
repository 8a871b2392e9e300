/*
 * Builds the two industry lists for the grids and writes them back. Reads go to the trade table
 * through TradeDao. While the table has no rows, the lists are copies of the defaults that
 * getTradeNameAndIcoFromRes fills, so that method must run first or the lists come back empty.
 * Saving stamps each item's order and selected flag before adding it.
 */
package com.drarorel.android.cnkilaw.tradesmanage;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;

import com.drarorel.android.cnkilaw.R;
import com.drarorel.android.cnkilaw.sqlmanage.SQLHelper;
import com.drarorel.android.cnkilaw.sqlmanage.TradeDao;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The user's industries ("mine", selected 1) and the others (selected 0), kept in the trade table;
 * until the user saves a choice, the defaults from the resources. Both lists keep an even size
 * for the two-column grids, padded with an id -1 cell.
 */
public class TradeItemManage {
	private static TradeItemManage mManage;
	public static List<TradeItem> defaultUserTrades = new ArrayList<TradeItem>();
	public static List<TradeItem> defaultOtherTrades = new ArrayList<TradeItem>();

	private final TradeDao mTradeDao;
	private Context mContext;

	private TradeItemManage(SQLHelper helper) {
		mContext = helper.getContext();
		mTradeDao = new TradeDao(mContext);
	}

	/**
	 * Only the first call's helper is used; later calls return the same manager whatever helper
	 * they pass.
	 */
	public static synchronized TradeItemManage getManage(SQLHelper helper) {
		if (mManage == null) {
			mManage = new TradeItemManage(helper);
		}
		return mManage;
	}

	/**
	 * Changes only the context used for resources; the TradeDao keeps the one from the
	 * constructor.
	 */
	public void setContext(Context context) {
		mContext = context;
	}

	/** Fills the default lists from the industry arrays; the first trade_user_count are "mine". */
	public void getTradeNameAndIcoFromRes() {
		Resources res = mContext.getResources();
		String[] names = res.getStringArray(R.array.trade_names);
		String[] urls = res.getStringArray(R.array.trade_urls);
		TypedArray icons = res.obtainTypedArray(R.array.trade_icons);
		int userCount = res.getInteger(R.integer.trade_user_count);
		defaultUserTrades = new ArrayList<TradeItem>();
		defaultOtherTrades = new ArrayList<TradeItem>();
		for (int i = 0; i < names.length; i++) {
			TradeItem item = new TradeItem();
			// The id is the array index, so names, urls and icons must line up by index; the first
			// entry gets id 0.
			item.setId(i);
			item.setTxt(names[i]);
			item.setUrl(urls[i]);
			// Gives 0 when the entry is not a resource.
			item.setIcoId(icons.getResourceId(i, 0));
			item.setSelected(i < userCount ? 1 : 0);
			(i < userCount ? defaultUserTrades : defaultOtherTrades).add(item);
		}
		icons.recycle();
	}

	public List<TradeItem> getUserTrades() {
		return getTrades(1, defaultUserTrades);
	}

	public List<TradeItem> getOtherTrades() {
		return getTrades(0, defaultOtherTrades);
	}

	private ArrayList<TradeItem> getTrades(int selected, List<TradeItem> defaults) {
		ArrayList<TradeItem> list = new ArrayList<TradeItem>();
		List<Map<String, String>> rows = mTradeDao.listCache(null, null);
		// An empty table means nothing has been saved yet, so the defaults stand in; once any row
		// exists, only the rows with this selected flag are read.
		if (rows.isEmpty()) {
			for (TradeItem item : defaults) {
				// Copies are made, so callers changing the returned items leave the defaults as
				// they were.
				TradeItem copy = new TradeItem();
				copy.setId(item.getId());
				copy.setTxt(item.getTxt());
				copy.setUrl(item.getUrl());
				copy.setIcoId(item.getIcoId());
				copy.setSelected(selected);
				list.add(copy);
			}
		} else {
			rows = mTradeDao.listCache("selected= ?", new String[] { String.valueOf(selected) });
			for (Map<String, String> row : rows) {
				TradeItem item = new TradeItem();
				item.setId(Integer.parseInt(row.get("id")));
				item.setTxt(row.get("name"));
				item.setUrl(row.get("url"));
				item.setIcoId(Integer.parseInt(row.get("img_id")));
				item.setOrderId(Integer.parseInt(row.get("orderId")));
				item.setSelected(selected);
				list.add(item);
			}
		}
		// Example: 7 items get an eighth, empty cell with id -1, so the two columns end level.
		if (list.size() % 2 != 0) {
			TradeItem empty = new TradeItem();
			empty.setId(-1);
			list.add(empty);
		}
		return list;
	}

	public void deleteAllChannel() {
		mTradeDao.clearFeedTable();
	}

	public void saveUserChannel(List<TradeItem> userList) {
		save(userList, 1);
	}

	public void saveOtherChannel(List<TradeItem> otherList) {
		save(otherList, 0);
	}

	/**
	 * Items are changed in place and only added; deleteAllChannel is the call that empties the
	 * table.
	 */
	private void save(List<TradeItem> list, int selected) {
		for (int i = 0; i < list.size(); i++) {
			TradeItem item = list.get(i);
			item.setOrderId(i);
			item.setSelected(selected);
			mTradeDao.addCache(item);
		}
	}
}

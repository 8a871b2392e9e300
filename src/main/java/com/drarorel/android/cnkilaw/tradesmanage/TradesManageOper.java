/*
 * Builds the two drag grids of a trade-management screen, one for the user's own trades and one
 * for the rest, from lists loaded through TradeItemManage, and writes their contents back on
 * request. init must run after the activity's layout is set, since it casts the context to
 * Activity and looks up views by id. setOtherViewVisible and setTradesToDataBase rely on the
 * fields init fills. Each grid is given the other's adapter, and the user grid gets this object as
 * the callback that shows or hides the second grid.
 */
package com.drarorel.android.cnkilaw.tradesmanage;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.drarorel.android.cnkilaw.CnkiLawApplication;
import com.drarorel.android.cnkilaw.R;

import java.util.ArrayList;
import java.util.List;

public class TradesManageOper implements OtherViewOper{
	
	private Context mContext;
	private DragGrid mDragGridUser;
	private DragGrid mDragGridOther;
	private DragAdapter mdragAdapterUser;
	private DragAdapter mdragAdapterOther;
	private List<TradeItem> mUserTradesList;
    private List<TradeItem> mOtherTradesList;
	private RelativeLayout mSplitView;
	private View mSplitLine;
	private TradeItemManage mtradeItemManage;
	
	/**
	 * Must run before the adapters are built in init. The results are cast to ArrayList, so
	 * getUserTrades and getOtherTrades must return that type or the cast throws
	 * ClassCastException.
	 */
	private void initLst(){
		//加载数据库数据
		mtradeItemManage = TradeItemManage.getManage(CnkiLawApplication.getInstance().getSQLHelper());
		mtradeItemManage.setContext(mContext);
		mtradeItemManage.getTradeNameAndIcoFromRes();
		mUserTradesList = (ArrayList) mtradeItemManage.getUserTrades();
		mOtherTradesList = (ArrayList) mtradeItemManage.getOtherTrades();
	}
	
	public TradesManageOper(Context context)
	{
		mContext = context;
	}
	
	
	public DragAdapter getUserGridAdapter()
	{
		return mdragAdapterUser;
	}
	
	public void init()
	{
		initLst();
		mDragGridUser = (DragGrid) ((Activity)mContext).findViewById(R.id.userGridView);
		mdragAdapterUser = new DragAdapter(mContext, mUserTradesList);
		mDragGridUser.setAdapter(mdragAdapterUser);
		
		mDragGridUser.setOtherViewOper(this);
		mDragGridUser.setClicked(true);
		mDragGridOther = (DragGrid) ((Activity)mContext).findViewById(R.id.otherGridView);
		mdragAdapterOther = new DragAdapter(mContext, mOtherTradesList);
		mDragGridOther.setAdapter(mdragAdapterOther);
		
		mDragGridUser.setAnotherAdapter(mdragAdapterOther);
		mDragGridOther.setAnotherAdapter(mdragAdapterUser);
		mDragGridOther.setClicked(true);
		
		mSplitView = (RelativeLayout) ((Activity)mContext).findViewById(R.id.split_view);
		mSplitLine = ((Activity)mContext).findViewById(R.id.split_line);
		mDragGridUser.setGridType(0);
		mDragGridOther.setGridType(1);
	}


	@Override
	public void setOtherViewVisible(boolean isVisiable) {
		mDragGridOther.setVisibility(isVisiable?View.VISIBLE:View.GONE);
		mSplitView.setVisibility(isVisiable?View.VISIBLE:View.GONE);
		mSplitLine.setVisibility(isVisiable?View.VISIBLE:View.GONE);
		
		mdragAdapterUser.setDeleteIcoShow(!isVisiable);
		mdragAdapterUser.notifyDataSetChanged();
	}
	
	public void setTradesToDataBase()
	{
		// Clears every stored row first and then writes both lists as the adapters now hold them,
		// so the saved contents match the grids.
		mtradeItemManage.deleteAllChannel();
		mtradeItemManage.saveUserChannel(mdragAdapterUser.getTradesLst());
		mtradeItemManage.saveOtherChannel(mdragAdapterOther.getTradesLst());
	}
		
}

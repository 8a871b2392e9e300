package com.drarorel.android.cnkilaw.sqlmanage;

import android.content.ContentValues;

import com.drarorel.android.cnkilaw.tradesmanage.TradeItem;

import java.util.List;
import java.util.Map;

/**
 * Data access for the trade table; where clauses use ? placeholders filled from the args arrays.
 */
public interface TradeDaoInface {
	/**
	 * 保存cache
	 * @param mTradeItem
	 */
	public abstract boolean addCache(TradeItem mTradeItem);
	/**
	 * 删除cache
	 * @param sql
	 * @param argsDelete
	 */
	public  boolean deleteCache(String sql,String[]argsDelete);
	/**
	 * 更新cache
	 * @param cv
	 * @param sql
	 * @param args
	 */
	public abstract boolean updateCache(ContentValues cv,String sql,String[] args);
	/**
	 * 获取cache
	 * @param sql
	 * @param args
	 */
	public abstract Map<String, String> viewCache(String sql,String[] args);
	/**
	 * 查询cache列表
	 * @param sql
	 * @param args
	 */
	public abstract List<Map<String, String>> listCache(String sql,String[] args);
	
	/**
	 * 清空表中的数据
	 */
	public abstract void clearFeedTable();
}

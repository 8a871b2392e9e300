/*
 * Reads and writes rows of the SQLite table trade through a SQLHelper. Each CRUD method opens the
 * database, runs one insert, delete, update or query, and closes it in finally. Each one swallows
 * exceptions and reports failure as false or as an empty result. Query rows come back as maps from
 * column name to string, with SQL NULL turned into "". clearFeedTable deletes all rows and then
 * resets the table's entry in sqlite_sequence.
 */
package com.drarorel.android.cnkilaw.sqlmanage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drarorel.android.cnkilaw.tradesmanage.TradeItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TradeDao implements TradeDaoInface {
	
	private SQLHelper helper = null;
	
	public TradeDao(Context context) {
		helper = new SQLHelper(context);
	}
	
	/**
	 * 增加
	 */
	@Override
	public boolean addCache(TradeItem tradeItem) {
		boolean flag = false;
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			ContentValues values = new ContentValues();
			// 列名,值
			values.put("name", tradeItem.getTxt());
			values.put("id", tradeItem.getId());
			values.put("img_id", tradeItem.getIcoId());
			values.put("url", tradeItem.getUrl());
			values.put("orderId",tradeItem.getOrderId());
			values.put("selected",tradeItem.getSelected());
			// insert returns -1 on failure, so the flag is true only when a row was written; an
			// exception, such as failing to open the database, also leaves it false.
			flag = db.insert("trade",null,values) != -1 ? true : false;
		} catch (Exception e) {
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return flag;
	}
	
	/**
	 * 删除
	 */
	@Override
	public boolean deleteCache(String whereClause, String[]whereArgs) {
		// True only when at least one row was removed; a null whereClause deletes every row.
		boolean flag = false;
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			//返回此次删除操作所影响的数据库行数
			/*参数1：表名*/ 
			/*参数2：删除的条件*/
			/*参数3：条件的占位符对应的值,没有使用占位符设为null*/
			flag = db.delete("trade",whereClause,whereArgs) > 0 ? true : false;
		} catch (Exception e){
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return flag;
	}
	
	/**
	 * 修改
	 */
	@Override
	public boolean updateCache(ContentValues cv,String whereClause,String[] whereArgs) {
		// No matching row gives false, the same result as an error.
		boolean flag = false;
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			/*参数１:表名*/
			/*参数２:更新的数据,放在ContentValues当中*/
			/*参数３:条件*/
			/*参数４:占位符,占位符的值*/
			//修改所影响的数据库的条数
			flag = db.update("trade",cv,whereClause,whereArgs) > 0 ? true : false;
		} catch (Exception ex) {
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return flag;
	}
	
	/**
	 * 查看
	 */
	@Override
	public Map<String, String> viewCache(String sql, String[] args) {
	    Map<String, String> feed = new HashMap<String, String>();
		SQLiteDatabase db = null;
		try {
			db = helper.getReadableDatabase();
			// Every matching row is written into one map, so later rows overwrite earlier keys.
			// For example, rows named "A" then "B" leave name="B". No match gives an empty map.
			Cursor cus = db.query(true,"trade",null,sql,args,null,null,null,null);
			int count = cus.getColumnCount();
			while(cus.moveToNext()) {
				for(int index=0;index<count;index++) {
					String key = cus.getColumnName(index);
					String value = cus.getString(cus.getColumnIndex(key));
					feed.put(key, (value == null ? "" : value));
				}
			}
		} catch (Exception ex) {
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return feed;
	}
	
	/**
	 * 查询列表
	 */
	@Override
	public List<Map<String, String>> listCache(String sql, String[] args) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		SQLiteDatabase db = null;
		try {
			db = helper.getReadableDatabase();
			// One map per row, in cursor order, without the distinct filter used by viewCache.
			Cursor cus = db.query(false,"trade",null,sql,args,null,null,null,null);
			int count = cus.getColumnCount();
			while(cus.moveToNext()) {
				Map<String, String> feed = new HashMap<String, String>();
				for(int index=0;index<count;index++) {
					String key = cus.getColumnName(index);
					String value = cus.getString(cus.getColumnIndex(key));
					feed.put(key, (value == null ? "" : value));
				}
				list.add(feed);
			}
		} catch (Exception ex) {
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return list;
	}

	@Override
	public void clearFeedTable() {
		String sql = "DELETE FROM trade;";
		SQLiteDatabase db = helper.getWritableDatabase();
		db.execSQL(sql);
		// Setting seq to 0 makes the next AUTOINCREMENT id start again at 1; if trade has no
		// sqlite_sequence entry, the update changes nothing.
		revertSeq();
	}

	private void revertSeq() {
		String sql = "update sqlite_sequence set seq=0 where name='trade'";
		SQLiteDatabase db = helper.getWritableDatabase();
		db.execSQL(sql);
	}

	
	
}

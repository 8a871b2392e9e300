/*
 * Opens the app's SQLite database and creates the trade table on first use, with one row per
 * industry holding its name, ids, url, order and selected flag.
 */
package com.drarorel.android.cnkilaw.sqlmanage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The app's database: the "trade" table of the user's industries. */
public class SQLHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "database.db";
	private static final int VERSION = 1;
	private final Context mContext;

	public SQLHelper(Context context) {
		super(context, DB_NAME, null, VERSION);
		mContext = context;
	}

	public Context getContext() {
		return mContext;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS trade (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "name TEXT, id INTEGER, img_id INTEGER, url TEXT, orderId INTEGER, selected INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops the table, so every saved row is lost and the table starts
		// empty.
		db.execSQL("DROP TABLE IF EXISTS trade");
		onCreate(db);
	}
}

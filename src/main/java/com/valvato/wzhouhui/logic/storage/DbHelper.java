/*
 * Defines the SQLite schema for database db_wzh. It has a table of saved goods entries with their
 * source, store id and staff id, and a search-history table. Both tables are keyed by uid and
 * store time as text.
 */
package com.valvato.wzhouhui.logic.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbHelper extends SQLiteOpenHelper {

	private static final int VERSION = 3;

	private static final String DB_NAME = "db_wzh";

	private static final String TABLE_NAME = "tb_order_downline";

	/**
	 * Returns a new helper on every call, not a shared one; the constructor does not use the table
	 * argument.
	 */
	public static DbHelper getInstance(Context context) {
		return new DbHelper(context, DB_NAME, VERSION, TABLE_NAME);
	}

	public DbHelper(Context context, String name, int version, String table) {
		super(context, name, null, version);

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table IF NOT EXISTS tb_order_downline ("
				+ "id nvarchar(36)," + "uid nvarchar(50)," + "goodsId nvarchar(50)," + "fromWhere nvarchar(100)," + "store_id nvarchar(10)," + "staff_id nvarchar(10),"
				+ "time nvarchar(100)," + "data1 nvarchar(200)," + "data2 nvarchar(200)," + "data3 nvarchar(200)," + "data4 nvarchar(200)," + "data5 nvarchar(200)" + ")");

		db.execSQL("create table IF NOT EXISTS tb_search_history ("
				+ "id nvarchar(36)," + "uid nvarchar(50)," + "keyword nvarchar(50),"
				+ "time nvarchar(100)," + "data1 nvarchar(200)," + "data2 nvarchar(200)," + "data3 nvarchar(200)," + "data4 nvarchar(200)," + "data5 nvarchar(200)" + ")");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops both tables and recreates them empty, so stored history and
		// downline rows are lost on upgrade.
		db.execSQL("DROP TABLE IF EXISTS tb_order_downline");
		db.execSQL("DROP TABLE IF EXISTS tb_search_history");
		onCreate(db);
	}

}

/*
 * Reads and writes the two DbHelper tables: per-user search keywords, and goods entries tagged
 * with where they came from. Each public method opens a fresh helper and writable database and
 * runs its statements. closeResources then closes the cursor, database and helper and nulls the
 * fields, so no connection is held between calls. A save first deletes any matching row, so saving
 * again replaces the old row with a fresh time. Goods rows saved under uid "0" are read and
 * deleted along with the given user's rows.
 */
package com.valvato.wzhouhui.logic.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valvato.wzhouhui.modelCart.bean.BeanDownline;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONObject;

public class LocalDataDao {
	/**
	 * Created once with the first context passed in; later calls reuse it and ignore their context
	 * argument.
	 */
	private static LocalDataDao instance;
	private DbHelper dbHelper;
	private SQLiteDatabase database;
	private Context context;

	public static synchronized LocalDataDao getInstance(Context context) {
		if (instance == null) {
			instance = new LocalDataDao(context);
		}
		return instance;
	}

	private LocalDataDao(Context context) {
		this.context = context;
		openDatabase();
	}

	/**
	 * Opening a writable database runs DbHelper.onCreate or onUpgrade when needed; the database is
	 * then closed at once.
	 */
	private void openDatabase() {
		dbHelper = DbHelper.getInstance(context);
		database = dbHelper.getWritableDatabase();
		closeResources(null);
	}

	/*************************** search history ****************************/

	public void saveSearchHistory(String uid, String keyword) {

		dbHelper = DbHelper.getInstance(context);
		database = dbHelper.getWritableDatabase();

		 // Deleting first moves a repeated keyword to the top with a new time instead of adding a
		 // duplicate.
		 database.delete("tb_search_history", "uid=? and keyword=?", new
		 String[] {uid, keyword});

		ContentValues contentValues = new ContentValues();
		contentValues.put("id", UUID.randomUUID().toString());
		contentValues.put("uid", uid);
		contentValues.put("keyword", keyword);
		contentValues.put("time", String.valueOf(System.currentTimeMillis()));

		 database.insert("tb_search_history", null, contentValues);
		 closeResources(null);

	}

	public ArrayList<String> getSearchHistory(String uid) {
		ArrayList<String> list = new ArrayList<String>();
		dbHelper = DbHelper.getInstance(context);
		database = dbHelper.getWritableDatabase();

		// Newest first. time holds millisecond strings of equal length, so text order matches time
		// order.
		Cursor cursor = database.query("tb_search_history", new String[] {
				"keyword", "time" }, "uid=?", new String[] { uid }, null,
				null, "time DESC");
		while (cursor.moveToNext()) {
			list.add(cursor.getString(cursor.getColumnIndex("keyword")));
		}
		closeResources(cursor);
		return list;
	}

	public void clearSearchHistory(String uid) {
		dbHelper = DbHelper.getInstance(context);
		database = dbHelper.getWritableDatabase();
		database.delete("tb_search_history", "uid=?", new String[] { uid });
		closeResources(null);
	}

	/*************************** order downline ****************************/

	public void saveDownline(String uid, String goodsId, String from) {

		dbHelper = DbHelper.getInstance(context);
		database = dbHelper.getWritableDatabase();

		database.delete("tb_order_downline", "uid=? and goodsId=?",
				new String[] { uid, goodsId });
		// Also removes the same goods saved under uid "0", so the entry ends up only under the
		// current uid.
		database.delete("tb_order_downline", "uid=? and goodsId=?",
				new String[] { "0", goodsId });

		String fromWhere = "";
		String store_id = "";
		String staff_id = "";
		// from is parsed as a JSON object; if parsing fails, the three fields stay "" and the row
		// is still inserted.
		try {
			JSONObject jsonObject = new JSONObject(from);
			fromWhere = jsonObject.optString("from", "");
			store_id = jsonObject.optString("store_id", "");
			staff_id = jsonObject.optString("staff_id", "");
		} catch (Exception e) {
			e.printStackTrace();
		}

		ContentValues contentValues = new ContentValues();
		contentValues.put("id", UUID.randomUUID().toString());
		contentValues.put("uid", uid);
		contentValues.put("goodsId", goodsId);
		contentValues.put("fromWhere", fromWhere);
		contentValues.put("store_id", store_id);
		contentValues.put("staff_id", staff_id);
		contentValues.put("time", String.valueOf(System.currentTimeMillis()));
		database.insert("tb_order_downline", null, contentValues);

		closeResources(null);
	}

	public ArrayList<BeanDownline> getDownlineList(String uid) {
		ArrayList<BeanDownline> list = new ArrayList<BeanDownline>();

		dbHelper = DbHelper.getInstance(context);
		database = dbHelper.getWritableDatabase();

		Cursor cursor = database.query("tb_order_downline", new String[] { "goodsId",
				"fromWhere", "store_id", "staff_id", "time" }, "uid=? or uid=?", new String[] { uid,
				"0" }, null, null, "time ASC");

		while (cursor.moveToNext()) {
			String goodsId = cursor.getString(cursor.getColumnIndex("goodsId"));
			String fromWhere = cursor.getString(cursor.getColumnIndex("fromWhere"));
			String store_id = cursor.getString(cursor.getColumnIndex("store_id"));
			String staff_id = cursor.getString(cursor.getColumnIndex("staff_id"));
			// The time stored as text is read back as a long through SQLite's type conversion.
			long time = cursor.getLong(cursor.getColumnIndex("time"));
			list.add(new BeanDownline(goodsId, time, fromWhere, store_id, staff_id));
		}

		closeResources(cursor);

		return list;
	}

	public void deleteDownline(String uid, String goodsId) {
		dbHelper = DbHelper.getInstance(context);
		database = dbHelper.getWritableDatabase();
		database.delete("tb_order_downline", "uid=? and goodsId=?", new String[]{
				uid, goodsId});
		database.delete("tb_order_downline", "uid=? and goodsId=?",
				new String[]{"0", goodsId});
		closeResources(null);
	}

	/**
	 * Closes in the order cursor, database, helper, and works with a null cursor. Nulling the
	 * fields lets the next method reopen them.
	 */
	private void closeResources(final Cursor cursor) {
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		if (database != null && database.isOpen()) {
			database.close();
			database = null;
		}
		if (dbHelper != null) {
			dbHelper.close();
			dbHelper = null;
		}
	}

}

/*
 * Keeps a list of apps in the app_history table, one row per id, each stamped with the time it was
 * last saved. saveLog inserts or updates a row and refreshes that time. Because getHistoryLog
 * sorts newest first, the most recently saved app comes first. delLog and delAllLog remove one row
 * or all rows, and each method opens and closes its own DBHelper.
 */
package com.peltavex.swifi.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.peltavex.swifi.model.DownloadAppInfo;

import java.util.ArrayList;

public class AppHistoryDao {

	public static AppHistoryDao mAppHistoryDao;
	private Context mContext;

	public AppHistoryDao(Context context) {
		mContext = context;
	}

	public static AppHistoryDao getInstance(Context context) {
		if (mAppHistoryDao == null) {
			mAppHistoryDao = new AppHistoryDao(context);
		}
		return mAppHistoryDao;
	}

	public void saveLog(DownloadAppInfo log) {
		DBHelper db = new DBHelper(mContext);
		ContentValues values = new ContentValues();
		values.put("id", log.id);
		values.put("icon", log.icon);
		values.put("name", log.name);
		values.put("pck", log.pck);
		values.put("verCode", log.verCode);
		// Set on both insert and update, so saving an existing app again moves it to the front of
		// getHistoryLog.
		values.put("updateTime", System.currentTimeMillis());
		Cursor cursor = db.getWritableDatabase().query("app_history", null, "id=?",
				new String[] { log.id }, null, null, null);
		if (cursor.getCount() > 0) {
			db.getWritableDatabase().update("app_history", values, "id=?",
					new String[] { log.id });
		} else {
			db.getWritableDatabase().insert("app_history", null, values);
		}
		cursor.close();
		db.close();

	}

	public void delLog(String id) {
		DBHelper db = new DBHelper(mContext);
		db.getWritableDatabase().delete("app_history", "id=?", new String[] { String.valueOf(id) });
		db.close();
	}
	
	public void delAllLog() {
		DBHelper db = new DBHelper(mContext);
		db.getWritableDatabase().delete("app_history", null, null);
		db.close();
	}

	public ArrayList<DownloadAppInfo> getHistoryLog() {
		ArrayList<DownloadAppInfo> mList = null;
		DBHelper db = new DBHelper(mContext);
		// Newest first: rows saved at 1000 and 2000 ms come back as 2000, then 1000.
		String order = "updateTime desc";
		Cursor cursor = db.getWritableDatabase().query("app_history", null, null, null, null, null, order);
		if (cursor != null) {
			mList = new ArrayList<DownloadAppInfo>();
			DownloadAppInfo appLog = null;
			while (cursor.moveToNext()) {
				// Only id, icon, name, pck and verCode are filled; the other fields keep their
				// defaults.
				appLog = new DownloadAppInfo();
				appLog.id = cursor.getString(cursor.getColumnIndex("id"));
				appLog.icon = cursor.getString(cursor.getColumnIndex("icon"));
				appLog.name = cursor.getString(cursor.getColumnIndex("name"));
				appLog.pck = cursor.getString(cursor.getColumnIndex("pck"));
				appLog.verCode = cursor.getString(cursor.getColumnIndex("verCode"));
				mList.add(appLog);
			}
			cursor.close();
		}
		db.close();
		return mList;
	}
}

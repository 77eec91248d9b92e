/*
 * Keeps the number of free WiFi seconds used per day in table freeWifiUseLog, with one row per
 * date string. Each method opens its own DBHelper and closes it before returning, so no open
 * database is shared between calls. Both update methods first make sure a zero row exists for the
 * date and then change that row.
 */
package com.peltavex.swifi.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 免费WiFi每日使用时长（秒）记录，表"freeWifiUseLog"，以日期（yyyy-MM-dd）为键
 */
public class FreeWifiUseLogDao {

	private static FreeWifiUseLogDao mFreeWifiUseLogDao;
	private Context mContext;

	/**
	 * Creates the instance on the first call. Every call stores the application context of the
	 * context passed in, so the singleton does not hold on to an activity.
	 */
	public static FreeWifiUseLogDao getInstance(Context context) {
		if (mFreeWifiUseLogDao == null) {
			mFreeWifiUseLogDao = new FreeWifiUseLogDao();
		}
		mFreeWifiUseLogDao.mContext = context.getApplicationContext();
		return mFreeWifiUseLogDao;
	}

	/**
	 * 某日的记录，键"todayUse"为使用秒数；没有记录时返回null
	 */
	public Map<String, Integer> getLog(String date) {
		DBHelper dbHelper = new DBHelper(mContext);
		Cursor cursor = dbHelper.getReadableDatabase().query("freeWifiUseLog", null, "date=?",
				new String[] { date }, null, null, null);
		Map<String, Integer> map = null;
		// The date is the primary key, so there is at most one row and only the first is read.
		if (cursor.moveToFirst()) {
			map = new HashMap<String, Integer>();
			map.put("todayUse", cursor.getInt(cursor.getColumnIndex("todayUse")));
		}
		cursor.close();
		dbHelper.close();
		return map;
	}

	/**
	 * 全部记录，日期新的在前：日期对应使用秒数
	 */
	public Map<String, Integer> getAllLog() {
		DBHelper dbHelper = new DBHelper(mContext);
		Cursor cursor = dbHelper.getReadableDatabase().query("freeWifiUseLog", null, null, null, null,
				null, "date desc");
		Map<String, Integer> map = new LinkedHashMap<String, Integer>();
		// The LinkedHashMap keeps the "date desc" order of the query. With yyyy-MM-dd text, string
		// order is the same as calendar order.
		while (cursor.moveToNext()) {
			map.put(cursor.getString(cursor.getColumnIndex("date")),
					cursor.getInt(cursor.getColumnIndex("todayUse")));
		}
		cursor.close();
		dbHelper.close();
		return map;
	}

	/**
	 * 当日还没有记录时建一条0秒的记录
	 */
	public void initTodayUse(String date) {
		DBHelper dbHelper = new DBHelper(mContext);
		ContentValues values = new ContentValues();
		values.put("date", date);
		values.put("todayUse", 0);
		// Because date is the primary key, CONFLICT_IGNORE makes a second insert for the same date
		// do nothing, instead of raising an error or resetting the seconds to 0.
		dbHelper.getWritableDatabase().insertWithOnConflict("freeWifiUseLog", null, values,
				SQLiteDatabase.CONFLICT_IGNORE);
		dbHelper.close();
	}

	/**
	 * 当日使用时长加一分钟
	 */
	public void updateTodayUse(String date) {
		// The insert has to come first, because the update below matches no row for a missing
		// date. On a new day the row goes from 0 to 60.
		initTodayUse(date);
		DBHelper dbHelper = new DBHelper(mContext);
		dbHelper.getWritableDatabase().execSQL("update freeWifiUseLog set todayUse=todayUse+60 where date=?",
				new Object[] { date });
		dbHelper.close();
	}

	/**
	 * 以服务器的数据设定当日使用秒数
	 */
	public void updateTodayUse(String date, int todayUse) {
		// Same order as above: without the row, the update would match nothing and the server
		// value would be lost.
		initTodayUse(date);
		DBHelper dbHelper = new DBHelper(mContext);
		ContentValues values = new ContentValues();
		values.put("todayUse", todayUse);
		dbHelper.getWritableDatabase().update("freeWifiUseLog", values, "date=?", new String[] { date });
		dbHelper.close();
	}
}

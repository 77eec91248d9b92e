/*
 * Stores app download records in the appDownlog table, one row per id. Each method builds its own
 * DBHelper, uses its writable database and closes it before returning. saveLog inserts or rewrites
 * a row, and updateLog later changes only the progress fields, status and isHistory. getLog and
 * getDownloadingLog map rows into DownloadAppInfo objects, and delLog removes a row. getInstance
 * shares one object through a static field.
 */
package com.peltavex.swifi.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.peltavex.swifi.model.DownloadAppInfo;

import java.util.ArrayList;

public class AppDownLogDao {

	public static AppDownLogDao mAppDownLogDao;
	private Context mContext;

	public AppDownLogDao(Context context) {
		mContext = context;
	}

	/**
	 * Creates the instance on the first call only; later calls return it and ignore the context
	 * they pass.
	 */
	public static AppDownLogDao getInstance(Context context) {
		if (mAppDownLogDao == null) {
			mAppDownLogDao = new AppDownLogDao(context);
		}
		return mAppDownLogDao;
	}

	public void saveLog(DownloadAppInfo log) {
		DBHelper db = new DBHelper(mContext);
		ContentValues values = new ContentValues();
		values.put("id", log.id);
		values.put("verCode", log.verCode);
		values.put("progress", log.progress);
		values.put("proSize", log.proSize);
		values.put("icon", log.icon);
		values.put("name", log.name);
		values.put("pck", log.pck);
		values.put("url", log.url);
		values.put("saveFile", log.saveFile);
		values.put("status", log.status);
		values.put("downloadCount", log.downloadCount);
		values.put("size", log.size);
		// Queried only for its row count, to choose between update and insert.
		Cursor cursor = db.getWritableDatabase().query("appDownlog", null, "id=?",
				new String[] { log.id }, null, null, null);
		if (cursor.getCount() > 0) {
			// Overrides the progress put above: a row at progress 57 that is saved again reads
			// back as 0, while the other columns take the passed values.
			values.put("progress", 0);
			db.getWritableDatabase().update("appDownlog", values, "id=?",
					new String[] { log.id });
		} else {
			// isHistory is written only when the row is new; an update leaves the stored value as
			// it was.
			values.put("isHistory", log.isHistory);
			db.getWritableDatabase().insert("appDownlog", null, values);
		}
		cursor.close();
		db.close();

	}

	/**
	 * If no row has this id, nothing is changed; columns not put here keep their stored values.
	 */
	public void updateLog(DownloadAppInfo log) {
		DBHelper db = new DBHelper(mContext);
		ContentValues values = new ContentValues();
		values.put("progress", log.progress);
		values.put("proSize", log.proSize);
		values.put("status", log.status);
		values.put("isHistory", log.isHistory);
		db.getWritableDatabase().update("appDownlog", values, "id=?",
				new String[] { log.id });
		db.close();

	}

	public void delLog(String id) {
		DBHelper db = new DBHelper(mContext);
		// String.valueOf turns a null id into the text "null", which is then matched as an
		// ordinary id.
		db.getWritableDatabase().delete("appDownlog", "id=?", new String[] { String.valueOf(id) });
		db.close();
	}

	public DownloadAppInfo getLog(String id) {
		DBHelper db = new DBHelper(mContext);
		Cursor mCursor = db.getWritableDatabase().query("appDownlog", null, "id=?",
				new String[] { id }, null, null, null);
		DownloadAppInfo appLog = null;
		// Only the first matching row is read, and isHistory is not copied back; with no match the
		// method returns null after closing the cursor and helper.
		if (mCursor.getCount() > 0) {
			mCursor.moveToFirst();
			appLog = new DownloadAppInfo();
			appLog.id = mCursor.getString(mCursor.getColumnIndex("id"));
			appLog.verCode = mCursor.getString(mCursor.getColumnIndex("verCode"));
			appLog.progress = mCursor.getInt(mCursor.getColumnIndex("progress"));
			appLog.proSize = mCursor.getLong(mCursor.getColumnIndex("proSize"));
			appLog.status = mCursor.getInt(mCursor.getColumnIndex("status"));
			appLog.icon = mCursor.getString(mCursor.getColumnIndex("icon"));
			appLog.name = mCursor.getString(mCursor.getColumnIndex("name"));
			appLog.pck = mCursor.getString(mCursor.getColumnIndex("pck"));
			appLog.url = mCursor.getString(mCursor.getColumnIndex("url"));
			appLog.saveFile = mCursor.getString(mCursor.getColumnIndex("saveFile"));
			appLog.size = mCursor.getString(mCursor.getColumnIndex("size"));
			appLog.downloadCount = mCursor.getString(mCursor.getColumnIndex("downloadCount"));
			mCursor.close();
			db.close();
			return appLog;
		}
		mCursor.close();
		db.close();
		return null;
	}

	public ArrayList<DownloadAppInfo> getDownloadingLog() {
		ArrayList<DownloadAppInfo> mList = null;
		DBHelper db = new DBHelper(mContext);
		// Reads every row, with no filter on status or isHistory and no ordering.
		Cursor cursor = db.getWritableDatabase().query("appDownlog", null, null, null, null, null, null);
		// The list is null only if the cursor is null; an empty table gives an empty list.
		if (cursor != null) {
			mList = new ArrayList<DownloadAppInfo>();
			DownloadAppInfo appLog = null;
			while (cursor.moveToNext()) {
				appLog = new DownloadAppInfo();
				appLog.id = cursor.getString(cursor.getColumnIndex("id"));
				appLog.verCode = cursor.getString(cursor.getColumnIndex("verCode"));
				appLog.progress = cursor.getInt(cursor.getColumnIndex("progress"));
				appLog.proSize = cursor.getLong(cursor.getColumnIndex("proSize"));
				appLog.status = cursor.getInt(cursor.getColumnIndex("status"));
				appLog.icon = cursor.getString(cursor.getColumnIndex("icon"));
				appLog.name = cursor.getString(cursor.getColumnIndex("name"));
				appLog.pck = cursor.getString(cursor.getColumnIndex("pck"));
				appLog.url = cursor.getString(cursor.getColumnIndex("url"));
				appLog.saveFile = cursor.getString(cursor.getColumnIndex("saveFile"));
				appLog.size = cursor.getString(cursor.getColumnIndex("size"));
				appLog.downloadCount = cursor.getString(cursor.getColumnIndex("downloadCount"));
				mList.add(appLog);
			}
			cursor.close();
		}
		db.close();
		return mList;
	}
}

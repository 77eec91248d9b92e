/*
 * Opens the app database swifi.db through SQLiteOpenHelper and creates its tables on first open:
 * download records, browsing history, favourites, receiver cache, daily free WiFi seconds and
 * pushed messages. FreeWifiUseLogDao and MessageDao reach the database through this helper.
 */
package com.peltavex.swifi.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 应用数据库，建立各DAO使用的表
 */
public class DBHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "swifi.db";

	private static final int DB_VERSION = 1;

	public DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	/**
	 * Runs only when the database file is first created. Each statement uses "if not exists", so
	 * running it again over existing tables changes nothing.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// 应用下载记录
		db.execSQL("create table if not exists appDownlog (id text primary key, verCode text, progress integer,"
				+ " proSize integer, icon text, name text, pck text, url text, saveFile text, status integer,"
				+ " downloadCount text, size text, isHistory integer)");
		// 应用浏览历史
		db.execSQL("create table if not exists app_history (id text primary key, icon text, name text, pck text,"
				+ " verCode text, updateTime integer)");
		// 收藏
		db.execSQL("create table if not exists collectCache (_id integer primary key autoincrement, mainType text,"
				+ " subType text, id text, title text, url text, account text)");
		// 收货人列表缓存
		db.execSQL("create table if not exists receiverCache (useraccount text, date integer, content text)");
		// 免费WiFi每日使用时长（秒）
		db.execSQL("create table if not exists freeWifiUseLog (date text primary key, todayUse integer)");
		// 推送的系统消息
		db.execSQL("create table if not exists message (_id integer primary key autoincrement, title text,"
				+ " content text, time text)");
	}

	/**
	 * Empty, so raising DB_VERSION leaves existing tables with their old columns, because onCreate
	 * is not run again.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}

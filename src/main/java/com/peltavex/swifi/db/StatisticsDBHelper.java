/*
 * Opens the separate database statistics.db and creates table statisticsCache on first open. Each
 * row holds a name, a typeId and a count, all stored as text. onUpgrade is empty, so a version
 * change keeps the table as it is.
 */
package com.peltavex.swifi.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 统计数据库，缓存待提交的统计次数
 */
public class StatisticsDBHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "statistics.db";

	private static final int DB_VERSION = 1;

	public StatisticsDBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table if not exists statisticsCache (name text, typeId text, count text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}

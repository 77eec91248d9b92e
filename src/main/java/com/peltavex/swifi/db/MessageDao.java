/*
 * Stores pushed messages in table message and reads them back newest first. The single instance
 * keeps one writable database open from construction until closeDb. closeDb also clears the
 * instance, so the next getInstance call opens a fresh one.
 */
package com.peltavex.swifi.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.peltavex.swifi.util.DateUtil;

import java.util.Date;

/**
 * 推送消息存储: the system messages shown in the message center, newest first.
 */
public class MessageDao {

	private static MessageDao mInstance;

	private DBHelper mDbHelper;

	private SQLiteDatabase mDb;

	private MessageDao(Context ctx) {
		mDbHelper = new DBHelper(ctx.getApplicationContext());
		mDb = mDbHelper.getWritableDatabase();
	}

	/**
	 * 单例模式
	 */
	public static synchronized MessageDao getInstance(Context ctx) {
		if (mInstance == null) {
			mInstance = new MessageDao(ctx);
		}
		return mInstance;
	}

	/**
	 * 保存消息
	 */
	public void insertMsg(String title, String content) {
		ContentValues values = new ContentValues();
		values.put("title", title);
		values.put("content", content);
		// The receive time is stored as text to the minute. Ordering uses _id, not this column.
		values.put("time", DateUtil.formatTime(new Date(), "yyyy-MM-dd HH:mm"));
		mDb.insert("message", null, values);
	}

	/**
	 * 所有消息，最新的在前
	 */
	public Cursor queryMsg() {
		// The caller owns the returned Cursor and must close it. The cursor can only be used until
		// closeDb is called.
		return mDb.query("message", null, null, null, null, null, "_id desc");
	}

	public void closeDb() {
		synchronized (MessageDao.class) {
			mDb.close();
			mDbHelper.close();
			if (mInstance == this) {
				mInstance = null;
			}
		}
	}
}

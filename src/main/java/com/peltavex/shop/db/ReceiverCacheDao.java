/*
 * Caches one user's receiver-address response as JSON, with a timestamp, in the receiverCache
 * table. saveReceiver, getReceiverList and clearCache each read the account key from the
 * swifi_account preference on every call, so they act on whichever account is stored at that
 * moment. getInstance builds one shared instance whose constructor opens readable and writable
 * handles. saveReceiver updates or inserts, getReceiverList rebuilds a ReceiverCacheObject from
 * the stored JSON, clearCache deletes the account's row, and closeDb closes the handles.
 */
package com.peltavex.shop.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.peltavex.shop.entity.ReceiverCacheObject;
import com.peltavex.shop.entity.ReceiverListResponseBody;
import com.peltavex.swifi.db.DBHelper;
import com.peltavex.swifi.util.SharedPreferencesInfo;
import com.google.gson.Gson;

public class ReceiverCacheDao {

	private Context ctx;

	private static ReceiverCacheDao mInstance;

	private static DBHelper mDbHelper;

	private static SQLiteDatabase mReadableDB;

	private static SQLiteDatabase mWriteableDB;

	private ReceiverCacheDao(Context ctx) {
		this.ctx = ctx;
		mDbHelper = new DBHelper(ctx);
		mReadableDB = mDbHelper.getReadableDatabase();
		mWriteableDB = mDbHelper.getWritableDatabase();
	}

	/**
	 * 单例模式
	 */
	public static ReceiverCacheDao getInstance(Context ctx) {
		// The first caller's context is kept for the singleton's lifetime, and later calls ignore
		// their ctx argument.
		if (mInstance == null) {
			mInstance = new ReceiverCacheDao(ctx);
		}
		return mInstance;
	}

	/**
	 * 保存收货地址
	 */
	public void saveReceiver(long date, Object responseBody) {
		String useraccount = SharedPreferencesInfo.getTagString(ctx, "swifi_account");
		String sqlString = "select * from receiverCache where useraccount = ?";
		Cursor cursor = mReadableDB.rawQuery(sqlString, new String[] { useraccount });

		Gson gson = new Gson();
		String content = gson.toJson(responseBody);

		ContentValues values = new ContentValues();
		values.put("date", date);
		values.put("content", content);
		values.put("useraccount", useraccount);
		// Update or insert is chosen by whether a row for the account already exists, so repeated
		// saves replace that account's row rather than adding new ones.
		if (cursor.getCount() > 0) { // 说明已经存有该用户的收货地址信息，应该执行更新操作
			mWriteableDB.update("receiverCache", values, "useraccount = ?", new String[] { useraccount });
		} else { // 说明该用户到目前为止还没有收货地址信息，应该执行插入操作
			mWriteableDB.insert("receiverCache", null, values);
		}
		cursor.close();
	}

	/**
	 * 获取收货列表
	 */
	public ReceiverCacheObject getReceiverList() {
		String useraccount = SharedPreferencesInfo.getTagString(ctx, "swifi_account");
		String sql = "select * from receiverCache where useraccount = ?";
		Cursor cursor = mReadableDB.rawQuery(sql, new String[] { useraccount });

		ReceiverCacheObject receiverCacheObject = null;
		// Returns null when the account has no cached row, so callers must treat null as a cache
		// miss.
		if (cursor.getCount() == 0) {
			cursor.close();
		} else {
			receiverCacheObject = new ReceiverCacheObject();
			cursor.moveToFirst();
			int columnIndex = cursor.getColumnIndex("date");
			receiverCacheObject.setDate(cursor.getLong(columnIndex));
			columnIndex = cursor.getColumnIndex("content");
			String jsonContent = cursor.getString(columnIndex);
			Gson gson = new Gson();
			// The content column is parsed as ReceiverListResponseBody, so saveReceiver must be
			// given an object whose JSON matches that type. Its totalCount and list become the
			// count and the receiver list.
			ReceiverListResponseBody receiverListResponseBody = gson.fromJson(jsonContent, ReceiverListResponseBody.class);
			receiverCacheObject.setReceiverCount(receiverListResponseBody.totalCount);
			receiverCacheObject.setReceiverList(receiverListResponseBody.list);
			cursor.close();
		}
		return receiverCacheObject;
	}

	/**
	 * 清除缓存
	 */
	public void clearCache() {
		String useraccount = SharedPreferencesInfo.getTagString(ctx, "swifi_account");
		if (mWriteableDB != null && mWriteableDB.isOpen()) {
			mWriteableDB.execSQL("delete from receiverCache where useraccount = ?", new Object[] { useraccount });
		}
	}

	/**
	 * 关闭数据库
	 */
	public void closeDb() {
		if (mReadableDB != null && mReadableDB.isOpen()) {
			mReadableDB.close();
			mReadableDB = null;
		}
		if (mWriteableDB != null && mWriteableDB.isOpen()) {
			mWriteableDB.close();
			mWriteableDB = null;
		}
		if (mDbHelper != null) {
			mDbHelper.close();
		}
	}
}

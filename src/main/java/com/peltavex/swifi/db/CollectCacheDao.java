/*
 * Stores collected entries in the collectCache table, scoped by the account saved under
 * "swifi_account" in SharedPreferencesInfo. Every method except deleteAll reads that account
 * afresh and filters or tags rows with it, so switching accounts changes which rows are seen. Each
 * method opens its own DBHelper and closes both the database and the helper before returning.
 * queryById reports whether an id is already stored, insertData adds a row without checking, and
 * getCollect lists rows in descending _id order.
 */
package com.peltavex.swifi.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.peltavex.swifi.model.CollectInfo;
import com.peltavex.swifi.util.SharedPreferencesInfo;

import java.util.ArrayList;

/**
 * DESC 收藏帖子数据操作
 */
public class CollectCacheDao {

	public static ArrayList<CollectInfo> getCollect(Context context) {

		String useraccount = SharedPreferencesInfo.getTagString(context, "swifi_account");
		ArrayList<CollectInfo> collectList = new ArrayList<CollectInfo>();
		DBHelper db = new DBHelper(context);
		SQLiteDatabase sdb = db.getWritableDatabase();
		Cursor cur = sdb.rawQuery("select * from collectCache where account=? order by _id desc",
				new String[] { useraccount });

		// No rows leaves the list empty, so the method never returns null.
		if (cur.getCount() == 0)
			;
		else {

			while (cur.moveToNext()) {

				CollectInfo cInfo = new CollectInfo();

				cInfo.mainType = cur.getString(cur.getColumnIndex("mainType"));
				cInfo.subType = cur.getString(cur.getColumnIndex("subType"));
				cInfo.id = cur.getString(cur.getColumnIndex("id"));
				cInfo.title = cur.getString(cur.getColumnIndex("title"));
				cInfo.url = cur.getString(cur.getColumnIndex("url"));
				collectList.add(cInfo);
			}
		}

		cur.close();
		sdb.close();
		db.close();
		return collectList;
	}

	public static void insertData(Context context, String mainType, String subType, String id, String title, String url) {
		String useraccount = SharedPreferencesInfo.getTagString(context, "swifi_account");
		DBHelper db = new DBHelper(context);
		SQLiteDatabase sdb = db.getWritableDatabase();

		// The account is stored with each row so that the filtered reads and deletes can find it.
		String sql_insert = "insert into collectCache (mainType,subType,id,title,url,account) values (?,?,?,?,?,?)";

		sdb.execSQL(sql_insert, new Object[] { mainType, subType, id, title, url, useraccount });
		sdb.close();
		db.close();
	}

	public static void deleteData(Context context, String id) {
		String useraccount = SharedPreferencesInfo.getTagString(context, "swifi_account");
		DBHelper db = new DBHelper(context);
		SQLiteDatabase sdb = db.getWritableDatabase();
		// Matches id and account together, so the same id kept under another account stays.
		sdb.execSQL("delete from collectCache where id=? and account=?", new String[] { id, useraccount });
		Log.i("collect_delete", "success");
		sdb.close();
		db.close();
	}

	public static void deleteAll(Context context) {
		DBHelper db = new DBHelper(context);
		SQLiteDatabase sdb = db.getWritableDatabase();
		// No account filter: this clears the rows for every account.
		sdb.execSQL("delete from collectCache");
		Log.i("collect_delete_all", "success");
		sdb.close();
		db.close();
	}

	public static boolean queryById(Context context, String id) {
		// Starts true and turns false only when the count is 0, so any number of matches gives
		// true.
		boolean result = true;
		String useraccount = SharedPreferencesInfo.getTagString(context, "swifi_account");
		int num = 0;
		DBHelper db = new DBHelper(context);
		SQLiteDatabase sdb = db.getWritableDatabase();
		Cursor cur = sdb.rawQuery("select * from collectCache where account=? and id=?", new String[] { useraccount,
				id });
		num = cur.getCount();
		cur.close();
		sdb.close();
		db.close();

		if (num == 0) {
			result = false;
		}

		return result;
	}
}

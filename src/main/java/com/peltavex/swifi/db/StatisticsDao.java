/*
 * Caches user-behaviour statistics in the statisticsCache SQLite table through static methods.
 * Each method opens its own StatisticsDBHelper, runs one query or write, then closes the cursor,
 * database and helper before returning. Rows hold three text columns: name, typeId and count.
 * saveStatistics keeps a click counter per name and typeId pair, while saveAppDown reuses the same
 * columns as comma-joined ID lists keyed by name alone. getStatistics reads rows back as name,
 * typeId, count lists, and deleteStatistics empties the table.
 */
package com.peltavex.swifi.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

/**
 * 用户行为统计数据库缓存访问类
 */
public class StatisticsDao {
	/**
	 * 保存用户点击的数据到数据库，已有记录时点击次数加一
	 * @param name 栏目类型或页面类型
	 * @param typeId 相应的ID
	 */
	public static void saveStatistics(Context context, String name, String typeId) {
		StatisticsDBHelper dbHelper = new StatisticsDBHelper(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = db.query("statisticsCache", null, "name=? and typeId=?", new String[] {
				name, typeId }, null, null, null, null);
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("typeId", typeId);
		// A non-empty cursor means this name and typeId pair was seen before, so it is updated
		// rather than inserted again.
		if (cursor.getCount() != 0) {
			cursor.moveToFirst();
			// Count is stored as text, so it is parsed, incremented and turned back into a string;
			// for example "4" becomes "5".
			String clickCount = String.valueOf(Integer.parseInt(cursor.getString(cursor
					.getColumnIndex("count"))) + 1);
			values.put("count", clickCount);
			db.update("statisticsCache", values, "name=? and typeId=?", new String[] {
					name, typeId });
		} else {
			values.put("count", "1");
			db.insert("statisticsCache", null, values);
		}
		cursor.close();
		db.close();
		dbHelper.close();
	}
	
	/**
	 * 保存下载应用软件记录，已有记录时以逗号追加ID
	 * @param typeName 记录名称
	 * @param typeId 追加到typeId列的ID
	 * @param appId 应用软件的ID，追加到count列
	 */
	public static void saveAppDown(Context context, String typeName, String typeId, String appId) {
		StatisticsDBHelper dbHelper = new StatisticsDBHelper(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Only name is matched here, so all downloads recorded under one typeName share a single
		// row.
		Cursor cursor = db.query("statisticsCache", null, "name = ?", new String[] {
				typeName }, null, null, null, null);
		ContentValues values = new ContentValues();
		if (cursor.getCount() != 0) {
			cursor.moveToFirst();
			String typeAllId = cursor.getString(cursor.getColumnIndex("typeId"));
			String allAppId = cursor.getString(cursor.getColumnIndex("count"));
			// Both lists grow together; stored typeId "3" and count "12" with new IDs "7" and "40"
			// become "3,7" and "12,40".
			typeAllId = typeAllId + "," + typeId;
			allAppId = allAppId + "," + appId;
			values.put("name", typeName);
			values.put("typeId", typeAllId);
			values.put("count", allAppId);
			db.update("statisticsCache", values, "name=?", new String[] {
					typeName });
		} else {
			values.put("name", typeName);
			values.put("typeId", typeId);
			values.put("count", appId);
			db.insert("statisticsCache", null, values);
		}
		cursor.close();
		db.close();
		dbHelper.close();
	}
	
	
	/**
	 * 删除本地数据库的所有统计数据
	 */
	public static void deleteStatistics(Context context){
		StatisticsDBHelper dbHelper = new StatisticsDBHelper(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.delete("statisticsCache", null, null);
		Log.i("statistic_delete", "success");
		db.close();
		dbHelper.close();
	}
	
	/**
	 * 查询数据库中缓存的统计数据
	 */
	public static ArrayList<ArrayList<String>> getStatistics(Context context){
		ArrayList<ArrayList<String>> statistics= new ArrayList<ArrayList<String>>();
		StatisticsDBHelper dbHelper = new StatisticsDBHelper(context);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query("statisticsCache", null, null, null, null, null, null, null);
		// The cursor starts before the first row, so an empty table yields an empty outer list.
		while(cursor.moveToNext()){
			ArrayList<String> array = new ArrayList<String>();
			array.add(cursor.getString(cursor.getColumnIndex("name")));
			array.add(cursor.getString(cursor.getColumnIndex("typeId")));
			array.add(cursor.getString(cursor.getColumnIndex("count")));
			statistics.add(array);
		}
		cursor.close();
		db.close();
		dbHelper.close();
		return statistics;
	}

}

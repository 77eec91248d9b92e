/*
 * Uploads the statistics rows held by StatisticsDao and schedules that upload as a repeating
 * broadcast. submitStatistics reads every stored row, posts them through WebServiceIf and clears
 * the table only when the reply header's ret is "0", so rows from a failed upload stay for a later
 * call. startSubmitStatistics and stopSubmitStatistics build the same broadcast PendingIntent,
 * which lets the stop call cancel the alarm that the start call set.
 */
package com.peltavex.swifi.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import com.android.volley.VolleyError;
import com.peltavex.swifi.db.StatisticsDao;
import com.peltavex.swifi.model.StatisticsRequestBody;
import com.peltavex.swifi.model.StatisticsResponseObject;
import com.peltavex.swifi.network.WebServiceIf;
import com.google.gson.Gson;

import java.util.ArrayList;

//统计数据上传及定时提交工具类。
public class StatisticsUtil {
	/**
	 * 上传统计数据
	 * 
	 * @param context
	 */
	public static void submitStatistics(final Context context) {
		// 获取数据库中保存的统计信息
		ArrayList<ArrayList<String>> subData = StatisticsDao.getStatistics(context);
		// With no stored rows, no request is made at all.
		if (subData.size() != 0) {
			StatisticsRequestBody requestBody = new StatisticsRequestBody();
			requestBody.statistics = subData;
			WebServiceIf.IResponseCallback callbackIf = new WebServiceIf.IResponseCallback() {

				@Override
				public void onResponse(String response) {
					if (response != null) {
						Gson gson = new Gson();
						StatisticsResponseObject responseObj = gson.fromJson(response,
								StatisticsResponseObject.class);

						// A null response or a missing header logs nothing and keeps the rows, the
						// same as a non-zero ret.
						if (responseObj.header != null) {
							if ("0".equals(responseObj.header.ret)) {
								// 上传统计数据成功，清空数据库表statistics
								Log.i("submit", "success");
								StatisticsDao.deleteStatistics(context);
							} else {
								Log.e("submit", "fail");
							}
						}
					}
				}

				@Override
				public void onErrorResponse(VolleyError error) {
					Log.e("submit", error.toString());
				}
			};
			WebServiceIf.submitStatistics(context, requestBody, callbackIf);
		}

	}

	/**
	 * 设定广播定时请求数据
	 * 
	 * @param context
	 */
	public static void startSubmitStatistics(Context context) {
		// 创建Inetnt广播intent，构造Intent对象
		Intent intent = new Intent("peltavex.wifi.statistics");
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, 0);

		// 先得到一个AlarmMabager实例:
		long firstime = SystemClock.elapsedRealtime();
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// 5分钟广播一次
		am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstime, 300000, pi);
	}

	/**
	 * 停止统计数据的广播请求
	 * 
	 * @param context
	 */
	public static void stopSubmitStatistics(Context context) {
		Intent intent = new Intent("peltavex.wifi.statistics");
		// The action, request code 0 and flags match those in startSubmitStatistics, so this
		// PendingIntent equals the stored one and cancel removes that alarm.
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, 0);
		AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarm.cancel(pi);
	}

}

/*
 * When a package is installed, finds the download log entries with that package name. For each
 * entry it deletes the downloaded file and moves the record from the download log into the history
 * log. It then asks AppDownloadUtil to refresh the list.
 */
package com.peltavex.swifi.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.peltavex.swifi.db.AppDownLogDao;
import com.peltavex.swifi.db.AppHistoryDao;
import com.peltavex.swifi.model.DownloadAppInfo;
import com.peltavex.swifi.util.AppDownloadUtil;

import java.io.File;
import java.util.ArrayList;

public class PackageAddedReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
			// The data string has the form "package:name", so splitting on the colon and taking
			// index 1 gives the name, e.g. "package:com.example.app" gives "com.example.app".
			String pck = intent.getDataString().split(":")[1];
			AppDownLogDao downLogDao = AppDownLogDao.getInstance(context);
			ArrayList<DownloadAppInfo> appList = downLogDao.getDownloadingLog();
			for (DownloadAppInfo appInfo : appList) {
				// Every matching entry is processed, so duplicates are each deleted, saved to
				// history and followed by a notifyOnce call.
				if (appInfo.pck.equals(pck)) {

					// 删除文件
					File file = new File(appInfo.saveFile);
					if (file.exists()) {
						file.delete();
					}

					// 删除下载记录
					downLogDao.delLog(appInfo.id);

					// 添加到下载历史缓存中
					AppHistoryDao historyDao = AppHistoryDao.getInstance(context);
					historyDao.saveLog(appInfo);

					// 刷新历史列表
					AppDownloadUtil downloadUtil = AppDownloadUtil.getInstance(context);
					downloadUtil.notifyOnce();
				}
			}

		}
	}

}

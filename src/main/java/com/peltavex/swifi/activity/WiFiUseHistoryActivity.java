/*
 * Shows one row per entry of FreeWifiUseLogDao.getAllLog, with the key on the left and the value
 * divided by 60 as minutes on the right, plus a header total over all entries. The entries are
 * copied into a list once so the adapter can index them by position. Their order is the iteration
 * order of the returned map.
 */
package com.peltavex.swifi.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.peltavex.swifi.R;
import com.peltavex.swifi.db.FreeWifiUseLogDao;
import com.peltavex.swifi.view.TitleBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 免费WiFi使用记录：每日使用的分钟数与累计分钟数
 */
public class WiFiUseHistoryActivity extends HkActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wifi_use_history);
		TitleBar titleBar = (TitleBar) findViewById(R.id.titlebar_wifiusehistory);
		titleBar.setLeftIconClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		final List<Map.Entry<String, Integer>> logs = new ArrayList<Map.Entry<String, Integer>>(
				FreeWifiUseLogDao.getInstance(this).getAllLog().entrySet());
		// Values are summed before dividing, so the total can be more than the sum of the row
		// minutes: two entries of 90 show 1 and 1 minute, but the total is 180 / 60 = 3.
		int total = 0;
		for (Map.Entry<String, Integer> log : logs) {
			total += log.getValue();
		}
		((TextView) findViewById(R.id.tvUseInfo_activity_wifiusehistory)).setText(
				"累计使用" + total / 60 + "分钟");
		ListView listView = (ListView) findViewById(R.id.lvList_activity_wifiusehistory);
		listView.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return logs.size();
			}

			@Override
			public Object getItem(int position) {
				return logs.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.wifi_use_history_listitem_layout, parent, false);
				}
				// Integer division truncates, so a value of 59 shows 0分钟.
				Map.Entry<String, Integer> log = logs.get(position);
				((TextView) convertView.findViewById(R.id.tv1_wifi_use_history_listitem_layout)).setText(log.getKey());
				((TextView) convertView.findViewById(R.id.tv2_wifi_use_history_listitem_layout))
						.setText(log.getValue() / 60 + "分钟");
				return convertView;
			}
		});
	}
}

/*
 * Lists the scan results WifiManager already holds; it starts no scan, so the list is whatever the
 * system last found. Each row shows a signal icon, the SSID, the free markers for SSID "HeiKuai",
 * and a description only on the network currently connected. The list and the current SSID are
 * read once in onCreate, so the screen does not update while it stays open.
 */
package com.peltavex.swifi.activity;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.peltavex.swifi.R;
import com.peltavex.swifi.util.NetworkUtil;
import com.peltavex.swifi.view.TitleBar;

import java.util.List;

/**
 * 附近的WiFi（扫描结果），"HeiKuai"标为免费，当前连接的标为已连接
 */
public class WiFiListActivity extends HkActivity {
	/**
	 * Indexed by WifiManager.calculateSignalLevel(level, 5), which returns 0 to 4, one icon per
	 * level.
	 */
	private static final int[] SIGNAL_ICONS = { R.drawable.wifi_signal0, R.drawable.wifi_signal1,
			R.drawable.wifi_signal2, R.drawable.wifi_signal3, R.drawable.wifi_signal4 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wfilist);
		TitleBar titleBar = (TitleBar) findViewById(R.id.titlebar_wifilist_activity);
		titleBar.setLeftIconClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		final List<ScanResult> scanList = wifiManager.getScanResults();
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		// The connection SSID passes through NetworkUtil.formatSSID before it is compared with the
		// scan SSIDs below.
		final String currentSSID = wifiInfo == null ? null : NetworkUtil.formatSSID(wifiInfo.getSSID());
		ListView listView = (ListView) findViewById(R.id.lvList_activity_wifilist);
		listView.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return scanList.size();
			}

			@Override
			public Object getItem(int position) {
				return scanList.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.activity_wifilist_itemlayout, parent, false);
				}
				ScanResult scan = scanList.get(position);
				// Exact, case-sensitive match; both free markers depend on it.
				boolean free = "HeiKuai".equals(scan.SSID);
				((ImageView) convertView.findViewById(R.id.ivWiFiSignal_actvity_wifilist_itemlayout))
						.setImageResource(SIGNAL_ICONS[WifiManager.calculateSignalLevel(scan.level, 5)]);
				((TextView) convertView.findViewById(R.id.tvWifiName_actvity_wifilist_itemlayout)).setText(scan.SSID);
				convertView.findViewById(R.id.tvSWifi_actvity_wifilist_itemlayout)
						.setVisibility(free ? View.VISIBLE : View.GONE);
				convertView.findViewById(R.id.ivJoinIcon_actvity_wifilist_itemlayout)
						.setVisibility(free ? View.VISIBLE : View.GONE);
				TextView desc = (TextView) convertView.findViewById(R.id.tvDesc_actvity_wifilist_itemlayout);
				// equals against null is false, so with no WifiInfo every row hides its
				// description.
				desc.setVisibility(scan.SSID.equals(currentSSID) ? View.VISIBLE : View.GONE);
				return convertView;
			}
		});
	}
}

/*
 * Home screen with two tabs, free WiFi and app market. Each tab is backed by a fragment held in
 * mFragments and created the first time the tab is selected. A switch hides the old fragment and
 * shows or adds the new one in a single transaction, so fragments are hidden rather than replaced.
 * On create the screen also starts statistics submission, SocketService and push registration.
 */
package com.peltavex.swifi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.peltavex.swifi.util.StatisticsUtil;
import com.peltavex.swifi.service.SocketService;
import com.baidu.android.pushservice.PushManager;
import com.peltavex.swifi.AppManager;
import com.peltavex.swifi.R;
import com.peltavex.swifi.fragment.AppListFragment;
import com.peltavex.swifi.fragment.WifiFragment;

/**
 * 首页：免费WiFi与应用市场两个页签，切换时隐藏/显示各自的Fragment
 */
public class HomeActivity extends BasicFragmentActivity implements View.OnClickListener {
	private static final int TAB_WIFI = 0;

	private static final int TAB_MARKET = 1;

	private final Fragment[] mFragments = new Fragment[2];

	/**
	 * -1 means no tab is shown yet, so the first showTab call neither returns early nor hides
	 * anything.
	 */
	private int mCurrentTab = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		// Paired with removeActivity in onDestroy.
		AppManager.getInstance().addActivity(this);
		findViewById(R.id.ibtnWifi_home).setOnClickListener(this);
		findViewById(R.id.ibtnMarket_home).setOnClickListener(this);
		showTab(TAB_WIFI);
		StatisticsUtil.startSubmitStatistics(this);
		startService(new Intent(this, SocketService.class));
		PushManager.startWork(getApplicationContext(), 0, getString(R.string.push_api_key));
	}

	@Override
	protected void onDestroy() {
		AppManager.getInstance().removeActivity(this);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtnWifi_home:
			showTab(TAB_WIFI);
			break;
		case R.id.ibtnMarket_home:
			showTab(TAB_MARKET);
			break;
		}
	}

	/** 隐藏当前页签的Fragment，显示（首次则添加）所选页签的Fragment **/
	private void showTab(int tab) {
		// Tapping the tab that is already selected does nothing.
		if (tab == mCurrentTab) {
			return;
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (mCurrentTab >= 0 && mFragments[mCurrentTab] != null) {
			ft.hide(mFragments[mCurrentTab]);
		}
		// A fragment is added to flContainer_home only the first time its tab is chosen; later
		// selections show the hidden instance again.
		if (mFragments[tab] == null) {
			mFragments[tab] = createFragment(tab);
			ft.add(R.id.flContainer_home, mFragments[tab]);
		} else {
			ft.show(mFragments[tab]);
		}
		ft.commit();
		mCurrentTab = tab;
		// The two button selected states follow the chosen tab, so exactly one tab button appears
		// selected.
		findViewById(R.id.ibtnWifi_home).setSelected(tab == TAB_WIFI);
		findViewById(R.id.ibtnMarket_home).setSelected(tab == TAB_MARKET);
	}

	/** 页签的Fragment：WifiFragment（TAB_WIFI）与AppListFragment（TAB_MARKET） **/
	private Fragment createFragment(int tab) {
		return tab == TAB_WIFI ? new WifiFragment() : new AppListFragment();
	}
}

/*
 * Shows one full-screen guide image, records that it has been seen, and finishes when the image is
 * tapped.
 */
package com.peltavex.swifi.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.peltavex.swifi.R;
import com.peltavex.swifi.util.SharedPreferencesInfo;

/**
 * 操作引导：以flags 2启动时为收藏页引导（"collect_guide"），否则为WiFi页引导（"wifi_guide"）；点击关闭，不再显示
 */
public class OperateGuideActivity extends HkActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_operate_guide);
		// The whole flags value is compared with 2, so any other flag bit set alongside it makes
		// this the WiFi guide.
		final boolean collect = getIntent().getFlags() == 2;
		ImageView guide = (ImageView) findViewById(R.id.ivGuide_operate_guide);
		guide.setImageResource(collect ? R.drawable.collect_guide_div : R.drawable.wifi_guide_div);
		// The flag is saved as soon as the guide is shown, not when it is dismissed.
		SharedPreferencesInfo.saveTagBoolean(this, collect ? "collect_guide" : "wifi_guide", true);
		guide.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}

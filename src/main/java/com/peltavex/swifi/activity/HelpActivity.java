/*
 * Shows the help layout; its only behaviour is that tapping the title bar's left icon finishes the
 * screen and returns to the activity that started it.
 */
package com.peltavex.swifi.activity;

import android.os.Bundle;
import android.view.View;

import com.peltavex.swifi.R;
import com.peltavex.swifi.view.TitleBar;

/**
 * 免费WiFi使用帮助
 */
public class HelpActivity extends HkActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		TitleBar titleBar = (TitleBar) findViewById(R.id.titlebar_activity_help);
		titleBar.setLeftIconClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}

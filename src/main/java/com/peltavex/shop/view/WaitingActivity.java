/*
 * Shows a static waiting screen whose title comes from the "title" intent extra and whose left
 * title-bar icon goes back.
 */
package com.peltavex.shop.view;

import android.os.Bundle;
import android.view.View;

import com.peltavex.swifi.R;
import com.peltavex.swifi.activity.HkActivity;
import com.peltavex.swifi.view.TitleBar;

public class WaitingActivity extends HkActivity {
	private TitleBar titleBar;
	private String title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_waiting);
		initView();
	}
	
	private void initView(){
		title = this.getIntent().getStringExtra("title");
		titleBar = (TitleBar)findViewById(R.id.tb_waiting);
		titleBar.setLeftIconClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				WaitingActivity.this.onBackPressed();
			}
		});
		// title is null when the extra is missing, and it is passed to the TitleBar as is.
		titleBar.setTitle(title);
	}
	
}

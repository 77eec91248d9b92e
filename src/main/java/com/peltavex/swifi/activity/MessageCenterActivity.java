/*
 * Lists the rows returned by MessageDao.queryMsg through a SimpleCursorAdapter that maps the
 * title, content and time columns to the row views. A receiver registered for peltavex.wifi.push
 * runs the query again and swaps the cursor, so the list refreshes while the screen is open.
 * onDestroy undoes both the registration and the cursor.
 */
package com.peltavex.swifi.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.peltavex.swifi.R;
import com.peltavex.swifi.db.MessageDao;
import com.peltavex.swifi.view.TitleBar;

/**
 * 消息中心: the stored system messages, newest first; a new one (broadcast peltavex.wifi.push)
 * shows at once.
 */
public class MessageCenterActivity extends HkActivity implements OnClickListener {

	private SimpleCursorAdapter mAdapter;

	/**
	 * Queries with the receiver's context; changeCursor closes the previous cursor.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			mAdapter.changeCursor(MessageDao.getInstance(context).queryMsg());
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_message);
		TitleBar titleBar = (TitleBar) findViewById(R.id.back_titlebar_push);
		titleBar.setTitle(getString(R.string.my_message));
		titleBar.setLeftIconClickListener(this);
		mAdapter = new SimpleCursorAdapter(this, R.layout.list_show_pushmessage,
				MessageDao.getInstance(this).queryMsg(), new String[] { "title", "content", "time" },
				new int[] { R.id.title_push, R.id.content_push, R.id.bpush_list_time_text }, 0);
		((ListView) findViewById(R.id.show_pushmessage)).setAdapter(mAdapter);
		// Registered after mAdapter exists, because onReceive uses it.
		registerReceiver(mReceiver, new IntentFilter("peltavex.wifi.push"));
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mReceiver);
		// Passing null closes the current cursor.
		mAdapter.changeCursor(null);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}

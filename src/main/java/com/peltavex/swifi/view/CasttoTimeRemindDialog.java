/*
 * Renewal reminder kept as one shared dialog: getInstance reuses the current one and builds a new
 * one only when it is hidden and was made for another context. Tapping renew sends the reset-timer
 * broadcast; either button then dismisses the dialog.
 */
package com.peltavex.swifi.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.peltavex.swifi.R;

/**
 * 免费时间快到时的续时提醒：续时发出"peltavex.wifi.resettimer"广播，由WiFi页打开续时广告
 */
public class CasttoTimeRemindDialog extends Dialog implements View.OnClickListener {
	private static CasttoTimeRemindDialog mDialog;
	private Context mContext;

	private CasttoTimeRemindDialog(Context context) {
		super(context);
		mContext = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 由广播接收者弹出时没有Activity，以系统提示窗口显示
		if (!(context instanceof Activity)) {
			// This window type lets a context with no activity window show the dialog; it needs
			// the system alert window permission.
			getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		}
	}

	/**
	 * 正在显示的提醒，或新建一个
	 */
	public static CasttoTimeRemindDialog getInstance(Context context) {
		// A showing dialog is returned even for a different context, so a second call while one is
		// on screen builds no second dialog.
		if (mDialog == null || (!mDialog.isShowing() && mDialog.mContext != context)) {
			mDialog = new CasttoTimeRemindDialog(context);
		}
		return mDialog;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_casttotime_remind);
		findViewById(R.id.flRenew_dialog_casttotime_remind).setOnClickListener(this);
		findViewById(R.id.btnCancel_dialog_casttotime_remind).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.flRenew_dialog_casttotime_remind) {
			mContext.sendBroadcast(new Intent("peltavex.wifi.resettimer"));
		}
		// Runs for both buttons, after any broadcast has been sent.
		dismiss();
	}
}

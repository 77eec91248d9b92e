package com.peltavex.swifi.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;

import com.peltavex.swifi.AppManager;

/**
 * 界面基类：登记到AppManager，提供加载进度框。不设置内容视图，子类可在其后requestWindowFeature
 */
public class HkActivity extends Activity {
	private ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		dismissProgressDialog();
		AppManager.getInstance().removeActivity(this);
		super.onDestroy();
	}

	public void showProgressDialog(int msgResId) {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setCanceledOnTouchOutside(false);
		}
		mProgressDialog.setMessage(getString(msgResId));
		mProgressDialog.show();
	}

	public void dismissProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
}

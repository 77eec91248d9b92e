/*
 * Shows a message in a dialog that only its button can close, since both outside touches and the
 * back key are disabled.
 */
package com.peltavex.swifi.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltavex.swifi.R;

/**
 * 提示信息对话框，点击按钮后关闭
 */
public class CustomDialog extends Dialog implements View.OnClickListener {
	private CharSequence mMsg;
	private int mTitleResid;
	private TextView mTvMsg;
	private ImageView mIvTitle;

	public CustomDialog(Context context) {
		super(context, R.style.dialog);
		setCanceledOnTouchOutside(false); // 点击对话框外部不关闭
		setCancelable(false);
	}


	public CustomDialog setTitleRes(int resId) {
		mTitleResid = resId;
		return this;
	}

	/**
	 * Must be called before the first show: onCreate copies mMsg into the text view once, and
	 * later calls leave the shown text unchanged.
	 */
	public CustomDialog setMsg(CharSequence msg) {
		mMsg = msg;
		return this;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.disconnect_dialog_layout);
		mTvMsg = (TextView) findViewById(R.id.tvMsg_custom_alert_dialog_layout);
		mTvMsg.setText(mMsg);
		findViewById(R.id.btnKnow_custom_alert_dialog_layout).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnKnow_custom_alert_dialog_layout:
			// Uses dismiss rather than cancel, so no on-cancel callback runs.
			dismiss();
			break;
		}
	}

}

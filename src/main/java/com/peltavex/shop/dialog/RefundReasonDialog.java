/*
 * Applies the RefundDialog theme at construction and sets the dialog_refund_reason layout in
 * onCreate; it keeps no state or listeners of its own.
 */
package com.peltavex.shop.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.peltavex.swifi.R;

/**
 * 申请退款原因选择
 */
public class RefundReasonDialog extends Dialog {

	public RefundReasonDialog(Context context) {
		super(context, R.style.RefundDialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_refund_reason);
	}
}

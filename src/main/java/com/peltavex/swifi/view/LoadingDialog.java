/*
 * Builds a styled loading dialog that the back key can cancel but a touch outside cannot; the
 * caller shows and dismisses it.
 */
package com.peltavex.swifi.view;

import android.app.Dialog;
import android.content.Context;

import com.peltavex.swifi.R;

/**
 * 加载中对话框
 */
public class LoadingDialog {
	public static Dialog createLoadingDialog(Context context) {
		Dialog dialog = new Dialog(context, R.style.loading_dialog);
		dialog.setContentView(R.layout.dialog_loading);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
}

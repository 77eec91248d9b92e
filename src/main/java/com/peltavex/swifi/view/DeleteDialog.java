/*
 * Shows a title with confirm and cancel buttons and hands both clicks to the caller's listener.
 * The listener tells the buttons apart by view id and decides when to dismiss, since the dialog
 * never closes itself.
 */
package com.peltavex.swifi.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.peltavex.swifi.R;
import com.peltavex.swifi.util.AppUtil;

public class DeleteDialog extends Dialog implements View.OnClickListener {

	private LeaveMyDialogListener listener;
	private TextView tv_confirm, tv_cancel;
	private TextView tv_title;
	private Context mContext;
	private String mTitle;

	/**
	 * context must be an Activity, because onCreate casts it to read the screen width. listener
	 * must be non-null, as every click is passed to it.
	 */
	public DeleteDialog(Context context, int theme, String title, LeaveMyDialogListener listener) {
		super(context, theme);
		this.mContext = context;
		this.listener = listener;
		mTitle = title;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_delete);
		
		WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		// The width is the screen width less dp2px of 48, which leaves a margin around the dialog.
		lp.width = AppUtil.getScreenW((Activity) mContext) - AppUtil.dp2px(mContext, 48);
		this.getWindow().setAttributes(lp);

		tv_title = (TextView) this.findViewById(R.id.tv_title);
		tv_title.setText(mTitle);
		tv_confirm = (TextView) this.findViewById(R.id.tv_confirm_collect);
		tv_cancel = (TextView) this.findViewById(R.id.tv_cancel_collect);

		tv_confirm.setOnClickListener(this);
		tv_cancel.setOnClickListener(this);

	}

	public interface LeaveMyDialogListener {
		public void onClick(View v);
	}

	@Override
	public void onClick(View v) {
		listener.onClick(v);
	}
}

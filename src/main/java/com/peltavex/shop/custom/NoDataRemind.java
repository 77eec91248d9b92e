/*
 * Compound view that inflates activity_no_data_remind into itself and shows the remind_text
 * attribute in its tv_show text view; setRemindText replaces that text later.
 */
package com.peltavex.shop.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltavex.swifi.R;

public class NoDataRemind extends LinearLayout {

	private TextView mTvRemind;

	public NoDataRemind(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public NoDataRemind(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Only this (Context, AttributeSet) constructor, the one layout inflation calls, builds
		// the children. With attachToRoot true, inflate returns this view itself, so tv_show is
		// found among its new children.
		LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.activity_no_data_remind, this, true);
		mTvRemind = (TextView) layout.findViewById(R.id.tv_show);
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.NoDataRemind);
		// If remind_text is absent, getString returns null and the text shows empty.
		String remind = typedArray.getString(R.styleable.NoDataRemind_remind_text);
		mTvRemind.setText(remind);
	}

	public NoDataRemind(Context context) {
		super(context);
	}

	public void setRemindText(String text) {
		mTvRemind.setText(text);
	}
}

/*
 * Title bar that inflates a back icon, a title and a right icon and configures them from XML
 * attributes: the title text, each icon's drawable and the visibility of each part, with the right
 * icon hidden by default. Until setLeftIconClickListener replaces it, the back icon passes its
 * click to the bar's own performClick, so a listener set on the TitleBar handles back.
 */
package com.peltavex.swifi.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltavex.swifi.R;

/**
 * 标题栏：左侧返回图标、标题、右侧图标。
 * 未设置左侧图标监听时，点击返回图标即点击标题栏本身（setOnClickListener收到的view为标题栏）
 */
public class TitleBar extends RelativeLayout {
	private ImageView mIvBack;

	private TextView mTvTitle;

	private ImageView mIvMenu;

	public TitleBar(Context context) {
		this(context, null);
	}

	public TitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.titlebar_layout, this, true);
		mIvBack = (ImageView) findViewById(R.id.ivBack_titlebar_layout);
		mTvTitle = (TextView) findViewById(R.id.tvTitle_titlebar_layout);
		mIvMenu = (ImageView) findViewById(R.id.ivMenu_titlebar_layout);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TitleBar);
		// A missing titleText gives null, which leaves the title empty.
		mTvTitle.setText(a.getString(R.styleable.TitleBar_titleText));
		if (a.hasValue(R.styleable.TitleBar_leftIcon)) {
			// Checked with hasValue so the layout's own drawable stays when the attribute is
			// absent.
			mIvBack.setImageResource(a.getResourceId(R.styleable.TitleBar_leftIcon, 0));
		}
		if (a.hasValue(R.styleable.TitleBar_rightIcon)) {
			mIvMenu.setImageResource(a.getResourceId(R.styleable.TitleBar_rightIcon, 0));
		}
		mTvTitle.setVisibility(a.getBoolean(R.styleable.TitleBar_showTitleText, true) ? View.VISIBLE : View.GONE);
		setLeftIconVisibility(a.getBoolean(R.styleable.TitleBar_showLeftIcon, true));
		setRightIconVisibility(a.getBoolean(R.styleable.TitleBar_showRightIcon, false));
		a.recycle();

		mIvBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Calls the bar's OnClickListener, if any, with the bar as the view; without one
				// the tap does nothing.
				performClick();
			}
		});
	}

	public void setTitle(int resId) {
		mTvTitle.setText(resId);
	}

	public void setTitle(String title) {
		mTvTitle.setText(title);
	}

	public void setLeftIconVisibility(boolean visible) {
		mIvBack.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/** 监听收到的view为返回图标（R.id.ivBack_titlebar_layout） **/
	public void setLeftIconClickListener(OnClickListener listener) {
		// Replaces the forwarding listener set in the constructor, so the bar's own listener no
		// longer hears back taps; null leaves the icon with no listener.
		mIvBack.setOnClickListener(listener);
	}

	public void setRightIcon(int resId) {
		mIvMenu.setImageResource(resId);
	}

	public void setRightIconVisibility(boolean visible) {
		mIvMenu.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setRightIconClickListener(OnClickListener listener) {
		mIvMenu.setOnClickListener(listener);
	}
}

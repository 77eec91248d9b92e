package com.peltavex.swifi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.peltavex.swifi.R;

/**
 * A banner: the top_pager layout (an image ViewPager with a row of dots and a title over it). Its users find
 * the pager, the dots and the title by their ids.
 */
public class XViewPager extends FrameLayout {

	public XViewPager(Context context) {
		this(context, null);
	}

	public XViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(context, R.layout.top_pager, this);
	}
}

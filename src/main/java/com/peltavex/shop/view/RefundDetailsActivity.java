/*
 * Shows the progress states of a return or refund in an expandable list. The states are read from
 * a JSON array the caller passes as the "refundStateStr" extra. They are parsed once in onCreate,
 * before the adapter is built, and not reloaded while the screen is open.
 */
package com.peltavex.shop.view;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.peltavex.shop.adapter.RefundExpandAdapter;
import com.peltavex.shop.entity.RefundState;
import com.peltavex.swifi.R;
import com.peltavex.swifi.activity.HkActivity;
import com.peltavex.swifi.view.TitleBar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 退货退款详情界面
 * 
 *
 */
public class RefundDetailsActivity extends HkActivity{
	private TitleBar mTitleBar;
	private ExpandableListView mExpandlistView;
	private List<RefundState> mList;
	private RefundExpandAdapter mRefundExpAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_refund_detail);
		String refundStateStr = getIntent().getStringExtra("refundStateStr");
		//将退货信息状态转换成list
		Gson gson = new Gson();
		// The TypeToken gives Gson the full List<RefundState> type, which a class literal cannot
		// express, so the elements are built as RefundState objects.
		mList = gson.fromJson(refundStateStr, new TypeToken<List<RefundState>>(){}.getType());
		mExpandlistView = (ExpandableListView) findViewById(R.id.refund_expandlist);
		mTitleBar = (TitleBar) findViewById(R.id.tb_refund_detail);
		// The listener covers the whole title bar, so a tap anywhere on it goes back.
		mTitleBar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
				
			}
		});
		// Passing null removes the default expand and collapse arrow from each group row.
		mExpandlistView.setGroupIndicator(null);
		init_refund_progress();
	}
	
	/**
	 * 退货退款的各种状态
	 */
	private void init_refund_progress() {
		mRefundExpAdapter = new RefundExpandAdapter(getApplicationContext(), mList);
		mExpandlistView.setAdapter(mRefundExpAdapter);
	}
}

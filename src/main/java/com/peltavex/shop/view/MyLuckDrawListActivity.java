/*
 * Shows the user's lottery draw records in a pull-to-refresh list that pages from the server,
 * using the last row's pk_id as the start cursor. onCreate wires the title bar, the adapter over
 * the shared mList, the pull-down listener and the last-item listener, and onResume reloads when
 * nothing has arrived yet or the list is over an hour old. getMyLuckDrawList sends the request,
 * and its callback parses the JSON with Gson and passes the body to refreshMyLuckDrawList, which
 * replaces or appends rows and stores haveNext. mIsRefreshing blocks a second page request while
 * one is pending, and both callbacks clear it. Tapping a row that has an order_sn opens
 * LuckResultActivity.
 */
package com.peltavex.shop.view;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.peltavex.shop.adapter.MyLuckDrawApadter;
import com.peltavex.shop.entity.MyLuckDraw;
import com.peltavex.shop.entity.MyLuckDrawListRequestBody;
import com.peltavex.shop.entity.MyLuckDrawListResponseObject;
import com.peltavex.swifi.R;
import com.peltavex.swifi.activity.HkActivity;
import com.peltavex.swifi.model.ResponseHeader;
import com.peltavex.swifi.network.VolleyRequest;
import com.peltavex.swifi.network.WebServiceIf;
import com.peltavex.swifi.util.BitmapCache;
import com.peltavex.swifi.util.DateUtil;
import com.peltavex.swifi.util.ToastUtil;
import com.peltavex.swifi.view.LoadingDialog;
import com.peltavex.swifi.view.TitleBar;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

public class MyLuckDrawListActivity extends HkActivity implements AdapterView.OnItemClickListener {

	private PullToRefreshListView mListView;
	private MyLuckDrawApadter mMyLuckDrawApadter;
	private ArrayList<MyLuckDraw> mList = new ArrayList<MyLuckDraw>();
	private TitleBar mTitleBar;
	private RequestQueue mRequestQueue;
	private ImageLoader mImageLoader;
	/**
	 * Only the value "1" lets the last-item listener request another page.
	 */
	private String mHaveNext;// 是否有下一页数据的标志位
	/**
	 * Stays true until the first response or error arrives, so the first onResume always loads.
	 */
	private boolean mNeedRefresh = true;
	/**
	 * Set after a next-page request is sent and cleared in both callbacks, so repeated last-item
	 * events do not queue duplicate page loads.
	 */
	private boolean mIsRefreshing = false;

	/**
	 * Time of the last first-page load, shown in the header label and checked by onResume for the
	 * one-hour reload.
	 */
	private long mFreshTime = 0;
	private Dialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_luck_draw);
		mDialog = LoadingDialog.createLoadingDialog(this);
		mRequestQueue = VolleyRequest.getInstance(this);
		if (mImageLoader == null) {
			mImageLoader = new ImageLoader(mRequestQueue, BitmapCache.getInstance(this));
		}
		mTitleBar = (TitleBar) findViewById(R.id.tb_my_luck_draw);
		mTitleBar.setLeftIconVisibility(true);
		mTitleBar.setLeftIconClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 返回事件
				onBackPressed();
			}
		});

		mListView = (PullToRefreshListView) this.findViewById(R.id.prf_my_luckdraw);
		mListView.setPullToRefreshOverScrollEnabled(false);

		// The adapter is built over mList itself, so changes made to mList show after
		// notifyDataSetChanged.
		mMyLuckDrawApadter = new MyLuckDrawApadter(MyLuckDrawListActivity.this, mList);
		mListView.setAdapter(mMyLuckDrawApadter);
		// 更新几时间
		mFreshTime = System.currentTimeMillis();
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// An empty start id means a first-page load, which the callback uses to replace
				// the whole list.
				getMyLuckDrawList("");
			}
		});

		mListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				int curCount = mMyLuckDrawApadter.getCount();
				// Nothing is loaded yet, so there is no last row to take a cursor from.
				if (0 == curCount) {
					return;
				}
				// The next page starts after the pk_id of the last row shown.
				if ("1".equals(mHaveNext) && !mIsRefreshing) {
					MyLuckDraw myLuckDraw = (MyLuckDraw) mMyLuckDrawApadter.getItem(curCount - 1);
					getMyLuckDrawList(myLuckDraw.pk_id);
					mIsRefreshing = true;
				} else if (!mIsRefreshing && null != mList.get(0).goods_id) {
					ToastUtil.showToast(MyLuckDrawListActivity.this, R.string.no_more_item);
				}
			}
		});
		mListView.getLoadingLayoutProxy().setLastUpdatedLabel("更新于:" + DateUtil.getRelativeTimeSpanString(mFreshTime));
		mListView.setOnItemClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// 刷新UI
		if ((DateUtil.overOneHour(mFreshTime) && mFreshTime != 0) || mNeedRefresh) {
			mListView.setRefreshing(false);
			getMyLuckDrawList("");
		} else {
			mMyLuckDrawApadter.notifyDataSetChanged();
		}
	}

	private void getMyLuckDrawList(final String startId) {
		// Every callback path dismisses the dialog, so it is shown once per request.
		mDialog.dismiss();
		mDialog.show();
		MyLuckDrawListRequestBody body = new MyLuckDrawListRequestBody();
		body.start = startId;
		WebServiceIf.IResponseCallback callbackIf = new WebServiceIf.IResponseCallback() {

			@Override
			public void onResponse(String response) {
				// Both callbacks end the pull state and clear the flags before any parsing, so a
				// failed request does not leave paging blocked.
				mListView.onRefreshComplete();
				mNeedRefresh = false;
				mIsRefreshing = false;

				if (null != response && !TextUtils.isEmpty(response)) {

					Gson gson = new Gson();
					MyLuckDrawListResponseObject responseObj;
					try {
						responseObj = gson.fromJson(response, MyLuckDrawListResponseObject.class);
						ResponseHeader header = responseObj.header;
						// Only ret "0" counts as success; any other value shows the server's
						// errMsg.
						if ("0".equals(header.ret)) {
							boolean isRefresh = false;
							// An empty startId marks a first-page load that replaces the rows
							// instead of appending.
							if (TextUtils.isEmpty(startId)) {
								isRefresh = true; // 如果是刷新列表
							}
							refreshMyLuckDrawList(responseObj.body, isRefresh);
							mDialog.dismiss();
						} else {
							mDialog.dismiss();
							ToastUtil.showToast(MyLuckDrawListActivity.this, header.errMsg);
						}
					} catch (Exception e) {
						e.printStackTrace();
						mDialog.dismiss();
						ToastUtil.showToast(MyLuckDrawListActivity.this, R.string.get_my_lottery_error);
					}
				} else {
					mDialog.dismiss();
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				mListView.onRefreshComplete();
				mNeedRefresh = false;
				mIsRefreshing = false;
				Log.w("", "VolleyRequest onErrorResponse=" + error);
				mDialog.dismiss();
				ToastUtil.showToast(MyLuckDrawListActivity.this, R.string.request_fail_warning);
			}
		};
		WebServiceIf.getMyLuckDrawList(this, body, callbackIf);
	}

	/**
	 * 刷新我的抽奖列表
	 * 
	 * @param body
	 *            服务端返回数据
	 * @param isRefresh
	 *            是否作为第一页数据刷新列表，true则作为第一页数据刷新
	 */
	protected void refreshMyLuckDrawList(MyLuckDrawListResponseObject.Body body, boolean isRefresh) {
		// A first page with no items leaves exactly one blank MyLuckDraw in the list; an empty
		// next page keeps the loaded rows.
		if (null != body.list && 0 != body.list.size()) {
			// A first page resets the refresh time and label and replaces every row.
			if (isRefresh) {
				// 更新列表的更新时间
				mFreshTime = System.currentTimeMillis();
				mListView.getLoadingLayoutProxy()
						.setLastUpdatedLabel("更新于:" + DateUtil.getRelativeTimeSpanString(mFreshTime));
				mList.clear();
				mList.addAll(body.list);
			} else {
				// 添加新的数据到mList中
				if (null != body.list && !body.list.isEmpty()) {
					mList.addAll(body.list);
				}
			}
		} else if (isRefresh) {// 当前列表为空
			mList.clear();
			mList.add(new MyLuckDraw());
		}
		mMyLuckDrawApadter.notifyDataSetChanged();
		// 获取 haveNext 的标志位
		mHaveNext = body.haveNext;
		body.list = mList;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		MyLuckDraw myLuckDraw = (MyLuckDraw) parent.getItemAtPosition(position);
		// Rows without an order_sn, such as the blank row added for an empty first page, do
		// nothing on tap.
		if (null != myLuckDraw.order_sn) {
			Intent intent = new Intent(this, LuckResultActivity.class);
			intent.putExtra("order_sn", myLuckDraw.order_sn);
			intent.putExtra("luckDrawStatus", myLuckDraw.luck_draw_state);
			startActivity(intent);
		}
	}
}

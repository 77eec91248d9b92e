/*
 * Registers each activity with AppManager when it is created and removes it when it is destroyed.
 * It also gives subclasses two helpers: a reusable progress dialog and a collect (favourite)
 * toggle. initCollectButton must run before collect, because it sets mCollectId. collect then
 * reads that id both to look up the local state in CollectCacheDao and as the id it sends to the
 * server. The local favourites table changes only after the server answers with header ret "0".
 */
package com.peltavex.swifi.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.peltavex.swifi.AppManager;
import com.peltavex.swifi.R;
import com.peltavex.swifi.db.CollectCacheDao;
import com.peltavex.swifi.model.BaseResponseObject;
import com.peltavex.swifi.model.CollectRequestBody;
import com.peltavex.swifi.model.ResponseHeader;
import com.peltavex.swifi.network.WebServiceIf;
import com.peltavex.swifi.util.ToastUtil;

/**
 * 界面基类：登记到AppManager，提供加载进度框和收藏按钮。不设置内容视图，子类可在其后requestWindowFeature
 */
public class HkActivity extends Activity {
	private ProgressDialog mProgressDialog;
	private String mCollectId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		// Dismissing here, before the activity goes away, keeps a dialog that is still showing
		// from outliving its window; nothing happens when no dialog was ever shown.
		dismissProgressDialog();
		AppManager.getInstance().removeActivity(this);
		super.onDestroy();
	}

	public void showProgressDialog(int msgResId) {
		// The dialog is built once and reused, so calling this again while it is showing only
		// replaces the message.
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

	/**
	 * 收藏按钮：intent带mainType时显示，状态取自本地收藏表；收藏的id取intent的id，没有时取url
	 */
	protected void initCollectButton(int buttonId, View.OnClickListener listener) {
		// A missing or empty "id" extra falls back to "url"; for example, an intent with id "" and
		// url U collects under U.
		mCollectId = TextUtils.isEmpty(getIntent().getStringExtra("id")) ? getIntent().getStringExtra("url")
				: getIntent().getStringExtra("id");
		// Without a "mainType" extra the button keeps its layout visibility and gets no listener,
		// so collect cannot be reached from it.
		if (getIntent().getStringExtra("mainType") != null) {
			View button = findViewById(buttonId);
			button.setVisibility(View.VISIBLE);
			button.setBackgroundResource(CollectCacheDao.queryById(this, mCollectId) ? R.drawable.btn_collect_on
					: R.drawable.btn_collect_off);
			button.setOnClickListener(listener);
		}
	}

	/**
	 * 未收藏时收藏(status "0")，已收藏时取消收藏(status "1")；服务器成功后存入或删除本地收藏并切换按钮
	 */
	protected void collect(final View button, final String title, final String url) {
		// Read once before the request; the callback uses this snapshot rather than a fresh query
		// to choose between delete and insert.
		final boolean collected = CollectCacheDao.queryById(this, mCollectId);
		final CollectRequestBody body = new CollectRequestBody();
		body.id = mCollectId;
		body.mainType = getIntent().getStringExtra("mainType");
		body.subType = getIntent().getStringExtra("subType");
		// "1" asks the server to remove an existing favourite and "0" asks it to add one.
		body.status = collected ? "1" : "0";
		WebServiceIf.collect(this, body, new WebServiceIf.IResponseCallback() {
			public void onResponse(String response) {
				ResponseHeader header = new Gson().fromJson(response, BaseResponseObject.class).header;
				// On success the local table and the button image are both flipped to the opposite
				// of the snapshot taken before the request.
				if (header != null && "0".equals(header.ret)) {
					if (collected) {
						CollectCacheDao.deleteData(HkActivity.this, body.id);
					} else {
						CollectCacheDao.insertData(HkActivity.this, body.mainType, body.subType, body.id, title, url);
					}
					button.setBackgroundResource(collected ? R.drawable.btn_collect_off : R.drawable.btn_collect_on);
					ToastUtil.showToast(HkActivity.this, collected ? R.string.remove_collect_success : R.string.collect_success);
				} else if (header != null) {
					ToastUtil.showToast(HkActivity.this, header.errMsg);
				}
			}

			public void onErrorResponse(VolleyError error) {
				ToastUtil.showToast(HkActivity.this, R.string.request_fail_warning);
			}
		});
	}
}

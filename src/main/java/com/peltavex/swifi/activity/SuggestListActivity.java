/*
 * Fetches suggestions with WebServiceIf.getSuggestList, passing a newly built body with no fields
 * set. Each list entry's content and time are appended as a map to mList, which backs a
 * SimpleAdapter. The response is parsed by hand with org.json. A missing key makes getString or
 * getJSONObject throw JSONException, which onResponse declares instead of catching. Only a ret of
 * "0" reaches the list.
 */
package com.peltavex.swifi.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.android.volley.VolleyError;
import com.peltavex.swifi.R;
import com.peltavex.swifi.model.SuggestListRequestBody;
import com.peltavex.swifi.network.WebServiceIf;
import com.peltavex.swifi.util.ToastUtil;
import com.peltavex.swifi.view.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈列表: the account's suggestions (getSuggestList: body.list[content, time]).
 */
public class SuggestListActivity extends HkActivity implements OnClickListener {

	/**
	 * The adapter's backing list; rows are added here and the adapter is told afterwards.
	 */
	private ArrayList<Map<String, String>> mList = new ArrayList<Map<String, String>>();
	private SimpleAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_suggest_list);
		TitleBar titleBar = (TitleBar) findViewById(R.id.titlebar_activity_suggest_list);
		titleBar.setTitle(getString(R.string.suggest_list));
		titleBar.setLeftIconClickListener(this);
		mAdapter = new SimpleAdapter(this, mList, R.layout.activity_suggest_list_item,
				new String[] { "content", "time" }, new int[] { R.id.tvContent_suggest_item, R.id.tvTime_suggest_item });
		((ListView) findViewById(R.id.suggest_activity_suggest_list)).setAdapter(mAdapter);
		WebServiceIf.getSuggestList(this, new SuggestListRequestBody(), new WebServiceIf.IResponseCallback() {

			@Override
			public void onResponse(String response) throws JSONException {
				JSONObject json = new JSONObject(response);
				JSONObject header = json.getJSONObject("header");
				// Any ret other than "0" shows errMsg, or an empty string when it is absent, and
				// adds no rows.
				if (!"0".equals(header.getString("ret"))) {
					ToastUtil.showToast(SuggestListActivity.this, header.optString("errMsg"));
					return;
				}
				JSONArray list = json.getJSONObject("body").getJSONArray("list");
				for (int i = 0; i < list.length(); i++) {
					Map<String, String> item = new HashMap<String, String>();
					item.put("content", list.getJSONObject(i).getString("content"));
					item.put("time", list.getJSONObject(i).getString("time"));
					mList.add(item);
				}
				// One notify after the loop redraws all the appended rows together.
				mAdapter.notifyDataSetChanged();
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				ToastUtil.showToast(SuggestListActivity.this, R.string.request_fail_warning);
			}
		});
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}

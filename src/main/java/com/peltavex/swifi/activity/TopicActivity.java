/*
 * Requests the topic named by the "id" extra through WebServiceIf.getTopicList and lists the title
 * of each entry in body.list. Either callback hides the progress_topic spinner first, before any
 * parsing, so it also goes away on an error answer. Parsing uses org.json and lets JSONException
 * leave onResponse.
 */
package com.peltavex.swifi.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.peltavex.swifi.R;
import com.peltavex.swifi.model.TopicRequestBody;
import com.peltavex.swifi.network.WebServiceIf;
import com.peltavex.swifi.util.ToastUtil;
import com.peltavex.swifi.view.TitleBar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 专题: the topic given by the extra "id" (getTopicList: body.list[title]).
 */
public class TopicActivity extends HkActivity implements OnClickListener {

	private ArrayAdapter<String> mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_news_topic);
		TitleBar titleBar = (TitleBar) findViewById(R.id.titlebar_news_topic_activity);
		titleBar.setTitle(getString(R.string.topic));
		titleBar.setLeftIconClickListener(this);
		// No backing list is passed, so add appends to the adapter's own list and refreshes the
		// view on each call.
		mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		((ListView) findViewById(R.id.listview_news_topic)).setAdapter(mAdapter);
		TopicRequestBody body = new TopicRequestBody();
		body.id = getIntent().getStringExtra("id");
		WebServiceIf.getTopicList(this, body, new WebServiceIf.IResponseCallback() {

			@Override
			public void onResponse(String response) throws JSONException {
				findViewById(R.id.progress_topic).setVisibility(View.GONE);
				JSONObject json = new JSONObject(response);
				JSONObject header = json.getJSONObject("header");
				// A non-zero ret shows errMsg (empty if absent) and adds no rows.
				if (!"0".equals(header.getString("ret"))) {
					ToastUtil.showToast(TopicActivity.this, header.optString("errMsg"));
					return;
				}
				JSONArray list = json.getJSONObject("body").getJSONArray("list");
				for (int i = 0; i < list.length(); i++) {
					mAdapter.add(list.getJSONObject(i).getString("title"));
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				findViewById(R.id.progress_topic).setVisibility(View.GONE);
				ToastUtil.showToast(TopicActivity.this, R.string.request_fail_warning);
			}
		});
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}

package com.peltavex.swifi.util;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.baidu.android.pushservice.PushManager;
import com.peltavex.swifi.model.BindRequestBody;
import com.peltavex.swifi.model.SetTagsRequestBody;
import com.peltavex.swifi.network.WebServiceIf;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送标签与绑定
 */
public class PushUtils {

	/**
	 * Fetches the account's push tags (getTags: body.tags), keeps them as push_tag_list and asks
	 * the push service for the device's tags; MyPushMessageReceiver.onListTags then replaces those
	 * with the kept list. The tags are the signed-in account's: without one there are none to get.
	 */
	public static void getUserTags(final Context context) {
		if (TextUtils.isEmpty(SharedPreferencesInfo.getTagString(context, "swifi_account"))) {
			return;
		}
		WebServiceIf.getTags(context, new SetTagsRequestBody(), new WebServiceIf.IResponseCallback() {

			@Override
			public void onResponse(String response) throws JSONException {
				JSONObject json = new JSONObject(response);
				if ("0".equals(json.getJSONObject("header").getString("ret"))) {
					JSONArray tags = json.getJSONObject("body").getJSONArray("tags");
					Set<String> set = new HashSet<String>();
					for (int i = 0; i < tags.length(); i++) {
						set.add(tags.getString(i));
					}
					SharedPreferencesInfo.setTagSet(context, "push_tag_list", set);
					PushManager.listTags(context);
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});
	}

	/**
	 * 同步到服务器: the push userId and channelId saved by the bind.
	 */
	public static void sendToServer(Context context) {
		BindRequestBody body = new BindRequestBody();
		body.userId = SharedPreferencesInfo.getTagString(context, "push_userId");
		body.channelId = SharedPreferencesInfo.getTagString(context, "push_channelId");
		WebServiceIf.bindToServer(context, body, new WebServiceIf.IResponseCallback() {

			@Override
			public void onResponse(String response) {
			}

			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});
	}
}

/*
 * Caches the ad list from the ad response as JSON text in shared preferences under adv_data, and
 * turns that text back into AdvInfoObject lists with Gson. saveAdvData stores the list and
 * notifies the listener only when the header reports success. getAdvData returns whatever the last
 * successful save stored.
 */
package com.peltavex.swifi.util;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.peltavex.swifi.model.AdvInfoObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 广告数据：缓存广告接口的响应，供各页面读取
 */
public class AdvDataHelper {
	private static final String ADV_DATA = "adv_data";

	public interface OnLoadAdvCallbackListener {
		void onLoadAdvCallback(List<AdvInfoObject> data);
	}

	private Context mContext;
	private OnLoadAdvCallbackListener mListener;

	public AdvDataHelper(Context context, OnLoadAdvCallbackListener listener) {
		mContext = context;
		mListener = listener;
	}

	/**
	 * 缓存的广告（没有时为空列表）
	 */
	public List<AdvInfoObject> getAdvData() {
		return parse(SharedPreferencesInfo.getTagString(mContext, ADV_DATA));
	}

	/**
	 * 保存广告接口（WebServiceIf.getAdv）的响应（body.list）并回调监听者，返回其中的广告；响应不成功时返回空列表
	 */
	public List<AdvInfoObject> saveAdvData(String response) {
		try {
			JsonObject json = JsonParser.parseString(response).getAsJsonObject();
			// A reply that is not JSON, or one missing header, body or list, throws a
			// RuntimeException. It is caught below, nothing is saved, and an empty list is
			// returned.
			if ("0".equals(json.getAsJsonObject("header").get("ret").getAsString())) {
				String list = json.getAsJsonObject("body").get("list").toString();
				SharedPreferencesInfo.saveTagString(mContext, ADV_DATA, list);
				List<AdvInfoObject> data = parse(list);
				if (mListener != null) {
					mListener.onLoadAdvCallback(data);
				}
				return data;
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		return new ArrayList<AdvInfoObject>();
	}

	private static List<AdvInfoObject> parse(String list) {
		if (TextUtils.isEmpty(list)) {
			return new ArrayList<AdvInfoObject>();
		}
		// The result is copied into a new ArrayList because Arrays.asList returns a fixed-size
		// list.
		return new ArrayList<AdvInfoObject>(Arrays.asList(new Gson().fromJson(list, AdvInfoObject[].class)));
	}
}

/*
 * Fetches a product's detail from the web service and, when the reply header's ret is "0", opens
 * ProductDetailActivity with the raw reply. Otherwise it toasts the server's errMsg or a generic
 * failure message. getGoodsDetail builds a callback that captures the request body, the context
 * and the optional loading dialog, then hands it to WebServiceIf.getGoodsDetail, which later calls
 * either onResponse or onErrorResponse.
 */
package com.peltavex.shop.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.peltavex.shop.entity.GoodsDetailRequestBody;
import com.peltavex.shop.entity.GoodsDetailResponseObject;
import com.peltavex.shop.view.ProductDetailActivity;
import com.peltavex.swifi.R;
import com.peltavex.swifi.model.ResponseHeader;
import com.peltavex.swifi.network.WebServiceIf;
import com.peltavex.swifi.util.ToastUtil;
import com.peltavex.swifi.view.LoadingDialog;
import com.google.gson.Gson;

/**
 * 
 * 商品相关一些方法，比如获取商品详情等相似功能，可以调用这里的静态方法
 * 
 */
public class GoodsUtils {

	/**
	 * 获取商品详情
	 * 
	 * @param requestBody
	 *            商品详情的请求所需要的参数
	 * @param context
	 */
	public static void getGoodsDetail(final GoodsDetailRequestBody requestBody, final Context context) {
		// Shows a loading dialog, over an Activity only, that every callback path with a non-empty
		// response dismisses; from a Service or a receiver (a message) the detail opens without one.
		final Dialog dialog = context instanceof Activity ? LoadingDialog.createLoadingDialog(context) : null;
		if (dialog != null) {
			dialog.dismiss();
			dialog.show();
		}
		WebServiceIf.IResponseCallback callbackIf = new WebServiceIf.IResponseCallback() {

			@Override
			public void onErrorResponse(VolleyError error) {
				if (dialog != null) dialog.dismiss();
				ToastUtil.showToast(context, R.string.request_fail_warning);
			}

			@Override
			public void onResponse(String response) {
				// A null or empty reply does nothing at all, so no screen opens and no toast is
				// shown.
				if (null != response && !TextUtils.isEmpty(response)) {
					Gson gson = new Gson();
					try {
						GoodsDetailResponseObject responseObj = gson.fromJson(response, GoodsDetailResponseObject.class);
						ResponseHeader header = responseObj.header;
						// "0" in the header's ret is the only value treated as success.
						if ("0".equals(header.ret)) {

							Intent intent = new Intent(context, ProductDetailActivity.class);
							// A null dialog means the context is not an Activity, and Android
							// requires FLAG_ACTIVITY_NEW_TASK to start an activity from such a
							// context.
							if (dialog == null) {
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							}
							// The detail screen gets the whole JSON reply rather than the parsed
							// object, along with the requested ptId and the flag "1".
							intent.putExtra("responseStr", response);
							intent.putExtra("ptId", requestBody.ptId);
							intent.putExtra("flag", "1");
							context.startActivity(intent);
							if (dialog != null) dialog.dismiss();
						} else {
							if (dialog != null) dialog.dismiss();
							ToastUtil.showToast(context, header.errMsg);
						}
					} catch (Exception e) {
						// This is reached on malformed JSON and also on a reply that parses but
						// has no header, since reading its fields then throws.
						e.printStackTrace();
						if (dialog != null) dialog.dismiss();
						ToastUtil.showToast(context, R.string.get_goods_msg_fail);
					}
				}
			}
		};
		// The request goes out only after the callback exists, and the result arrives later
		// through that callback.
		WebServiceIf.getGoodsDetail(context, requestBody, callbackIf);
	}
}

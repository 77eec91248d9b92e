/*
 * Handles the callbacks of the Baidu push service. A successful bind stores the user and channel
 * ids in shared preferences and calls PushUtils.getUserTags. The tag callbacks hand work to one
 * another: a non-empty tag listing is deleted, and a successful delete or an empty listing sets
 * the tags saved under push_tag_list. onSetTags then records the failed tags and, when a user id
 * is stored, calls PushUtils.sendToServer. Arriving notifications either raise feedback flags or
 * are stored as system messages, and clicked ones are routed to a screen by the detailType field
 * of their custom JSON content.
 */
package com.peltavex.swifi.broadcast;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.android.pushservice.PushManager;
import com.baidu.android.pushservice.PushMessageReceiver;
import com.peltavex.shop.entity.GoodsDetailRequestBody;
import com.peltavex.shop.utils.GoodsUtils;
import com.peltavex.shop.view.GoodsOnSaleListActivity;
import com.peltavex.shop.view.LuckDrawListActivity;
import com.peltavex.swifi.activity.AppDetailActivity;
import com.peltavex.swifi.activity.AppTopicActivity;
import com.peltavex.swifi.activity.GalleryActivity;
import com.peltavex.swifi.activity.MessageCenterActivity;
import com.peltavex.swifi.activity.SuggestListActivity;
import com.peltavex.swifi.activity.TopicActivity;
import com.peltavex.swifi.activity.WebActivity;
import com.peltavex.swifi.db.MessageDao;
import com.peltavex.swifi.util.PushUtils;
import com.peltavex.swifi.util.SharedPreferencesInfo;
import com.peltavex.swifi.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息处理接收
 */
public class MyPushMessageReceiver extends PushMessageReceiver {

	/**
	 * Codes for the detailType field of a notification's custom content; they are strings and are
	 * matched with equals, so "4" matches EC_DETAIL but the number 4 sent as a JSON number is read
	 * by getString as "4" too.
	 */
	public final static String NEWS = "0";
	public final static String GALLERY = "1";
	public final static String TOPIC = "2";
	public final static String H5 = "3";
	public final static String EC_DETAIL = "4"; // 商城商品
	public final static String EC_ACTIVITY = "5"; // 商城活动
	public final static String APP_DETAIL = "6";
	public final static String APP_TOPIC = "7";
	public final static String ADVICE_FEEDBACK = "8";
	public final static String SYS_MESSAGE = "9"; // 系統消息
	public final static String CLEAR_CACHE = "10"; // 一键瘦身
	
	/**
	 * 绑定结果处理
	 */
	@Override
	public void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId) {
		// The assembled string is only written to the log.
		String responseString = "onBind errorCode=" + errorCode + " appid=" + appid + " userId=" + userId
				+ " channelId=" + channelId + " requestId=" + requestId;
		System.out.println(userId+"----------"+channelId);
		Log.d(TAG, responseString);
		// An error code of 0 means the bind succeeded; the ids are saved only when both are
		// non-null, but getUserTags runs on every success.
		if (errorCode == 0) {
			if(null != userId && null != channelId) {
				// 绑定成功
				// 保存userId和channelId,用于后续消息发送
				SharedPreferencesInfo.saveTagString(context, "push_userId", userId);
				SharedPreferencesInfo.saveTagString(context, "push_channelId", channelId);
			}
			// 获取TAG数据信息
			PushUtils.getUserTags(context);
		} else {
			// Any non-zero error code only shows a toast, and nothing is saved.
			ToastUtil.showToast(context, "baidu failed");
		}
	}

	/**
	 * Pass-through messages are logged and not otherwise handled.
	 */
	@Override
	public void onMessage(Context context, String message, String customContentString) {
		Log.d(TAG, message);
	}

	@Override
	public void onNotificationClicked(Context context, String title, String description, String customContentString) {
		String notifyString = "标题：\"" + title + "\" 详情：\"" + description + "\" customContent=" + customContentString;
		Log.d(TAG, notifyString);
		// Routing runs first and the message database is closed afterwards.
		handleBaiduMessage(context, customContentString);
		MessageDao.getInstance(context).closeDb();
	}

	@Override
	public void onSetTags(Context context, int errorCode, List<String> sucessTags, List<String> failTags,
			String requestId) {
		String responseString = "onSetTags errorCode=" + errorCode + " sucessTags=" + sucessTags + " failTags="
				+ failTags + " requestId=" + requestId;
		// On success the old failedTags entry is removed first, so only this call's failures
		// remain; flag is true whenever failTags is non-null, even for an empty list, which stores
		// an empty set.
		if (errorCode == 0) {
			SharedPreferencesInfo.removeData(context, "failedTags");
			if (null != failTags) {
				SharedPreferencesInfo.setTagSet(context, "failedTags", new HashSet<String>(failTags));
				SharedPreferencesInfo.saveTagBoolean(context, "flag", true);
			} else {
				SharedPreferencesInfo.saveTagBoolean(context, "flag", false);
			}
		}
		// userId不为空时同步到服务器
		String user_id = SharedPreferencesInfo.getTagString(context, "push_userId");
		if(!TextUtils.isEmpty(user_id)) {
			PushUtils.sendToServer(context);
		}
		Log.d(TAG, responseString);
	}

	@Override
	public void onDelTags(Context context, int errorCode, List<String> sucessTags, List<String> failTags,
			String requestId) {
		String responseString = "onDelTags errorCode=" + errorCode + " sucessTags=" + sucessTags + " failTags="
				+ failTags + " requestId=" + requestId;
		Log.d(TAG, responseString);
		if (errorCode == 0) {
			// After a successful delete, the saved tag set is copied into a list for setTags, so
			// the removed tags are replaced by the stored ones.
			List<String> list = new ArrayList<String>(SharedPreferencesInfo.getTagSet(context, "push_tag_list"));
			PushManager.setTags(context, list);
		}
	}

	@Override
	public void onListTags(Context context, int errorCode, List<String> tags, String requestId) {
		String responseString = "onListTags errorCode=" + errorCode + " tags=" + tags;
		Log.d(TAG, responseString);
		if(errorCode == 0) {
			// A null or empty listing skips the delete; either path ends in setTags with the tags
			// under push_tag_list.
			if(tags != null && tags.size() > 0) {
				PushManager.delTags(context, tags);
			} else {
				PushManager.setTags(context, new ArrayList<String>(SharedPreferencesInfo.getTagSet(context, "push_tag_list")));
			}
		}
	}

	@Override
	public void onUnbind(Context context, int errorCode, String requestId) {
		// Unbinding is only logged.
		String responseString = "onUnbind errorCode=" + errorCode + " requestId = " + requestId;
		Log.d(TAG, responseString);
	}

	@Override
	public void onNotificationArrived(Context context, String title, String description, String customString) {
	    // 处理接收到的消息,更新表示状态
		System.out.println("标题：" + title + " 内容：" + description + " 自定义字段：" + customString);
	    // Notifications with custom content only raise the feedback flags; plain ones are stored
	    // as system messages and announced by the peltavex.wifi.push broadcast.
	    if(!TextUtils.isEmpty(customString)){
	    	// getString throws JSONException when detailType is absent or the content is not a
	    	// JSON object, and the exception is printed, so malformed content changes no flags.
	    	try {
				JSONObject resultJson = new JSONObject(customString);
				String type = resultJson.getString("detailType");
				// Only ADVICE_FEEDBACK raises the new_home and new_suggest flags; other types do
				// nothing when they arrive.
				if(type.equals(ADVICE_FEEDBACK)){
					SharedPreferencesInfo.saveTagBoolean(context, "new_home", true);
					SharedPreferencesInfo.saveTagBoolean(context, "new_suggest", true);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
	    }else{
	    	// Stores the notification's title and description before the broadcast goes out.
	    	MessageDao.getInstance(context).insertMsg(title, description);
	    	// 发送广播通知有新消息
	    	Intent intent = new Intent();
		    intent.setAction("peltavex.wifi.push");
		    context.sendBroadcast(intent);
	    }
	}
   /**
    * 处理百度推送消息
    * 
    * @param context
    * @param customContentString
    */
	public void handleBaiduMessage(Context context, String customContentString) {
		Intent intent = new Intent();
		// The receiver's context is not an Activity, so starting an activity from it requires
		// FLAG_ACTIVITY_NEW_TASK.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Null or empty custom content falls to the else branch and opens MessageCenterActivity.
		if (!TextUtils.isEmpty(customContentString)) {
			try {
				JSONObject resultJson = new JSONObject(customContentString);
				// 0:文字图文新闻 1:图集 2:专题 3:h5页面
				String type = resultJson.getString("detailType");
				// Each branch reads its own fields; if one is missing, getString throws, the
				// exception is caught, and no screen opens.
				if (type.equals(NEWS)) {
					String url = resultJson.getString("url");
					intent.setClass(context, WebActivity.class);
					intent.putExtra("url", url);
					intent.putExtra("mainType", NEWS);
					intent.putExtra("subType", "0"); // 文字新闻
					context.startActivity(intent);

				} else if (type.equals(GALLERY)) {
					String id = resultJson.getString("id");
					intent.setClass(context, GalleryActivity.class);
					intent.putExtra("id", id);
					// Gallery items reuse mainType NEWS and are told apart by subType "1".
					intent.putExtra("mainType", NEWS);
					intent.putExtra("subType", "1"); // 图集新闻
					context.startActivity(intent);

				} else if (type.equals(TOPIC)) {
					String id = resultJson.getString("id");
					intent.setClass(context, TopicActivity.class);
					intent.putExtra("id", id);
					context.startActivity(intent);

				} else if (type.equals(H5)) {
					// H5 pages open WebActivity with only the url and no mainType or subType
					// extras.
					String url = resultJson.getString("url");
					intent.setClass(context, WebActivity.class);
					intent.putExtra("url", url);
					context.startActivity(intent);
				} else if (type.equals(EC_DETAIL)) {
					String goods_id = resultJson.getString("goods_id");
					String promotion_id = resultJson.getString("promotion_id");
					// No activity is started here; the goods and promotion ids go to
					// GoodsUtils.getGoodsDetail inside a request body.
					GoodsDetailRequestBody requestBody = new GoodsDetailRequestBody("", goods_id, promotion_id, "1", "0");
					GoodsUtils.getGoodsDetail(requestBody, context);
				} else if(type.equals(EC_ACTIVITY)){
					String activity_type = resultJson.getString("promotion_type");
					// promotion_type "1" opens the sale list and "2" opens the lucky draw list;
					// any other value opens nothing.
					if("1".equals(activity_type)){
						intent.setClass(context, GoodsOnSaleListActivity.class);
						context.startActivity(intent);
					}else if("2".equals(activity_type)){
						intent.setClass(context,LuckDrawListActivity.class);
						context.startActivity(intent);
					}
				}else if (type.equals(APP_DETAIL)) {
					String id = resultJson.getString("id");
					String name = resultJson.getString("name");
					intent.setClass(context, AppDetailActivity.class);
					intent.putExtra("id", id);
					intent.putExtra("name", name);
					context.startActivity(intent);
				} else if (type.equals(APP_TOPIC)) {
					String id = resultJson.getString("id");
					intent.setClass(context, AppTopicActivity.class);
					intent.putExtra("id", id);
					context.startActivity(intent);
				} else if (type.equals(ADVICE_FEEDBACK)) {
					// Opening feedback from a notification clears the new_suggest flag that
					// onNotificationArrived raised; a type that matches no branch starts nothing.
					SharedPreferencesInfo.saveTagBoolean(context, "new_suggest", false);
					intent.setClass(context, SuggestListActivity.class);
					context.startActivity(intent);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {	//系统消息
			intent.setClass(context, MessageCenterActivity.class);
			context.startActivity(intent);
		}
	}
}

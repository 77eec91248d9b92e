/*
 * Keeps a Socket.IO connection open from a sticky background service and turns each pushed
 * "message" event into a system notification or a local side effect. onCreate builds the socket in
 * initSocket and then gives it to a receiver registered for Wi-Fi state and login/logout actions.
 * onStartCommand connects the socket, and onDestroy unregisters the receiver and disconnects.
 * Every connect, including each automatic reconnect, logs in with the stored account. Incoming
 * JSON is dispatched on its "type" string in handleMessage, and most branches build an activity
 * Intent that sendNotify wraps in a PendingIntent.
 */
package com.peltavex.swifi.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.text.TextUtils;

import com.peltavex.shop.entity.GoodsDetailRequestBody;
import com.peltavex.shop.utils.GoodsUtils;
import com.peltavex.shop.view.GoodsOnSaleListActivity;
import com.peltavex.shop.view.LuckDrawListActivity;
import com.peltavex.swifi.R;
import com.peltavex.swifi.activity.AppDetailActivity;
import com.peltavex.swifi.activity.AppTopicActivity;
import com.peltavex.swifi.activity.GalleryActivity;
import com.peltavex.swifi.activity.MessageCenterActivity;
import com.peltavex.swifi.activity.SuggestListActivity;
import com.peltavex.swifi.activity.TopicActivity;
import com.peltavex.swifi.activity.WebActivity;
import com.peltavex.swifi.broadcast.SocketReceiver;
import com.peltavex.swifi.db.MessageDao;
import com.peltavex.swifi.util.CacheCleanManager;
import com.peltavex.swifi.util.SharedPreferencesInfo;

import io.socket.client.Ack;
import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

public class SocketService extends Service {

    /**
     * Created once in initSocket and stays null if the URL cannot be parsed, which is why
     * onStartCommand and onDestroy check it for null.
     */
    private Socket mSocket;
    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired,
     * because unregistering a receiver that was never registered throws IllegalArgumentException.
     */
    private SocketReceiver mReceiver;

    // 0 – 轮播新闻
    // 1 – 轮播图集
    // 2 – 轮播专题
    // 3 – 轮播H5
    // 4 – 轮播电商详情
    // 5 – 轮播电商活动
    // 6 – 轮播app详情
    // 7 – 轮播appx专题
    // 8 - 轮播意见反馈
    // 9 - 消息通知
    // 10 清理自带浏览器缓存

    public static final String NEWS = "0";
    /**
     * Type codes are compared with String.equals against the message's "type" field, so only exact
     * text matches: "10" matches CLEAR_CACHE, but "010" matches nothing.
     */
    public static final String GALLERY = "1";
    public static final String TOPIC = "2";
    public static final String H5 = "3";
    public static final String EC_DETAIL = "4";
    public static final String EC_ACTIVITY = "5";
    public static final String APP_DETAIL = "6";
    public static final String APP_TOPIC = "7";
    public static final String ADVICE_FEEDBACK = "8";
    public static final String SYS_MESSAGE = "9";
    public static final String CLEAR_CACHE = "10";

    @Override
    public void onCreate() {
        super.onCreate();
        System.out.println("@@@@@@@@ SocketService onCreate");

        // initSocket must run before the receiver is built, because SocketReceiver is handed the
        // socket reference at construction; if the URL failed to parse, the receiver gets null.
        initSocket();
        mReceiver = new SocketReceiver(mSocket);
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.wifi.STATE_CHANGE");
        filter.addAction("android.net.wifi.NETWORK_IDS_CHANGED");
        filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        filter.addAction("peltavex.wifi.socket.login");
        filter.addAction("peltavex.wifi.socket.logout");
        // Priority only orders ordered broadcasts, where this receiver runs ahead of
        // lower-priority ones.
        filter.setPriority(Integer.MAX_VALUE);
        registerReceiver(mReceiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        System.out.println("@@@@@@@@ SocketService onStart");
        // Repeated start commands reuse the one socket created in onCreate and only call connect
        // while it is disconnected.
        if (mSocket != null && !mSocket.connected()) {
            mSocket.connect();
        }
        // START_STICKY has the system recreate the service after it is killed, passing a null
        // intent; the intent is never read here.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        System.out.println("@@@@@@@@ SocketService onDestory");
        unregisterReceiver(mReceiver);
        if (mSocket != null) {
            mSocket.disconnect();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so the service runs only when started.
        return null;
    }

    private void initSocket() {
        try {
            IO.Options opt = new IO.Options();
            // forceNew gives this socket its own manager. Reconnection is tried at most three
            // times, with delays starting at 5 s and capped at 10 s; after that the socket stays
            // down until connect is called again, for example by onStartCommand.
            opt.forceNew = true;
            opt.reconnection = true;
            opt.reconnectionAttempts = 3;
            opt.reconnectionDelay = 5000;
            opt.reconnectionDelayMax = 10000;
            // The server URL comes from a system property with a built-in default; a malformed
            // value throws URISyntaxException, which is caught below and leaves mSocket null.
            mSocket = IO.socket(System.getProperty("swifi.socket.url", "http://172.16.18.129:1994"), opt);
            mSocket.on("message", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    // The listener expects the payload as a String at index 1 and the
                    // acknowledgement callback as the last argument.
                    String msg = (String)args[1];
                    System.out.println("@@@@@@@@@ on socket custom msg = " + msg);
                    if (!TextUtils.isEmpty(msg)) {
                        handleMessage(msg);
                    }
                    // The ack is sent even for empty payloads. Because handleMessage catches its
                    // own JSONException, a malformed message is still acknowledged.
                    Ack ack = (Ack)args[args.length - 1]; // 最后一个参数为回执
                    ack.call();
                }
            }).on("repeat", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    System.out.println("@@@@@@@@@@ 重复登陆");
                }
            }).on("connect", new Emitter.Listener() {

                @Override
                public void call(Object... args) {
                    System.out.println("@@@@@@@  on socket connect");
                    String userAccount = SharedPreferencesInfo.getTagString(SocketService.this,
                            "swifi_account");
                    if (!TextUtils.isEmpty(userAccount)) {
                        // Runs on every connect event, so the server session is restored after
                        // each reconnect; with no stored account, nothing is emitted.
                        mSocket.emit("login", userAccount);
                    }
                }
            }).on("error", new Emitter.Listener() {

                @Override
                public void call(Object... args) {
                    System.out.println("@@@@@@@@ on socket error = " + args);
                }
            }).on("disconnect", new Emitter.Listener() {

                @Override
                public void call(Object... args) {
                    System.out.println("@@@@@@@ on socket disconnect");
                }
            });
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs "type", "title" and "content" in every message, plus a branch-specific key; a missing
     * key throws JSONException and the message is dropped with no notification. For example,
     * {"type":"6","title":"t","content":"c","id":"42"} posts a notification that opens
     * AppDetailActivity with extra id "42". Unknown types fall through and do nothing.
     */
    private void handleMessage(String msg) {
        Intent jumpIntent = new Intent();
        // NEW_TASK is required because the activity is launched from a Service context rather than
        // an Activity.
        jumpIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        JSONObject customJson;
        try {
            customJson = new JSONObject(msg);
            String type = customJson.getString("type");
            String title = customJson.getString("title");
            String content = customJson.getString("content");
            if (type.equals(NEWS)) {
                String newsUrl = customJson.getString("url");
                jumpIntent.setClass(this, WebActivity.class);
                jumpIntent.putExtra("url", newsUrl);
                // The news and gallery branches both pass mainType "0" and differ only in subType,
                // "0" versus "1".
                jumpIntent.putExtra("mainType", "0");
                jumpIntent.putExtra("subType", "0");
                sendNotify(title, content, jumpIntent);
            }
            else if (type.equals(GALLERY)) {
                String galleryId = customJson.getString("id");
                jumpIntent.setClass(this, GalleryActivity.class);
                jumpIntent.putExtra("id", galleryId);
                jumpIntent.putExtra("mainType", "0");
                jumpIntent.putExtra("subType", "1");
                sendNotify(title, content, jumpIntent);
            }
            else if (type.equals(TOPIC)) {
                String topicId = customJson.getString("id");
                jumpIntent.setClass(this, TopicActivity.class);
                jumpIntent.putExtra("id", topicId);
                sendNotify(title, content, jumpIntent);
            }
            else if (type.equals(H5)) {
                String h5Url = customJson.getString("url");
                jumpIntent.setClass(this, WebActivity.class);
                jumpIntent.putExtra("url", h5Url);
                sendNotify(title, content, jumpIntent);
            }
            else if (type.equals(EC_DETAIL)) {
                String goodsId = customJson.getString("goods_id");
                String ptId = customJson.getString("promotion_id");
                // Product details are requested through GoodsUtils with the goods and promotion
                // ids and the fixed arguments "1" and "0"; the notification is posted right after
                // the request is issued.
                GoodsDetailRequestBody body = new GoodsDetailRequestBody("", goodsId, ptId,
                        "1", "0");
                GoodsUtils.getGoodsDetail(body, this);
                sendNotify(title, content, jumpIntent);
            }
            else if (type.equals(EC_ACTIVITY)) {
                String ptType = customJson.getString("promotion_type");// 1：特卖 2：抽奖
                // A promotion_type other than "1" or "2" leaves the intent without a target class,
                // but a notification is still posted.
                if ("1".equals(ptType)) {
                    jumpIntent.setClass(this, GoodsOnSaleListActivity.class);
                }
                else if ("2".equals(ptType)) {
                    jumpIntent.setClass(this, LuckDrawListActivity.class);
                }
                sendNotify(title, content, jumpIntent);
            }
            else if (type.equals(APP_DETAIL)) {
                String appId = customJson.getString("id");
                jumpIntent.setClass(this, AppDetailActivity.class);
                jumpIntent.putExtra("id", appId);
                sendNotify(title, content, jumpIntent);
            }
            else if (type.equals(APP_TOPIC)) {
                String appTopicId = customJson.getString("id");
                jumpIntent.setClass(this, AppTopicActivity.class);
                jumpIntent.putExtra("id", appTopicId);
                sendNotify(title, content, jumpIntent);
            }
            else if (type.equals(ADVICE_FEEDBACK)) {
                // Both flags are set to true before notifying and are left for other screens to
                // read and clear.
                SharedPreferencesInfo.saveTagBoolean(this, "new_home", true);
                SharedPreferencesInfo.saveTagBoolean(this, "new_suggest", true);
                Intent suggestIntent = new Intent(this, SuggestListActivity.class);
                sendNotify(title, content, suggestIntent);
            }
            else if (type.equals(SYS_MESSAGE)) {
                // 保存消息
                MessageDao.getInstance(this).insertMsg(title, content);
                // 动态广播消息
                Intent intent = new Intent();
                // The message is inserted before this broadcast is sent, so listeners that reload
                // from MessageDao already see it.
                intent.setAction("peltavex.wifi.push");
                this.sendBroadcast(intent);
                // 推送消息
                jumpIntent.setClass(this, MessageCenterActivity.class);
                sendNotify(title, content, jumpIntent);
            }
            // 清理缓存
            else if (type.equals(CLEAR_CACHE)) {
                // Deletes the two WebView database paths with the flag set to true; this type
                // posts no notification.
                CacheCleanManager.deleteFolderFile(getDatabasePath("webview.db").getPath(), true);
                CacheCleanManager.deleteFolderFile(getDatabasePath("webviewCache.db").getPath(), true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void sendNotify(String title, String content, Intent jumpIntent) {
        NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        // The current time truncated to int serves as both the request code and the notification
        // id, so each push gets its own entry. Two pushes in the same millisecond share an id and
        // the second replaces the first. FLAG_CANCEL_CURRENT cancels any earlier PendingIntent
        // with the same code before creating a new one.
        int id = (int)System.currentTimeMillis();
        PendingIntent pi = PendingIntent.getActivity(this, id, jumpIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        Notification.Builder builder = new Notification.Builder(this);
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setContentTitle(title);
        builder.setContentText(content);
        // Only the default sound is used, and auto-cancel removes the notification once it is
        // tapped.
        builder.setDefaults(Notification.DEFAULT_SOUND);
        builder.setAutoCancel(true);
        builder.setContentIntent(pi);
        nm.notify(id, builder.getNotification());
    }
}

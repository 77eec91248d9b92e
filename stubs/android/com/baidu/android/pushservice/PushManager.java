/*
 * Stand-in for the Baidu push SDK's PushManager (the SDK can't be had). It binds this device under
 * ids made once and kept in its own preferences, keeps the device's tags there, and hands each
 * result to the app's PushMessageReceiver as the SDK's RECEIVE broadcast.
 */
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class PushManager {

    private static final String PREFS = "pushservice_stand_in";

    public static void startWork(Context context, int loginType, String apiKey) {
        SharedPreferences prefs = prefs(context);
        // The ids are random UUIDs made on the first call and reused after that, and no server is
        // contacted, unlike the SDK, whose bind goes through its push service.
        if (!prefs.contains("user_id")) {
            prefs.edit().putString("user_id", UUID.randomUUID().toString())
                    .putString("channel_id", UUID.randomUUID().toString()).commit();
        }
        Intent intent = result(context, PushMessageReceiver.METHOD_BIND);
        intent.putExtra(PushMessageReceiver.EXTRA_APP_ID, apiKey);
        intent.putExtra(PushMessageReceiver.EXTRA_USER_ID, prefs.getString("user_id", null));
        intent.putExtra(PushMessageReceiver.EXTRA_CHANNEL_ID, prefs.getString("channel_id", null));
        context.sendBroadcast(intent);
    }

    public static void setTags(Context context, List<String> tags) {
        Set<String> stored = tags(context);
        stored.addAll(tags);
        sendTagsResult(context, PushMessageReceiver.METHOD_SET_TAGS, stored, tags);
    }

    public static void delTags(Context context, List<String> tags) {
        Set<String> stored = tags(context);
        stored.removeAll(tags);
        sendTagsResult(context, PushMessageReceiver.METHOD_DEL_TAGS, stored, tags);
    }

    public static void listTags(Context context) {
        Intent intent = result(context, PushMessageReceiver.METHOD_LIST_TAGS);
        intent.putStringArrayListExtra(PushMessageReceiver.EXTRA_TAGS, new ArrayList<String>(tags(context)));
        context.sendBroadcast(intent);
    }

    private static void sendTagsResult(Context context, String method, Set<String> stored, List<String> tags) {
        prefs(context).edit().putStringSet("tags", stored).commit();
        Intent intent = result(context, method);
        intent.putStringArrayListExtra(PushMessageReceiver.EXTRA_SUCCESS_TAGS, new ArrayList<String>(tags));
        context.sendBroadcast(intent);
    }

    private static Set<String> tags(Context context) {
        return new HashSet<String>(prefs(context).getStringSet("tags", new HashSet<String>()));
    }

    private static Intent result(Context context, String method) {
        Intent intent = new Intent(PushMessageReceiver.ACTION_RECEIVE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(PushMessageReceiver.EXTRA_METHOD, method);
        // Every result carries error code 0, so no call fails in this stub, unlike the SDK, which
        // reports a nonzero code on failure.
        intent.putExtra(PushMessageReceiver.EXTRA_ERROR_CODE, 0);
        intent.putExtra(PushMessageReceiver.EXTRA_REQUEST_ID, UUID.randomUUID().toString());
        return intent;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}

/*
 * On the peltavex.wifi.statistics broadcast, submits the statistics through
 * StatisticsUtil.submitStatistics; other actions are ignored.
 */
package com.peltavex.swifi.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.peltavex.swifi.util.StatisticsUtil;

public class StatisticsReceiver extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("peltavex.wifi.statistics".equals(intent.getAction())) {
            StatisticsUtil.submitStatistics(context);
        }
    }

}

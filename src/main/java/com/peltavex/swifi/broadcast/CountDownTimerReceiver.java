/*
 * Shows the reminder dialog whenever a broadcast with the action peltavex.wifi.renew arrives, and
 * ignores every other action.
 */
package com.peltavex.swifi.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.peltavex.swifi.view.CasttoTimeRemindDialog;

public class CountDownTimerReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		if("peltavex.wifi.renew".equals(intent.getAction())){
			// The dialog is obtained through getInstance with the receiving context rather than
			// being constructed here.
			CasttoTimeRemindDialog dialog = CasttoTimeRemindDialog.getInstance(context);
			dialog.show();
		}
	}

}

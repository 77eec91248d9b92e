/*
 * Relays the login and logout broadcasts to the Socket.IO socket passed in at construction.
 */
package com.peltavex.swifi.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.peltavex.swifi.util.SharedPreferencesInfo;

import io.socket.client.Socket;

/***
 * Socket数据接收
 * 
 */
public class SocketReceiver extends BroadcastReceiver {
	/**
	 * Set only by the constructor; onReceive calls emit on it without a null check.
	 */
	private Socket mSocket = null;

	public SocketReceiver(Socket socket) {
		mSocket = socket;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("peltavex.wifi.socket.login".equals(intent.getAction())) {
			String useraccount = SharedPreferencesInfo.getTagString(context, "swifi_account");
			// Login is emitted with the stored swifi_account only when one exists; otherwise
			// nothing is sent.
			if (!TextUtils.isEmpty(useraccount)) {
				mSocket.emit("login", useraccount);
			}
		} else if ("peltavex.wifi.socket.logout".equals(intent.getAction())) {
			// Logout is emitted with no payload, whatever the stored account.
			mSocket.emit("logout");
		}
	}
}

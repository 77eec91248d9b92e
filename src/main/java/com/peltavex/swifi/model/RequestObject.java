/*
 * Builds the envelope for a server call. Each instance gets a fresh random msgId, the stored
 * account, the interface ids passed in by the caller and the app's version name. The body is set
 * afterwards through data.
 */
package com.peltavex.swifi.model;

import android.content.Context;
import android.content.pm.PackageManager;

import com.peltavex.swifi.util.SharedPreferencesInfo;

import java.util.UUID;

/**
 * 请求对象：接口标识及加密前的请求数据
 */
public class RequestObject {
	/** 消息编号 **/
	public String msgId;

	/** 用户账号 **/
	public String useraccount;

	public String sid;

	/** 接口编号，如IF00021004 **/
	public String tid;

	/** 接口组编号，如IFAPP0002 **/
	public String rid;

	/** 接口版本 **/
	public String tver;

	/** 客户端版本 **/
	public String sver;

	public RequestData data = new RequestData();

	public static class RequestData {
		public RequestBody body;
	}

	public RequestObject(Context ctx, String rid, String tid, String tver) {
		this.msgId = UUID.randomUUID().toString();
		this.useraccount = SharedPreferencesInfo.getTagString(ctx, "swifi_account");
		this.sid = "";
		this.rid = rid;
		this.tid = tid;
		this.tver = tver;
		try {
			// Reads the versionName of this app's own package. If the package is not found, sver
			// is left empty instead of failing.
			this.sver = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			this.sver = "";
		}
	}
}

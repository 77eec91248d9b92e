/*
 * Sends POST requests whose payload is DES-encrypted with a session key, with that key
 * RSA-encrypted into a signature field, through two lazily created shared Volley queues: one plain
 * and one using MultiPartStack for file uploads. The DES key and both signatures are cached in
 * Globals and reused for one hour, then regenerated together. A fixed set of tid values is signed
 * with the built-in public key, and all others with the key stored under "public_rsa_key". Replies
 * starting with certain five-character codes are handled here and never reach the callback. Other
 * replies are decrypted with the same DES key and passed to the caller's callback.
 */
package com.peltavex.swifi.network;

import android.content.Context;
import android.content.Intent;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.peltavex.swifi.Globals;
import com.peltavex.swifi.R;
import com.peltavex.swifi.activity.LoginActivity;
import com.peltavex.swifi.model.RequestObject;
import com.peltavex.swifi.util.DESUtil;
import com.peltavex.swifi.util.RSAUtil;
import com.peltavex.swifi.util.SharedPreferencesInfo;
import com.peltavex.swifi.util.ToastUtil;
import com.google.gson.Gson;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.util.TextUtils;

public class VolleyRequest {
	/**
	 * Created on the first getInstance call and reused for every later excuteString request.
	 */
	private static RequestQueue mRequestQueue = null;
	private static RequestQueue mMutipartRequestQueue = null;
	
	/**
	 * 1000 * 60 * 60 = 3,600,000 ms, one hour, measured from Globals.g_encrypTime.
	 */
	private static final long UPDATE_KEY_INTERVAL = 1000 * 60 * 60; //更新密钥间隔，单位毫秒
	 
	public static final String TAG = VolleyRequest.class.getSimpleName();
	
	/**
	 * Uses the application context, so the queue holds no reference to the calling activity.
	 */
	public static RequestQueue getInstance(Context ctx){
		if(mRequestQueue == null){
			mRequestQueue = Volley.newRequestQueue(ctx.getApplicationContext());
		}
		return mRequestQueue;
	}
	
	public static RequestQueue getMultipartInstance(Context ctx){
		if(mMutipartRequestQueue == null){
			mMutipartRequestQueue = Volley.newRequestQueue(ctx.getApplicationContext(), new MultiPartStack());
		}
		return mMutipartRequestQueue;
	}
	
	/**
	 * 以string的方式返回结果
	 * 
	 * @param url   请求地址
	 * @param requestObject 请求参数(支持数组的json格式)
	 * @param callbackIf  		结果回调接口
	 */
	public static void excuteString(final Context ctx,
			String url,
            final RequestObject requestObject,		    
			final WebServiceIf.IResponseCallback callbackIf) {
		// Stored in the static field that the response listener reads when the reply arrives, so a
		// later call of either method replaces the context used by replies still pending.
		mContext = ctx;
		final Gson gson = new Gson();
		String rsapubkey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCEbevxfCfZqKHvl38YoUhlpvRsBM+iRPvlpQGgT2/B+zG8ZpfxtR964xRyPZw5RIPlG2E5a2Ufnm3XfZmKb5h0abfEtA8K/uMUPo08B4URGj63K8JxJ0RqnbAoTlYZrus7V7SAG7cw8ibjW+z+24PYckFqUJuat8nrrnil3n9fOQIDAQAB";
		// 生成密钥或使用缓存的密钥
		String tempDesKey = null;
		// 用已保存的RSA公钥加密的签名
		String priSignature = null;
		// 用内置RSA公钥加密的签名
		String pubSignature;
		// Reuse needs all three cached strings non-empty and under an hour elapsed. Set at T, a
		// call at T+59 min reuses them and one at T+61 min regenerates them. After g_encrypTime is
		// reset to 0, the elapsed time equals the current clock, so a new key is always made.
		if (((System.currentTimeMillis() - Globals.g_encrypTime) < UPDATE_KEY_INTERVAL) && 
				!TextUtils.isEmpty(Globals.g_tempKey) && !TextUtils.isEmpty(Globals.g_tempPriSign) && !TextUtils.isEmpty(Globals.g_tempPubSign)) {
			tempDesKey = Globals.g_tempKey;
			priSignature = Globals.g_tempPriSign;
			pubSignature = Globals.g_tempPubSign;
		} else {
			// 初始化des密钥及经过RSA加密之后的签名
			try {
				tempDesKey = DESUtil.initDesKey();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			pubSignature = RSAUtil.encrypt(tempDesKey, rsapubkey);
			// With no stored key, priSignature stays null; the empty check on g_tempPriSign then
			// forces regeneration on the next call.
			if (!TextUtils.isEmpty(SharedPreferencesInfo.getTagString(ctx,
					"public_rsa_key"))) {
				priSignature = RSAUtil.encrypt(tempDesKey,
						SharedPreferencesInfo.getTagString(ctx,
								"public_rsa_key"));
			}
			// Key and both signatures are written together, so a reused set always comes from one
			// generation.
			Globals.g_encrypTime = System.currentTimeMillis();
			Globals.g_tempKey = tempDesKey;
			Globals.g_tempPriSign = priSignature;
			Globals.g_tempPubSign = pubSignature ;
		}
		
		// 这些接口使用内置公钥加密的签名，其余接口使用已保存公钥加密的签名
		String tid = requestObject.tid;
		final String signature;
		// Only these seven tid values take the built-in-key signature; every other tid gets the
		// stored-key one.
		if ("IF00021002".equals(tid) || "IF00021003".equals(tid) || "IF00021001".equals(tid)
				|| "IF00021004".equals(tid) || "IF00051004".equals(tid) || "IF00051005".equals(tid)
				|| "IF00081001".equals(tid)) {
			signature = pubSignature;
		} else {
			signature = priSignature;
		}
		// Final copy lets the inner classes capture it, so the reply is decrypted with the key
		// that encrypted this request even if Globals changes meanwhile.
		final String desKey = tempDesKey;
		
		/**
		 * 实例化 RequestQueue
		 */
		getInstance(mContext);
		
		// 接收数据
		Response.Listener<String> responseListener = new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// The reply is matched on its raw, still-encrypted prefix before any decryption.
				if (response.startsWith("03009")) {
					SharedPreferencesInfo.saveTagLong(mContext, "free_wifi_start_time",
							0);
					ToastUtil.showToast(mContext, R.string.error_rsa);
					SharedPreferencesInfo.saveTagInt(mContext, "login", 0);
					SharedPreferencesInfo.removeData(mContext, "swifi_account");
					SharedPreferencesInfo.removeData(mContext, "push_tag_list");
					SharedPreferencesInfo.removeData(mContext, "readed");
					SharedPreferencesInfo.removeData(mContext,
							"public_rsa_key");
					Globals.g_encrypTime = 0; // drop the signature cached under the removed key
					
					Intent intent = new Intent();
					intent.setClass(mContext, LoginActivity.class);
					// NEW_TASK is required because the start goes through the application context;
					// CLEAR_TASK discards the existing back stack so only the login screen
					// remains.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TASK);
					mContext.getApplicationContext().startActivity(intent);
				} else if (response.startsWith("03068")
						|| response.startsWith("03015")
						|| response.startsWith("03066")
						|| response.startsWith("03069")
						|| response.startsWith("03067")) {
					// Only a toast is shown; neither callback method is called for these codes.
					ToastUtil.showToast(mContext, R.string.system_maintenance);
				} else {
					try {
						// Any decryption or callback exception is reported to the caller as an
						// empty VolleyError.
						response = DESUtil.decrypt(response, desKey);
						callbackIf.onResponse(response);
					} catch (Exception e) {
						e.printStackTrace();
						VolleyError error = new VolleyError();
						callbackIf.onErrorResponse(error);
					}
				}
				
			}
		};
		
		// 接收错误
		Response.ErrorListener responseErrorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Transport errors are forwarded unchanged.
				callbackIf.onErrorResponse(error);
			}
		};
		
		// 发送数据
		StringRequest strRequest = new StringRequest(
				Request.Method.POST, url, responseListener,
				responseErrorListener) {
			// Volley calls this when it builds the form body, which holds one field, "json".
			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				Map<String, String> m = new HashMap<String, String>();
				try {
					// Only the data part is encrypted; the other envelope fields are sent as plain
					// JSON strings beside the cipher text and the signature.
					String data = gson.toJson(requestObject.data);
					String encrypt = DESUtil.encrypt(data, desKey);
					
					Map<String, String> requestData = new HashMap<String, String>();
					requestData.put("msgId", requestObject.msgId);
					requestData.put("useraccount", requestObject.useraccount);
					requestData.put("sid", requestObject.sid);
					requestData.put("tid", requestObject.tid);
					requestData.put("rid", requestObject.rid);
					requestData.put("tver", requestObject.tver);
					requestData.put("sver", requestObject.sver);
					requestData.put("data", encrypt);
					requestData.put("signature", signature);
					m.put("json", gson.toJson(requestData).trim());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return m;
			}
		};
		// 20000 ms timeout, 0 retries and backoff multiplier 1.0 give exactly one attempt.
		strRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
		mRequestQueue.add(strRequest);	
	}
	
	/**
	 * Shared by both request methods and their listeners.
	 */
	private static Context mContext;
	
	
	/**
	 * 以string方式返回结果，支持文件上传
	 * 
	 * @param url   请求地址
	 * @param files 上传的文件文件名对应表
	 * @param requestObject 请求参数
	 * @param callbackIf  结果回调接口
	 */
	public static void excuteMultiPart(final Context ctx,
			String url,
			final Map<String, File> files,
            final RequestObject requestObject,
			final WebServiceIf.IResponseCallback callbackIf) {
		// Same static context as excuteString; whichever method ran last supplies the context for
		// all pending replies.
		mContext = ctx;
		final Gson gson = new Gson();
		String rsapubkey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCEbevxfCfZqKHvl38YoUhlpvRsBM+iRPvlpQGgT2/B+zG8ZpfxtR964xRyPZw5RIPlG2E5a2Ufnm3XfZmKb5h0abfEtA8K/uMUPo08B4URGj63K8JxJ0RqnbAoTlYZrus7V7SAG7cw8ibjW+z+24PYckFqUJuat8nrrnil3n9fOQIDAQAB";
		// 生成密钥或使用缓存的密钥
		String tempDesKey = null;
		// 用已保存的RSA公钥加密的签名
		String priSignature;
		// 用内置RSA公钥加密的签名
		String pubSignature;
		if (((System.currentTimeMillis() - Globals.g_encrypTime) < UPDATE_KEY_INTERVAL) && 
				!TextUtils.isEmpty(Globals.g_tempKey) && !TextUtils.isEmpty(Globals.g_tempPriSign) && !TextUtils.isEmpty(Globals.g_tempPubSign)) {
			tempDesKey = Globals.g_tempKey;
			priSignature = Globals.g_tempPriSign;
			pubSignature = Globals.g_tempPubSign;
		} else {
			// 初始化des密钥及经过RSA加密之后的签名
			try {
				tempDesKey = DESUtil.initDesKey();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			pubSignature = RSAUtil.encrypt(tempDesKey, rsapubkey);
			// Unlike excuteString, this signature is computed without first checking that a key is
			// stored.
			priSignature = RSAUtil.encrypt(tempDesKey, SharedPreferencesInfo.getTagString(ctx,
							"public_rsa_key"));
			Globals.g_encrypTime = System.currentTimeMillis();
			Globals.g_tempKey = tempDesKey;
			Globals.g_tempPriSign = priSignature;
			Globals.g_tempPubSign = pubSignature ;
		}
		
		// 这些接口使用内置公钥加密的签名，其余接口使用已保存公钥加密的签名
		String tid = requestObject.tid;
		final String signature;
		if ("IF00021002".equals(tid) || "IF00021003".equals(tid) || "IF00021001".equals(tid)
				|| "IF00021004".equals(tid) || "IF00051004".equals(tid) || "IF00051005".equals(tid)
				|| "IF00081001".equals(tid)) {
			signature = pubSignature;
		} else {
			signature = priSignature;
		}
		final String desKey = tempDesKey;
		
		/**
		 * 实例化 RequestQueue
		 */
		getMultipartInstance(mContext);
		
		// 接收数据
		Response.Listener<String> responseListener = new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// Same handling as excuteString except that free_wifi_start_time is left unchanged
				// here.
				if (response.startsWith("03009")) {
					ToastUtil.showToast(mContext, R.string.error_rsa);
					SharedPreferencesInfo.saveTagInt(mContext, "login", 0);
					SharedPreferencesInfo.removeData(mContext, "swifi_account");
					SharedPreferencesInfo.removeData(mContext, "push_tag_list");
					SharedPreferencesInfo.removeData(mContext, "readed");
					SharedPreferencesInfo.removeData(mContext,
							"public_rsa_key");
					Globals.g_encrypTime = 0; // drop the signature cached under the removed key
					
					Intent intent = new Intent();
					intent.setClass(mContext, LoginActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TASK);
					mContext.getApplicationContext().startActivity(intent);
				} else if (response.startsWith("03068")
						|| response.startsWith("03015")
						|| response.startsWith("03066")
						|| response.startsWith("03069")
						|| response.startsWith("03067")) {
					ToastUtil.showToast(mContext, R.string.system_maintenance);
				} else {
					try {
						response = DESUtil.decrypt(response, desKey);
						callbackIf.onResponse(response);
					} catch (Exception e) {
						// The error is delivered before the stack trace is printed; the caller
						// sees the same empty VolleyError as in excuteString.
						VolleyError error = new VolleyError();
						callbackIf.onErrorResponse(error);
						e.printStackTrace();
					}
				}
			}
		};
		
		// 接收错误
		Response.ErrorListener responseErrorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				callbackIf.onErrorResponse(error);
			}
		};
		
		// 发送数据
		MultiPartRequest multiPartRequest = new MultiPartRequest(
				Request.Method.POST, url, responseListener,
				responseErrorListener) {
			// The caller's map is handed back as given; file part names are its keys.
			@Override
			public Map<String, File> getFileUploads() {
				return files;
			}
			
			// Builds the same encrypted "json" envelope as excuteString's getParams and sends it
			// as a string part next to the files.
			@Override
			public Map<String, String> getStringUploads() {
				
				Map<String, String> m = new HashMap<String, String>();
				try {
					String data = gson.toJson(requestObject.data);
					String encrypt = DESUtil.encrypt(data, desKey);
					
					Map<String, String> requestData = new HashMap<String, String>();
					requestData.put("msgId", requestObject.msgId);
					requestData.put("useraccount", requestObject.useraccount);
					requestData.put("sid", requestObject.sid);
					requestData.put("tid", requestObject.tid);
					requestData.put("rid", requestObject.rid);
					requestData.put("tver", requestObject.tver);
					requestData.put("sver", requestObject.sver);
					requestData.put("data", encrypt);
					requestData.put("signature", signature);
					m.put("json", gson.toJson(requestData).trim());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return m;
			}
		};
		
		// 10000 ms timeout with one retry gives at most two attempts; multiplier 1.0 keeps the
		// second timeout at 10000 ms.
		multiPartRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
		mMutipartRequestQueue.add(multiPartRequest);	
	}
	
}

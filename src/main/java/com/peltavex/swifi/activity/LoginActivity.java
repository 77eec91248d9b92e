/*
 * Checks the account and password fields and sends them with WebServiceIf.login behind a progress
 * dialog. On success it stores the account, the returned public_rsa_key and a login value of 1 in
 * shared preferences. It then broadcasts peltavex.wifi.socket.login, opens HomeActivity and
 * finishes. Every failure path dismisses the dialog and shows a toast, leaving the user on this
 * screen.
 */
package com.peltavex.swifi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.peltavex.swifi.Globals;
import com.peltavex.swifi.R;
import com.peltavex.swifi.model.LoginRequestBody;
import com.peltavex.swifi.model.LoginResponseObject;
import com.peltavex.swifi.network.WebServiceIf;
import com.peltavex.swifi.util.SharedPreferencesInfo;
import com.peltavex.swifi.util.ToastUtil;
import com.peltavex.swifi.view.LoginInputField;

/**
 * 登录：保存账号及服务器返回的RSA公钥后进入首页
 */
public class LoginActivity extends HkActivity implements View.OnClickListener {
	private LoginInputField mFieldAccount;

	private LoginInputField mFieldPsw;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		mFieldAccount = (LoginInputField) findViewById(R.id.loginFieldPhoneNum_login);
		mFieldPsw = (LoginInputField) findViewById(R.id.loginFieldPsw_login);
		findViewById(R.id.btnLogin_login).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the account is trimmed; the password is sent exactly as typed, spaces included.
		final String account = mFieldAccount.getEditText().getText().toString().trim();
		String password = mFieldPsw.getEditText().getText().toString();
		// The account is checked first, so with both fields empty only the phone warning appears.
		if (TextUtils.isEmpty(account)) {
			ToastUtil.showToast(this, R.string.empty_phone_warning);
			return;
		}
		if (TextUtils.isEmpty(password)) {
			ToastUtil.showToast(this, R.string.psw_warning);
			return;
		}
		LoginRequestBody requestBody = new LoginRequestBody();
		requestBody.account = account;
		requestBody.password = password;
		showProgressDialog(R.string.data_loading);
		WebServiceIf.login(this, requestBody, new WebServiceIf.IResponseCallback() {
			@Override
			public void onResponse(String response) {
				dismissProgressDialog();
				// Parse errors are caught and leave responseObj null, which the next check turns
				// into the generic login failure toast.
				LoginResponseObject responseObj = null;
				try {
					responseObj = new Gson().fromJson(response, LoginResponseObject.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (responseObj == null || responseObj.header == null) {
					ToastUtil.showToast(LoginActivity.this, R.string.login_fail);
				} else if (!"0".equals(responseObj.header.ret) || responseObj.body == null) {
					ToastUtil.showToast(LoginActivity.this, responseObj.header.errMsg);
				} else {
					// The same account value is stored under both swifi_account and
					// swifi_phone_num.
					SharedPreferencesInfo.saveTagString(LoginActivity.this, "swifi_account", account);
					SharedPreferencesInfo.saveTagString(LoginActivity.this, "swifi_phone_num", account);
					SharedPreferencesInfo.saveTagString(LoginActivity.this, "public_rsa_key",
							responseObj.body.public_rsa_key);
					Globals.g_encrypTime = 0; // the next call signs with the new key, not the cached signature
					SharedPreferencesInfo.saveTagInt(LoginActivity.this, "login", 1);
					// Sent after all preferences are written and before the switch to
					// HomeActivity.
					sendBroadcast(new Intent("peltavex.wifi.socket.login"));
					startActivity(new Intent(LoginActivity.this, HomeActivity.class));
					finish();
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				dismissProgressDialog();
				ToastUtil.showToast(LoginActivity.this, R.string.login_fail);
			}
		});
	}
}

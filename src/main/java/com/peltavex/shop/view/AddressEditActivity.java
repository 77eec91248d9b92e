/*
 * Edits one shipping address (a Receiver) and saves or deletes it through the web service.
 * onCreate reads the passed Receiver and the current default one, and a non-empty receiver_id
 * switches to edit mode, which fills the form and shows the delete button. Save runs check(),
 * which copies the form into mReceiver and validates it, then savaAddress. Picking the area starts
 * EditAddressActivity with request code 102, and onActivityResult stores the returned code as the
 * area field's tag. Making a different address the default triggers a second save that clears the
 * old default before the screen finishes.
 */
package com.peltavex.shop.view;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.peltavex.shop.entity.DeleteReceiverRequestBody;
import com.peltavex.shop.entity.DeleteReceiverResponseObject;
import com.peltavex.shop.entity.Receiver;
import com.peltavex.shop.entity.SavaReceiverRequestBody;
import com.peltavex.shop.entity.SavaReceiverResponseObject;
import com.peltavex.shop.utils.ClickUtils;
import com.peltavex.swifi.R;
import com.peltavex.swifi.activity.EditAddressActivity;
import com.peltavex.swifi.activity.HkActivity;
import com.peltavex.swifi.db.RegionDao;
import com.peltavex.swifi.model.ResponseHeader;
import com.peltavex.swifi.network.WebServiceIf;
import com.peltavex.swifi.util.ToastUtil;
import com.peltavex.swifi.view.LoadingDialog;
import com.peltavex.swifi.view.TitleBar;
import com.google.gson.Gson;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 编辑地址Activity
 * 
 */
public class AddressEditActivity extends HkActivity implements View.OnClickListener {

	/**
	 * 保存的Button
	 */
	private Button mBtnSave;
	/**
	 * 删除的Button
	 */
	private Button mBtnDelete;
	/**
	 * 收货地址编辑项
	 */
	public Receiver mReceiver;
	// 编辑信息的一些相关EditText
	private EditText mEdtName;
	private EditText mEdtPhoneNum;
	private EditText mEdtAddress;
	private EditText mZipCode;
	private CheckBox mCbIsDefault;
	// 选择地区的布局
	private LinearLayout mLlChoiseAreaStore;
	/**
	 * This is the address that was default when the screen opened, and it may be null. savaAddress
	 * sets it to null once it has started the save that un-defaults it.
	 */
	public Receiver mDefaultReceiver;
	// 选择文字区域
	private EditText mEdtAreaStore;

	private TitleBar mTbTitleBar;
	/**
	 * getIntentParams clears this for an existing receiver_id, and savaAddress clears it before
	 * the nested save so that save sends the old default's id instead of "".
	 */
	public boolean mIsAdd = true;//是否是添加收货地址，true为添加收货地址

	/**
	 * Fills the form from mReceiver. The area code is kept as the tag of mEdtAreaStore, and check()
	 * reads it back.
	 */
	public void setAddress()
	{
		mEdtName.setText(mReceiver.ship_name);
		mEdtPhoneNum.setText(mReceiver.mobile);
		mEdtAddress.setText(mReceiver.address);
		mZipCode.setText(mReceiver.zip_code);
		mEdtAreaStore.setTag(mReceiver.area_store);
		
		// The tag is set even when the code is empty, but the region lookup runs only for a
		// non-empty code.
		if (!TextUtils.isEmpty(mReceiver.area_store)) {
			RegionDao regionDao = new RegionDao(this);
			List<RegionDao.KeyValue> data = regionDao.getRegionByCode(mReceiver.area_store);
			String addr = "";
			for (RegionDao.KeyValue kv : data) {
				// Region keys are matched by length. A 2- or 4-character key replaces the text,
				// and a 6-character key is appended unless its value equals the current text. For
				// example, values A(2), B(4), C(6) give "BC", and if C equals B the result is "B".
				if (kv.key.length() == 2) {
					addr = kv.value;
				} else if (kv.key.length() == 4) {
					addr = kv.value;
				} else if (kv.key.length() == 6) {
					if (!addr.equals(kv.value)){
						addr += kv.value;
					}
				}
			}
			
			// When no key matched, the area field keeps whatever text it had.
			if(! TextUtils.isEmpty(addr)){
				mEdtAreaStore.setText(addr);
			}
			regionDao.closeDB();
		}
		
		
		mCbIsDefault.setChecked(mReceiver.is_default);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.address_edit_activity);
		// The keyboard stays hidden when the screen opens, until a field is tapped.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		mTbTitleBar = (TitleBar) findViewById(R.id.tb_address_edit);
		mEdtName = (EditText) findViewById(R.id.edt_name);
		mEdtPhoneNum = (EditText) findViewById(R.id.edt_phone_num);
		mEdtAddress = (EditText) findViewById(R.id.edt_address);
		mZipCode = (EditText) findViewById(R.id.edt_zip_code);
		mCbIsDefault = (CheckBox) findViewById(R.id.cb_is_default);
		mBtnDelete = (Button) findViewById(R.id.btn_delete);
		mLlChoiseAreaStore = (LinearLayout) findViewById(R.id.ll_choise_address);
		mBtnSave = (Button) findViewById(R.id.btn_save);
		mEdtAreaStore = (EditText) findViewById(R.id.edt_area_store);
		
		// This must run before mIsAdd is read, because it decides add or edit mode.
		this.getIntentParams();
		if (!mIsAdd) {
			mBtnSave.setText(R.string.modify);
		}
		mBtnSave.setOnClickListener(this);
		mLlChoiseAreaStore.setOnClickListener(this);
		if (mIsAdd) {
			mBtnDelete.setVisibility(View.GONE);
		} else {
			this.setAddress();
			mBtnDelete.setVisibility(View.VISIBLE);
		}

		mBtnDelete.setOnClickListener(this);
		
		mTbTitleBar.setLeftIconVisibility(true);
		mTbTitleBar.setLeftIconClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
	}

	/**
	 * 获得Activity间传递过来的数据
	 */
	private void getIntentParams() {
		// The caller must supply a "bundle" extra holding a "receiver". Without it, this line or
		// the next throws.
		Bundle bundle = getIntent().getBundleExtra("bundle");
		mReceiver = (Receiver) bundle.getSerializable("receiver");
		mDefaultReceiver = (Receiver) bundle.getSerializable("defaultReceiver");
		// A null or "" receiver_id means a new address, so mIsAdd stays true.
		if (!("".equals(mReceiver.receiver_id)) && mReceiver.receiver_id != null) {
			mIsAdd = false;
		}
	}

	/**
	 * 检查获取收货地址信息的正确性
	 */
	public boolean check() {
		// The form is copied into mReceiver before any check, so even a rejected form leaves
		// mReceiver holding the typed values.
		mReceiver.is_default = mCbIsDefault.isChecked();
		mReceiver.ship_name = mEdtName.getText().toString();
		mReceiver.mobile = mEdtPhoneNum.getText().toString();
		mReceiver.address = mEdtAddress.getText().toString();
		//选择省市区，没有改变区域代码的时候保持原区域代码不变
		if (!("".equals(mEdtAreaStore.getTag())) && mEdtAreaStore.getTag() != null) {
			mReceiver.area_store = mEdtAreaStore.getTag().toString();
		}
		//邮政编码，不一定要填写，有的话要判断长度和格式
		mReceiver.zip_code = mZipCode.getText().toString();

		// Checks run in the order name, phone, area, address, zip code. The first one that fails
		// shows a toast and returns false.
		if (mReceiver.ship_name == null || mReceiver.ship_name.equals("")) {
			ToastUtil.showToast(AddressEditActivity.this, R.string.receiver_not_null);
			return false;
		} else {
			// The name must be 2 to 15 characters, each a CJK character in the given ranges or a
			// word character. For example "Li" passes, while "A" and "Li Wei" (which has a space)
			// fail.
			String userNameRegex = "^[\\u4E00-\\u9FA5\\uF900-\\uFA2D\\w]{2,15}$";
			if (!mReceiver.ship_name.matches(userNameRegex)) {
				ToastUtil.showToast(AddressEditActivity.this, R.string.write_correct_receiver);
				return false;
			}else if (mReceiver.ship_name.length() < 2) {
				ToastUtil.showToast(AddressEditActivity.this, R.string.receiver_length_remind);
				return false;
			}
		}
		if (mReceiver.mobile != null && !mReceiver.mobile.equals("")) {
			// Only the phone's length is checked, so any 7 or more characters pass.
			if (mReceiver.mobile.length() < 7) {
				ToastUtil.showToast(AddressEditActivity.this, R.string.phone_num_length_remind);
				return false;
			}
		} else {
			ToastUtil.showToast(AddressEditActivity.this, R.string.phone_num_not_null);
			return false;
		}
		// The area code comes from the picker's tag or the original receiver, and it must not be
		// empty.
		if (mReceiver.area_store != null && !"".equals(mReceiver.area_store)) {

		} else {
			ToastUtil.showToast(AddressEditActivity.this, R.string.choise_area);
			return false;
		}
		if (mReceiver.address != null && !mReceiver.address.equals("")) {
			// The address needs at least 5 characters and at least one non-digit. For example
			// "12345" is rejected and "12 Main" passes.
			if (mReceiver.address.length() < 5) {
				ToastUtil.showToast(AddressEditActivity.this, R.string.address_length_remind);
				return false;
			}else if(!this.containsNonDigit(mReceiver.address)){
				//地址不能全为数字
				ToastUtil.showToast(AddressEditActivity.this, R.string.address_not_all_num);
				return false;
			}
		}else{
			ToastUtil.showToast(AddressEditActivity.this, R.string.address_not_null);
			return false;
		}
		//邮政编码如果不为空，需要判断长度$格式
		if(mReceiver.zip_code.length() > 0){
			// The zip code is optional, but a non-empty one must be exactly 6 digits. For example
			// "10001" fails the length check and "10000a" fails the pattern.
			if(mReceiver.zip_code.length() != 6){
				ToastUtil.showToast(AddressEditActivity.this, R.string.zip_code_length_remind);
				return false;
			}else{
				String zipRegex = "^[0-9][0-9]{5}$";
				if(!mReceiver.zip_code.matches(zipRegex)){
					ToastUtil.showToast(AddressEditActivity.this, R.string.zip_code_error);
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * 输入的地址不能全是数字
	 * @param address
	 * @return 含有非数字字符时为true
	 */
	private boolean containsNonDigit(String address) {
		// Each character is tested on its own against the digits-only pattern. The method returns
		// true at the first non-digit, and false for an all-digit or empty string.
		char[] addressStr = address.toCharArray();
		for (int i = 0; i < addressStr.length; i++) {
			String txt = String.valueOf(addressStr[i]);
			Pattern p = Pattern.compile("^[0-9]*$");
			Matcher m = p.matcher(txt);
			boolean b = m.matches();
			if (!b) {
				return true;
			}
		}
		return false;
	}
	@Override
	public void onClick(View v) {
		// The 500 ms debounce timestamp is shared app-wide through ClickUtils, so a recent tap on
		// any screen also swallows this one.
		if (!ClickUtils.isFastClick()) {
			switch (v.getId()) {
			case R.id.ll_choise_address:
				Intent intent = new Intent(this, EditAddressActivity.class);
				// The current area code is passed as "areaCode" only when a tag has been set.
				if (mEdtAreaStore.getTag() != null) {
					intent.putExtra("areaCode", mEdtAreaStore.getTag().toString());
				}
				// The result returns to onActivityResult under request code 102.
				startActivityForResult(intent, 102);
				break;
			case R.id.btn_save:
				if (check()) {
					savaAddress(mReceiver);
				}
				break;
			case R.id.btn_delete:
				deleteAddress();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 删除收货地址
	 */
	private void deleteAddress() {
		final Dialog dialog = LoadingDialog.createLoadingDialog(this);
		dialog.show();
		DeleteReceiverRequestBody body = new DeleteReceiverRequestBody();
		body.receiver_id = mReceiver.receiver_id;
		WebServiceIf.IResponseCallback callbackIf = new WebServiceIf.IResponseCallback() {
			@Override
			public void onErrorResponse(VolleyError error) {
				ToastUtil.showToast(AddressEditActivity.this, R.string.request_fail_warning);
				dialog.dismiss();
			}

			@Override
			public void onResponse(String response) {
				if (null != response && !TextUtils.isEmpty(response)) {
					Gson gson = new Gson();
					try {
						DeleteReceiverResponseObject responseObj = gson.fromJson(response,
								DeleteReceiverResponseObject.class);
						ResponseHeader header = responseObj.header;
						// On a successful delete, RESULT_OK tells the caller the list changed, and
						// the screen closes.
						if ("0".equals(header.ret)) {
							Intent intent = new Intent();
							setResult(RESULT_OK, intent);
							finish();
						} else {
							ToastUtil.showToast(AddressEditActivity.this, header.errMsg);
						}
					} catch (Exception e) {
						e.printStackTrace();
						ToastUtil.showToast(AddressEditActivity.this, R.string.save_data_fail);
					}
				}

				// The dialog is dismissed after every response, including an empty one.
				dialog.dismiss();
			}
		};
		WebServiceIf.deleteReceiver(this, body, callbackIf);
	}

	/**
	 * 保存收货地址
	 * @param receiver
	 */
	private void savaAddress(final Receiver receiver) {
		final Dialog dialog = LoadingDialog.createLoadingDialog(this);
		dialog.show();

		SavaReceiverRequestBody body = new SavaReceiverRequestBody();
		body.address = receiver.address;
		body.area_store = receiver.area_store;
		body.ship_name = receiver.ship_name;
		// The service takes the default flag as the string "1" or "0".
		if (receiver.is_default) {
			body.is_default = "1";
		} else {
			body.is_default = "0";
		}
		body.mobile = receiver.mobile;
		body.zip_code = receiver.zip_code;
		// An empty receiver_id asks the service to add a new address rather than update one.
		if (mIsAdd) {
			body.receiver_id = "";
		} else {
			body.receiver_id = receiver.receiver_id;
		}

		// The callback captures receiver, so comparing it with mReceiver tells the nested save of
		// the old default apart from the save of this screen's address.
		WebServiceIf.IResponseCallback callbackIf = new WebServiceIf.IResponseCallback() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.w("", "VolleyRequest onErrorResponse=" + error);
				dialog.dismiss();
				ToastUtil.showToast(AddressEditActivity.this, R.string.request_fail_warning);
				// A failed nested save of the previous default is shown over the list (see below).
				if (receiver != mReceiver) {
					finish();
				}
			}
			@Override
			public void onResponse(String response) {
				if (null != response && !TextUtils.isEmpty(response)) {
					Gson gson = new Gson();
					try {
						SavaReceiverResponseObject responseObj = gson.fromJson(response,
								SavaReceiverResponseObject.class);
						ResponseHeader header = responseObj.header;
						if ("0".equals(header.ret)) {
							// The nested save runs only when this address is marked default, a
							// previous default exists, and its id differs. A new address has no id
							// yet, so any previous default counts as different.
							if(mReceiver.is_default && mDefaultReceiver != null && !mDefaultReceiver.receiver_id.equals(mReceiver.receiver_id)){
								//设置了默认收货人，且跟之前默认的收货人不同，则把之前的收货人设为非默认收货人
								mDefaultReceiver.is_default = false;
								mIsAdd = false;
								savaAddress(mDefaultReceiver);
								// Clearing this keeps the nested save's own success from starting
								// yet another save.
								mDefaultReceiver = null;
								// This address is saved; the screen finishes when the nested save
								// answers.
								setResult(RESULT_OK, new Intent());
								dialog.dismiss();
								return;
							}
							Intent intent = new Intent();
							setResult(RESULT_OK, intent);
							dialog.dismiss();
							finish();
							
						} else {
							dialog.dismiss();
							ToastUtil.showToast(AddressEditActivity.this, header.errMsg);
						}
					} catch (Exception e) {
						e.printStackTrace();
						dialog.dismiss();
						ToastUtil.showToast(AddressEditActivity.this, R.string.save_data_fail);
					}
				} else {
					dialog.dismiss();
				}
				// The nested save of the previous default closes the screen whatever it answers (its
				// failure is shown over the list): this screen's own address is already saved.
				if (receiver != mReceiver) {
					finish();
				}
			}
		};
		WebServiceIf.savaReceiver(this, body, callbackIf);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful result from the area picker is handled.
		if (requestCode == 102 && resultCode == RESULT_OK) {
			// The tag holds the code that check() copies into area_store, and the text shows
			// areaName.
			if (data.hasExtra("areaCode")) {
				mEdtAreaStore.setTag(data.getStringExtra("areaCode"));
				String addr = data.getStringExtra("areaName");
				mEdtAreaStore.setText(addr);
			}
		}
	}
}

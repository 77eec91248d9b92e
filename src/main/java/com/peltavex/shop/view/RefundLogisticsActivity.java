/*
 * Collects return-shipment details for a refund and submits them. Picking a delivery company opens
 * RefundDeliveryActivity for a result, and onActivityResult stores the shown name in
 * et_delivery_name and the company code in delivery_code. The submit button validates the tracking
 * number, shows the loading dialog and calls sub_logistics. sub_logistics sends the company code,
 * the tracking number and the order number from the "orderSn" extra through
 * WebServiceIf.deliveryCorpCode. On success it sets two refresh flags in shared preferences and
 * finishes.
 */
package com.peltavex.shop.view;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.peltavex.shop.entity.DeliveryCorpCodeRequestBody;
import com.peltavex.shop.entity.SubmitOrderResponseObject;
import com.peltavex.shop.utils.ClickUtils;
import com.peltavex.swifi.R;
import com.peltavex.swifi.activity.HkActivity;
import com.peltavex.swifi.model.ResponseHeader;
import com.peltavex.swifi.network.WebServiceIf;
import com.peltavex.swifi.util.SharedPreferencesInfo;
import com.peltavex.swifi.util.ToastUtil;
import com.peltavex.swifi.view.LoadingDialog;
import com.peltavex.swifi.view.TitleBar;
import com.google.gson.Gson;

public class RefundLogisticsActivity extends HkActivity implements View.OnClickListener{

	
	/*
	物流单填写页面
	
	*/
	private LinearLayout ll_choise_delivery;
	private EditText editText_sno,et_delivery_name;
	private Button btn_res_submit;
	
	private String mOrderSn;
	private TitleBar mTitleBar;
	private Dialog mDialog;
	/**
	 * Set only from the picker result's "delivery_num" extra, and stays null until a company is
	 * chosen.
	 */
	private String delivery_code;
	/**
	 * Request code passed to the delivery picker. onActivityResult does not check it and branches
	 * on resultCode only.
	 */
	private final int REQUEST_CODE = 30004;
	private static final String TAG = "RefundLogisticsActivity";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_input_delivery_code);
		mDialog = LoadingDialog.createLoadingDialog(this);
		// May be null when the extra is missing, in which case sub_logistics sends an empty order
		// number.
		mOrderSn = getIntent().getStringExtra("orderSn");
		initView();
	}
	
	
	private void initView(){
		mTitleBar = (TitleBar) this.findViewById(R.id.tb_input_delivery_code);
		ll_choise_delivery = (LinearLayout)findViewById(R.id.ll_choise_delis);
		editText_sno = (EditText)findViewById(R.id.editText_deli_osno);
		et_delivery_name = (EditText)findViewById(R.id.choise_delis_info);
		btn_res_submit = (Button)findViewById(R.id.btn_refundsub_submit);
		
		
		mTitleBar.setOnClickListener(this);
		ll_choise_delivery.setOnClickListener(this);
		btn_res_submit.setOnClickListener(this);
	}
	
	
	
	@Override
	public void onClick(View v) {
		// A click that ClickUtils reports as too soon after the previous one is only logged, so a
		// quick repeat tap runs no action.
		if(ClickUtils.isFastClick()){
			Log.i(TAG, "############没点到****");
		}else{
			Log.i(TAG, "*********点到了****");
			switch (v.getId()) {
			case R.id.tb_input_delivery_code:
				onBackPressed();
				break;

			case R.id.ll_choise_delis:
				Intent deli_intent = new Intent(RefundLogisticsActivity.this,RefundDeliveryActivity.class);
				startActivityForResult(deli_intent, REQUEST_CODE);
				break;
			case R.id.btn_refundsub_submit:
				
				// The checks run in this order: a company is chosen, the number is not empty, it
				// contains only ASCII letters and digits, and it has at least 10 characters. For
				// example, "AB12345678" passes, "AB-123456789" fails the pattern and "AB1234"
				// fails the length check.
				String logisticsno = editText_sno.getText().toString();
				if("".equals(et_delivery_name.getText().toString())){
					ToastUtil.showToast(this, "请选择物流商");
				}else if(logisticsno!=null && !"".equals(logisticsno)){
					String snoRegex =  "^[A-Za-z0-9]+$";
					boolean flag = logisticsno.matches(snoRegex);
					if(!flag){
						ToastUtil.showToast(this, "物流单号由字母或数字组成");
					}else{
						if(logisticsno.length()<10){
							ToastUtil.showToast(this, "运单号不能少于10位");
						}else{
							// The dialog is dismissed in the error callback and once any
							// response is handled.
							mDialog.show();
							sub_logistics();
						}	
			    	}		
				}else{
					ToastUtil.showToast(this, "运单号不能为空");
				}
				break;
				
			default:
				break;
			}
		}
	  }
  	
	
	  /** 提交物流信息给商家*/
	private void sub_logistics(){
		DeliveryCorpCodeRequestBody body = new DeliveryCorpCodeRequestBody();
		// The code from the picker is sent here, not the name shown in et_delivery_name.
		body.delivery_corp_id = delivery_code;
		body.delivery_sn = editText_sno.getText().toString();
		body.order_sn = mOrderSn==null?"":mOrderSn;
		
		WebServiceIf.IResponseCallback callbackIf = new WebServiceIf.IResponseCallback() {
			
			@Override
			public void onResponse(String response) {
				// The reply is parsed into SubmitOrderResponseObject, and a header.ret of "0"
				// means success. Each path through onResponse dismisses the dialog, including
				// empty and unparsable replies.
				if(response!=null && !TextUtils.isEmpty(response)){
					Gson gson = new Gson();
					try {
						SubmitOrderResponseObject subOk = gson.fromJson(response, SubmitOrderResponseObject.class);
						ResponseHeader header = subOk.header;
						mDialog.dismiss();
						if("0".equals(header.ret)){
							ToastUtil.showToast(RefundLogisticsActivity.this, "提交物流信息成功");
							// These two flags are stored so the order list and order detail
							// screens can detect that they need to reload.
							SharedPreferencesInfo.saveTagBoolean(RefundLogisticsActivity.this,"refreshMyOrderList", true); // 提交成功后，标记刷新订单列表
							SharedPreferencesInfo.saveTagBoolean(RefundLogisticsActivity.this, "refreshMyOrderDetail", true); // 提交成功后，标记刷新订单详情
							RefundLogisticsActivity.this.finish();
						}else{
							// A non-zero ret shows the server's errMsg and keeps this screen open
							// for another attempt.
							ToastUtil.showToast(RefundLogisticsActivity.this, header.errMsg);
						}
					} catch (Exception e) {
						mDialog.dismiss();
						e.printStackTrace();
						ToastUtil.showToast(RefundLogisticsActivity.this, "提交物流信息失败");
					}
				}else{
					mDialog.dismiss();
					ToastUtil.showToast(RefundLogisticsActivity.this, "提交物流信息失败");
				}
			}
			
			@Override
			public void onErrorResponse(VolleyError error) {
				mDialog.dismiss();
				Log.w("", "VolleyRequest onErrorResponse=" + error);
				ToastUtil.showToast(RefundLogisticsActivity.this, R.string.request_fail_warning);
				
			}
		};
		
		WebServiceIf.deliveryCorpCode(RefundLogisticsActivity.this,body,callbackIf);
	}
	
	
	
	
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result with no Intent is ignored completely, including the super call.
		if(data!=null){
			switch (resultCode) {
			// Only RESULT_OK replaces the shown company name and delivery_code. Any other result
			// keeps the earlier choice.
			case RESULT_OK:
				String delivery_name = data.getStringExtra("delivery_name");
				et_delivery_name.setText(delivery_name);
				delivery_code = data.getStringExtra("delivery_num");
				break;
			}
	
			super.onActivityResult(requestCode, resultCode, data);	
		}
	}
}

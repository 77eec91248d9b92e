/*
 * Shows an order confirmation screen for one product and submits the order. The product, its
 * chosen attributes, the group id and the purchase limit come from the launching intent, and a
 * default receiver is picked from the local receiver cache. loadData then binds price, quantity,
 * delivery type and the receiver or contact-phone area, and it runs again after every quantity
 * change and every accepted sub-screen result. onClick changes the quantity, opens the address,
 * delivery or phone screens for a result, or checks the displayed fields and calls submitOrder. On
 * success, submitOrder hands off to a lottery result screen or a payment screen and finishes.
 */
package com.peltavex.shop.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.peltavex.shop.db.ReceiverCacheDao;
import com.peltavex.shop.entity.DeliveryListObject;
import com.peltavex.shop.entity.DeliveryType;
import com.peltavex.shop.entity.GoodsDetail;
import com.peltavex.shop.entity.Receiver;
import com.peltavex.shop.entity.ReceiverCacheObject;
import com.peltavex.shop.entity.SerializableMap;
import com.peltavex.shop.entity.SubmitOrderRequestBody;
import com.peltavex.shop.entity.SubmitOrderResponseObject;
import com.peltavex.shop.utils.ClickUtils;
import com.peltavex.swifi.R;
import com.peltavex.swifi.activity.HkActivity;
import com.peltavex.swifi.model.ResponseHeader;
import com.peltavex.swifi.network.VolleyRequest;
import com.peltavex.swifi.network.WebServiceIf;
import com.peltavex.swifi.util.BitmapCache;
import com.peltavex.swifi.util.SharedPreferencesInfo;
import com.peltavex.swifi.util.ToastUtil;
import com.peltavex.swifi.view.LoadingDialog;
import com.peltavex.swifi.view.TitleBar;
import com.google.gson.Gson;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OrderDetermineActivity extends HkActivity implements View.OnClickListener {
	
	/**
	 * Request codes for startActivityForResult; onActivityResult switches on them to decide which
	 * state to overwrite before calling loadData again.
	 */
	private static final int SELECTED_ADDRESS = 100;
	private static final int SELECTED_DELIVERY_TYPE = 102;
	private static final int CHANGE_PHONE_NUM = 103;
	
	private TitleBar mTitleBar;
	private ImageView mIvGoodsImg;
	private TextView mTvGoodsName; // 商品名称
	private TextView mTvIntervalPrice; // 商品能分期的最低价格
	private TextView mTvMarketPrice; // 吊牌价/原价
	private TextView mTvGoodsPrice; // 实付款
	private TextView mTvSpecifications; //所选规格
	private TextView mTvDeliveryType; //配送方式
	private TextView mTvGoodsCount; // 购买商品数量
	private TextView mTvGoodsTotalPrice; // 商品总价
	private Button mBtnReduction; // 减按钮
	private Button mBtnAdd; // 加按钮
	private List<DeliveryType> mDeliveryTypeList; 
	private TextView mTvReceiverName; //收货人姓名
	private TextView mTvReceiverMobile; //手机号
	private TextView mTvReceiverAddress; // 收货地址
	private LinearLayout mLlReceiver; //选择收货人信息布局
	private LinearLayout mLlDeliveryType; //选择配送类型布局
	private LinearLayout mLlConnection;//唯一联系电话布局
	private ImageView mIvIsSeckill;
	private LinearLayout mLlRemind;
	private TextView mTvPhoneNum; //唯一联系电话
	private TextView mTvPhoneNumDesc; //联系电话的说明
	private EditText mMemo; //备注
	private Button mBtnSubmitOrder; //提交订单
	private LinearLayout mLlRemark; //备注区域
	
	private Dialog mDialog;
	private RequestQueue mRequestQueue;
	private ImageLoader mImageLoader;
	private DecimalFormat mDecimalFormat; // 保留小数点后2位数据格式
	/**
	 * Kept between 1 and mLimitCount by jian and jia, and read by loadData, submitOrder and
	 * submitResult.
	 */
	private int mProductCount = 1; // 购买的商品数量
	private ReceiverCacheDao mCacheDao;
	
	private GoodsDetail mGoodsDetail;
	private SerializableMap mProductAttr;
	private String mSpecification;
	/**
	 * Empty or null makes loadData pick a default delivery type again; "4" and "5" mean a
	 * contact-phone delivery, and any other value means shipping to a receiver address.
	 */
	private String mDeliveryNum; //配送方式的delivery_num
	private String mDeliveryName; //配送方式的delivery_name
	private String mPtId;//拼团的Id
	/**
	 * Is 0 when the intent has no "limitCount" extra, so loadData disables the add button from the
	 * start (0 <= 1).
	 */
	private int mLimitCount;//限购量
	/**
	 * Recomputed on every loadData run as count times unit price, and passed on to the payment
	 * screen.
	 */
	private double mTotalPrice;
	/**
	 * Set from promotion_number == 3; it switches the remind/remark areas, the submit label,
	 * body.type and which success screen is opened.
	 */
	private boolean mIsLuckDrawGoods; //是否是抽奖商品
	private String mOrderSn;
	/**
	 * loadData replaces this with the lottery label for lottery goods, and nothing here resets it
	 * afterwards.
	 */
	private String submitText = "确 认 订 单";
	
	/**
	 * Assigned this activity in onCreate and never cleared in this class.
	 */
	public static Activity myInstance;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_deteine);

		// 消费者下单
		getIntentParams();
		// Created once and reused: it is shown on submit and dismissed on every outcome of the
		// request.
		mDialog = LoadingDialog.createLoadingDialog(this);
		myInstance = this;
		// 设置输入键盘不自动弹出
		getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		mTitleBar = (TitleBar) findViewById(R.id.tb_order_determine);
		
		mIvGoodsImg = (ImageView) findViewById(R.id.iv_goods_img);
		mIvIsSeckill = (ImageView) findViewById(R.id.iv_seckill);
		mLlReceiver = (LinearLayout) findViewById(R.id.ll_receiver);
		mLlDeliveryType = (LinearLayout) findViewById(R.id.ll_delivery_type);
		mLlRemind = (LinearLayout) findViewById(R.id.ll_remind);
		mLlRemark = (LinearLayout) findViewById(R.id.ll_remark);
		mMemo = (EditText) findViewById(R.id.edt_memo);
		mBtnReduction = (Button) findViewById(R.id.btn_reduction);
		mBtnAdd = (Button) findViewById(R.id.btn_add);
		mBtnSubmitOrder = (Button) findViewById(R.id.id_order_submit);
		mTvGoodsName = (TextView) findViewById(R.id.tv_good_name);
		mTvIntervalPrice = (TextView) findViewById(R.id.tv_goods_attr3);
		mTvMarketPrice = (TextView) findViewById(R.id.tv_order_market_price);
		mTvGoodsPrice = (TextView) findViewById(R.id.tv_goods_price);
		mTvGoodsCount = (TextView) findViewById(R.id.tv_goods_count);
		mTvGoodsTotalPrice = (TextView) findViewById(R.id.tv_goods_total_price);
		mTvSpecifications = (TextView) findViewById(R.id.tv_order_Specifications);
		mTvDeliveryType = (TextView) findViewById(R.id.tv_delivery_name);
		mTvReceiverName = (TextView) findViewById(R.id.tv_receiver_name);
		mTvReceiverMobile = (TextView) findViewById(R.id.tv_receiver_mobile);
		mTvReceiverAddress = (TextView) findViewById(R.id.tv_receiver_address);
		mTvPhoneNum = (TextView) findViewById(R.id.tv_contact_tel_content);
		mTvPhoneNumDesc = (TextView) findViewById(R.id.tv_contact_tel_descrip);
		mLlConnection = (LinearLayout) findViewById(R.id.ll_connect_tel);
		
		if(mIsLuckDrawGoods){
			mLlRemind.setVisibility(View.VISIBLE);
			mLlRemark.setVisibility(View.GONE);
		}else {
			mLlRemind.setVisibility(View.GONE);
			mLlRemark.setVisibility(View.VISIBLE);
		}
		
		mRequestQueue = VolleyRequest.getInstance(this);
		mImageLoader = new ImageLoader(mRequestQueue, BitmapCache.getInstance(this));
		mDecimalFormat = new DecimalFormat("0.00");
		
		// A failure while binding, for example a non-numeric intervalPrice making new BigDecimal
		// throw NumberFormatException, only shows a toast; the click listeners below are still
		// attached.
		try {
			loadData();
		} catch (Exception e) {
			ToastUtil.showToast(this, "加载数据失败!");
			e.printStackTrace();
		}
		
		mBtnReduction.setOnClickListener(this);
		mBtnAdd.setOnClickListener(this);
		mBtnSubmitOrder.setOnClickListener(this);
		mLlReceiver.setOnClickListener(this);
		mLlDeliveryType.setOnClickListener(this);
		mLlConnection.setOnClickListener(this);
		
		mTitleBar.setLeftIconVisibility(true);
		mTitleBar.setLeftIconClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
	
	/**
	 * Expects a "productInfo" bundle holding "goods" and "productAttr"; onCreate does not catch
	 * exceptions here, so a missing bundle ends the activity with an exception.
	 */
	private void getIntentParams() {
		Intent intent = getIntent();
		Bundle bundle =intent.getBundleExtra("productInfo");
		mGoodsDetail = (GoodsDetail) bundle.getSerializable("goods");
		mProductAttr = (SerializableMap) bundle.getSerializable("productAttr");
		mIsLuckDrawGoods =  mGoodsDetail.promotion_number==3;
		mPtId = intent.getStringExtra("ptId");
		mLimitCount = intent.getIntExtra("limitCount", 0);
		mSpecification = mProductAttr.getString();
		mCacheDao = ReceiverCacheDao.getInstance(this);
		//	将得到的收货人信息（列表尚未缓存时按无收货人处理）
		ReceiverCacheObject cacheObject = mCacheDao.getReceiverList();
		List<Receiver> receivers = cacheObject == null ? new ArrayList<Receiver>() : cacheObject.getReceiverList();
		for(int i=0;i<receivers.size();i++){
			Receiver receiver = receivers.get(i);
			if(receiver.is_default){
				mGoodsDetail.defaultReceiver = receiver;
				break;
			}
		}
		if(mGoodsDetail.defaultReceiver==null){
			try {
				mGoodsDetail.defaultReceiver = receivers.get(0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 加载数据
	 */
	public void loadData() {
		
		//设置加减按钮的状态，根据限购量和购买量之间的关系
		if (mLimitCount<=mProductCount) {
			mBtnAdd.setBackgroundResource(R.drawable.add_gray);
			mBtnAdd.setEnabled(false);
		}else {
			mBtnAdd.setBackgroundResource(R.drawable.btn_add_green);
			mBtnAdd.setEnabled(true);
		}
		if(mProductCount>1) {
			mBtnReduction.setBackgroundResource(R.drawable.btn_reduction_green);
			mBtnReduction.setEnabled(true);
		}else {
			mBtnReduction.setBackgroundResource(R.drawable.reduction_gray);
			mBtnReduction.setEnabled(false);
		}
		
		//规格
		if(TextUtils.isEmpty(mSpecification)){
			mTvSpecifications.setVisibility(View.GONE);
		}else {
			mTvSpecifications.setVisibility(View.VISIBLE);
			mTvSpecifications.setText(mSpecification);
		}
		
		if (mGoodsDetail.promotion_number==1) {
			mIvIsSeckill.setVisibility(View.VISIBLE); //秒杀
		}else {
			mIvIsSeckill.setVisibility(View.GONE);
		}
		
		//商品图片
		ImageLoader.ImageListener mImgListener = ImageLoader.getImageListener(mIvGoodsImg, R.drawable.image_bg, R.drawable.image_bg);
		String imgUrl = null;
		// Only the first image URL is requested; with a null or empty list, or an empty first URL,
		// no image request is made.
		if(!"".equals(mGoodsDetail.goods_img_url_list)&&mGoodsDetail.goods_img_url_list!=null&&mGoodsDetail.goods_img_url_list.size()>0){
			imgUrl = mGoodsDetail.goods_img_url_list.get(0);
		}
		if (!"".equals(imgUrl) && imgUrl != null) {
			mImageLoader.get(imgUrl, mImgListener);
		}
		
		String productName = "";
		//1秒杀，2抢购，3抽奖
		if(mGoodsDetail.promotion_number==1){
			productName = "【秒杀】";
		}else if (mGoodsDetail.promotion_number==2) {
			productName = "【抢购】";
		}else if (mGoodsDetail.promotion_number==3) {
			productName = "【抽奖】";
		}
		productName += mGoodsDetail.goods_name;
		mTvGoodsName.setText(productName);
		
		// Draws the market price struck through so it reads as the former price beside the actual
		// price.
		mTvMarketPrice.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		mTvMarketPrice.setText(mDecimalFormat.format(mGoodsDetail.market_price)+"元");//市场价
		mTvIntervalPrice.setText(mGoodsDetail.intervalPrice);//分期价
		mTvGoodsPrice.setText(mGoodsDetail.intervalPrice+"元"); //实付款
		mTvGoodsCount.setText(String.valueOf(mProductCount));//设置显示购买量
		// intervalPrice is parsed as a string and multiplied by the count, then formatted with
		// "0.00": for "99.9" and count 3, 99.9*3 gives 299.70000000000005, shown as "299.70元".
		double goodsPrice =  new BigDecimal(mGoodsDetail.intervalPrice).doubleValue();
		mTotalPrice = mProductCount*goodsPrice;
		mTvGoodsTotalPrice.setText(mDecimalFormat.format(mTotalPrice)+"元");
		
		if(mIsLuckDrawGoods){
			submitText = "确 认 抽 奖";
		}
		mBtnSubmitOrder.setText(submitText);
		
		//配送方式的加载
		if(TextUtils.isEmpty(mDeliveryNum)){
			
			List<DeliveryType> deliverys = mGoodsDetail.deliveryTypeList;
			mDeliveryTypeList = new ArrayList<DeliveryType>();
			mDeliveryTypeList.clear();
			if(deliverys!=null){
				mDeliveryTypeList.addAll(deliverys);
			}
			//第三种配送方式的价格决定保留第一种还是第二种
			if(deliverys!=null&&deliverys.size()>=3 && "3".equals(deliverys.get(2).delivery_num)){
				mDeliveryTypeList.remove(2);
				if((goodsPrice*mProductCount) >= deliverys.get(2).delivery_price.doubleValue()){
					mDeliveryTypeList.remove(1);
					mDeliveryNum = deliverys.get(0).delivery_num;
					mDeliveryName = deliverys.get(0).delivery_name;
				}else {
					mDeliveryTypeList.remove(0);
					mDeliveryNum = deliverys.get(1).delivery_num;
					mDeliveryName = deliverys.get(1).delivery_name;
				}
			}else if(deliverys!=null&&deliverys.size()>0){
				mDeliveryNum = deliverys.get(0).delivery_num;
				mDeliveryName = deliverys.get(0).delivery_name;
			}
		}
		
		mTvDeliveryType.setText(mDeliveryName);
		
		//根据配送方式delivery_num，显示地址还是电话
		if ("4".equals(mDeliveryNum)||"5".equals(mDeliveryNum)) {
			mLlConnection.setVisibility(View.VISIBLE);
			mLlReceiver.setVisibility(View.GONE);
			try {
				if(mGoodsDetail.defaultReceiver==null){
					String userPhoneNumber = SharedPreferencesInfo.getTagString(this,"swifi_phone_num");
					mGoodsDetail.defaultReceiver =  new Receiver();
					mGoodsDetail.defaultReceiver.mobile = userPhoneNumber;
				}
				mTvPhoneNum.setText(mGoodsDetail.defaultReceiver.mobile);
				mTvPhoneNumDesc.setText("联系手机号");
			} catch (Exception e) {
				e.printStackTrace();
				ToastUtil.showToast(this, "获取默认手机号失败");
			}
		}else {
			// With no receiver, the contact row becomes an address prompt. Its description text
			// "收货地址" is the exact string onClick compares to decide that a tap opens the address
			// list.
			if(mGoodsDetail.defaultReceiver==null){
				mLlConnection.setVisibility(View.VISIBLE);
				mLlReceiver.setVisibility(View.GONE);
				mTvPhoneNum.setText("设置收货地址");
				mTvPhoneNumDesc.setText("收货地址");
			}else {
				mLlConnection.setVisibility(View.GONE);
				mLlReceiver.setVisibility(View.VISIBLE);
				try {
					mTvReceiverName.setText(mGoodsDetail.defaultReceiver.ship_name);
					mTvReceiverMobile.setText(mGoodsDetail.defaultReceiver.mobile);
					mTvReceiverAddress.setText(mGoodsDetail.defaultReceiver.address);
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtil.showToast(this, "获取默认收货信息失败");
				}
			}
		}
		
		
	}
	
	/**
	 * “+”
	 */
	public void jia() {
		if(mProductCount<mLimitCount){
			mProductCount++;
			//配送方式若是4或5，则还从电话号码中选取，显示文字不变
			if("4".equals(mDeliveryNum) || "5".equals(mDeliveryNum)){
				
			}else {
				mDeliveryNum = null;
			}
			try {
				loadData();
			} catch (Exception e) {
				ToastUtil.showToast(this, "加载数据失败!");
				e.printStackTrace();
			}
		}else {
			Toast.makeText(this, "已达到最大限购数量", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * “-”
	 */
	public void jian() {
		if (mProductCount > 1) {
			mProductCount--;
			//配送方式若是4或5，则还从电话号码中选取，显示文字不变
			if("4".equals(mDeliveryNum) || "5".equals(mDeliveryNum)){
				
			}else {
				mDeliveryNum = null;
			}
			loadData();
		}
	}

	@Override
	public void onClick(View v) {
		// Drops rapid repeated taps for every view here, including the plus and minus buttons.
		if(ClickUtils.isFastClick()){ return; }
		
		Intent intent = new Intent();
		switch (v.getId()) {
		// The chosen address comes back under SELECTED_ADDRESS as ship_name, address, mobile and
		// receiver_id extras.
		case R.id.ll_receiver: //选择收货人信息
			intent.setClass(this, ReceiverListActivity.class);
			ReceiverListActivity.mTarget = 1;
			startActivityForResult(intent, SELECTED_ADDRESS);
			break;
		case R.id.btn_reduction:
			jian();
			break;
		case R.id.btn_add:
			jia();
			break;
		case R.id.ll_delivery_type: //选择配送方式
			intent.setClass(this, DeliveryTypeActivity.class);
			// Sends the current type and the already filtered list, serialized as JSON inside a
			// DeliveryListObject. The choice comes back as the "id" and "name" extras.
			Bundle bundle = new Bundle();
			bundle.putString("deliveryNum", mDeliveryNum);
			DeliveryListObject object = new DeliveryListObject();
			object.list = mDeliveryTypeList;
			bundle.putString("deliveryStr", new Gson().toJson(object));
			intent.putExtra("bundle", bundle);
			startActivityForResult(intent, SELECTED_DELIVERY_TYPE);
			break;
		case R.id.ll_connect_tel:
			//若是收货地址则跳转到地址列表中去选择，若是联系电话则跳到更改手机号
			if("收货地址".equals(mTvPhoneNumDesc.getText())){
				intent.setClass(this, ReceiverListActivity.class);
				ReceiverListActivity.mTarget = 1;
				startActivityForResult(intent, SELECTED_ADDRESS);
			}else if ("联系手机号".equals(mTvPhoneNumDesc.getText())) {
				intent.setClass(this, ChangePhoneNumActivity.class);
				try {
					// With no receiver this throws; an empty "phone" extra is sent instead.
					intent.putExtra("phone", mGoodsDetail.defaultReceiver.mobile);
				} catch (Exception e) {
					e.printStackTrace();
					intent.putExtra("phone", "");
					ToastUtil.showToast(this, "获取默认手机号失败");
				}
				startActivityForResult(intent, CHANGE_PHONE_NUM);
			}
			break;
		case R.id.id_order_submit:
			
			// Validation checks the displayed text, not the receiver object. A delivery type must
			// be set, phone types need a non-empty phone text, and the others need name, address
			// and mobile all non-empty.
			if(TextUtils.isEmpty(mDeliveryNum)){
				ToastUtil.showToast(getApplicationContext(), "请选择配送方式!");
				return;
			}else if ("4".equals(mDeliveryNum) || "5".equals(mDeliveryNum) ) {
				if (mTvPhoneNum.getText().toString().equals("")) {
					ToastUtil.showToast(getApplicationContext(), "联系电话不能为空");
					return;
				}
			}else {
				if (mTvReceiverName.getText().toString().equals("")
						|| mTvReceiverAddress.getText().toString().equals("")||mTvReceiverMobile.getText().toString().equals("")) {
					ToastUtil.showToast(getApplicationContext(), "请选择收货地址信息");
					return;
				}
			}

			// Dismissing first means the dialog is shown once even if it was already showing.
			mDialog.dismiss();
			mDialog.show();
			submitOrder();
			break;

		default:
			break;
		}
	}

	/**
	 * 提交订单
	 */
	public void submitOrder() {
		SubmitOrderRequestBody body = new SubmitOrderRequestBody();
		body.goods_id = mGoodsDetail.goods_id;
		body.count = String.valueOf(mProductCount);
		body.ptId = mPtId==null?"":mPtId;
		// Only when commodity_type_number is 1 and delivery is not "4" or "5" (the contact phone
		// types, as in loadData) does the order carry a receiver_id. Every other case sends the
		// receiver's mobile as phone_num instead. A
		// receiver is assumed to exist, which the checks in onClick enforce through the displayed
		// fields.
		if(mGoodsDetail.commodity_type_number == 1 && !"4".equals(mDeliveryNum) && !"5".equals(mDeliveryNum)){
			body.phone_num = "";
			body.receiver_id = mGoodsDetail.defaultReceiver.receiver_id==null?"":mGoodsDetail.defaultReceiver.receiver_id;
		}else {
			body.receiver_id = "";
			body.phone_num = mGoodsDetail.defaultReceiver.mobile;
		}
		//配送方式
		body.delivery_number = mDeliveryNum;
		//传递规格参数
		if (mProductAttr.getMap() != null&&!"".equals(mProductAttr.getMap())) {
			body.specification = mProductAttr.getMap();
		} else {
			body.specification = new HashMap<String, String>();
		}
		body.memo = mMemo.getText().toString();
		//1普通订单 ，2抽奖订单
		if(mIsLuckDrawGoods){
			body.type=2;
		}else {
			body.type = 1;
		}
		// On ret "0", three refresh flags are saved for other screens, then the flow moves to
		// lottery or payment. A non-"0" ret or a parse exception dismisses the dialog and shows a
		// toast; an empty response only dismisses it.
		WebServiceIf.IResponseCallback callbackIf = new WebServiceIf.IResponseCallback() {

			@Override
			public void onResponse(String response) {
				if (response != null && !TextUtils.isEmpty(response)) {
					Gson gson = new Gson();
					try {
						SubmitOrderResponseObject responseObj = gson.fromJson(response, SubmitOrderResponseObject.class);
						ResponseHeader header = responseObj.header;
						if ("0".equals(header.ret)) {
							SharedPreferencesInfo.saveTagBoolean(OrderDetermineActivity.this,"refreshProductDetail", true);// 刷新商品详情
							SharedPreferencesInfo.saveTagBoolean(OrderDetermineActivity.this,"refreshGoodsOnSaleList", true);// 刷新在售商品列表
							SharedPreferencesInfo.saveTagBoolean(OrderDetermineActivity.this,"refreshLuckDrawList", true);// 刷新抽奖列表

							SubmitOrderResponseObject.Body responseBody = responseObj.body;
							// This message is only shown; routing to the next screen continues
							// whether or not flag is false.
							if (!responseBody.flag && !TextUtils.isEmpty(responseBody.message)) {
								ToastUtil.showToast(OrderDetermineActivity.this,responseBody.message);
							}
							mOrderSn = responseBody.order_sn;
							String openTime = responseBody.open_time;
							String luck_num = responseBody.luck_draw_number;
							if (mIsLuckDrawGoods) {
								luckDrawOk(openTime, luck_num);
							} else {
								submitResult();
							}
						} else {
							mDialog.dismiss();
							ToastUtil.showToast(OrderDetermineActivity.this, header.errMsg);
						}
					} catch (Exception e) {
						e.printStackTrace();
						mDialog.dismiss();
						ToastUtil.showToast(OrderDetermineActivity.this, "提交订单失败");
					}
				} else {
					mDialog.dismiss();
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				Log.w("**********", "VolleyRequest onErrorResponse=" + error);
				mDialog.dismiss();
				ToastUtil.showToast(OrderDetermineActivity.this, R.string.request_fail_warning);
			}

		};
		WebServiceIf.submitOrder(this, body, callbackIf);
	}

	/**
	 * 抽奖
	 * 
	 * @param openTime  开奖时间
	 * @param luck_num   抽奖号码
	 */
	private void luckDrawOk(String openTime, String luck_num) {
		Intent intent = new Intent(this, BuyOkActivity.class); //抽奖成功页面
		Bundle bundle = new Bundle();
		bundle.putSerializable("goodsDetail", mGoodsDetail);
		bundle.putString("orderSn", mOrderSn);
		ArrayList<String> list = new ArrayList<String>();
		list.add(luck_num);
		bundle.putStringArrayList("ticketCode", list);
		bundle.putBoolean("isLuckDraw",true);
		bundle.putString("endTime", openTime);// 开奖时间
		intent.putExtra("bundle", bundle);
		startActivity(intent);
		mDialog.dismiss();
		finish();
	}
	
	/**
	 * 成功提交订单，跳到支付界面
	 */
	private void submitResult(){
		Intent intent = new Intent(this, OrderPaymentActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("goodsDetail", mGoodsDetail);
		intent.putExtra("bundle", bundle);
		intent.putExtra("count", mProductCount);
		intent.putExtra("order_sn", mOrderSn);
		intent.putExtra("totalPrice", mTotalPrice);
		intent.putExtra("specification", mSpecification);
		startActivity(intent);
		mDialog.dismiss();
		finish();
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==RESULT_OK){
			switch (requestCode) {
			case SELECTED_ADDRESS:
				if(mGoodsDetail.defaultReceiver==null){
					mGoodsDetail.defaultReceiver = new Receiver();
				}
				mGoodsDetail.defaultReceiver.ship_name = data.getStringExtra("ship_name");
				mGoodsDetail.defaultReceiver.address = data.getStringExtra("address");
				mGoodsDetail.defaultReceiver.mobile = data.getStringExtra("mobile");
				mGoodsDetail.defaultReceiver.receiver_id = data.getStringExtra("receiver_id");
				break;
			case SELECTED_DELIVERY_TYPE: //改变配送方式
				mDeliveryNum = data.getStringExtra("id");
				mDeliveryName = data.getStringExtra("name");
				break;
			case CHANGE_PHONE_NUM:
				if(mGoodsDetail.defaultReceiver==null){
					mGoodsDetail.defaultReceiver = new Receiver();
				}
				mGoodsDetail.defaultReceiver.mobile = data.getStringExtra("phone");
				break;	
			default:
				break;
			}
			loadData();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	
}

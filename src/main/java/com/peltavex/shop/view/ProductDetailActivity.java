/*
 * Shows the detail page of a promoted product and lets the user choose specifications and start an
 * order. The page is first built from a detail response passed as JSON in the launching Intent.
 * getIntentParams parses it into mGoodsDetail, mMessage and the default choices, and onCreate then
 * calls loadData(true) to fill the whole page. Tapping a spec value edits mParmMap and mCurrentSpe
 * and calls filterGoodsDetail, which requests again with init_flag false, so only the price and
 * the spec rows are redrawn. The buy button requires a choice in every spec row, then opens order
 * confirmation directly for lotteries, or after a purchase-limit request for other promotions. A
 * shared-preference flag makes onResume reload everything with the choices cleared.
 */
package com.peltavex.shop.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.peltavex.shop.adapter.TopImagePagerAdapter;
import com.peltavex.shop.custom.FlowRadioGroup;
import com.peltavex.shop.db.ReceiverCacheDao;
import com.peltavex.shop.entity.GetLimitCountRequestBody;
import com.peltavex.shop.entity.GetLimitCountResponseObject;
import com.peltavex.shop.entity.GoodsAttribute;
import com.peltavex.shop.entity.GoodsDetail;
import com.peltavex.shop.entity.GoodsDetailRequestBody;
import com.peltavex.shop.entity.GoodsDetailResponseObject;
import com.peltavex.shop.entity.ReceiverListRequestBody;
import com.peltavex.shop.entity.ReceiverListResponseObject;
import com.peltavex.shop.entity.SerializableMap;
import com.peltavex.swifi.AppManager;
import com.peltavex.swifi.R;
import com.peltavex.swifi.activity.HkActivity;
import com.peltavex.swifi.activity.HomeActivity;
import com.peltavex.swifi.model.ResponseHeader;
import com.peltavex.swifi.network.VolleyRequest;
import com.peltavex.swifi.network.WebServiceIf;
import com.peltavex.swifi.util.AppUtil;
import com.peltavex.swifi.util.BitmapCache;
import com.peltavex.swifi.util.SharedPreferencesInfo;
import com.peltavex.swifi.util.ToastUtil;
import com.peltavex.swifi.view.LoadingDialog;
import com.peltavex.swifi.view.TitleBar;
import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Serves as the click listener for both the title bar and the buy button; onClick tells them apart
 * by view id.
 */
public class ProductDetailActivity extends HkActivity implements View.OnClickListener {

	/**=============================请求服务器,相关参数设置=================================*/
	private final GoodsDetailRequestBody mRequestBody = new GoodsDetailRequestBody();

	private TitleBar mTitleBar;
	private WebView mWebViewDetail;
	private TextView mTvPrice;
	private TextView mTvRemarkPrice;
	private TextView mTvCount;
	private TextView mTvDaojishi;
	private TextView mTvDate;
	private TextView mTvRuleTitle;
	private TextView mTvDateTitle;
	private TextView mTvCountTitle;
	private TextView mTvRule;
	private Button mBtnQianggou;
	private ViewPager mViewPager;
	private TextView mTvSeckillNeedKnow;
	
	private RequestQueue mRequestQueue;
	/**
	 * A non-empty message means the promotion cannot be joined now: loadData disables the buy
	 * button and shows this text instead of a countdown.
	 */
	private String mMessage;
	/**
	 * Read once from the Intent (it may be null) and sent with every detail request.
	 */
	private String mFlag;
	private DecimalFormat mDecimalFormat;
	private ImageLoader mImageLoader;
	
	private SimpleDateFormat mSdfDate;
	private SimpleDateFormat mSdfTime;
	private LinearLayout mLlGoodsSpecification;
	private LayoutInflater mInflater;
	/**
	 * Spec name to the values still selectable under the current choices, taken from
	 * showSpecifications on each filter response; a row without an entry here falls back to a text
	 * search of specificationMap.
	 */
	private Map<String, List<String>> mFilterMap = new HashMap<String, List<String>>();//过滤的规格条件
	/**
	 * Chosen spec values, without their spec names. loadData highlights an item when its value is
	 * in this list, and the click handler keeps it in step with mParmMap's values.
	 */
	private List<String> mCurrentSpe = new ArrayList<String>();//当前选中的规格
	/**
	 * Spec name to chosen value; this becomes the filter JSON, the order's productAttr and the
	 * limit request's specification, and its size is checked against the number of spec rows
	 * before buying.
	 */
	private Map<String, String> mParmMap = new HashMap<String, String>();// 选择的规格属性
	private String mPriceSection;
	/**
	 * Reassigned for each spec row that loadData inflates, so after the loop it holds only the
	 * last row's group.
	 */
	private FlowRadioGroup frgGoodsAttrsContent;
	private ReceiverCacheDao mCacheDao;//收货人信息缓存
	private TopImagePagerAdapter mTopImageAdapter;
	private LinearLayout mLlLabelLayout;
	private View mViewLabelDevide;
	private FlowRadioGroup gvServiceLabels;
	private TextView mTvGoodsName;
	private GoodsDetail mGoodsDetail;
	private LinearLayout mLlJoinCount;
	private RadioGroup mRadioGroup;
	private RelativeLayout mRlTopPager;
	private LinearLayout mLlQianggouStatus;
	/**
	 * Set to the newest instance in onCreate and never cleared here.
	 */
	public static Activity myInstance;
	private String mPtId;
	/**
	 * Loading dialog shown around detail and limit requests; each callback path dismisses it.
	 */
	private Dialog mDialog;
	private TimeDownView mTdvGoodsTimeCount;

	/**
	 * Requests the product detail: true asks for a full reload (sent as init_flag "0") and redraws
	 * the whole page; false (sent as "1") is a filter request whose reply updates only the price,
	 * the selectable specs and the spec rows.
	 */
	public void getGoodsDetail(final boolean init_flag) {
		// Guarded so no dialog is shown while the activity is finishing.
		if (!isFinishing()) {
			mDialog.dismiss();
			mDialog.show();
		}
		mRequestBody.goods_id = mGoodsDetail.goods_id;
		mRequestBody.ptId = mPtId;
		mRequestBody.flag = mFlag;
		mRequestBody.init_flag = init_flag ? "0" : "1";
		WebServiceIf.IResponseCallback callbackIf = new WebServiceIf.IResponseCallback() {

			@Override
			public void onResponse(String response) {

				// An empty reply only closes the dialog; the page keeps its old data and no toast
				// is shown.
				if (null == response || TextUtils.isEmpty(response)) {
					if (!isFinishing()) {
						mDialog.dismiss();
					}
					return;
				}

				Gson gson = new Gson();
				try {
					GoodsDetailResponseObject responseObj = gson.fromJson(response,
							GoodsDetailResponseObject.class);
					ResponseHeader header = responseObj.header;
					// A header ret of "0" means success; any other value shows the server's
					// errMsg.
					if ("0".equals(header.ret)) {
						if (!isFinishing()) {
							mDialog.dismiss();
						}
						if (init_flag) {
							mMessage = responseObj.body.message;
							mGoodsDetail = responseObj.body.goodsDetail;
							// Without default specs from the server mParmMap is an empty map, as
							// getIntentParams leaves it, so a tapped spec value can be recorded.
							mParmMap = responseObj.body.defSpeMap != null ? responseObj.body.defSpeMap : new HashMap<String, String>();
							// Values chosen before go with the old map (the countdown's reload
							// comes without onResume clearing them).
							mCurrentSpe.clear();
							// The list is refilled only from server defaults; otherwise it stays
							// empty, matching the empty mParmMap.
							if(responseObj.body.defSpeMap != null){
								for(String key : mParmMap.keySet()){
									mCurrentSpe.add(mParmMap.get(key));
								}
							}
							loadData(true);
						} else {
							// For a filter reply the price may be a range; it replaces
							// intervalPrice so later redraws use it.
							mPriceSection = responseObj.body.goods_price;
							mFilterMap = responseObj.body.showSpecifications;
							mTvPrice.setText(mPriceSection + "");
							loadData(false);
							mGoodsDetail.intervalPrice = mPriceSection;
							// Same single-price test as in loadData: "12.50" splits into 2 parts
							// and shows the struck market price, while "10.00-20.00" splits into 3
							// and hides it.
							if (mGoodsDetail.intervalPrice.split("\\.").length < 3) {
								mTvRemarkPrice.setVisibility(View.VISIBLE);
								mTvRemarkPrice.setText(mDecimalFormat.format(mGoodsDetail.market_price) + "元");
							} else {
								mTvRemarkPrice.setVisibility(View.GONE);
							}
						}
					} else {
						if (!isFinishing()) {
							mDialog.dismiss();
						}
						ToastUtil.showToast(ProductDetailActivity.this, header.errMsg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (!isFinishing()) {
						mDialog.dismiss();
					}
					ToastUtil.showToast(ProductDetailActivity.this, R.string.get_goods_msg_fail);
				}

			}

			@Override
			public void onErrorResponse(VolleyError error) {
				if (!isFinishing()) {
					mDialog.dismiss();
				}
				ToastUtil.showToast(ProductDetailActivity.this, R.string.request_fail_warning);
			}

		};
		WebServiceIf.getGoodsDetail(this, mRequestBody, callbackIf);
	}
	
	/**
	 * 根据过滤条件，刷新数据和状态
	 */
	private void filterGoodsDetail() {
		// Turns the chosen specs into JSON for the request's type field, e.g. {"颜色":"红"}; with no
		// choices left it sends {}.
		JSONObject json = new JSONObject(mParmMap);
		mRequestBody.type = json.toString();
		getGoodsDetail(false);
	}

	@SuppressLint("InflateParams")
	public void loadData(final boolean init_flag) {
		if (init_flag) {

			String goodsName = mGoodsDetail.goods_name;//商品名称
			// promotion_number picks the labels: 1 shows the start as date and time, 2 shows only
			// the date, 3 shows a date range and the lottery open time and hides the status panel.
			if (mGoodsDetail.promotion_number == 1) {
				goodsName = getString(R.string.seckill_pre) + goodsName;
				mLlQianggouStatus.setVisibility(View.VISIBLE);

				mTvSeckillNeedKnow.setText(R.string.seckill_need_know);
				mTvDateTitle.setText(R.string.seckill_time);
				mTvDate.setText(mSdfTime.format(mGoodsDetail.start_time));

				mTvCountTitle.setText(R.string.count);
				mTvCount.setText(mGoodsDetail.store + mGoodsDetail.unit);
				mTvRuleTitle.setText(R.string.seckill_rule);
				mBtnQianggou.setText(R.string.seckill);
			} else if (mGoodsDetail.promotion_number == 2) {
				goodsName = getString(R.string.panic_buy_pre) + goodsName;
				mLlQianggouStatus.setVisibility(View.VISIBLE);

				mTvSeckillNeedKnow.setText(R.string.buy_need_know);
				mBtnQianggou.setText(R.string.panic_buy);
				mTvDateTitle.setText(R.string.panic_buy_time);
				mTvDate.setText(mSdfDate.format(mGoodsDetail.start_time));

				mTvCountTitle.setText(R.string.count);
				mTvCount.setText(mGoodsDetail.store + mGoodsDetail.unit);
				mTvRuleTitle.setText(R.string.panic_buy_rule);
			} else if (mGoodsDetail.promotion_number == 3) {
				goodsName = getString(R.string.luck_draw_pre) + goodsName;
				mTvSeckillNeedKnow.setText(R.string.lottery_need_know);
				mTvDateTitle.setText(R.string.lottery_time);
				mTvDate.setText(mSdfDate.format(mGoodsDetail.start_time) + "至" + mSdfDate.format(mGoodsDetail.end_time));

				mTvCountTitle.setText(R.string.open_time);
				mTvCount.setText(mGoodsDetail.open_luck_time);
				mTvRuleTitle.setText(R.string.lottery_rule);
				mLlQianggouStatus.setVisibility(View.GONE);

				// Any other luck_draw_state leaves the button text unchanged.
				if ("2".equals(mGoodsDetail.luck_draw_state)) {
					mBtnQianggou.setText(R.string.wh_choujiang);// 未开始，去抽奖
				} else if ("1".equals(mGoodsDetail.luck_draw_state)) {
					mBtnQianggou.setText(R.string.joined);//已参与
				}else if("3".equals(mGoodsDetail.luck_draw_state)){
					mBtnQianggou.setText(R.string.under_shelf);//已下架
				}
			}
			mTvGoodsName.setText(goodsName);

			if (mGoodsDetail.intervalPrice.split("\\.").length < 3) {//如果不是区间价格，显示市场价
				mTvRemarkPrice.setVisibility(View.VISIBLE);
				mTvRemarkPrice.setText(mDecimalFormat.format(mGoodsDetail.market_price) + "元");
			} else {//如果是区间价格，则将市场价隐藏
				mTvRemarkPrice.setVisibility(View.GONE);
			}
			mTvPrice.setText(mGoodsDetail.intervalPrice);
			// Strikes through the market price whether or not it is visible.
			mTvRemarkPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);// 中划线

			mTvRule.setText(mGoodsDetail.meta_description == null ? ""
					: Html.fromHtml(mGoodsDetail.meta_description));
			// Links open inside the same WebView, so the title bar and back key can step back
			// through its history before leaving the page.
			mWebViewDetail.setWebViewClient(new WebViewClient() {

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					view.loadUrl(url);
					return true;
				}
			});
			mWebViewDetail.loadUrl(mGoodsDetail.goods_detail_html_path);

			for (int i = 0; i < mGoodsDetail.goods_img_url_list.size(); i++) {
				ImageView imageView = new ImageView(this);
				imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);// 设置填充
				ImageLoader.ImageListener mImgListener = ImageLoader.getImageListener(imageView,
						R.drawable.image_bg, R.drawable.image_bg);
				if (mGoodsDetail.goods_img_url_list.get(i) != null
						&& !mGoodsDetail.goods_img_url_list.get(i).equals("")) {
					mImageLoader.get(mGoodsDetail.goods_img_url_list.get(i), mImgListener);
				}
			}
			// The adapter gets the dot RadioGroup, and GuidePageChangeListener checks the dot that
			// matches each newly selected page.
			mTopImageAdapter = new TopImagePagerAdapter(mGoodsDetail.goods_img_url_list, this, mRadioGroup);
			mViewPager.setOnPageChangeListener(new GuidePageChangeListener());
			mViewPager.setAdapter(mTopImageAdapter);

			
			// The button is enabled only when status is 1, there is no message, and the user has
			// not already joined the lottery (luck_draw_state "1").
			if (mGoodsDetail.status == 1 && TextUtils.isEmpty(mMessage) && !"1".equals(mGoodsDetail.luck_draw_state)) {//若活动进行中
				mBtnQianggou.setBackgroundResource(R.drawable.btn_bg_skiling);
				mBtnQianggou.setEnabled(true);
			} else {// 活动不可参与，按钮置灰
				mBtnQianggou.setBackgroundResource(R.drawable.btn_bg_skiled);
				mBtnQianggou.setEnabled(false);
				// The ended and off-shelf texts replace the promotion text set above; other
				// disabled states keep it.
				if (mGoodsDetail.status == 3) {//活动已结束
					mBtnQianggou.setText(R.string.ended);
				}else if (mGoodsDetail.status == 4){//已下架
					mBtnQianggou.setText(R.string.under_shelf);
				}
			}

			// The message takes precedence over status, so a page with a message never starts the
			// countdown.
			if (!TextUtils.isEmpty(mMessage)) {// 不是在正常时间段内，无倒计时
				mTvDaojishi.setText(mMessage);
				mTvDaojishi.setTextColor(getResources().getColor(R.color.text3));
				mTdvGoodsTimeCount.setVisibility(View.GONE);
			} else if (mGoodsDetail.status == 1) {// 活动进行中，不显示倒计时
				if (mGoodsDetail.promotion_number == 1) {
					mTvDaojishi.setText(R.string.seckill_is_going);
				} else {
					mTvDaojishi.setText(R.string.panic_buy_is_going);
				}
				mTvDaojishi.setTextColor(getResources().getColor(R.color.text_brown));
				mTdvGoodsTimeCount.setVisibility(View.GONE);
			} else if (mGoodsDetail.status == 2) {// 活动尚未开始
				// The remaining time in ms plus one second is split into hours, minutes and
				// seconds. Example: 3,725,000 becomes 3,726,000, giving {1, 2, 6}. Hours are not
				// capped at 24.
				long timeInteval = mGoodsDetail.time + 1000;// 添加1s延迟
				int timeHour = (int) (timeInteval / (1000 * 60 * 60));
				int timeMinute = (int) (timeInteval % (1000 * 60 * 60) / (1000 * 60));
				int timeSecond = (int) (timeInteval % (1000 * 60) / 1000);
				int[] time = { timeHour, timeMinute, timeSecond };
				mTvDaojishi.setText(R.string.distance_begin);
				mTdvGoodsTimeCount.setTimes(time);
				// Before starting, every registered detail screen's countdown is flagged to stop
				// and has its pending run step removed, and the map is emptied. This screen is
				// then registered under its goods id.
				if (!mTdvGoodsTimeCount.isRun()) {// 如果当前未运行
					Map<String, ProductDetailActivity> productActivityMap = TimeDownContrlUtil.productTimeDown;
					if (productActivityMap != null && productActivityMap.size() != 0) {
						Iterator<String> it = productActivityMap.keySet().iterator();
						String key;
						TimeDownView tdv;
						while (it.hasNext()) {
							key = it.next();
							tdv = productActivityMap.get(key).mTdvGoodsTimeCount;
							if (tdv.isRun()) {
								tdv.setNeedStop(true);
								tdv.setRun(false);
							}
							// TimeDownView is passed to its own removeCallbacks as the Runnable,
							// so any pending post of its own run step is dropped.
							boolean flag = tdv.removeCallbacks(tdv);
							Log.e("TimeDownView", flag + "");
						}
						// 把map中的键值对全部清空
						productActivityMap.clear();
					}
					productActivityMap.put(mGoodsDetail.goods_id, this);
					mTdvGoodsTimeCount.run();
				} else {
					// An already running countdown is restarted so it counts down the newly set
					// times.
					mTdvGoodsTimeCount.removeCallbacks(mTdvGoodsTimeCount);
					mTdvGoodsTimeCount.setRun(false);
					mTdvGoodsTimeCount.run();
				}
				mTdvGoodsTimeCount.setVisibility(View.VISIBLE);
				mTvDaojishi.setTextColor(getResources().getColor(R.color.text3));
			} else if (mGoodsDetail.status == 3) {
				mTvDaojishi.setText(R.string.active_over);
				mTvDaojishi.setTextColor(getResources().getColor(R.color.text3));
				mTdvGoodsTimeCount.setVisibility(View.GONE);
			} else {
				mLlQianggouStatus.setVisibility(View.GONE);
			}
			
			boolean isShowSeviceLable = false;
			if(mGoodsDetail.service_label_list != null && mGoodsDetail.service_label_list.size() > 0){// 显示服务标签
				isShowSeviceLable = true;
			}
			
			boolean isShowJoinCount = false;
			// 有参与人数且活动不是未开始状态，则显示参与信息
			if (!"".equals(mGoodsDetail.count) && mGoodsDetail.count != null && 2 != mGoodsDetail.status ) {
				isShowJoinCount = true;
			}
			// Hides the label block when it has nothing to show; nothing here makes it visible
			// again.
			if (!isShowJoinCount && !isShowSeviceLable) {
				mLlLabelLayout.setVisibility(View.GONE);
			}

			// The divider appears only between two visible parts.
			if (isShowSeviceLable && isShowJoinCount) {// 两部分都显示，才显示分隔线
				mViewLabelDevide.setVisibility(View.VISIBLE);
			} else {
				mViewLabelDevide.setVisibility(View.GONE);
			}
			
			if (isShowSeviceLable)  {// 显示服务标签
				gvServiceLabels.setVisibility(View.VISIBLE);
				
				Map<String, String> labelMap = mGoodsDetail.service_label_list;
				
				gvServiceLabels.removeAllViews();
				// The icon is chosen by comparing the label text with string resources; a label
				// that matches none keeps the icon from item_joincount.
				for(String key:labelMap.keySet()){
					String labelValue = labelMap.get(key);
					
					View v = mInflater.inflate(R.layout.item_joincount, mLlJoinCount, false);
					ImageView ivServiceImg = (ImageView) v.findViewById(R.id.iv_service_label_img);
					TextView tvServiceTxt = (TextView) v.findViewById(R.id.tv_service_label_txt);
					tvServiceTxt.setText(labelValue);
					
					if(getString(R.string.seven_day_refund).equals(labelValue)){
						ivServiceImg.setImageDrawable(getResources().getDrawable(R.drawable.tui));
					}else if(getString(R.string.no_freight).equals(labelValue)){
						ivServiceImg.setImageDrawable(getResources().getDrawable(R.drawable.mian));
					}else if(getString(R.string.any_time_refund).equals(labelValue)){
						ivServiceImg.setImageDrawable(getResources().getDrawable(R.drawable.tui));
					}else if(getString(R.string.no_appointment).equals(labelValue)){
						ivServiceImg.setImageDrawable(getResources().getDrawable(R.drawable.yu));
					}
					// Right and bottom padding of 20dp and 8dp space the labels apart inside the
					// flow group.
					v.setPadding(0,0,AppUtil.dp2px(ProductDetailActivity.this, 20),AppUtil.dp2px(ProductDetailActivity.this, 8));
					gvServiceLabels.addView(v);
				}
			}else{
				gvServiceLabels.setVisibility(View.GONE);
			}
			
			if (isShowJoinCount && mGoodsDetail.count != null) {// 显示参与信息
				mLlJoinCount.removeAllViews();
				mLlJoinCount.setVisibility(View.VISIBLE);
				View v = mInflater.inflate(R.layout.item_joincount, mLlJoinCount, false);
				ImageView ivServiceImg = (ImageView) v.findViewById(R.id.iv_service_label_img);
				TextView tvServiceTxt = (TextView) v.findViewById(R.id.tv_service_label_txt);
				// Lottery and seckill show a join count and panic buy shows a buy count; any other
				// promotion keeps the layout's text.
				if (mGoodsDetail.promotion_number == 1 || mGoodsDetail.promotion_number == 3) {
					tvServiceTxt.setText(getString(R.string.join_count, mGoodsDetail.count));
				} else if (mGoodsDetail.promotion_number == 2) {
					tvServiceTxt.setText(getString(R.string.buy_count, mGoodsDetail.count));
				}
				ivServiceImg.setImageDrawable(getResources().getDrawable(R.drawable.join_count));
				mLlJoinCount.addView(v);
			}else{
				mLlJoinCount.setVisibility(View.GONE);
			}
		}

		
		// 当状态为3即活动结束时，标记商品列表和抽奖列表需要刷新
		if (mGoodsDetail.status == 3) {
			// These flags are set on filter redraws as well as full loads.
			SharedPreferencesInfo.saveTagBoolean(ProductDetailActivity.this, "refreshGoodsOnSaleList", true);
			SharedPreferencesInfo.saveTagBoolean(ProductDetailActivity.this, "refreshLuckDrawList", true);
		}
		
		// 如果不是秒杀或抽奖，显示规格属性列表
		if (mGoodsDetail.promotion_number != 1 && mGoodsDetail.allSpecificationMap != null && !"".equals(mGoodsDetail.allSpecificationMap) 
				&& mGoodsDetail.allSpecificationMap.size() != 0 && mGoodsDetail.promotion_number != 3) {
			// Rows are rebuilt from scratch each time, so choices survive only through mCurrentSpe
			// and mParmMap.
			mLlGoodsSpecification.setVisibility(View.VISIBLE);
			HashMap<String, List<GoodsAttribute>> map = new HashMap<String, List<GoodsAttribute>>();
			mLlGoodsSpecification.removeAllViews();
			for (final String str : mGoodsDetail.allSpecificationMap.keySet()) {
				List<String> attrList = mGoodsDetail.allSpecificationMap.get(str);
				final List<GoodsAttribute> attributes = new ArrayList<GoodsAttribute>();
				// Spec names with no values get no row; onClick counts only names with values, so
				// both agree on the rows to fill.
				if (attrList.size() == 0) {
					continue;
				}
				for (int i = 0; i < attrList.size(); i++) {
					String attrValue = attrList.get(i);
					GoodsAttribute goodsAttr = new GoodsAttribute(str, attrValue, attrValue.length(), false);
					attributes.add(goodsAttr);
					map.put(str, attributes);
				}

				View v = mInflater.inflate(R.layout.item_goods_attrs, mLlGoodsSpecification, false);
				TextView tvGoodsAttrsName = (TextView) v.findViewById(R.id.tv_attr_name);
				frgGoodsAttrsContent = (FlowRadioGroup) v.findViewById(R.id.frg_show);
				tvGoodsAttrsName.setText(str);
				frgGoodsAttrsContent.removeAllViews();
				for (int i = 0; i < attributes.size(); i++) {
					final int position = i;
					final GoodsAttribute currAttribute = attributes.get(i);
					final String specificationName = currAttribute.getName();
					View specificationItem = mInflater.inflate(R.layout.item_specification, null);
					final LinearLayout specification_layout = (LinearLayout) specificationItem.findViewById(R.id.specification_layout);
					final TextView itemText = (TextView) specificationItem.findViewById(R.id.ItemText);
					itemText.setText(specificationName);
					// 如果是规格列表所有的组合中含有的属性，设置为可选定状态
					// 规格的使用，支持正反选
					boolean check_flag = true;
					try {
						List<String> kv_list = mFilterMap.get(str);
						if (kv_list != null && kv_list.size() > 0) {
							for (String item_content : kv_list) {
								check_flag = item_content.equals(specificationName);
								if(check_flag){
									break;
								}
							}
						} else {
							check_flag = mGoodsDetail.specificationMap.toString()
									.contains(specificationName);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					currAttribute.setCanCheck(check_flag);
					// Each item takes one of three looks: chosen, selectable but not chosen, or
					// filtered out with grey text.
					if (check_flag) {
						// 检查当前选中
						boolean curr_selected = false;
						// Matching is by value alone, so the same value in two rows would be
						// highlighted in both.
						for (String item_content : mCurrentSpe) {
							if (specificationName.equals(item_content)) {
								curr_selected = true;
								break;
							}
						}
						if (curr_selected) {// 选中状态
							specification_layout.setBackgroundResource(R.drawable.specification_select);
							itemText.setTextColor(getResources().getColor(R.color.white));
						} else {// 可选未选中状态
							specification_layout.setBackgroundResource(R.drawable.specification_unselect);
							itemText.setTextColor(getResources().getColor(R.color.text2));
						}
					} else {// 筛选后单个属性不可选状态
						specification_layout.setBackgroundResource(R.drawable.specification_unselect);
						itemText.setTextColor(getResources().getColor(R.color.text4));
					}
					// 单个具体的规格属性点击事件
					specification_layout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Selecting a value replaces any value already chosen in the same row
							// before refiltering. Tapping a chosen value removes it and refilters.
							// A filtered-out value only shows the low-stock toast.
							if (currAttribute.isCanCheck() && !mCurrentSpe.contains(currAttribute.getName())) {// 可选定状态
								for (int j = 0; j < attributes.size(); j++) {
									GoodsAttribute otherAttribute = attributes.get(j);
									if (j != position && mCurrentSpe.contains(otherAttribute.getName())) {// 同级别中已经选中了一个
										mParmMap.remove(otherAttribute.getClassName());
										mCurrentSpe.remove(otherAttribute.getName());
										currAttribute.setSelected(false);
									}
								}
								mParmMap.put(currAttribute.getClassName(), currAttribute.getName());
								mCurrentSpe.add(currAttribute.getName());
								currAttribute.setSelected(true);
								
								filterGoodsDetail();
							} else if(currAttribute.isCanCheck() && mCurrentSpe.contains(currAttribute.getName())){
								mParmMap.remove(currAttribute.getClassName());
								mCurrentSpe.remove(currAttribute.getName());
								currAttribute.setSelected(false);
								filterGoodsDetail();
							}else {
								ToastUtil.showToast(ProductDetailActivity.this, R.string.low_stocks);
							}
						}
					});
					frgGoodsAttrsContent.addView(specificationItem);
				}
				mLlGoodsSpecification.addView(v);
			}
		} else {
			mLlGoodsSpecification.setVisibility(View.GONE);
		}
	}

	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@SuppressLint("NewApi")
		@Override
		public void onPageSelected(int arg0) {
			try {
				// The page index modulo the image count gives the dot index; with an empty list
				// the division throws and is caught.
				mRadioGroup.check(arg0 % mGoodsDetail.goods_img_url_list.size());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	@SuppressLint({ "SimpleDateFormat", "SetJavaScriptEnabled" })
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cleared at creation, so a stale flag does not cause a reload on the first onResume.
		SharedPreferencesInfo.saveTagBoolean(ProductDetailActivity.this, "refreshProductDetail", false);
		myInstance = this;
		setContentView(R.layout.activity_product_detail);

		// Must run before loadData(true), which reads mGoodsDetail and mMessage filled here.
		getIntentParams();

		mDialog = LoadingDialog.createLoadingDialog(this);
		AppManager.getInstance().addActivity(this);

		mInflater = LayoutInflater.from(this);
		mTitleBar = (TitleBar) this.findViewById(R.id.tb_goods_detail);
		mTvPrice = (TextView) this.findViewById(R.id.tv_price);
		mTvRemarkPrice = (TextView) this.findViewById(R.id.tv_remark_price);
		mTvDaojishi = (TextView) this.findViewById(R.id.tv_daojishi);
		mTvRuleTitle = (TextView) this.findViewById(R.id.tv_role_title);
		mTvDateTitle = (TextView) this.findViewById(R.id.tv_date_title);
		mTvCountTitle = (TextView) this.findViewById(R.id.tv_count_title);
		mTvCount = (TextView) this.findViewById(R.id.tv_count);
		mTvDate = (TextView) this.findViewById(R.id.tv_date);
		mTvSeckillNeedKnow = (TextView) this.findViewById(R.id.tv_seckill_need_kown);
		mTvRule = (TextView) this.findViewById(R.id.wv_rule);
		mBtnQianggou = (Button) this.findViewById(R.id.btn_qianggou);
		mBtnQianggou.setOnClickListener(this);
		mViewPager = (ViewPager) this.findViewById(R.id.viewPager_xviewpager);
		mViewLabelDevide = this.findViewById(R.id.view_label_devide);
		mTvGoodsName = (TextView) this.findViewById(R.id.tv_goods_name);
		mLlLabelLayout = (LinearLayout) this.findViewById(R.id.ll_label_layout);
		FrameLayout.LayoutParams mViewPagerLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				AppUtil.dp2px(this, 250));
		mViewPager.setLayoutParams(mViewPagerLayoutParams);
		mRadioGroup = (RadioGroup) this.findViewById(R.id.rgSelectPoint_xviewpager);
		mRlTopPager = (RelativeLayout) this.findViewById(R.id.rlBannerContainer_xvierpager);
		// 0xffffff has a zero alpha byte, so this background color is fully transparent.
		mRlTopPager.setBackgroundColor(0xffffff);
		RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mLayoutParams.setMargins(0, AppUtil.dp2px(this, 18), 0, 0);
		mRadioGroup.setLayoutParams(mLayoutParams);
		mTdvGoodsTimeCount = (TimeDownView) this.findViewById(R.id.tdv_goods_detail);
		mLlQianggouStatus = (LinearLayout) this.findViewById(R.id.ll_detail_qiaogou_status);
		mLlGoodsSpecification = (LinearLayout) this.findViewById(R.id.ll_goods_specification);
		gvServiceLabels = (FlowRadioGroup) this.findViewById(R.id.gv_service_labels);
		mLlJoinCount = (LinearLayout) this.findViewById(R.id.ll_join_count);

		mTitleBar.setLeftIconVisibility(true);
		mTitleBar.setOnClickListener(this);
		mWebViewDetail = (WebView) this.findViewById(R.id.webview);
		mWebViewDetail.getSettings().setJavaScriptEnabled(true);
		mWebViewDetail.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		mWebViewDetail.getSettings().setUseWideViewPort(true);
		mWebViewDetail.getSettings().setLoadWithOverviewMode(true);
		mWebViewDetail.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); // 单列显示

		mRequestQueue = VolleyRequest.getInstance(this);
		mImageLoader = new ImageLoader(mRequestQueue, BitmapCache.getInstance(this));
		// Always two decimals, e.g. 5 is shown as "5.00".
		mDecimalFormat = new DecimalFormat("0.00");
		mSdfDate = new SimpleDateFormat("yyyy-MM-dd");
		mSdfTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		// Fields missing from the Intent response make loadData throw; this shows a toast instead
		// of crashing the screen.
		try {
			loadData(true);
		} catch (Exception e) {
			ToastUtil.showToast(this, "加载数据失败");
			e.printStackTrace();
		}
		
		mCacheDao = ReceiverCacheDao.getInstance(this);
		// The receiver list is fetched only when nothing is cached, starting from an empty start
		// id.
		if (mCacheDao.getReceiverList() == null) {
			getReceiverList("");
		}
	}

	/*===========================获取收货人信息列表start==================================*/
	
	/**
	 * 获取收货人信息列表
	 */
	private void getReceiverList(String startId) {
		// On success the cache is cleared and the new list is saved with the current time;
		// failures show a toast.
		ReceiverListRequestBody body = new ReceiverListRequestBody();
		body.start = startId;
		
		WebServiceIf.IResponseCallback callbackIf = new WebServiceIf.IResponseCallback() {
			
			@Override
			public void onResponse(String response) {
				
				// An empty reply is ignored without a toast, leaving the cache empty.
				if (null == response || TextUtils.isEmpty(response)) {
					return;
				}
				
				Gson gson = new Gson();
				try {
					ReceiverListResponseObject responseObj = gson.fromJson(response, ReceiverListResponseObject.class);
					ResponseHeader header = responseObj.header;
					if ("0".equals(header.ret)) {
						mCacheDao.clearCache();
						mCacheDao.saveReceiver(System.currentTimeMillis(), responseObj.body);
					}else{
						ToastUtil.showToast(ProductDetailActivity.this, header.errMsg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtil.showToast(ProductDetailActivity.this, R.string.get_receivers_fail);
				}
				
			}
			
			@Override
			public void onErrorResponse(VolleyError error) {
				ToastUtil.showToast(ProductDetailActivity.this, R.string.request_fail_warning);
			}
		};
		WebServiceIf.getReceiverList(this, body, callbackIf);
	}
	
	/*===========================获取收货人信息列表end==================================*/
	
	/**
	 * 获取传递过来的参数解析后的商品信息对象
	 */
	private void getIntentParams() {
		Intent intent = getIntent();
		// ptId defaults to an empty string; flag may stay null.
		mPtId = (intent.getStringExtra("ptId") == null ? "" : intent.getStringExtra("ptId"));
		mFlag = intent.getStringExtra("flag");
		String responseStr = intent.getStringExtra("responseStr");

		Gson gson = new Gson();
		// A missing responseStr makes fromJson return null, and this method then throws.
		GoodsDetailResponseObject responseObject = gson.fromJson(responseStr, GoodsDetailResponseObject.class);
		mGoodsDetail = responseObject.body.goodsDetail;
		mMessage = responseObject.body.message;
		// Without server defaults, mParmMap keeps its empty initial map and mCurrentSpe stays
		// empty.
		if(responseObject.body.defSpeMap != null){
			mParmMap = responseObject.body.defSpeMap;
			for(String key : mParmMap.keySet()){
				mCurrentSpe.add(mParmMap.get(key));
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tb_goods_detail:
			// The title bar first steps back through the detail page's web history.
			if (mWebViewDetail.canGoBack()) {
				mWebViewDetail.goBack();
			} else {
				onBackPressed();
			}

			break;
		case R.id.btn_qianggou:
			// A value must be chosen for every spec name that has values (loadData shows no row for
			// one without) before ordering. A null mParmMap counts as no choices.
			int specCount = 0;
			if (mGoodsDetail.allSpecificationMap != null) {
				for (List<String> values : mGoodsDetail.allSpecificationMap.values()) {
					if (values.size() > 0) {
						specCount++;
					}
				}
			}
			// Example: specs {颜色:[红,蓝], 尺码:[]} give specCount 1, so an empty mParmMap shows the
			// warning and stops here.
			if (specCount > 0
					&& (mParmMap == null || mParmMap.size() < specCount)) {
				ToastUtil.showToast(ProductDetailActivity.this,
						R.string.choose_specification_warn);
				break;
			}
			// Lotteries skip the limit request and order with a limit of 1.
			if(mGoodsDetail.promotion_number ==  3){//直接跳转
				
				toOrderDetemine(1);
			}else{
				getLimitCount();
			}
			break;
		default:
			break;
		}
	}
	
	
	/*===========================获取限购个数start==================================*/
	
	/**
	 * 获取限购个数
	 */
	private void getLimitCount() {
		// Asks the server whether the chosen specs can be bought (flag "1", count 0). If the
		// body's flag is true it opens the order page with limit_count; otherwise it shows the
		// body's message.
		mDialog.dismiss();
		mDialog.show();
		GetLimitCountRequestBody body = new GetLimitCountRequestBody();
		body.goods_id = mGoodsDetail.goods_id;
		// Sends an empty map instead of null when no choices exist.
		if(mParmMap == null){
			body.specification = new HashMap<String, String>();
		}else{
			body.specification = mParmMap;
		}
		body.ptId = mPtId;
		body.flag = "1";
		body.count = 0;
		WebServiceIf.IResponseCallback callbackIf = new WebServiceIf.IResponseCallback() {
			
			@Override
			public void onResponse(String response) {
				
				if (null == response || TextUtils.isEmpty(response)) {
					mDialog.dismiss();
					return;
				}
				Gson gson = new Gson();
				try {
					GetLimitCountResponseObject responseObj = gson.fromJson(response, GetLimitCountResponseObject.class);
					ResponseHeader header = responseObj.header;
					if ("0".equals(header.ret)) {
						mDialog.dismiss();
						if(responseObj.body.flag){
							toOrderDetemine(responseObj.body.limit_count);
						}else{
							ToastUtil.showToast(ProductDetailActivity.this,responseObj.body.message);
						}
					}else{
						mDialog.dismiss();
						ToastUtil.showToast(ProductDetailActivity.this, header.errMsg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					mDialog.dismiss();
					ToastUtil.showToast(ProductDetailActivity.this, R.string.get_limit_count_fail);
				}
				
			}
			
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.w("", "VolleyRequest onErrorResponse=" + error);
				mDialog.dismiss();
				ToastUtil.showToast(ProductDetailActivity.this, R.string.request_fail_warning);
			}
		};
		WebServiceIf.getLimitCount(this, body, callbackIf);
	}
	
	/**
	 * 转到订单确认界面
	 * @param limit_count 限购数量
	 */
	private void toOrderDetemine(int limit_count) {
		// Passes the goods, the chosen specs wrapped in SerializableMap, the ptId and the purchase
		// limit to the order confirmation screen.
		Intent intent = new Intent(this, OrderDetermineActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("goods", mGoodsDetail);
		SerializableMap map = new SerializableMap();
		map.setMap(mParmMap);
		bundle.putSerializable("productAttr", map);
		intent.putExtra("productInfo", bundle);
		intent.putExtra("ptId", mPtId);
		intent.putExtra("limitCount",limit_count);
		startActivity(intent);
	}
	/*===========================获取限购个数end==================================*/

	@Override
	protected void onResume() {
		super.onResume();
		if(SharedPreferencesInfo.getTagBoolean(ProductDetailActivity.this, "refreshProductDetail", false)) {
			// Reset before reloading, so each time the flag is set it triggers one reload.
			SharedPreferencesInfo.saveTagBoolean(ProductDetailActivity.this, "refreshProductDetail", false);
			/**
			 * 请求过滤的json值上一次使用后，需要重新设置值，设置为null
			 */
			mRequestBody.type = null;
			// Both choice lists are cleared together so highlights and request parameters stay in
			// step before the full reload.
			if(mParmMap != null && !mParmMap.isEmpty()){
				mCurrentSpe.clear();
				mParmMap.clear();
			}
			getGoodsDetail(true);
		}
	}
	
	/**
	 * Flags the countdown to stop; its single View parameter matches the signature used for click
	 * handlers.
	 */
	public void stop(View v){
		mTdvGoodsTimeCount.setNeedStop(true);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// After the default back handling, HomeActivity is started if AppManager has none
		// registered; otherwise the activity finishes.
		if (!AppManager.getInstance().getActivityMap().containsKey("HomeActivity")) {
			Intent jumpIntent = new Intent();
			jumpIntent.setClass(this,HomeActivity.class);
			startActivity(jumpIntent);
		}else{
			finish();
		}
	}
	
    public void setTimeDownRun(boolean isTimeDownRun){
    	mTdvGoodsTimeCount.setRun(isTimeDownRun);
    }
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key also steps back through web history first; otherwise the screen finishes
		// and the event still goes to the superclass.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebViewDetail.canGoBack()) {
			mWebViewDetail.goBack(); // goBack()表示返回WebView的上一页面
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();// 关闭当前页面
		}

		return super.onKeyDown(keyCode, event);
	}
}

/*
 * Shows one shop order fetched by its serial and lets the user act on it. onCreate reads the
 * serial and an optional specification from the intent, binds the views and requests the detail.
 * The parsed OrderDetail is kept in mOrderDetail and drawn by initData, which picks labels, ticket
 * or pick-up codes, the status colour and the one available action from the delivery type, online
 * state and status_num. onClick turns taps into a refund-detail request, the receipt-extension
 * dialog, or a move to the refund, after-sales or payment screen. operationOrder posts cancel,
 * confirm and extend requests and then reloads the detail, while the shared-preferences flag
 * refreshMyOrderDetail makes onResume fetch again.
 */
package com.peltavex.shop.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.peltavex.shop.entity.GoodsDetail;
import com.peltavex.shop.entity.OrderDetail;
import com.peltavex.shop.entity.OrderDetailRequestBody;
import com.peltavex.shop.entity.OrderDetailResponseObject;
import com.peltavex.shop.entity.OrderOperationRequestBody;
import com.peltavex.shop.entity.OrderOperationResponseObject;
import com.peltavex.shop.entity.RefundDetailRequestBody;
import com.peltavex.shop.entity.RefundDetailResponseBody;
import com.peltavex.shop.entity.RefundDetailResponseObject;
import com.peltavex.shop.entity.Time;
import com.peltavex.shop.utils.DateUtils;
import com.peltavex.swifi.R;
import com.peltavex.swifi.activity.HkActivity;
import com.peltavex.swifi.model.ResponseHeader;
import com.peltavex.swifi.network.VolleyRequest;
import com.peltavex.swifi.network.WebServiceIf;
import com.peltavex.swifi.util.BitmapCache;
import com.peltavex.swifi.util.DateUtil;
import com.peltavex.swifi.util.SharedPreferencesInfo;
import com.peltavex.swifi.util.ToastUtil;
import com.peltavex.swifi.view.LoadingDialog;
import com.peltavex.swifi.view.TitleBar;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONException;

/***
 * 我的订单详情
 */
public class MyOrderDetailActivity extends HkActivity implements View.OnClickListener {
    /**
     * Order serial read from the "order_sn" extra; it is sent with the detail and refund-detail
     * requests and passed on to the payment screen.
     */
    private String mOrderSn;
    /**
     * Specification text from the "specification" extra; it is shown under the product only when
     * non-empty and is never taken from the server response.
     */
    private String mSpecification;
    private ImageView mIvGoodsImg;
    private ImageView mIvSecKill;
    private ImageView mIvMore;
    private ImageView mIvDeliveryCorpIcon;
    private TextView mTvGoodsName;
    private TextView mTvGoodsCount;
    private TextView mTvTotalGoodsPrice;
    private TextView mTvTotalOrderPrice;
    private TextView mTvReceiverName;
    private TextView mTvReceiverMobile;
    private TextView mTvReceiverAddress;
    private TextView mTvOrderSn;
    private TextView mTvPlaceOrderTime;
    private TextView mTvOrderStatus;
    private TextView mTvDeliveryType;
    private TextView mTvDeliveryCorpName;
    private TextView mTvDeliveryCorpCode;
    private TextView mTvOperation;
    private TextView mTvCancle;
    private TextView mTvMemo;
    private TextView mTvProductSpecification;
    private TitleBar mTitleBar;
    private LinearLayout mLlDeliveryInfo, mLlDelayRemind, mLlOperation, mLlTicketCode, mLlMoreTicket, mLlTicket, mLlReceiver, mLlOrderStatus;
    /**
     * Last order detail parsed from the server, replaced on each successful fetch; initData, the
     * click handlers and operationOrder all read it, so they assume a fetch has already succeeded.
     */
    private OrderDetail mOrderDetail;
    private LayoutInflater mInflater;
    private Dialog mDialog;
    /**
     * While false, initData lists at most two ticket codes; moreTicket sets it to true and nothing
     * resets it, so the full list stays shown for as long as this screen lives.
     */
    private boolean seeAllTicket = false;
    private TextView mTvDelay, mTvDeliveryTxt, mTvTotalPriceTxt;
    /**
     * Extended receipt date text, built when the delay dialog opens and reused in the success
     * toast of the delay operation.
     */
    private String mDelayDateStr;
    /**
     * Formats amounts with exactly two decimals; for example 12.5 becomes "12.50" and 3 becomes
     * "3.00".
     */
    private DecimalFormat mDecimalFormat;

    /**
     * Static, so one reference is shared by every instance of this screen; each onCreate assigns
     * it again.
     */
    private static RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;
    private ImageLoader.ImageListener mGoodsIconImgListener;
    private ImageLoader.ImageListener mLogisticsIconImgListener;
    private Dialog mLoadingDialog;

    @Override
    protected void onResume() {
        // The flag is cleared before refetching, so one true value causes exactly one reload.
        // operationOrder sets it after a successful operation, so coming back to this screen later
        // reloads the order again.
        if (SharedPreferencesInfo.getTagBoolean(this, "refreshMyOrderDetail", false)) {
            SharedPreferencesInfo.saveTagBoolean(this, "refreshMyOrderDetail", false);
            getOrderDetail();
        }
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 数据初始化
        Intent intent = getIntent();
        mOrderSn = intent.getStringExtra("order_sn");
        mSpecification = intent.getStringExtra("specification");

        setContentView(R.layout.activity_my_order_detail);
        mLoadingDialog = LoadingDialog.createLoadingDialog(this);
        mInflater = LayoutInflater.from(this);
        mTitleBar = (TitleBar) findViewById(R.id.tb_order_detail);
        mTitleBar.setLeftIconVisibility(true);
        mTitleBar.setLeftIconClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mDecimalFormat = new DecimalFormat("0.00");

        // 初始化图片加载
        mRequestQueue = VolleyRequest.getInstance(this);
        // Both the goods image and the carrier logo go through this loader, with BitmapCache as
        // its cache.
        mImageLoader = new ImageLoader(mRequestQueue, BitmapCache.getInstance(MyOrderDetailActivity.this));

        // initView runs right after the request is sent, and initData, which the response callback
        // calls, needs the views it binds. Clearing the flag afterwards means a true left from an
        // earlier visit does not make the first onResume, which follows onCreate, fetch the order
        // a second time.
        getOrderDetail();
        initView();
        // 刷新标志初始化
        SharedPreferencesInfo.saveTagBoolean(this, "refreshMyOrderDetail", false);
    }

    /**
     * 功能：获取订单详情
     */
    private void getOrderDetail() {
        // Dismissing before showing leaves the loading dialog in one shown state even when an
        // earlier request still has it open.
        mLoadingDialog.dismiss();
        mLoadingDialog.show();

        OrderDetailRequestBody body = new OrderDetailRequestBody();
        body.order_sn = mOrderSn;
        WebServiceIf.IResponseCallback callbackIf = new WebServiceIf.IResponseCallback() {

            @Override
            public void onResponse(String response) {
                // A header ret of "0" means success, and any other value shows the server's
                // errMsg. A null header or body, or malformed JSON, lands in the catch and shows
                // the generic detail error.
                if (!TextUtils.isEmpty(response)) {
                    Gson gson = new Gson();
                    try {
                        OrderDetailResponseObject responseObj = gson.fromJson(response, OrderDetailResponseObject.class);
                        ResponseHeader header = responseObj.header;
                        if ("0".equals(header.ret)) {
                            mOrderDetail = responseObj.body.orderDetail;

                            // initData draws the new order into the views bound by initView; the
                            // loading dialog closes only after that drawing is done.
                            initData();
                            mLoadingDialog.dismiss();
                        } else {
                            mLoadingDialog.dismiss();
                            ToastUtil.showToast(MyOrderDetailActivity.this, header.errMsg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        mLoadingDialog.dismiss();
                        ToastUtil.showToast(MyOrderDetailActivity.this, R.string.get_order_detail_error);
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure only shows a toast, and mOrderDetail keeps its previous value.
                mLoadingDialog.dismiss();
                ToastUtil.showToast(MyOrderDetailActivity.this, R.string.request_fail_warning);
            }
        };
        WebServiceIf.orderDetail(this, body, callbackIf);

    }

    /**
     * 功能：初始化数据
     */
    @SuppressLint("InflateParams")
    private void initData() {

        // The ticket block is hidden at the start of each pass and is shown only by one of the two
        // branches below.
        mLlTicket.setVisibility(View.GONE);

        // Delivery types "4" and "5" reuse the two rows: the delivery row's label becomes the
        // order amount and shows total_account, the total row's label becomes the contact mobile
        // and shows the mobile number, and the receiver block is hidden.
        if ("4".equals(mOrderDetail.delivery_type_number) || "5".equals(mOrderDetail.delivery_type_number)) {
            mLlReceiver.setVisibility(View.GONE);
            mTvDeliveryTxt.setText(R.string.order_money);
            mTvTotalPriceTxt.setText(R.string.contact_mobile);
            mTvTotalOrderPrice.setText(mOrderDetail.mobile);
            mTvDeliveryType.setText(mDecimalFormat.format(mOrderDetail.total_account) + "元");
        } else {
            mLlReceiver.setVisibility(View.VISIBLE);
            mTvDeliveryTxt.setText(R.string.order_deliver);
            mTvTotalPriceTxt.setText(R.string.order_money_include_carriage);
            // 收货信息
            mTvReceiverName.setText(mOrderDetail.ship_name);
            mTvReceiverMobile.setText(mOrderDetail.mobile);
            mTvReceiverAddress.setText(mOrderDetail.address);
            // 订单金额
            mTvTotalOrderPrice.setText(mDecimalFormat.format(mOrderDetail.total_account) + "元");
            mTvDeliveryType.setText(mOrderDetail.delivery_type_name);
        }

        // Ticket codes appear for orders with online state 2 that are neither awaiting payment nor
        // closed.
        if (mOrderDetail.order_online_state == 2 && !"待付款".equals(mOrderDetail.order_status) && !"交易已关闭".equals(mOrderDetail.order_status)) {
            // 电子券订单显示消费券码，未展开时最多显示两张
            mLlTicket.setVisibility(View.VISIBLE);
            int len = 0;
            // Example: with 5 codes and seeAllTicket false, len is 2 and the "more" row appears.
            // After moreTicket, len is 5 and the row is hidden. With 2 or fewer codes, all of them
            // are listed.
            if (mOrderDetail.ticket_code.size() > 2 && !seeAllTicket) {
                len = 2;
                mLlMoreTicket.setVisibility(View.VISIBLE);
            } else {
                mLlMoreTicket.setVisibility(View.GONE);
                len = mOrderDetail.ticket_code.size();
            }

            // Clearing first keeps a rerun of initData, such as the one from moreTicket, from
            // adding a second copy of the codes.
            mLlTicketCode.removeAllViews();

            for (int i = 0; i < len; i++) {
                String ticketCode = mOrderDetail.ticket_code.get(i);
                // A separator is inflated for each code and added after its item, so every code,
                // the last one included, is followed by a line.
                View line = mInflater.inflate(R.layout.line, null);
                View v = mInflater.inflate(R.layout.item_orderdetail_ticket, null);
                TextView tvTicketTitle = (TextView) v.findViewById(R.id.tv_ticket_title);
                TextView tvTicketCode = (TextView) v.findViewById(R.id.tv_ticket_code);
                // Titles are numbered from 1, so the third code is titled with the suffix 3.
                tvTicketTitle.setText("消费券" + (i + 1));
                tvTicketCode.setText(ticketCode);
                mLlTicketCode.addView(v);
                mLlTicketCode.addView(line);
            }


        } else if (mOrderDetail.order_online_state == 1 && !"待付款".equals(mOrderDetail.order_status) && !"交易已关闭".equals(mOrderDetail.order_status)
                && "4".equals(mOrderDetail.delivery_type_number)) {
            // 凭证提货的实物订单显示提货码
            mLlTicket.setVisibility(View.VISIBLE);
            // Online state 1 with delivery type "4" shows a single pick-up code instead, with no
            // separator and no "more" row.
            mLlMoreTicket.setVisibility(View.GONE);
            mLlTicketCode.removeAllViews();
            // 非电子提货只生成一个提货码
            View v = mInflater.inflate(R.layout.item_orderdetail_ticket, null);
            TextView tvTicketTitle = (TextView) v.findViewById(R.id.tv_ticket_title);
            TextView tvTicketCode = (TextView) v.findViewById(R.id.tv_ticket_code);
            tvTicketTitle.setText("提货码");
            tvTicketCode.setText(mOrderDetail.pick_up_code);
            mLlTicketCode.addView(v);
        }

        String productName;
        // promotion_number 1 gets the seckill prefix and, further down, the seckill icon; any
        // other value gets the other prefix and no icon.
        if (mOrderDetail.promotion_number == 1) {
            productName = "【秒杀】" + mOrderDetail.goods_name;
        } else {
            productName = "【抢购】" + mOrderDetail.goods_name;
        }
        // 宝贝名称信息
        mTvGoodsName.setText(productName);

        // The three pending states and refund refused use chengse, signed and consumed use green,
        // refunded and closed use text3, and any other status falls back to chengse.
        int color;
        // 设置订单状态颜色
        if ("待付款".equals(mOrderDetail.order_status) || "待发货".equals(mOrderDetail.order_status) || "待收货".equals(mOrderDetail.order_status)
                || "拒绝退款".equals(mOrderDetail.order_status)) {
            color = getResources().getColor(R.color.chengse);
        } else if ("已签收".equals(mOrderDetail.order_status) || "已消费".equals(mOrderDetail.order_status)) {
            color = getResources().getColor(R.color.green);
        } else if ("已退款".equals(mOrderDetail.order_status) || "交易已关闭".equals(mOrderDetail.order_status)) {
            color = getResources().getColor(R.color.text3);
        } else {
            color = getResources().getColor(R.color.chengse);
        }
        mTvOrderStatus.setText(mOrderDetail.order_status);
        mTvOrderStatus.setTextColor(color);

        // 是秒杀商品则显示秒杀标志，否则不显示
        if (mOrderDetail.promotion_number == 1) {
            mIvSecKill.setVisibility(View.VISIBLE);
        } else {
            mIvSecKill.setVisibility(View.GONE);
        }
        // The specification comes from the launching intent, not from the order, so it stays the
        // same across reloads.
        if (TextUtils.isEmpty(mSpecification)) {
            mTvProductSpecification.setVisibility(View.GONE);
        } else {
            mTvProductSpecification.setVisibility(View.VISIBLE);
            mTvProductSpecification.setText(mSpecification);
        }

        // 订单信息
        mTvOrderSn.setText(mOrderDetail.order_sn);
        // The count is turned into a string by concatenation, because TextView.setText with an int
        // would look it up as a string resource id.
        mTvTotalGoodsPrice.setText(mDecimalFormat.format(mOrderDetail.total_product_price));
        mTvGoodsCount.setText(mOrderDetail.quantity + "");

        // The listener shows image_bg while the image loads and when loading fails.
        mGoodsIconImgListener = ImageLoader.getImageListener(mIvGoodsImg, R.drawable.image_bg, R.drawable.image_bg);
        // Both null and empty URLs skip the request, so no load is started for them.
        if (!"".equals(mOrderDetail.goods_img_url) && mOrderDetail.goods_img_url != null) {// 图片地址不为空时加载
            mImageLoader.get(mOrderDetail.goods_img_url, mGoodsIconImgListener);
        }

        mTvPlaceOrderTime.setText(mOrderDetail.orderTime);
        mTvMemo.setText(mOrderDetail.remarks);

        // Carrier name, tracking number and logo are filled for every order; whether their block
        // is visible is decided by status_num below.
        mTvDeliveryCorpName.setText(mOrderDetail.delivery_corp_name);
        mTvDeliveryCorpCode.setText(mOrderDetail.delivery_sn);
        mLogisticsIconImgListener = ImageLoader.getImageListener(mIvDeliveryCorpIcon, R.drawable.image_bg, R.drawable.image_bg);
        if (!"".equals(mOrderDetail.delivery_corp_logo) && mOrderDetail.delivery_corp_logo != null) {// 图片地址不为空时加载
            mImageLoader.get(mOrderDetail.delivery_corp_logo, mLogisticsIconImgListener);
        }

        // 根据订单状态设置可用操作
        if ("2".equals(mOrderDetail.status_num)) {
            mLlOperation.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the cancel button's space in the layout while
            // hiding it.
            mTvCancle.setVisibility(View.INVISIBLE);
            mTvOperation.setText("申请退款");
        } else if ("1".equals(mOrderDetail.status_num)) {
            mLlOperation.setVisibility(View.VISIBLE);
            mTvCancle.setVisibility(View.VISIBLE);
            mTvCancle.setText("取消订单");
            mTvOperation.setBackgroundResource(R.drawable.btn_green_bg_selector);
            mTvOperation.setTextColor(getResources().getColor(R.color.white));
            mTvOperation.setText("付款");
        } else if ("3".equals(mOrderDetail.status_num)) {
            mTvCancle.setVisibility(View.INVISIBLE);
            if ("4".equals(mOrderDetail.delivery_type_number)) {
                mLlDeliveryInfo.setVisibility(View.GONE);
                mLlOperation.setVisibility(View.GONE);
            } else {
                mLlOperation.setVisibility(View.VISIBLE);
                // 物流信息
                mLlDeliveryInfo.setVisibility(View.VISIBLE);
                // 最后收货时间前三天起可延长收货
                String lastReceiveStr = DateUtil.formatTime(mOrderDetail.last_receipt_time - 3 * 24 * 60 * 60 * 1000l, "yyyy-MM-dd");
                // Html.fromHtml colours only the extension phrase, and a tap anywhere on tv_delay
                // goes to the delay branch of onClick.
                mTvDelay.setText(Html.fromHtml("预设确定收货时间为下单后15天，如果您在" + lastReceiveStr + "后仍未收到商品，可选择 <font color=\"#01AFEC\">延长收货时间</font> ，超过15天系统将自动确认收货，请您及时查询物流信息。"));
            }
            mTvOperation.setText("确认收货");
        } else if ("4".equals(mOrderDetail.status_num)) {
            mLlOperation.setVisibility(View.VISIBLE);
            mLlDelayRemind.setVisibility(View.GONE);
            mTvCancle.setVisibility(View.INVISIBLE);
            mTvOperation.setText("申请售后");
            // Delivery type "4" leaves the delivery block as it was, while other types show it.
            if ("4".equals(mOrderDetail.delivery_type_number)) {
            } else {
                // 物流信息
                mLlDeliveryInfo.setVisibility(View.VISIBLE);
            }
        } else if ("5".equals(mOrderDetail.status_num) || "6".equals(mOrderDetail.status_num)) {
            // 可点击查看退款详情
            mLlOrderStatus.setClickable(true);
            mLlOrderStatus.setFocusable(true);
            mLlOrderStatus.setOnClickListener(this);
            mIvMore.setVisibility(View.VISIBLE);
            mLlOperation.setVisibility(View.GONE);
        } else {
            // Any other status code hides both the action bar and the delay reminder.
            mLlOperation.setVisibility(View.GONE);
            mLlDelayRemind.setVisibility(View.GONE);
        }
    }

    /**
     * 功能：初始化试图
     */
    private void initView() {
        // Binds every view that initData and onClick use; it must run before initData is first
        // called.
        mIvGoodsImg = (ImageView) findViewById(R.id.iv_product);
        mIvSecKill = (ImageView) findViewById(R.id.iv_seckill);
        mIvMore = (ImageView) findViewById(R.id.iv_more);
        mIvDeliveryCorpIcon = (ImageView) findViewById(R.id.iv_delivery_corp_icon);
        mTvGoodsName = (TextView) findViewById(R.id.tv_product_name);
        mTvTotalGoodsPrice = (TextView) findViewById(R.id.tv_detail_total_price);
        mTvGoodsCount = (TextView) findViewById(R.id.tv_detail_count);
        mTvOrderStatus = (TextView) findViewById(R.id.tv_orderState);
        mTvOrderSn = (TextView) findViewById(R.id.tv_orderNum);
        mTvPlaceOrderTime = (TextView) findViewById(R.id.tv_orderTime);
        mTvDeliveryType = (TextView) findViewById(R.id.tv_delivery);
        mTvTotalOrderPrice = (TextView) findViewById(R.id.tv_orderMoney);
        mTvReceiverName = (TextView) findViewById(R.id.tv_receiver);
        mTvReceiverMobile = (TextView) findViewById(R.id.tv_telephone);
        mTvMemo = (TextView) findViewById(R.id.tv_memo);
        mTvReceiverAddress = (TextView) findViewById(R.id.tv_address);
        mTvOperation = (TextView) findViewById(R.id.tv_payment);
        mTvCancle = (TextView) findViewById(R.id.tv_cancleOrder);
        mLlOperation = (LinearLayout) findViewById(R.id.ll_operation);
        mLlOrderStatus = (LinearLayout) findViewById(R.id.ll_order_status);
        mLlDeliveryInfo = (LinearLayout) findViewById(R.id.ll_delivery_info);
        mLlDelayRemind = (LinearLayout) findViewById(R.id.ll_delay_remind);
        mLlReceiver = (LinearLayout) findViewById(R.id.ll_receiver);
        mLlTicketCode = (LinearLayout) findViewById(R.id.ll_ticket_code);
        mLlMoreTicket = (LinearLayout) findViewById(R.id.ll_moreTicket);
        mLlTicket = (LinearLayout) findViewById(R.id.ll_ticket);
        mTvDelay = (TextView) findViewById(R.id.tv_delay);
        mTvDeliveryTxt = (TextView) findViewById(R.id.tv_delivery_txt);
        mTvTotalPriceTxt = (TextView) findViewById(R.id.tv_total_price_txt);
        mTvDeliveryCorpName = (TextView) findViewById(R.id.tv_delivery_corp_name);
        mTvDeliveryCorpCode = (TextView) findViewById(R.id.tv_delivery_corp_code);
        mTvProductSpecification = (TextView) findViewById(R.id.tv_product_specification);

        // Only these three views, and the status row for refund statuses, send their taps to
        // onClick.
        mTvOperation.setOnClickListener(this);
        mTvCancle.setOnClickListener(this);
        mTvDelay.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent i;
        Bundle bundle;
        switch (v.getId()) {
            case R.id.ll_order_status:
                mLoadingDialog.dismiss();
                mLoadingDialog.show();
                // 请求退款详情
                RefundDetailRequestBody body = new RefundDetailRequestBody();
                // The serial comes from the intent rather than from mOrderDetail.
                body.order_sn = mOrderSn;
                WebServiceIf.IResponseCallback callbackIf = new WebServiceIf.IResponseCallback() {

                    @Override
                    public void onResponse(String response) throws JSONException {
                        if (!TextUtils.isEmpty(response)) {
                            Gson gson = new Gson();
                            try {
                                RefundDetailResponseObject responseObj = gson.fromJson(response, RefundDetailResponseObject.class);
                                ResponseHeader header = responseObj.header;
                                if ("0".equals(header.ret)) { // 数据请求成功
                                    RefundDetailResponseBody responseBody = responseObj.body;
                                    Intent intent = new Intent(MyOrderDetailActivity.this, RefundInfoActivity.class);
                                    Bundle bundle = new Bundle();
                                    // The refund body goes inside a nested bundle under the extra
                                    // "bundle", with the key "body".
                                    bundle.putSerializable("body", responseBody);
                                    intent.putExtra("bundle", bundle);
                                    startActivity(intent);
                                    // 关闭加载提示框
                                    mLoadingDialog.dismiss();
                                } else {// 关闭加载提示框
                                    mLoadingDialog.dismiss();
                                    ToastUtil.showToast(MyOrderDetailActivity.this, header.errMsg);
                                }
                            } catch (JsonSyntaxException e) {
                                mLoadingDialog.dismiss();
                                ToastUtil.showToast(MyOrderDetailActivity.this, "Json解析失败!");
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mLoadingDialog.dismiss();
                        ToastUtil.showToast(MyOrderDetailActivity.this, R.string.request_fail_warning);
                        dismissProgressDialog();
                    }
                };
                WebServiceIf.refundDetail(this, body, callbackIf);
                break;
            case R.id.tv_delay:
                // Whole days left before the last receipt time, cut toward zero: 3.9 days gives 3,
                // and half a day past the deadline, -43,200,000 ms, still gives 0, since -0.5 cuts
                // to 0.
                int timeInteval = (int) ((mOrderDetail.last_receipt_time - mOrderDetail.currentTime) / 24 / 3600000);
                // More than 3 days left only shows a toast, 0 to 3 opens the dialog, and a full
                // day or more past the deadline, a negative count, does nothing.
                if (timeInteval > 3) {
                    ToastUtil.showToast(this, "时机未到，稍安勿躁");
                } else if (timeInteval >= 0 && timeInteval <= 3) {
                    mDialog = new Dialog(this);
                    mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);/* 去除标题 */
                    mDialog.setContentView(R.layout.dialog_order_delay);
                    TextView tvDelayTime = (TextView) mDialog.findViewById(R.id.tv_delay_time);
                    Button btnConfimDelay = (Button) mDialog.findViewById(R.id.btn_confim_delay);
                    Button btnCancelDelay = (Button) mDialog.findViewById(R.id.btn_cancel_delay);
                    // The extension adds 15 days, 15 × 86,400,000 = 1,296,000,000 ms, counted from
                    // the current last receipt time and not from now.
                    Long delayToTime = mOrderDetail.last_receipt_time + 15 * 24 * 60 * 60 * 1000l;
                    Time delayToDate = DateUtils.getTimeByTimeMillis(delayToTime);
                    mDelayDateStr = delayToDate.year + "年" + delayToDate.month + "月" + delayToDate.date + "日";
                    String delayStr = "您将延长收货时间至" + mDelayDateStr + "?";

                    tvDelayTime.setText(delayStr);
                    btnConfimDelay.setOnClickListener(new View.OnClickListener() {

                        // Confirming sends operation 3, and the dialog stays open until that
                        // request succeeds, at which point operationOrder dismisses it.
                        @Override
                        public void onClick(View v) {
                            // 3：延长收货，通知服务
                            operationOrder(3);

                        }
                    });

                    btnCancelDelay.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            mDialog.dismiss();
                        }
                    });

                    mDialog.show();
                }

                break;
            case R.id.tv_cancleOrder:
                // Cancel sends operation 1 straight away, with no confirmation step.
                operationOrder(1);
                break;
            case R.id.tv_payment:
                // The action is chosen by the label initData put on tv_payment, not by status_num
                // itself.
                if ("申请退款".equals(mTvOperation.getText())) {
                    i = new Intent(this, ApplyRefundActivity.class);
                    bundle = new Bundle();
                    // The refund screen receives the whole order and a null refundDetail. isRefund
                    // is true for a refund and false for after-sales.
                    bundle.putSerializable("order", mOrderDetail);
                    bundle.putSerializable("refundDetail", null);
                    bundle.putBoolean("isRefund", true);
                    i.putExtras(bundle);
                    startActivity(i);
                    // finish removes this screen, so backing out of the refund screen does not
                    // come back here.
                    finish();
                } else if ("付款".equals(mTvOperation.getText())) {
                    i = new Intent(this, OrderPaymentActivity.class);
                    bundle = new Bundle();
                    GoodsDetail goodsDetail = new GoodsDetail();
                    goodsDetail.goods_img_url_list = new ArrayList<String>();
                    goodsDetail.goods_img_url_list.add(mOrderDetail.goods_img_url);
                    goodsDetail.goods_name = mOrderDetail.goods_name;
                    // The unit price is derived from the product total. For example, 60 over 3
                    // items gives 20.00, and concatenating with "" turns it into a string.
                    goodsDetail.intervalPrice = mOrderDetail.total_product_price.divide(new BigDecimal(mOrderDetail.quantity), 2, RoundingMode.HALF_UP) + "";
                    // The order's online state is passed on as the goods' commodity type number.
                    goodsDetail.commodity_type_number = mOrderDetail.order_online_state;
                    goodsDetail.promotion_number = mOrderDetail.promotion_number;
                    bundle.putSerializable("goodsDetail", goodsDetail);
                    i.putExtra("bundle", bundle);
                    i.putExtra("count", mOrderDetail.quantity);
                    i.putExtra("order_sn", mOrderSn);
                    // Besides the goods bundle, the payment screen gets the count, the existing
                    // order serial, the total as a double and payFlag true.
                    i.putExtra("totalPrice", mOrderDetail.total_account.doubleValue());
                    i.putExtra("payFlag", true);
                    startActivity(i);
                    finish();
                } else if ("确认收货".equals(mTvOperation.getText())) {
                    // 2：确认收货
                    operationOrder(2);
                } else if ("申请售后".equals(mTvOperation.getText())) {
                    i = new Intent(this, ApplyRefundActivity.class);
                    bundle = new Bundle();
                    bundle.putSerializable("order", mOrderDetail);
                    bundle.putSerializable("refundDetail", null);
                    // Same extras as the refund case, except that isRefund is false.
                    bundle.putBoolean("isRefund", false);
                    i.putExtras(bundle);
                    startActivity(i);
                    finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 功能：操作订单（1 取消订单，2 确认收货，3延长收货时间）
     */
    private void operationOrder(int type) { // 更新操作后的订单状态
        mLoadingDialog.dismiss();
        mLoadingDialog.show();
        OrderOperationRequestBody body = new OrderOperationRequestBody();
        body.type = type + "";
        // Uses the serial of the loaded order, so a call is valid only after a detail fetch has
        // succeeded.
        body.order_sn = mOrderDetail.order_sn;

        WebServiceIf.IResponseCallback callbackIf = new WebServiceIf.IResponseCallback() {

            @Override
            public void onResponse(String response) throws JSONException {
                if (response != null && !TextUtils.isEmpty(response)) {
                    Gson gson = new Gson();
                    try {
                        OrderOperationResponseObject responseObj = gson.fromJson(response, OrderOperationResponseObject.class);
                        ResponseHeader header = responseObj.header;
                        if ("0".equals(header.ret)) {
                            // 设置刷新订单列表标志以及订单详情标志为true
                            SharedPreferencesInfo.saveTagBoolean(MyOrderDetailActivity.this, "refreshMyOrderList", true);
                            // Setting the detail flag means the next onResume reloads once more,
                            // on top of the reload started below.
                            SharedPreferencesInfo.saveTagBoolean(MyOrderDetailActivity.this, "refreshMyOrderDetail", true);
                            switch (type) {
                                case 1:
                                    ToastUtil.showToast(MyOrderDetailActivity.this, "订单取消成功");
                                    getOrderDetail();
                                    break;
                                case 2:
                                    ToastUtil.showToast(MyOrderDetailActivity.this, "确认收货成功");
                                    getOrderDetail();
                                    break;
                                case 3:
                                    // Only the delay operation closes a dialog, and only on
                                    // success; mDelayDateStr is the date worked out when that
                                    // dialog opened.
                                    mDialog.dismiss();
                                    ToastUtil.showToast(MyOrderDetailActivity.this, "已延长收货至" + mDelayDateStr);
                                    getOrderDetail();
                                    break;
                            }
                            mLoadingDialog.dismiss();
                        } else {
                            mLoadingDialog.dismiss();
                            // Each failure toast joins the server errMsg with a message for that
                            // operation type.
                            switch (type) {
                                case 1:
                                    ToastUtil.showToast(MyOrderDetailActivity.this,
                                            header.errMsg + "，" + "订单取消失败");
                                    break;
                                case 2:
                                    ToastUtil.showToast(MyOrderDetailActivity.this,
                                            header.errMsg + "，" + "确认收货失败");
                                    break;
                                case 3:
                                    ToastUtil.showToast(MyOrderDetailActivity.this,
                                            header.errMsg + "，" + "延长收货失败");
                                    break;
                            }
                        }
                    } catch (Exception e) {
                        // A parse error or a missing header ends here with a generic failure
                        // toast.
                        e.printStackTrace();
                        mLoadingDialog.dismiss();
                        ToastUtil.showToast(MyOrderDetailActivity.this, "操作失败");
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                mLoadingDialog.dismiss();
                ToastUtil.showToast(MyOrderDetailActivity.this, R.string.request_fail_warning);
            }
        };
        WebServiceIf.orderOperation(this, body, callbackIf);
    }

    /**
     * The first call redraws the whole detail with all codes listed, and later calls only show a
     * toast.
     */
    public void moreTicket(View v) {
        if (!seeAllTicket) {
            seeAllTicket = true;
            initData();
        } else {
            ToastUtil.showToast(this, "已查看所有消费券!");
        }
    }

}

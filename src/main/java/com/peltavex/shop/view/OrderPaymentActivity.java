/*
 * Lets the user review a purchase, pick a payment method from a server-supplied list, and pay
 * through the Alipay SDK. onCreate reads the intent extras, builds the views and the list adapter,
 * requests the payment methods and fills the price labels. Pressing confirm with method "1" posts
 * the order to the server. The reply's content list supplies the Alipay order fields and signing
 * key; the signed order string goes to PayTask on a worker thread, and the result returns through
 * mHandler. On status "9000" the handler reports the payment to the server and opens
 * BuyOkActivity.
 */
package com.peltavex.shop.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.peltavex.shop.entity.GoodsDetail;
import com.peltavex.shop.entity.OrderPayRequestBody;
import com.peltavex.shop.entity.OrderPayResponseObject;
import com.peltavex.shop.entity.PaymentConfig;
import com.peltavex.shop.entity.PaymentConfigResponseObject;
import com.peltavex.shop.utils.LogUtils;
import com.peltavex.swifi.R;
import com.peltavex.swifi.activity.HkActivity;
import com.peltavex.swifi.alipay.PayResult;
import com.peltavex.swifi.alipay.SignUtils;
import com.peltavex.swifi.model.RequestBody;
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

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Clicks on the confirm view arrive through onClick; the checked-change callback has only an empty
 * default branch, so it takes no action for any button.
 */
public class OrderPaymentActivity extends HkActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
    protected static final String TAG = OrderPaymentActivity.class.getSimpleName();
    /**
     * Message code the payment thread posts to mHandler; handleMessage acts on no other value.
     */
    protected static final int RQF_PAY = 102;
    private TextView mTvConfirmSubmit;       // 确认提交按钮
    private TextView mTvGoodsName;           // 商品名称
    private TextView mTvPayCount;            // 购买数量
    private TextView mTvGoodsPrice;          // 商品价格
    private TextView mTvTotalPrice;          // 合计价格
    private Dialog mDialog;
    private ListView mLvPaymentConfig;

    /**
     * Static, so every instance shares it; getIntentParams reads the extras only while it is
     * false, and onDestroy sets it back to false.
     */
    public static Boolean mFlag = false;
    private GoodsDetail mGoodsDetail;
    private String mOrderSn;
    /**
     * Defaults to 1 when the "count" extra is absent; it is only displayed, never sent to the
     * server here.
     */
    private int mCount;
    private double mTotalPrice;
    /**
     * Number of the selected payment config. It starts as "0", which onClick treats as "nothing
     * chosen". It becomes the first config's number once the list loads, and changes on each list
     * item click.
     */
    private String mPayType = "0";
    private String mSpecification;           // 规格
    private List<PaymentConfig> mList;        // 支付方式列表
    /**
     * Holds the callback built by the latest orderPay call.
     */
    private WebServiceIf.IResponseCallback callbackIf = null;

    public static Activity myInstance; // 保存当前Activity实例

    /**
     * Cleared in onClick before orderPay("1") starts. It is set back in the RQF_PAY handler and on
     * each error path in callback_fun, so a second tap cannot submit while a request or payment is
     * in flight.
     */
    public boolean mPayButtonClickable = true; // ‘确认并支付按钮’ 的可点击属性
    private TitleBar orderpaymentTitlebar;
    private PaymentConfigAdapter adapter;

    /**
     * These fields are filled from the server's pay reply in callback_fun and read by
     * getNewOrderInfo, so they must all be assigned before that call.
     */
    private String subject = "";   // 商品的标题/交易标题/订单标题/订单关键字等
    private String body = "";      // 商品的描述信息
    private String price = "0";             // 价格
    private String orderinfo = "";          // 完整的符合支付宝参数规范的订单信息
    private String notify_url = "";
    private String out_trade_no = "";

    /**
     * Static and overwritten from content entries 5 to 7 on each successful pay reply, so the
     * latest reply's values are the ones used for signing.
     */
    public static String RSA_PRIVATE = ""; // 商户私钥，由服务器返回
    public static String SELLER = "";
    public static String PARTNER = "";     // 商户Partener

    /**
     * Builds the unsigned order as key="value" pairs joined by &, each value wrapped in double
     * quotes, e.g. partner="P"&seller_id="S"&out_trade_no="N"... callback_fun signs exactly this
     * string and then appends the sign and sign_type pairs after it, so the string passed to pay
     * begins with the signed text unchanged.
     */
    private String getNewOrderInfo() {
        String orderInfo = "partner=" + "\"" + PARTNER + "\"";
        orderInfo += "&seller_id=" + "\"" + SELLER + "\"";
        orderInfo += "&out_trade_no=" + "\"" + out_trade_no + "\"";

        orderInfo += "&subject=" + "\"" + subject + "\"";
        orderInfo += "&body=" + "\"" + body + "\"";
        orderInfo += "&total_fee=" + "\"" + price + "\"";
        orderInfo += "&notify_url=" + "\"" + notify_url + "\"";

        // Order-independent parameters come after the per-order ones with fixed values.
        orderInfo += "&service=\"mobile.securitypay.pay\"";
        orderInfo += "&payment_type=\"1\"";
        orderInfo += "&_input_charset=\"utf-8\"";
        orderInfo += "&it_b_pay=\"30m\"";
        orderInfo += "&return_url=\"m.alipay.com\"";

        return orderInfo;
    }

    /**
     * The pair is appended last, after the sign pair, in callback_fun; it names RSA as the
     * signature type used by SignUtils.sign there.
     */
    private String getSignType() {
        String getSignType = "sign_type=\"RSA\"";
        return getSignType;
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity,
     * which is the main thread. That lets the payment thread hand its result back for dialogs,
     * toasts and navigation.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case RQF_PAY: {
                    // Re-enabled before the status is inspected, so the button works again
                    // whatever the outcome.
                    mPayButtonClickable = true;
                    PayResult payResult = (PayResult) msg.obj;
                    String resultStatus = payResult.getResultStatus();
                    // The 9000 branch shows a loading dialog, marks the order views for refresh,
                    // and reports the payment to the server with pay_type "1" before leaving this
                    // screen.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        mDialog = LoadingDialog.createLoadingDialog(OrderPaymentActivity.this);
                        mDialog.show();

                        // 支付成功后，需要更新我的订单列表和订单明细
                        SharedPreferencesInfo.saveTagBoolean(OrderPaymentActivity.this, "refreshMyOrderList",
                                true);
                        SharedPreferencesInfo.saveTagBoolean(OrderPaymentActivity.this, "refreshMyOrderDetail",
                                true);
                        OrderPayRequestBody body = new OrderPayRequestBody();
                        body.order_sn = mOrderSn;
                        // The commodity type number is turned into a string by concatenation with
                        // "".
                        body.type = "" + mGoodsDetail.commodity_type_number;
                        body.pay_type = "1";
                        // This local callback shadows the callbackIf field, which keeps pointing
                        // at the callback from orderPay.
                        WebServiceIf.IResponseCallback callbackIf = new WebServiceIf.IResponseCallback() {
                            @Override
                            public void onResponse(String response) throws JSONException {
                                // An empty reply only closes the dialog; the user stays on this
                                // screen with no message.
                                if (response == null || TextUtils.isEmpty(response)) {
                                    mDialog.dismiss();
                                    return;
                                }

                                Gson gson = new Gson();
                                try {
                                    OrderPayResponseObject responseObj = gson.fromJson(response,
                                            OrderPayResponseObject.class);
                                    ResponseHeader header = responseObj.header;
                                    // A header ret of "0" is the success test in every response
                                    // this file handles.
                                    if ("0".equals(header.ret)) {
                                        Intent intent = new Intent(OrderPaymentActivity.this, BuyOkActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putSerializable("goodsDetail", mGoodsDetail);
                                        bundle.putString("orderSn", mOrderSn);
                                        bundle.putString("specification", mSpecification);
                                        // The cast needs ticket_code to be an ArrayList at
                                        // runtime. Any other List type throws ClassCastException,
                                        // which the catch below reports as a parse error.
                                        bundle.putStringArrayList("ticketCode",
                                                (ArrayList<String>) responseObj.body.ticket_code);
                                        bundle.putString("endTime", responseObj.body.end_time);
                                        bundle.putString("refundRemind", responseObj.body.message);
                                        intent.putExtra("bundle", bundle);
                                        startActivity(intent);
                                        // finish removes this screen, so going back from
                                        // BuyOkActivity does not return to the payment page.
                                        finish();
                                    } else {
                                        ToastUtil.showToast(getBaseContext(), header.errMsg);
                                    }
                                    // Runs after both the success and the error branch, so the
                                    // dialog closes even after finish.
                                    mDialog.dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    mDialog.dismiss();
                                    ToastUtil.showToast(getBaseContext(), "json解析出错!");
                                }
                            }

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                mDialog.dismiss();
                                ToastUtil.showToast(getBaseContext(), R.string.request_fail_warning);
                            }
                        };
                        WebServiceIf.orderPay(getBaseContext(), body, callbackIf);
                    } else {
                        // 判断resultStatus 为非“9000"则代表可能支付失败
                        // “8000"代表支付结果因为支付渠道原因或系统原因还在等待支付结果确认，
                        // 最终交易是否成功以服务端异步通知为准（小概率状态）
                        if (TextUtils.equals(resultStatus, "8000")) {
                            ToastUtil.showToast(OrderPaymentActivity.this, "支付结果确认中...");
                        } else {
                            // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                            ToastUtil.showToast(OrderPaymentActivity.this, payResult.getMemo());
                        }
                    }
                }
                    break;
            }
        }
    };

    /**
     * 支付方式列表的适配器
     */
    class PaymentConfigAdapter extends BaseAdapter {
        /**
         * Set from mList when the adapter is built; that happens in initAdapter before
         * getPaymentConfig replies, so it is null until setPayments supplies the loaded list.
         */
        private List<PaymentConfig> payments;
        private Context context;
        private RequestQueue mRequestQueue;
        private ImageLoader mImageLoader;
        private LayoutInflater layoutInflater;
        /**
         * Empty until a row is clicked or the first getView runs, which then defaults it to the
         * first item's number.
         */
        private String selectedId;

        public PaymentConfigAdapter() {
            payments = mList;
            context = OrderPaymentActivity.this;
            mRequestQueue = VolleyRequest.getInstance(context);
            mImageLoader = new ImageLoader(mRequestQueue, BitmapCache.getInstance(OrderPaymentActivity.this));
            layoutInflater = LayoutInflater.from(context);
        }

        /**
         * @param payments 支付方式列表
         */
        public void setPayments(List<PaymentConfig> payments) {
            this.payments = payments;
        }

        /**
         * @param selectedId 选中的支付方式编号
         */
        public void setIsSelected(String selectedId) {
            this.selectedId = selectedId;
        }

        @Override
        public int getCount() {
            // A null or empty list reports zero rows, so the list never calls getView without
            // data.
            return (payments != null && payments.size() > 0) ? payments.size() : 0;
        }

        @Override
        public PaymentConfig getItem(int position) {
            // Returns null for an empty list; onItemClick casts this value and reads from it.
            return (payments != null && payments.size() > 0) ? payments.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id.
            return position;
        }

        /**
         * Caches each row's child views in the view tag, so recycled rows skip the findViewById
         * lookups.
         */
        private class ViewHolder {
            ImageView ivPaymentLogo;
            TextView tvPaymentName;
            TextView tvPaymentRemark;
            ImageView cbIsSelect;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // The item is fetched before anything else, relying on getCount returning 0 for a null
            // list so this is reached only with data.
            PaymentConfig payment = payments.get(position);
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = layoutInflater.inflate(R.layout.item_payment, parent, false);
                holder.ivPaymentLogo = (ImageView) convertView.findViewById(R.id.iv_payment_logo);
                holder.tvPaymentName = (TextView) convertView.findViewById(R.id.tv_peyment_name);
                holder.tvPaymentRemark = (TextView) convertView.findViewById(R.id.tv_payment_remark);
                holder.cbIsSelect = (ImageView) convertView.findViewById(R.id.cb_payment_isselect);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            try {
                // The listener shows image_bg while the logo loads and again if loading fails.
                ImageLoader.ImageListener mImgListener = ImageLoader.getImageListener(holder.ivPaymentLogo,
                        R.drawable.image_bg, R.drawable.image_bg);

                // A null or empty logo URL skips the request entirely.
                if (payment.payment_logo != null && !"".equals(payment.payment_logo)) {
                    mImageLoader.get(payment.payment_logo, mImgListener);
                }
            } catch (Exception e) {
                ToastUtil.showToast(context, "加载图片失败");
                e.printStackTrace();
            }
            holder.tvPaymentName.setText(payment.payment_config_name);
            holder.tvPaymentRemark.setText(payment.description);
            // The selection image is display-only; clicks go to the list's item listener instead.
            holder.cbIsSelect.setEnabled(false);

            // Defaulting to the first item matches getPaymentConfig setting mPayType to the first
            // config number, so the check mark and mPayType agree before any click.
            if (TextUtils.isEmpty(selectedId)) {
                // 如果没有选中的标识符，则默认选中第一个
                selectedId = payments.get(0).payment_config_number;
            }

            // Exactly the row whose number equals selectedId gets the checked image; with
            // duplicate numbers every matching row would show checked.
            if (selectedId.equals(payment.payment_config_number)) {
                holder.cbIsSelect.setImageResource(R.drawable.pay_checked);
            } else {
                holder.cbIsSelect.setImageResource(R.drawable.pay_unchecked);
            }
            return convertView;
        }
    }

    /**
     * initAdapter, getPaymentConfig and initData all use these views, so this must run first.
     */
    private void initView() {
        mTvConfirmSubmit = (TextView) findViewById(R.id.tv_confirm_submit);
        mTvConfirmSubmit.setOnClickListener(this);
        mTvGoodsName = (TextView) findViewById(R.id.tv_productName);
        mTvPayCount = (TextView) findViewById(R.id.tv_pay_count);
        mTvGoodsPrice = (TextView) findViewById(R.id.tv_pay_price);
        mTvTotalPrice = (TextView) findViewById(R.id.tv_pay_total);
        mLvPaymentConfig = (ListView) findViewById(R.id.lv_payment_config);
    }

    /**
     * 获取支付方式列表
     */
    private void getPaymentConfig() {
        WebServiceIf.getPaymentConfig(this, new RequestBody(), new WebServiceIf.IResponseCallback() {

            @Override
            public void onResponse(String response) throws JSONException {
                if (response == null || TextUtils.isEmpty(response)) {
                    return;
                }
                Gson gson = new Gson();
                try {
                    PaymentConfigResponseObject responseObj = gson.fromJson(response,
                            PaymentConfigResponseObject.class);
                    ResponseHeader header = responseObj.header;
                    if ("0".equals(header.ret)) {
                        mList = responseObj.body.configList;
                        // mPayType is only overwritten when the list has entries. With an empty
                        // list it stays "0", and pressing confirm asks the user to choose a
                        // method.
                        if (mList.size() != 0) {
                            mPayType = mList.get(0).payment_config_number;
                        }
                        // Sizes the list to fit every row at 57dp plus 2dp, converted to pixels,
                        // e.g. 3 methods give 3*57+2 = 173dp. A null configList throws here and
                        // reaches the catch below.
                        mLvPaymentConfig.getLayoutParams().height = AppUtil.dp2px(OrderPaymentActivity.this,
                                (mList.size() * 57 + 2));
                        // The adapter gets the new list before notifyDataSetChanged, so getCount
                        // sees the loaded rows when the list redraws.
                        adapter.setPayments(mList);
                        adapter.notifyDataSetChanged();
                    } else {
                        ToastUtil.showToast(OrderPaymentActivity.this, header.errMsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showToast(OrderPaymentActivity.this, "获取支付方式失败");
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.w("", "VolleyRequest onErrorResponse=" + error);
                ToastUtil.showToast(OrderPaymentActivity.this, R.string.request_fail_warning);
            }
        });
    }

    /**
     * getIntentParams must precede initData, which reads mGoodsDetail. initAdapter must precede
     * getPaymentConfig, whose reply calls into the adapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_payment);
        getIntentParams();

        // Kept in a static field, so it stays set after this activity is destroyed.
        myInstance = this;
        orderpaymentTitlebar = (TitleBar) findViewById(R.id.orderpayment_titlebar);
        orderpaymentTitlebar.setLeftIconVisibility(true);
        orderpaymentTitlebar.setLeftIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        initView();
        initAdapter();
        getPaymentConfig();
        initData();
    }

    /**
     * 初始化支付方式列表的适配器及点击事件
     */
    private void initAdapter() {
        adapter = new PaymentConfigAdapter();
        mLvPaymentConfig.setAdapter(adapter);
        // A click stores the row's number both as the pay type to submit and as the adapter's
        // selection, then redraws so the check mark moves.
        mLvPaymentConfig.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PaymentConfig config = (PaymentConfig) parent.getItemAtPosition(position);
                mPayType = config.payment_config_number;
                adapter.setIsSelected(mPayType);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 获取意图参数
     */
    private void getIntentParams() {
        Intent intent = getIntent();
        dismissProgressDialog();

        // While mFlag is true, no extras are read and mGoodsDetail stays null.
        if (!mFlag) {
            // Requires a "bundle" extra holding a serialized GoodsDetail under "goodsDetail";
            // without the bundle, getSerializable is called on null.
            mGoodsDetail = (GoodsDetail) intent.getBundleExtra("bundle").getSerializable("goodsDetail");
            mOrderSn = intent.getStringExtra("order_sn");
            mCount = intent.getIntExtra("count", 1);
            // Defaults to 0.00, which initData shows as "0.00元".
            mTotalPrice = intent.getDoubleExtra("totalPrice", 0.00);
            dismissProgressDialog();

            mSpecification = intent.getStringExtra("specification");
        }
    }

    /**
     * Needs mGoodsDetail, set by getIntentParams; a null value fails on the first line.
     */
    private void initData() {
        String goodsName = "";
        // A promotion_number of 1 gets the 【秒杀】 prefix; any other value gets 【抢购】.
        if (mGoodsDetail.promotion_number == 1) {
            goodsName = "【秒杀】";
        } else {
            goodsName = "【抢购】";
        }

        goodsName += mGoodsDetail.goods_name;
        mTvGoodsName.setText(goodsName);
        mTvPayCount.setText("" + mCount);
        DecimalFormat df = new DecimalFormat("0.00");
        // The "0.00" pattern always shows two decimals, e.g. a unit price of 12.5 displays as
        // "12.50元" and a total of 25.0 as "25.00元".
        mTvGoodsPrice.setText(df.format(new BigDecimal(mGoodsDetail.intervalPrice)) + "元");    // 商品单价
        mTvTotalPrice.setText(df.format(mTotalPrice) + "元");    // 合计
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int id = buttonView.getId();
        switch (id) {
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Returns early while a submit or payment is in progress, so repeat taps are ignored.
        if (!mPayButtonClickable) // 按钮不可点击标记
        {
            return;
        }

        int id = v.getId();
        switch (id) {
            case R.id.tv_confirm_submit: {
                // Only "1" starts a payment. "2" to "4" show that the method is unavailable, "0"
                // asks the user to choose, and any other value does nothing.
                if ("1".equals(mPayType)) {
                    // 支付宝支付
                    mTvConfirmSubmit.setClickable(mPayButtonClickable);
                    mPayButtonClickable = false; // 设置‘确认并支付’按钮不可点击
                    orderPay("1");
                } else if ("2".equals(mPayType)) {
                    ToastUtil.showToast(this, "该支付方式暂未开通!");
                } else if ("3".equals(mPayType)) {
                    ToastUtil.showToast(this, "该支付方式暂未开通!");
                } else if ("4".equals(mPayType)) {
                    ToastUtil.showToast(this, "该支付方式暂未开通!");
                } else if ("0".equals(mPayType)) {
                    ToastUtil.showToast(this, "请选择支付方式!");
                }
                break;
            }
        }
    }

    /**
     * 提交支付
     *
     * @param payType 支付方式
     */
    private void orderPay(String payType) {
        // The dialog is kept in mDialog so the response callback can dismiss it.
        mDialog = LoadingDialog.createLoadingDialog(this);
        mDialog.show();
        OrderPayRequestBody body = new OrderPayRequestBody();
        body.order_sn = mOrderSn;
        // The request takes mPayType; the payType argument is only passed on to callback_fun, and
        // both are "1" when reached from onClick.
        body.pay_type = mPayType;
        callbackIf = callback_fun(payType);
        WebServiceIf.payByAliAndWeix(this, body, callbackIf);
    }

    /**
     * On success with pay type "1", the reply's content list supplies entries 0 and 2 to 7 in a
     * fixed order. A list with fewer than eight entries throws IndexOutOfBoundsException, which
     * the outer catch turns into a pay_error toast and re-enables the button.
     */
    private WebServiceIf.IResponseCallback callback_fun(final String payType) {
        WebServiceIf.IResponseCallback callbackIf = new WebServiceIf.IResponseCallback() {
            @Override
            public void onResponse(String response) {
                if (response != null && !TextUtils.isEmpty(response)) {
                    Gson gson = new Gson();
                    try {
                        OrderPayResponseObject responseObj = gson.fromJson(response, OrderPayResponseObject.class);
                        ResponseHeader header = responseObj.header;
                        if ("0".equals(header.ret)) {
                            List<String> content = responseObj.body.content;
                            // 返回内容含商户私钥，只记录条数
                            LogUtils.e(OrderPaymentActivity.this, TAG, "content size:" + content.size());
                            if (mPayType.equals("1")) {   // 返回支付宝支付 所需的body
                                subject = content.get(0);
                                body = "heikuai";
                                price = content.get(2);
                                notify_url = content.get(3);
                                out_trade_no = content.get(4);
                                PARTNER = content.get(5);
                                SELLER = content.get(6);
                                RSA_PRIVATE = content.get(7);
                                // Built only after all fields above are assigned, because
                                // getNewOrderInfo reads them.
                                orderinfo = getNewOrderInfo();

                                // 对订单做RSA 签名，并对sign 做URL编码
                                String sign = URLEncoder.encode(SignUtils.sign(orderinfo, RSA_PRIVATE), "UTF-8");

                                // 完整的符合支付宝参数规范的订单信息
                                orderinfo = orderinfo + "&sign=\"" + sign + "\"&" + getSignType();
                                try {
                                    // PayTask.pay blocks until the user finishes in the Alipay
                                    // flow, so it runs on a separate thread. Its result string is
                                    // wrapped in PayResult and posted to mHandler as RQF_PAY.
                                    Thread payThread = new Thread() {
                                        @Override
                                        public void run() {
                                            // 构造PayTask 对象
                                            PayTask alipay = new PayTask(OrderPaymentActivity.this);
                                            // 调用支付接口，获取支付结果
                                            LogUtils.e(OrderPaymentActivity.this, TAG, "orderinfo:" + orderinfo);
                                            String result = alipay.pay(orderinfo);
                                            PayResult payResult = new PayResult(result);
                                            Message msg = new Message();
                                            msg.what = RQF_PAY;
                                            msg.obj = payResult;
                                            mHandler.sendMessage(msg);

                                        }
                                    };

                                    payThread.start();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    LogUtils.e(OrderPaymentActivity.this, TAG, "Exception:" + ex.getMessage());
                                    mPayButtonClickable = true; // 设置‘确认并支付’按钮可点中，否则若发生异常则按钮就不再可点击
                                    Toast.makeText(getBaseContext(), R.string.pay_error, Toast.LENGTH_SHORT).show();
                                }
                            } else if (mPayType.equals("2")) {   // 微信支付暂未处理
                            } else if (mPayType.equals("3")) { // 财付通支付暂未处理
                            } else if (mPayType.equals("4")) { // 银联支付暂未处理
                            }
                        } else {
                            mPayButtonClickable = true; // 设置‘确认并支付’按钮可点中，以免服务器返回错误数据时按钮就不再可点击
                            ToastUtil.showToast(OrderPaymentActivity.this, header.errMsg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        mPayButtonClickable = true; // 设置‘确认并支付’按钮可点中
                        LogUtils.e(OrderPaymentActivity.this, TAG, "Exception:" + e.getMessage());
                        ToastUtil.showToast(OrderPaymentActivity.this, R.string.pay_error);
                        mPayButtonClickable = true; // 设置‘确认并支付’按钮可点中
                    }
                } else {
                    mPayButtonClickable = true; // 空回复：设置‘确认并支付’按钮可点中
                }
                // Reached on every response path, including after the payment thread starts; on
                // success the handler later opens its own loading dialog.
                mDialog.dismiss();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure re-enables the button, reports the failure and closes the
                // dialog, and no payment thread is started.
                mPayButtonClickable = true;

                ToastUtil.showToast(OrderPaymentActivity.this, R.string.request_fail_warning);
                mDialog.dismiss();
            }
        };

        return callbackIf;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resetting the shared static flag lets the next instance read its intent extras again.
        mFlag = false;
    }

}

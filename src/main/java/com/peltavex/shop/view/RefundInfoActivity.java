/*
 * Shows the details of a single refund and lets the user act on it. onCreate reads a serialized
 * RefundDetailResponseBody from the launching intent and keeps its RefundDetail in mRefundDetail.
 * It then binds the views and calls initData, which fills them and chooses which blocks are
 * visible. onClick sends the title bar back, opens RefundDetailsActivity with the refund state
 * list as JSON, or uses the action button. That button opens either logistics entry or a new
 * refund application, depending on the label initData left on it, and then finishes this screen.
 */
package com.peltavex.shop.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.peltavex.shop.entity.OrderDetail;
import com.peltavex.shop.entity.RefundDetail;
import com.peltavex.shop.entity.RefundDetailResponseBody;
import com.peltavex.shop.entity.RefundState;
import com.peltavex.shop.utils.DateUtils;
import com.peltavex.swifi.R;
import com.peltavex.swifi.activity.HkActivity;
import com.peltavex.swifi.network.VolleyRequest;
import com.peltavex.swifi.util.BitmapCache;
import com.peltavex.swifi.util.ToastUtil;
import com.peltavex.swifi.view.TitleBar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.DecimalFormat;
import java.util.List;

public class RefundInfoActivity extends HkActivity implements View.OnClickListener{
    private TitleBar mTitleBar;
    
    private ImageView mIvProduct;
    private TextView mTvProductName;
    private TextView mTvDetailTotalPrice;
    private TextView mTvDetailCount;
    private TextView mTvRefundCode;
    private TextView mTvRefundMoney;
    private TextView mTvRefundReason;
    private TextView mTvRefundExplain;
    private TextView mTvRefuseReason;
    private TextView mTvRefuseTime;
    private TextView mTvApplyTime;
    private TextView mTvRefundStatus;
    private TextView mTvProductSpecification;
    
    private LinearLayout mLlRefundStatus;
    private LinearLayout mLlRefuse;
    
    private Button mBtnWriteLogisticsNum;
    
    private RelativeLayout mRlInputDeliveryCode;
    
    private ImageView mIvIsSeckill;
    
    public RefundDetail mRefundDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund_info);
        // Precondition: the intent must carry a bundle extra "bundle" holding a serializable under
        // "body", and the cast assumes it is a RefundDetailResponseBody.
        Bundle bundle = this.getIntent().getBundleExtra("bundle");
        RefundDetailResponseBody responseBody = (RefundDetailResponseBody)bundle.getSerializable("body");
        
        // initData and onClick both read mRefundDetail, so it has to be assigned here before
        // initData is called.
        mRefundDetail = responseBody.refundDetail;
        
        mTitleBar = (TitleBar)findViewById(R.id.tb_refund_info);
        
        mIvProduct = (ImageView)findViewById(R.id.rinfo_iv_product);
        mTvProductName = (TextView)findViewById(R.id.rinfo_tv_product_name);
        mTvDetailTotalPrice = (TextView)findViewById(R.id.rinfo_tv_detail_total_price);
        mTvDetailCount = (TextView)findViewById(R.id.rinfo_tv_detail_count);
        mTvRefundCode = (TextView)findViewById(R.id.rinfo_tv_refund_code);
        mTvRefundMoney = (TextView)findViewById(R.id.rinfo_tv_refund_money);
        mTvRefundReason = (TextView)findViewById(R.id.rinfo_tv_refund_reason);
        mTvRefundExplain = (TextView)findViewById(R.id.rinfo_tv_refund_explain);
        mTvRefuseReason = (TextView)findViewById(R.id.tv_refuse_reason);
        mTvRefuseTime = (TextView)findViewById(R.id.tv_refuse_time);
        mTvApplyTime = (TextView)findViewById(R.id.rinfo_tv_apply_time);
        mTvRefundStatus = (TextView)findViewById(R.id.tv_refund_status);
        mTvProductSpecification = (TextView)findViewById(R.id.tv_product_specification);
        
        
        mLlRefundStatus = (LinearLayout)findViewById(R.id.rinfo_tv_refund_status);
        mLlRefuse = (LinearLayout)findViewById(R.id.ll_refuse);
        
        mBtnWriteLogisticsNum = (Button)findViewById(R.id.btn_write_logistics_num);
        
        mRlInputDeliveryCode = (RelativeLayout)findViewById(R.id.rl_input_delivery_code);
        
        mIvIsSeckill = (ImageView) findViewById(R.id.iv_is_seckill);
        
        // The three clickable views share this activity's onClick, which dispatches on the view
        // id.
        mLlRefundStatus.setOnClickListener(this);
        mBtnWriteLogisticsNum.setOnClickListener(this);
        mTitleBar.setOnClickListener(this);
        
        // initData is called last because it writes into every view bound above.
        initData();
    }
    
    // 初始化界面展示
    private void initData() {
        // Any exception thrown while filling the views, such as from an empty refund_state list,
        // is caught here and shown as a load-failure toast. Views set before the failure keep
        // their values.
        try {
            if(TextUtils.isEmpty(mRefundDetail.specification)){
                mTvProductSpecification.setVisibility(View.GONE);
            }else{
                mTvProductSpecification.setVisibility(View.VISIBLE);
                mTvProductSpecification.setText(mRefundDetail.specification);
            }
            
            // Only the first entry of refund_state is treated as the current state. The list must
            // not be empty, or get(0) throws into the catch below.
            String refundState = mRefundDetail.refund_state.get(0).state_name;
            
            // The delivery-code row shows only when isRefund is not "1" and the current state name
            // equals this fixed seller-confirmed text. A null isRefund counts as not "1". The
            // refusal branch further down can make the row visible again.
            if(!"1".equals(mRefundDetail.isRefund) && refundState.equals("卖家确认退款申请")){
                mRlInputDeliveryCode.setVisibility(View.VISIBLE);
            }else{
                mRlInputDeliveryCode.setVisibility(View.GONE);
            }
            
            set_goods_img(mRefundDetail.goods_img_url);
            String goodsName = mRefundDetail.goods_name;
            // promotion_number chooses a name prefix. A value of 1 also shows the flash-sale
            // badge, 2 and 3 only add a prefix, and any other value leaves the name unchanged.
            if(mRefundDetail.promotion_number == 1){
                mIvIsSeckill.setVisibility(View.VISIBLE);
                goodsName = "【秒杀】" + goodsName;
            }else if(mRefundDetail.promotion_number == 2){
                goodsName = "【抢购】" + goodsName;
            }else if(mRefundDetail.promotion_number == 3){
                goodsName = "【抽奖】" + goodsName;
            }
            mTvProductName.setText(goodsName);
            
            // The "0.00" pattern always prints two decimals, so 12.5 becomes "12.50" and 3 becomes
            // "3.00".
            DecimalFormat df = new DecimalFormat("0.00");
            mTvDetailTotalPrice.setText(df.format(mRefundDetail.total_account) + "");
            
            mTvDetailCount.setText(mRefundDetail.quantity + "");
            mTvRefundCode.setText(mRefundDetail.refund_sn);
            mTvRefundMoney.setText(df.format(mRefundDetail.refund_total) + "元");
            mTvRefundReason.setText(mRefundDetail.reason);
            mTvRefundExplain.setText(mRefundDetail.remark);
            // data_create_time goes to DateUtils as is to produce the full date and time text, and
            // refuseTime is formatted the same way below.
            mTvApplyTime.setText(DateUtils.getYearMonthDayHourMinuteSecond(mRefundDetail.data_create_time));
            mTvRefundStatus.setText(refundState);
            // Only the refund-succeeded state turns the status green. Every other state keeps the
            // color from the layout.
            if("退款成功".equals(refundState)){
                mTvRefundStatus.setTextColor(getResources().getColor(R.color.green));
            }
            // 判断是否有退款拒绝理由
            if("2".equals(mRefundDetail.isApplyOk)){
                mLlRefuse.setVisibility(View.VISIBLE);
                mTvRefuseReason.setText(mRefundDetail.refuseReason);
                mTvRefuseTime.setText(DateUtils.getYearMonthDayHourMinuteSecond(mRefundDetail.refuseTime));
                
                mRlInputDeliveryCode.setVisibility(View.VISIBLE);
                mBtnWriteLogisticsNum.setText("重新申请");
            }else{
                mLlRefuse.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showToast(this, "加载数据败!");
        }       
    }
    
    
    /**
     * Builds a Volley ImageLoader on the shared request queue and bitmap cache on each call. The
     * listener puts the default icon in mIvProduct while loading and on error, then replaces it
     * with the fetched bitmap.
     */
    public void set_goods_img(final String path) {
        
        RequestQueue mQueue = VolleyRequest.getInstance(this);
        ImageLoader imageLoader = new ImageLoader(mQueue, BitmapCache.getInstance(this));
        ImageLoader.ImageListener imgListener = ImageLoader.getImageListener(mIvProduct, R.drawable.icon_profile_default,
                R.drawable.icon_profile_default);
        imageLoader.get(path, imgListener);

    }
    
    

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tb_refund_info:
            onBackPressed();
            break;
        case R.id.rinfo_tv_refund_status:
            Intent intent = new Intent(RefundInfoActivity.this,RefundDetailsActivity.class);
            
            Gson gson = new Gson();
            // The explicit List<RefundState> type keeps the element type during serialization.
            // RefundDetailsActivity receives the result as the "refundStateStr" string extra.
            String refundStateStr = gson.toJson(mRefundDetail.refund_state, new TypeToken<List<RefundState>>(){}.getType());
            intent.putExtra("refundStateStr", refundStateStr);
            startActivity(intent);
            break;
        case R.id.btn_write_logistics_num:
            // The branch depends on the button's current text. A label equal to this fixed text
            // opens logistics entry with the order number. Any other label, such as the one set
            // for refused applications, opens the application screen.
            if("填写物流单号".equals(mBtnWriteLogisticsNum.getText().toString())){
                Intent sub_intent = new Intent(RefundInfoActivity.this,RefundLogisticsActivity.class);
                sub_intent.putExtra("orderSn", mRefundDetail.order_sn);
                startActivity(sub_intent);
            }else{
                Intent apply_intent = new Intent(RefundInfoActivity.this,ApplyRefundActivity.class);
                
                // A minimal OrderDetail is built from the refund, holding the product total, the
                // order number and online state 1, so ApplyRefundActivity receives an order
                // together with the refund detail and isRefund false.
                OrderDetail order = new OrderDetail();
                order.total_product_price = mRefundDetail.total_product_price;
                order.order_sn = mRefundDetail.order_sn;
                order.order_online_state = 1;
               
                Bundle bundle = new Bundle();
                bundle.putSerializable("order", order);
                bundle.putSerializable("refundDetail", mRefundDetail);
                bundle.putBoolean("isRefund", false);
                apply_intent.putExtras(bundle);
                
                startActivity(apply_intent);
            }
            // Both branches finish this screen, so coming back from the next screen does not
            // return here.
            finish();
            break;
        default:
            break;
        }
    }

    
    
   
}

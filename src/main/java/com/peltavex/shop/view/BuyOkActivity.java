/*
 * Shows the result screen after a purchase or lucky-draw entry, built from a GoodsDetail and order
 * data passed in the Intent's "bundle" extra. onCreate closes any still-open payment and
 * product-detail screens and binds the views. If a refund reminder is present it shows the
 * delayed-pickup notice; otherwise it sets up the image loader and lets prepareData fill in the
 * name, ticket codes, dates and goods image. prepareData and onClick both branch on
 * promotion_number, where 3 selects the lucky-draw labels, buttons and targets. onClick opens the
 * order or draw detail, or a list to keep buying, and both of those buttons finish this screen.
 */
package com.peltavex.shop.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.peltavex.shop.entity.GoodsDetail;
import com.peltavex.shop.utils.LogUtils;
import com.peltavex.swifi.R;
import com.peltavex.swifi.activity.HkActivity;
import com.peltavex.swifi.network.VolleyRequest;
import com.peltavex.swifi.util.BitmapCache;
import com.peltavex.swifi.util.ToastUtil;
import com.peltavex.swifi.view.TitleBar;

import java.util.ArrayList;

public class BuyOkActivity extends HkActivity implements View.OnClickListener {

    private static final String TAG = BuyOkActivity.class.getSimpleName();

    // 提示
    private TextView mTvBuyOk;

    // 产品名称
    private TextView mTvGoodsName;
    // 票券容器
    private LinearLayout mLlTicket;

    // 属性列表容器
    private LinearLayout mLlAttrs;

    // 市场价容器
    private LinearLayout mLlMarketPrice;

    // 商品属性1
    private TextView mTvAttr1;
    // 商品属性2
    private TextView mTvAttr2;
    // 商品属性3
    private TextView mTvAttr3;
    // 商品属性4
    private TextView mTvAttr4;

    // 标题栏
    private TitleBar mTitleBar;

    // 查看详情按钮
    private Button mBtnSeeDetail;

    // 继续购买按钮
    private Button mBtnContinue;

    // 商品图片
    private ImageView mIvGoodsImg;
    // 是否是秒杀
    private ImageView mIvIsSeckill;

    // 商品详情
    private GoodsDetail mGoodsDetail;

    private String mOrderSn;

    private ArrayList<String> mTicketCode;

    private LayoutInflater mInflater;

    private ImageLoader mImageLoader;

    /**
     * Static, so the queue reference is shared by every instance of this screen and kept after an
     * instance is destroyed.
     */
    private static RequestQueue mRequestQueue;

    // 票券过期时间
    private String mEndTime;

    // 没有票券的容器
    private LinearLayout mLlOrderInfo;

    // 如果没有票券就显示退款说明
    private TextView mTvRefundRemind;
    /**
     * Passed on unchanged to MyOrderDetailActivity when the order detail is opened.
     */
    private String mSpecification;
    /**
     * A non-empty value switches onCreate to the delayed-pickup layout and skips prepareData.
     */
    private String mRefundRemind;
    // 成功失败图标
    private ImageView mIvTimeOut;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_ok);
        dismissProgressDialog(); // 关闭进度对话框

        // Without this bundle none of the fields are set and only an error toast is shown; the
        // views stay unbound.
        Bundle bundle = getIntent().getBundleExtra("bundle");
        if (bundle != null) {
            mGoodsDetail = (GoodsDetail) bundle.getSerializable("goodsDetail");
            mOrderSn = bundle.getString("orderSn");
            mTicketCode = bundle.getStringArrayList("ticketCode");
            mEndTime = bundle.getString("endTime");
            mSpecification = bundle.getString("specification");
            mRefundRemind = bundle.getString("refundRemind");
            mInflater = LayoutInflater.from(this);

            // 购买成功后，关闭确定订单页和商品详情页
            if (OrderPaymentActivity.myInstance != null && !OrderPaymentActivity.myInstance.isFinishing()) {
                OrderPaymentActivity.myInstance.finish();
            }
            if (ProductDetailActivity.myInstance != null && !ProductDetailActivity.myInstance.isFinishing()) {
                ProductDetailActivity.myInstance.finish();
            }

            mTitleBar = (TitleBar) findViewById(R.id.tb_buy_ok);
            mTvGoodsName = (TextView) findViewById(R.id.tv_goods_name);
            mLlTicket = (LinearLayout) findViewById(R.id.ll_ticket);
            mLlAttrs = (LinearLayout) findViewById(R.id.ll_attrs);
            mLlMarketPrice = (LinearLayout) findViewById(R.id.ll_market_price);
            mTvAttr1 = (TextView) findViewById(R.id.tv_attr1);
            mTvAttr2 = (TextView) findViewById(R.id.tv_attr2);
            mTvAttr3 = (TextView) findViewById(R.id.tv_attr3);
            mTvAttr4 = (TextView) findViewById(R.id.tv_attr4);
            mTvBuyOk = (TextView) findViewById(R.id.tv_buy_ok);
            mBtnSeeDetail = (Button) findViewById(R.id.btn_see_order_detail);
            mBtnContinue = (Button) findViewById(R.id.btn_continue_buy);
            mIvGoodsImg = (ImageView) findViewById(R.id.iv_goods_img);
            mIvIsSeckill = (ImageView) findViewById(R.id.iv_seckill);
            mLlOrderInfo = (LinearLayout) findViewById(R.id.ll_order_info);
            mTvRefundRemind = (TextView) findViewById(R.id.tv_refund_remind);
            mIvTimeOut = (ImageView) findViewById(R.id.iv_time_out);

            mBtnSeeDetail.setOnClickListener(this);
            mBtnContinue.setOnClickListener(this);
            mTitleBar.setOnClickListener(this);

            // In this branch no image loader is created and prepareData is not called, so the
            // goods name, tickets and image stay as the layout defines them.
            if (!TextUtils.isEmpty(mRefundRemind)) { // 已经延迟提货
                mLlOrderInfo.setVisibility(View.GONE);
                mTvRefundRemind.setVisibility(View.VISIBLE);
                mTvRefundRemind.setText(mRefundRemind);
                mTitleBar.setTitle(R.string.order_delay);
                mTvBuyOk.setText(R.string.order_delay);
                mIvTimeOut.setImageDrawable(getResources().getDrawable(R.drawable.time_out));
            } else {
                mLlOrderInfo.setVisibility(View.VISIBLE);
                mTvRefundRemind.setVisibility(View.GONE);
                mIvTimeOut.setImageDrawable(getResources().getDrawable(R.drawable.pay_ok));
                // Any exception while creating the queue or filling the views is logged, and its
                // message is shown as a toast rather than ending the activity.
                try {
                    mRequestQueue = VolleyRequest.getInstance(this);
                    mImageLoader = new ImageLoader(mRequestQueue, BitmapCache.getInstance(this));
                    prepareData();
                } catch (Exception e) {
                    LogUtils.e(this, TAG, "Exception" + e.getMessage());
                    ToastUtil.showToast(this, e.getMessage());
                }
            }

        } else {
            LogUtils.e(this, TAG, "bundle == null");
            ToastUtil.showToast(this, "bundle == null");
        }
    }

    @SuppressLint("InflateParams")
    private void prepareData() {
        // The name gets a prefix by promotion type: 1 adds the seckill prefix and shows the
        // seckill badge, 3 adds the lucky-draw prefix, and every other value adds the panic-buy
        // prefix.
        String goods_name = mGoodsDetail.goods_name;

        int promotion_number = mGoodsDetail.promotion_number;

        if (promotion_number == 1) { // 普通秒杀
            mIvIsSeckill.setVisibility(View.VISIBLE);
            goods_name = getString(R.string.seckill_pre) + goods_name;
        } else if (promotion_number == 3) {
            mIvIsSeckill.setVisibility(View.GONE);
            goods_name = getString(R.string.luck_draw_pre) + goods_name;
        } else {
            mIvIsSeckill.setVisibility(View.GONE);
            goods_name = getString(R.string.panic_buy_pre) + goods_name;
        }

        // Lucky-draw layout: the ticket list is hidden, and the attribute rows show the open date
        // from mEndTime and the draw number. The draw number is the first entry of mTicketCode, so
        // this path relies on that list holding at least one code.
        if (promotion_number == 3) {// 如果是摇一摇
            mLlTicket.setVisibility(View.GONE);
            mLlAttrs.setVisibility(View.VISIBLE);
            mBtnSeeDetail.setText(R.string.look_luck_draw_detail);
            mTvAttr3.setText(R.string.luck_draw_num);
            mTvAttr4.setText(mTicketCode.get(0));
            mTvAttr4.setTextColor(getResources().getColor(R.color.text_red));

            mTvAttr1.setText(R.string.open_date);
            mTvAttr2.setText(mEndTime);

            mTvBuyOk.setText(R.string.luck_draw_ok);
            mTitleBar.setTitle(R.string.luck_draw_ok);
        } else {
            mTvBuyOk.setText(R.string.buy_ok);
            mTitleBar.setTitle(R.string.buy_ok);
            // Commodity type 1 hides both the attribute rows and the ticket list, and type 2 lists
            // the tickets with the validity date. Any other type leaves those containers as the
            // layout sets them.
            if (mGoodsDetail.commodity_type_number == 1) {
                mLlAttrs.setVisibility(View.GONE);
                mLlTicket.setVisibility(View.GONE);
            } else if (mGoodsDetail.commodity_type_number == 2) {
                mLlAttrs.setVisibility(View.VISIBLE);
                mLlTicket.setVisibility(View.VISIBLE);
                mLlMarketPrice.setVisibility(View.GONE);

                // These are the ticket container's own layout params; the top margin is set to 20
                // pixels, and the same object is passed to every ticket row added below.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mLlTicket.getLayoutParams();
                lp.topMargin = 20;

                // One row is inflated per ticket code, so three codes give three rows, each
                // showing one code.
                for (int i = 0; i < mTicketCode.size(); i++) {
                    // Inflated with a null parent, so the row is attached only through addView
                    // with lp.
                    View v = mInflater.inflate(R.layout.item_buy_ok_ticket, null);
                    TextView tvCode = (TextView) v.findViewById(R.id.tv_ticket_code);
                    tvCode.setText(mTicketCode.get(i));
                    mLlTicket.addView(v, lp);
                }

                mTvAttr3.setText(R.string.period_of_validity);
                mTvAttr4.setText(mEndTime);
            }
        }

        mTvGoodsName.setText(goods_name);

        // The same image_bg drawable serves as both the loading placeholder and the error image.
        ImageLoader.ImageListener mImgListener = ImageLoader.getImageListener(mIvGoodsImg, R.drawable.image_bg, R.drawable.image_bg);

        // Only the first image URL is used. A null or empty list or an empty URL leaves the
        // image_bg placeholder.
        String img = mGoodsDetail.goods_img_url_list == null || mGoodsDetail.goods_img_url_list.isEmpty() ? "" : mGoodsDetail.goods_img_url_list.get(0);
        if (!TextUtils.isEmpty(img)) {
            mImageLoader.get(img, mImgListener);
        }

    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
        case R.id.tb_buy_ok:
            onBackPressed();
            break;
        case R.id.btn_see_order_detail:
            // Lucky-draw orders open the draw result with luckDrawStatus "1"; other orders open
            // the order detail with the specification text.
            if (mGoodsDetail.promotion_number == 3) { // 如果是摇一摇
                intent = new Intent(this, LuckResultActivity.class);
                intent.putExtra("order_sn", mOrderSn);
                intent.putExtra("luckDrawStatus", "1");
                startActivity(intent);
            } else {
                intent = new Intent(BuyOkActivity.this, MyOrderDetailActivity.class);
                intent.putExtra("order_sn", mOrderSn);
                intent.putExtra("specification", mSpecification);
                startActivity(intent);
            }
            // This result screen is closed after either detail screen is started.
            finish();
            break;
        case R.id.btn_continue_buy: // 继续购买
            // Continue buying opens the lucky-draw list for promotion 3 and the on-sale list for
            // every other value.
            if (mGoodsDetail.promotion_number == 3) {// 如果是摇一摇
                intent = new Intent(this, LuckDrawListActivity.class);
            } else {
                intent = new Intent(this, GoodsOnSaleListActivity.class);
            }
            startActivity(intent);

            // After the new list is started, the older instance of that same list is finished if
            // it is still open. In the lucky-draw case the product detail is finished too, but
            // only when an older draw list was found.
            if (mGoodsDetail.promotion_number != 3 && GoodsOnSaleListActivity.myInstance != null && !GoodsOnSaleListActivity.myInstance.isFinishing()) {
                GoodsOnSaleListActivity.myInstance.finish();
            } else if (mGoodsDetail.promotion_number == 3 && LuckDrawListActivity.myInstance != null && !LuckDrawListActivity.myInstance.isFinishing()) {
                LuckDrawListActivity.myInstance.finish();
                if (ProductDetailActivity.myInstance != null && !ProductDetailActivity.myInstance.isFinishing()) {
                    ProductDetailActivity.myInstance.finish();
                }
            }
            finish();
            break;
        default:
            break;
        }
    }

}

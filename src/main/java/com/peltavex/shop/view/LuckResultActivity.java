/*
 * Displays the lottery outcome for one order, named by the "order_sn" extra, and links back to the
 * prize's goods detail. onCreate binds the views and makes a single getLuckDrawResult request. A
 * successful response stores the result and calls loadDatas, which fills the name and the user's
 * number. loadDatas then shows either a "not opened" panel or the draw details, chosen by the
 * "luckDrawStatus" extra. Tapping the goods name row opens the goods detail, but only once a
 * result has been stored.
 */
package com.peltavex.shop.view;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.peltavex.shop.entity.GoodsDetailRequestBody;
import com.peltavex.shop.entity.LuckDrawResult;
import com.peltavex.shop.entity.LuckDrawResultRequestBody;
import com.peltavex.shop.entity.LuckDrawResultResponseObject;
import com.peltavex.shop.entity.WinningPeople;
import com.peltavex.shop.utils.GoodsUtils;
import com.peltavex.swifi.R;
import com.peltavex.swifi.activity.HkActivity;
import com.peltavex.swifi.model.ResponseHeader;
import com.peltavex.swifi.network.WebServiceIf;
import com.peltavex.swifi.util.DateUtil;
import com.peltavex.swifi.util.ToastUtil;
import com.peltavex.swifi.view.LoadingDialog;
import com.peltavex.swifi.view.TitleBar;
import com.google.gson.Gson;

/**
 * 抽奖结果页面
 */
public class LuckResultActivity extends HkActivity implements View.OnClickListener {
    private Dialog mDialog;
    private TitleBar mTitleBar;
    private String mOrderSn;
    /**
     * Passed in by the caller rather than read from the response; "1" selects the not-opened panel
     * in loadDatas.
     */
    private String mLuckDrawStatus;
    private TextView mTvGoodsName;
    private TextView mTvLuckNum;
    private TextView mTvWinnerTitle;
    private TextView mTvLuckInfo;
    private LuckDrawResult mLuckDrawResult;
    private LinearLayout mLlResult;
    private LinearLayout mLlWinners;
    private LayoutInflater mInflater;
    private LinearLayout mLlNotOpen;
    private LinearLayout mLlGoodsName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both extras are read before the request is built; a missing order_sn leaves the
        // request's order_sn null.
        mOrderSn = this.getIntent().getStringExtra("order_sn");
        mLuckDrawStatus = this.getIntent().getStringExtra("luckDrawStatus");
        setContentView(R.layout.activity_luck_draw_result);
        mDialog = LoadingDialog.createLoadingDialog(this);
        mInflater = LayoutInflater.from(this);
        mTitleBar = (TitleBar) this.findViewById(R.id.tb_luck_result);
        mLlResult = (LinearLayout) this.findViewById(R.id.ll_result);
        mLlWinners = (LinearLayout) this.findViewById(R.id.ll_winners);
        mLlNotOpen = (LinearLayout) this.findViewById(R.id.ll_not_open);
        mLlGoodsName = (LinearLayout) this.findViewById(R.id.ll_goods_name);
        mTvGoodsName = (TextView) this.findViewById(R.id.tv_product_name);
        mTvLuckNum = (TextView) this.findViewById(R.id.tv_luck_num);
        mTvLuckInfo = (TextView) this.findViewById(R.id.tv_luck_info);
        mTvWinnerTitle = (TextView) this.findViewById(R.id.tv_winner_title);
        mTitleBar.setLeftIconVisibility(true);
        mTitleBar.setLeftIconClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Only the goods name row is wired to this class's onClick, which needs mLuckDrawResult
        // and so does nothing before a successful response.
        mLlGoodsName.setOnClickListener(this);
        getLuckDrawResult();
    }

    /**
     * 获取抽奖结果;
     */
    private void getLuckDrawResult() {
        // Dismiss before show makes the dialog appear fresh even if it is already showing.
        mDialog.dismiss();
        mDialog.show();
        LuckDrawResultRequestBody body = new LuckDrawResultRequestBody();
        body.order_sn = mOrderSn;
        WebServiceIf.IResponseCallback callbackIf = new WebServiceIf.IResponseCallback() {

            @Override
            public void onResponse(String response) {
                // An empty body only closes the dialog, with no toast, and mLuckDrawResult stays
                // null.
                if (response == null || TextUtils.isEmpty(response)) {
                    mDialog.dismiss();
                    return;
                }
                Gson gson = new Gson();
                try {
                    LuckDrawResultResponseObject responseObj = gson.fromJson(response,
                            LuckDrawResultResponseObject.class);
                    ResponseHeader header = responseObj.header;
                    if ("0".equals(header.ret)) {
                        // mLuckDrawResult is assigned only on a ret "0" response. loadDatas reads
                        // it, and onClick does once it is set.
                        mLuckDrawResult = responseObj.body.luckDrawResult;
                        loadDatas();
                        mDialog.dismiss();
                    } else {
                        mDialog.dismiss();
                        ToastUtil.showToast(LuckResultActivity.this, header.errMsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mDialog.dismiss();
                    ToastUtil.showToast(LuckResultActivity.this, R.string.get_luck_result_error);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // Logged with an empty tag; the user sees only the generic request-failed toast.
                Log.w("", "VolleyRequest onErrorResponse=" + error);
                mDialog.dismiss();
                ToastUtil.showToast(LuckResultActivity.this, R.string.request_fail_warning);
            }
        };
        WebServiceIf.luckDrawResult(LuckResultActivity.this, body, callbackIf);
    }

    private void loadDatas() {
        // The prefix string resource is joined to the goods name; a null goods_name is appended as
        // the text "null".
        String goodsName = new StringBuilder(getString(R.string.luck_draw_pre)).append(mLuckDrawResult.goods_name)
                .toString();
        mTvGoodsName.setText(goodsName);
        mTvLuckNum.setText(mLuckDrawResult.my_luck_draw_number);
        // The status extra, not the response, picks the layout. With "1" the luck info, winner
        // title and winner rows are all skipped, even if the server sent them.
        if ("1".equals(this.mLuckDrawStatus)) {
            this.mLlResult.setVisibility(View.GONE);
            this.mLlNotOpen.setVisibility(View.VISIBLE);
        } else {
            this.mLlResult.setVisibility(View.VISIBLE);
            this.mLlNotOpen.setVisibility(View.GONE);
            // luck_info is parsed as HTML so its markup is rendered; a null value shows as empty
            // text instead of being passed to Html.fromHtml.
            this.mTvLuckInfo.setText(mLuckDrawResult.luck_info == null ? "" : Html.fromHtml(mLuckDrawResult.luck_info));
            // Formats open_luck_time into the winners heading with the pattern "yyyy年MM月dd日中奖用户".
            this.mTvWinnerTitle.setText(DateUtil.formatTime(mLuckDrawResult.open_luck_time, "yyyy年MM月dd日中奖用户"));
            // One row per winner is inflated and appended to mLlWinners without clearing it first.
            // This stays correct because loadDatas runs once per successful response, and the
            // request is made once in onCreate.
            for (int i = 0; i < mLuckDrawResult.winning_people.size(); i++) {
                WinningPeople people = mLuckDrawResult.winning_people.get(i);
                // Inflating with the parent but attachToRoot false applies the container's layout
                // params; the row is then added explicitly below.
                View view = mInflater.inflate(R.layout.item_zhongjiang, mLlWinners, false);
                TextView tvUserName = (TextView) view.findViewById(R.id.coll_textView1);
                TextView tvLuckCode = (TextView) view.findViewById(R.id.coll_textView2);
                TextView tvUserPhone = (TextView) view.findViewById(R.id.coll_textView3);
                tvUserName.setText(people.user_name);
                tvLuckCode.setText(people.luck_code);
                tvUserPhone.setText(people.user_phone);
                this.mLlWinners.addView(view);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (mLuckDrawResult == null) { // the result never arrived: there is no goods to open
            return;
        }
        // Opens the goods detail for the drawn item using its goods_id and ptId, with "2" where
        // LuckDrawListActivity passes "1".
        GoodsDetailRequestBody body = new GoodsDetailRequestBody("", mLuckDrawResult.goods_id,
                mLuckDrawResult.ptId, "2", "0");
        GoodsUtils.getGoodsDetail(body, this);
    }
}

/*
 * Confirms that a refund or reship request was submitted and, on request, fetches that order's
 * refund details and hands them to RefundInfoActivity. onCreate reads the order number and refund
 * flag from the Intent and binds the views, then prepareData picks the title and reminder texts
 * from the flag. The detail button posts the order number through WebServiceIf.refundDetail. The
 * callback parses the reply with Gson; on success it opens the details screen and closes this one,
 * otherwise it shows a toast. A progress dialog covers the request and is dismissed on every
 * outcome.
 */
package com.peltavex.shop.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.peltavex.shop.entity.RefundDetailRequestBody;
import com.peltavex.shop.entity.RefundDetailResponseBody;
import com.peltavex.shop.entity.RefundDetailResponseObject;
import com.peltavex.swifi.R;
import com.peltavex.swifi.activity.HkActivity;
import com.peltavex.swifi.model.ResponseHeader;
import com.peltavex.swifi.network.WebServiceIf;
import com.peltavex.swifi.util.ToastUtil;
import com.peltavex.swifi.view.TitleBar;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import org.json.JSONException;

public class ApplyRefundOkActivity extends HkActivity implements View.OnClickListener {

    private TitleBar apply_refund_ok_titlebar;

    private TextView mTvTitle;
    private TextView mTvDescription;

    // 查看详情按钮
    private Button btn_see_detail;

    /**
     * Order number sent as order_sn in the refund detail request; it is null if the launching
     * Intent had no order_sn extra.
     */
    private String mOrderSn;

    private boolean mIsRefund;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_refund_ok);
        // Runs before prepareData, which reads mIsRefund to choose the texts.
        getIntentParams();
        // 申请退款布局标题栏
        apply_refund_ok_titlebar = (TitleBar) findViewById(R.id.apply_refund_ok_titlebar);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvDescription = (TextView) findViewById(R.id.tv_description);

        // 查看详情按钮
        btn_see_detail = (Button) findViewById(R.id.btn_see_detail);

        // 申请退款标题栏设置点击返回监听
        apply_refund_ok_titlebar.setOnClickListener(this);
        // 查看详情按钮设置点击监听
        btn_see_detail.setOnClickListener(this);

        prepareData();
    }

    private void getIntentParams() {
        mOrderSn = getIntent().getStringExtra("order_sn");
        // A missing isRefund extra defaults to true, so callers that omit it get the refund texts
        // rather than the reship texts.
        mIsRefund = getIntent().getBooleanExtra("isRefund", true);
    }

    private void prepareData() {
        if (mIsRefund) {
            mTvTitle.setText(R.string.apply_refund_ok);
            mTvDescription.setText(R.string.apply_refund_remind);
        } else {
            mTvTitle.setText(R.string.apply_reship_ok);
            mTvDescription.setText(R.string.apply_reship_remind);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.apply_refund_ok_titlebar:
            onBackPressed();
            break;

        case R.id.btn_see_detail:
            // Any dialog still open from an earlier tap is dismissed before the loading dialog is
            // shown.
            dismissProgressDialog();
            showProgressDialog(R.string.data_loading);

            RefundDetailRequestBody requestBody = new RefundDetailRequestBody();
            requestBody.order_sn = mOrderSn;
            WebServiceIf.IResponseCallback callbackIf = new WebServiceIf.IResponseCallback() {

                @Override
                public void onResponse(String result) throws JSONException {
                    // An empty reply skips parsing and only falls through to the dismiss at the
                    // end of this method.
                    if (!TextUtils.isEmpty(result)) {
                        Gson gson = new Gson();

                        try {
                            RefundDetailResponseObject responseObject = gson.fromJson(result,
                                    RefundDetailResponseObject.class);
                            ResponseHeader header = responseObject.header;
                            // Only a header ret of exactly "0" counts as success; any other value,
                            // including null, shows the server's errMsg as a toast.
                            if ("0".equals(header.ret)) {
                                RefundDetailResponseBody body = responseObject.body;
                                Intent intent = new Intent(ApplyRefundOkActivity.this, RefundInfoActivity.class);
                                Bundle bundle = new Bundle();
                                // The body travels as a Serializable under key "body", inside a
                                // Bundle stored as the "bundle" extra.
                                bundle.putSerializable("body", body);
                                intent.putExtra("bundle", bundle);
                                startActivity(intent);
                                dismissProgressDialog();
                                // This confirmation screen is closed, so going back from the
                                // details does not return here.
                                finish();
                            } else {
                                ToastUtil.showToast(ApplyRefundOkActivity.this, header.errMsg);
                            }
                        } catch (JsonSyntaxException e) {
                            ToastUtil.showToast(ApplyRefundOkActivity.this, R.string.json_parse_fail);
                            e.printStackTrace();
                        }
                    }
                    dismissProgressDialog();
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    ToastUtil.showToast(ApplyRefundOkActivity.this, R.string.request_fail_warning);
                    dismissProgressDialog();
                }
            };
            WebServiceIf.refundDetail(this, requestBody, callbackIf);
            break;
        default:
            break;
        }
    }
}

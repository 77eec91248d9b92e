/*
 * Shows the user's account hub, with ticket and lottery counts, and four rows that each open a
 * related list screen. onCreate only binds views and click handlers. The counts are fetched in
 * onResume, so they reload each time the screen returns to the foreground, for example after a
 * child screen closes. getMyAccountContent sends the request, and refreshMyAccountList writes the
 * two counts when the server's header result is "0".
 */
package com.peltavex.shop.view;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.peltavex.shop.entity.MyAccountResponseObject;
import com.peltavex.swifi.R;
import com.peltavex.swifi.activity.HkActivity;
import com.peltavex.swifi.model.RequestBody;
import com.peltavex.swifi.network.WebServiceIf;
import com.peltavex.swifi.util.ToastUtil;
import com.peltavex.swifi.view.LoadingDialog;
import com.peltavex.swifi.view.TitleBar;
import com.google.gson.Gson;

/**
 * 我的福券
 */
public class MyAccountActivity extends HkActivity implements View.OnClickListener {
    private TitleBar mTitleBar;
    private LinearLayout mLlMyOrder;
    private LinearLayout mLlMyTicket;
    private LinearLayout mLlMyLuckDraw;
    private LinearLayout mLlReceiver;
    private TextView mTvTicketCount;
    private TextView mTvLuckDrawCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_account);
        mTitleBar = (TitleBar) this.findViewById(R.id.tb_my_account);
        mLlMyOrder = (LinearLayout) this.findViewById(R.id.ll_my_order);
        mLlMyTicket = (LinearLayout) this.findViewById(R.id.ll_my_ticket);
        mLlMyLuckDraw = (LinearLayout) this.findViewById(R.id.ll_my_luck_draw);
        mLlReceiver = (LinearLayout) this.findViewById(R.id.ll_receiver);
        mTvTicketCount = (TextView) this.findViewById(R.id.tv_ticket_count);
        mTvLuckDrawCount = (TextView) this.findViewById(R.id.tv_luck_draw_count);
        mTitleBar.setLeftIconVisibility(true);
        mTitleBar.setLeftIconClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // All four rows share this activity's onClick, which tells them apart by view id.
        mLlMyLuckDraw.setOnClickListener(this);
        mLlMyOrder.setOnClickListener(this);
        mLlMyTicket.setOnClickListener(this);
        mLlReceiver.setOnClickListener(this);
    }

    /**
     * 获取我的账户信息（福券数、抽奖数）;
     */
    protected void getMyAccountContent() {
        // Each call makes its own loading dialog, and the callback dismisses only that instance.
        // Overlapping resumes therefore each close their own dialog.
        final Dialog dialog = LoadingDialog.createLoadingDialog(this);
        dialog.show();
        WebServiceIf.IResponseCallback callbackIf = new WebServiceIf.IResponseCallback() {

            @Override
            public void onResponse(String response) {
                if (response == null || TextUtils.isEmpty(response)) {
                    dialog.dismiss();
                    return;
                }
                Gson gson = new Gson();
                try {
                    MyAccountResponseObject responseObj = gson.fromJson(response, MyAccountResponseObject.class);
                    // Only a "0" result updates the counts. Any other result shows the server's
                    // errMsg, and a parse failure shows a generic error; either way the previous
                    // counts stay on screen.
                    if ("0".equals(responseObj.header.ret)) {
                        refreshMyAccountList(responseObj.body);
                        dialog.dismiss();
                    } else {
                        dialog.dismiss();
                        ToastUtil.showToast(MyAccountActivity.this, responseObj.header.errMsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    dialog.dismiss();
                    ToastUtil.showToast(MyAccountActivity.this, R.string.get_my_account_error);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                ToastUtil.showToast(MyAccountActivity.this, R.string.request_fail_warning);
            }
        };
        WebServiceIf.getMyAccountList(this, new RequestBody(), callbackIf);
    }

    protected void refreshMyAccountList(MyAccountResponseObject.Body body) {
        // Appending to a StringBuilder turns the value into text, so setText gets a string; an int
        // passed directly would select the resource-id overload instead.
        mTvTicketCount.setText(new StringBuilder().append(body.ticket_count).toString());
        mTvLuckDrawCount.setText(new StringBuilder().append(body.luck_draw_count).toString());
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        // Each case starts a different list screen with the same reused Intent; an unknown id
        // starts nothing.
        switch (v.getId()) {
        case R.id.ll_my_order:
            intent.setClass(this, MyOrderListActivity.class);
            startActivity(intent);
            break;
        case R.id.ll_my_ticket:
            intent.setClass(this, MyTicketListActivity.class);
            startActivity(intent);
            break;
        case R.id.ll_my_luck_draw:
            intent.setClass(this, MyLuckDrawListActivity.class);
            startActivity(intent);
            break;
        case R.id.ll_receiver:
            intent.setClass(this, ReceiverListActivity.class);
            // Only the receiver list gets an extra: "target" is set to 0.
            intent.putExtra("target", 0);
            startActivity(intent);
            break;
        default:
            break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first after onCreate, so the initial fetch also
        // happens here.
        getMyAccountContent();
    }
}

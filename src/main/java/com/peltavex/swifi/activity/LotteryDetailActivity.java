/*
 * Shows one prize that was won. It sends the prizeId and type extras to
 * WebServiceIf.getLotteryDetail and fills the title, prize class and description views from
 * body.lotteryInfo. Until a successful answer arrives, and after a failed one, those views keep
 * whatever the layout gave them.
 */
package com.peltavex.swifi.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.peltavex.swifi.R;
import com.peltavex.swifi.model.LotteryDetailRequestBody;
import com.peltavex.swifi.model.LotteryInfo;
import com.peltavex.swifi.model.LotteryDetailResponseObject;
import com.peltavex.swifi.network.WebServiceIf;
import com.peltavex.swifi.util.ToastUtil;
import com.peltavex.swifi.view.TitleBar;
import com.google.gson.Gson;

/**
 * 中奖信息详情：奖品（extras prizeId、type），来自 getLotteryDetail
 */
public class LotteryDetailActivity extends HkActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lottery_detail);
        TitleBar titleBar = (TitleBar) findViewById(R.id.activity_lottery_detail_back);
        titleBar.setTitle("中奖详情");
        titleBar.setLeftIconClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        // Missing extras leave these fields null and they are sent as they are.
        LotteryDetailRequestBody body = new LotteryDetailRequestBody();
        body.prizeId = getIntent().getStringExtra("prizeId");
        body.type = getIntent().getStringExtra("type");
        WebServiceIf.getLotteryDetail(this, body, new WebServiceIf.IResponseCallback() {
            public void onResponse(String response) {
                LotteryDetailResponseObject responseObj = new Gson().fromJson(response, LotteryDetailResponseObject.class);
                // Header, ret "0", body and lotteryInfo must all be present before any view is
                // touched.
                if (responseObj.header != null && "0".equals(responseObj.header.ret) && responseObj.body != null
                        && responseObj.body.lotteryInfo != null) {
                    LotteryInfo info = responseObj.body.lotteryInfo;
                    ((TextView) findViewById(R.id.lottery_title)).setText(info.title);
                    ((TextView) findViewById(R.id.lottery_prize_class)).setText(info.prizeClass);
                    ((TextView) findViewById(R.id.lottery_prize)).setText(info.description);
                } else if (responseObj.header != null) {
                    // A failed ret shows errMsg; a response with no header shows nothing.
                    ToastUtil.showToast(LotteryDetailActivity.this, responseObj.header.errMsg);
                }
            }

            // A network error only shows a toast; the screen stays open with its views unfilled.
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showToast(LotteryDetailActivity.this, R.string.request_fail_warning);
            }
        });
    }
}

/*
 * Lists delivery companies for sending back a return, loaded from the server with an empty
 * RequestBody. It loads on the first onResume, on a pull, and on any resume once the last load is
 * over an hour old. Each successful load replaces the whole list and restamps the refresh time;
 * nothing is cached. A tap returns the company's name as "delivery_name" and its pk_id as
 * "delivery_num" with RESULT_OK, then finishes.
 */
package com.peltavex.shop.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.peltavex.shop.adapter.RefundDeliveryAdapter;
import com.peltavex.shop.entity.DeliveryCorp;
import com.peltavex.shop.entity.DeliveryCorpResponseBody;
import com.peltavex.shop.entity.DeliveryCorpResponseObject;
import com.peltavex.swifi.R;
import com.peltavex.swifi.activity.HkActivity;
import com.peltavex.swifi.model.RequestBody;
import com.peltavex.swifi.model.ResponseHeader;
import com.peltavex.swifi.network.WebServiceIf;
import com.peltavex.swifi.util.DateUtil;
import com.peltavex.swifi.util.ToastUtil;
import com.peltavex.swifi.view.TitleBar;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 选择退货物流
 * 
 *
 */
public class RefundDeliveryActivity extends HkActivity {
    private TitleBar mTitleBar;
    private PullToRefreshListView mListView;
    private List<DeliveryCorp> mList = new ArrayList<DeliveryCorp>();
    private RefundDeliveryAdapter mAdapter;
    /**
     * Starts true so the first onResume always loads; both callbacks clear it whether the load
     * worked or not.
     */
    private boolean mNeedRefresh = true;
    /**
     * Set in onCreate and again on each successful load. It drives the "更新于" label and the
     * one-hour reload check.
     */
    private long mFreshTime = 0;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choise_delivery_corp);
        
        mTitleBar = (TitleBar) findViewById(R.id.tb_choise_delivery_corp);
        mListView = (PullToRefreshListView) findViewById(R.id.choise_delivery);
        // The listener is on the whole title bar, so a tap anywhere on it goes back.
        mTitleBar.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                onBackPressed();
                
            }
        });
        mListView.setPullToRefreshOverScrollEnabled(false);
        mAdapter = new RefundDeliveryAdapter(mList, this);
        mListView.setAdapter(mAdapter);
        mFreshTime = System.currentTimeMillis();
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull runs the same full reload as onResume.
                init_logistics_data();
            }
        });
        // 刷新时间
        mListView.getLoadingLayoutProxy().setLastUpdatedLabel("更新于:" + DateUtil.getRelativeTimeSpanString(mFreshTime));
        // 给listView的item注册单击事件
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DeliveryCorp corp = (DeliveryCorp) parent.getItemAtPosition(position);
                String deli_name = corp.delivery_corp_name;
                String pk_id = corp.pk_id;
                Intent intent = new Intent();
                intent.putExtra("delivery_name", deli_name);
                // The pk_id goes under the "delivery_num" key, which is where the caller reads it.
                intent.putExtra("delivery_num", pk_id);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // 一个小时自动刷新一次
        if ((DateUtil.overOneHour(mFreshTime) && mFreshTime != 0) || mNeedRefresh) {
            // Shows the refresh header; setRefreshing does not call onRefresh, so the load starts here.
            mListView.setRefreshing(false);// 自动刷新
            init_logistics_data();
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }
    
    /**
     * 获取退货物流列表
     */
    private void init_logistics_data() {
        // 请求成功回调
        WebServiceIf.IResponseCallback callbackIf = new WebServiceIf.IResponseCallback() {
            @Override
            public void onResponse(String response) throws JSONException {
                // Runs before parsing, so every response, even one that fails, ends the refresh
                // and clears mNeedRefresh.
                mListView.onRefreshComplete();
                mNeedRefresh = false;
                // A null response, or one without a header, ends here with no toast and keeps the
                // current list.
                if (response != null) {
                    Gson gson = new Gson();
                    try {
                        DeliveryCorpResponseObject responseObj = gson.fromJson(response, DeliveryCorpResponseObject.class);
                        ResponseHeader header = responseObj.header;
                        if (header != null) {
                            if ("0".equals(header.ret)) { // 请求成功
                                // Always passes true, so each success replaces the list rather
                                // than appending.
                                refreshLogisticsList(responseObj.body, true);
                                return;
                            } else {
                                ToastUtil.showToast(RefundDeliveryActivity.this, header.errMsg);
                            }
                        }
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                        ToastUtil.showToast(RefundDeliveryActivity.this, "获取物流上列表失败");
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors also clear mNeedRefresh, so onResume retries only after the
                // one-hour check or on a pull.
                mListView.onRefreshComplete();
                mNeedRefresh = false;
                ToastUtil.showToast(RefundDeliveryActivity.this, R.string.request_fail_warning);
            }
        };
        WebServiceIf.deliveryCorpList(RefundDeliveryActivity.this, new RequestBody(), callbackIf);
    }
    
    /**
     * 刷新listView数据
     * @param body
     * @param needClear
     */
    protected void refreshLogisticsList(DeliveryCorpResponseBody body, boolean needClear) {
        // With needClear false, only the adapter is notified and the list is untouched.
        if (needClear) { // pullToRefresh 状态
            mFreshTime = System.currentTimeMillis();// 获取当前系统的时间
            mListView.getLoadingLayoutProxy().setLastUpdatedLabel("更新于:" + DateUtil.getRelativeTimeSpanString(mFreshTime));
            mList.clear();
            // The list is emptied first, so a reload never doubles entries.
            mList.addAll(body.list);
        }
        mAdapter.notifyDataSetChanged();
    }
}

/*
 * Shows a pull-to-refresh list of orders of one orderType, loading pages through
 * WebServiceIf.getMyOrderList. An empty start loads the first page and replaces mList; the
 * order_sn of the last shown row loads the next page, which is appended. mHaveNext from each
 * response gates paging, and mIsRefreshing holds back another end-of-list request until a callback
 * returns. setOrderType must run before onCreate for the automatic first load; later loads come
 * from pulling, scrolling to the end, or resuming with the refreshMyOrderList preference set.
 */
package com.peltavex.shop.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.peltavex.shop.adapter.MyOrderListViewApadter;
import com.peltavex.shop.entity.MyOrderListRequestBody;
import com.peltavex.shop.entity.MyOrderListResponseObject;
import com.peltavex.shop.entity.Order;
import com.peltavex.shop.view.MyOrderDetailActivity;
import com.peltavex.swifi.R;
import com.peltavex.swifi.model.ResponseHeader;
import com.peltavex.swifi.network.WebServiceIf;
import com.peltavex.swifi.util.DateUtil;
import com.peltavex.swifi.util.SharedPreferencesInfo;
import com.peltavex.swifi.util.ToastUtil;
import com.peltavex.swifi.view.LoadingDialog;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

/**
 * 我的订单列表
 */
public class MyOrderListFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener
{
    private PullToRefreshListView mPTRListView; // 自定义下拉列表控件

    private MyOrderListViewApadter mOrderListAdapter; // 列表显示appter

    private ArrayList<Order> mList = new ArrayList<Order>(); // 列表数据

    /**
     * True while a next-page request from the end-of-list listener is outstanding; cleared in both
     * response callbacks.
     */
    private boolean mIsRefreshing = false;

    /**
     * Time shown in the pull header's last-updated label; set when the layout is built and on each
     * first page that has rows.
     */
    private long mFreshTime = 0;

    private String orderType;

    /**
     * Server haveNext value from the last successful response; only "1" lets scrolling fetch
     * another page.
     */
    private String mHaveNext;

    /**
     * Last parsed response; after refreshOrderList its body.list points at mList.
     */
    private MyOrderListResponseObject responseObj;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // 已设置订单类型时加载列表
        if (orderType != null)
        {
            // Starts the first-page load in onCreate, before onCreateView builds the list, so
            // setOrderType must already have been called.
            getOrderList("");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState)
    {
        View view = initLayout(inflater, container);
        // Clearing the flag here means the first onResume after creation does not fetch again on
        // top of the load started in onCreate.
        SharedPreferencesInfo.saveTagBoolean(getActivity(), "refreshMyOrderList", false);
        return view;
    }

    protected View initLayout(LayoutInflater inflater, ViewGroup container)
    {
        View view = inflater.inflate(R.layout.fragment_order_list, container, false);
        mPTRListView = (PullToRefreshListView) view.findViewById(R.id.ptf_order_list);
        /**
         * 取消拉动阴影
         */
        mPTRListView.setPullToRefreshOverScrollEnabled(false);

        // refreshOrderList changes mList and then calls notifyDataSetChanged on this adapter,
        // which was built from mList.
        mOrderListAdapter = new MyOrderListViewApadter(mList, getActivity());
        mPTRListView.setAdapter(mOrderListAdapter);

        mFreshTime = System.currentTimeMillis();
        // Pulling down always reloads from the first page, discarding any appended pages.
        mPTRListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
        {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView)
            {
                getOrderList("");
            }
        });

        mPTRListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener()
        {
            @Override
            public void onLastItemVisible()
            {
                // Paging example: a first page of 10 with haveNext "1" sends row 10's order_sn as
                // start; a reply of 5 with haveNext "0" makes 15 rows, and the next scroll to the
                // end shows no_more_item.
                int curCount = mOrderListAdapter.getCount();

                if ("1".equals(mHaveNext) && !mIsRefreshing)
                {
                    Order lastItem = (Order) mOrderListAdapter.getItem(curCount - 1);
                    getOrderList(lastItem.order_sn);
                    // The response callbacks clear this, so repeated end-of-list events do not
                    // send another page request until a reply or error arrives.
                    mIsRefreshing = true;
                }
                else
                {
                    if (!mIsRefreshing && !mList.isEmpty())
                    {
                        // An empty result holds one blank Order with a null order_sn, so no toast
                        // is shown then; nor while nothing is loaded yet.
                        Order firstItem = mList.get(0);
                        if (firstItem.order_sn != null)
                        {
                            ToastUtil.showToast(getActivity(), R.string.no_more_item);
                        }

                    }

                }
            }
        });

        // 时间更新
        mPTRListView.getLoadingLayoutProxy().setLastUpdatedLabel("更新于:" + DateUtil.getRelativeTimeSpanString(mFreshTime));
        mPTRListView.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Other screens can set this preference to ask for a reload; it is reset before reloading
        // so one request causes one reload.
        boolean isRefresh = SharedPreferencesInfo.getTagBoolean(getActivity(), "refreshMyOrderList", false);
        if (isRefresh == true)
        {
            SharedPreferencesInfo.saveTagBoolean(getActivity(), "refreshMyOrderList", false);
            getOrderList("");
            Log.e("refresh", "刷新了订单列表");
        }
        Log.e("refresh", "没有刷新订单列表");
    }

    /**
     * 获取会员订单列表
     *
     */
    private void getOrderList(final String order_sn)
    {

        // A dialog is made on every call but shown only for orderType "0"; every callback path
        // dismisses it.
        final Dialog dialog = LoadingDialog.createLoadingDialog(getActivity());
        if ("0".equals(orderType))
        {
            dialog.show();
        }

        MyOrderListRequestBody requestBody = new MyOrderListRequestBody();
        requestBody.order_type = orderType;
        // An empty start asks for the first page; otherwise the server continues after this
        // order_sn.
        requestBody.start = order_sn;
        WebServiceIf.IResponseCallback callbackIf = new WebServiceIf.IResponseCallback()
        {
            @Override
            public void onResponse(String response)
            {
                // Runs on every reply so the pull indicator stops and paging is unblocked even
                // when the reply is unusable.
                mPTRListView.onRefreshComplete();
                mIsRefreshing = false;
                // An empty reply leaves mList and mHaveNext as they were.
                if (response == null || TextUtils.isEmpty(response))
                {
                    dialog.dismiss();
                    return;
                }
                Gson gson = new Gson();
                try
                {
                    responseObj = gson.fromJson(response, MyOrderListResponseObject.class);
                    ResponseHeader responseInfo = responseObj.header;
                    if ("0".equals(responseInfo.ret))
                    {
                        // 关闭加载对话框
                        dialog.dismiss();
                        // Null or empty order_sn both count as a refresh, matching the first-page
                        // calls that pass "".
                        boolean isRefresh = TextUtils.isEmpty(order_sn);
                        refreshOrderList(responseObj.body, isRefresh);
                    }
                    else
                    {
                        // 关闭加载对话框
                        dialog.dismiss();
                        ToastUtil.showToast(getActivity(), responseInfo.errMsg);
                    }
                }
                catch (Exception e)
                {
                    // Reached on bad JSON, a missing header, or any exception from
                    // refreshOrderList, such as one from a null body.
                    e.printStackTrace();
                    // 关闭加载对话框
                    dialog.dismiss();
                    ToastUtil.showToast(getActivity(), "获取订单列表失败");
                }
            }

            @Override
            public void onErrorResponse(VolleyError error)
            {
                // Network failures also reset the refreshing state so the user can retry by
                // pulling or scrolling.
                mPTRListView.onRefreshComplete();
                mIsRefreshing = false;
                Log.w("", "VolleyRequest onErrorResponse=" + error);
                // 关闭加载对话框
                dialog.dismiss();
                ToastUtil.showToast(getActivity(), R.string.request_fail_warning);
            }
        };
        WebServiceIf.getMyOrderList(getActivity(), requestBody, callbackIf);
    }

    /**
     * 刷新订单列表的列表显示
     *
     * @param body
     */
    protected void refreshOrderList(MyOrderListResponseObject.Body body, boolean isRefresh)
    {
        // A missing or empty first page replaces all rows with one blank Order. onItemClick ignores
        // it because its order_sn is null. An empty next page keeps the loaded rows.
        if (isRefresh && ((null == body.list) || (0 == body.list.size())))
        {
            mList.clear();
            mList.add(new Order());
        }
        else if (isRefresh)
        {
            // 刷新时间
            mFreshTime = System.currentTimeMillis();
            // The last-updated label moves only when a first page with rows arrives.
            mPTRListView.getLoadingLayoutProxy().setLastUpdatedLabel("更新于:" + DateUtil.getRelativeTimeSpanString(mFreshTime));
            // 重置列表
            mList.clear();
            mList.addAll(body.list);
        }
        else
        {
            // An empty or missing next page adds nothing but still updates mHaveNext below.
            if (body.list != null && !body.list.isEmpty())
            {
                mList.addAll(body.list);
            }
        }
        mOrderListAdapter.notifyDataSetChanged();
        // A null haveNext stops paging, since only "1" lets the end-of-list listener request more.
        mHaveNext = body.haveNext;
        // From here responseObj.body.list is mList itself, holding every loaded row rather than
        // just this page.
        body.list = mList;

    }

    @Override
    public void onClick(View v)
    {

    }

    /**
     * 刷新列表显示
     */
    public void refreshAd()
    {
        // For callers that changed rows in place; it does not fetch anything.
        mOrderListAdapter.notifyDataSetChanged();
    }

    /**
     * 设置订单类型
     */
    public void setOrderType(String type)
    {
        // Read by onCreate and by each getOrderList request; set it before onCreate for the
        // automatic first load.
        orderType = type;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        Order item = (Order) parent.getItemAtPosition(position);
        if (item.order_sn != null)
        {
            // The detail screen receives the clicked row's order_sn and specification as extras.
            Intent intent = new Intent(getActivity(), MyOrderDetailActivity.class);
            intent.putExtra("order_sn", item.order_sn);
            intent.putExtra("specification",item.specification);
            startActivity(intent);

        }

    }
}

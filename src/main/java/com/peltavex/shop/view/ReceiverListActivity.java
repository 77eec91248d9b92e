/*
 * Shows the user's shipping addresses in a pull-to-refresh list. The list starts from a local
 * cache and loads from the server when there is no cache, when the last full refresh is over an
 * hour old, on a pull, or when the edit screen returns RESULT_OK. Each successful load updates the
 * shown list, then replaces the cache with that list, stamped with the refresh time. A tap either
 * opens the edit screen or, when the static mTarget is non-zero, returns the chosen address to the
 * caller and finishes. The title bar's right icon opens the edit screen with an empty Receiver, up
 * to five addresses.
 */
package com.peltavex.shop.view;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.peltavex.shop.adapter.AddressListApadter;
import com.peltavex.shop.custom.NoDataRemind;
import com.peltavex.shop.db.ReceiverCacheDao;
import com.peltavex.shop.entity.Receiver;
import com.peltavex.shop.entity.ReceiverCacheObject;
import com.peltavex.shop.entity.ReceiverListRequestBody;
import com.peltavex.shop.entity.ReceiverListResponseBody;
import com.peltavex.shop.entity.ReceiverListResponseObject;
import com.peltavex.swifi.R;
import com.peltavex.swifi.activity.HkActivity;
import com.peltavex.swifi.model.ResponseHeader;
import com.peltavex.swifi.network.WebServiceIf;
import com.peltavex.swifi.util.DateUtil;
import com.peltavex.swifi.util.ToastUtil;
import com.peltavex.swifi.view.LoadingDialog;
import com.peltavex.swifi.view.TitleBar;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

/**
 * 收货地址列表
 *
 */
public class ReceiverListActivity extends HkActivity implements AdapterView.OnItemClickListener {
    
    /**
     * Request code for both new and edited addresses, so any RESULT_OK from AddressEditActivity
     * makes onActivityResult reload the list.
     */
    private static final int ADD_RECEIVER = 100; // 新增收货地址Flag
    /**
     * The adapter holds this object, so refreshes clear and refill it in place. initData may swap
     * it for the cached list, which is why initData runs before the adapter is built.
     */
    private ArrayList<Receiver> mList = new ArrayList<Receiver>();
    private Dialog mDialog;
    private PullToRefreshListView mListView;
    private NoDataRemind mNoDataRemind;
    private AddressListApadter mAddressListApadter;
    private TitleBar mTitleBar;
    private ReceiverCacheDao mCacheDao;
    /**
     * Set only when no cache exists, so the first onResume loads from the server; both request
     * callbacks clear it again.
     */
    private boolean mNeedRefresh = false;
    /**
     * Time of the last full reload in milliseconds. It drives the "更新于" label and the one-hour
     * check in onResume, and is saved with the cache.
     */
    private long mFreshTime = 0;
    /**
     * Static and shared by every instance. 0 opens the edit page on item click; any other value
     * makes a click return the address to the caller. It is reset to 0 after a pick, and a
     * caller's "target" extra sets it.
     */
    public static int mTarget = 0;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receiver_list);
        // The current static value is the default, so a caller that passes no "target" keeps the
        // mode an earlier caller set.
        mTarget = getIntent().getIntExtra("target", mTarget);
        mDialog = LoadingDialog.createLoadingDialog(this);
        mTitleBar = (TitleBar) findViewById(R.id.address_list_titlebar);
        mTitleBar.setLeftIconVisibility(true);
        // 返回
        mTitleBar.setLeftIconClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // 添加新的收货地址
        mTitleBar.setRightIconVisibility(true);
        mTitleBar.setRightIcon(R.drawable.btn_right_add);
        mTitleBar.setRightIconClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Example: with five addresses listed, the toast shows and nothing opens; with
                // four, an empty Receiver goes to toEdit as a new address.
                if (mList.size() >= 5) {
                    ToastUtil.showToast(ReceiverListActivity.this, "收货人信息不能超过5条!");
                    return;
                } else {
                    Receiver receiver = new Receiver();
                    toEdit(receiver);
                }
            }
        });
        mListView = (PullToRefreshListView) findViewById(R.id.pfl_receiver_list);
        mNoDataRemind = (NoDataRemind) findViewById(R.id.ndr_show);
        mListView.setPullToRefreshOverScrollEnabled(false);
        // 初始化数据
        initData();
        // Built after initData so the adapter wraps the list object that initData chose and later
        // refreshes fill.
        mAddressListApadter = new AddressListApadter(ReceiverListActivity.this, mList);
        mListView.setAdapter(mAddressListApadter);
        mFreshTime = System.currentTimeMillis();
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // An empty id makes the response handler treat the pull as a full refresh that
                // replaces the list.
                getReceiverList("");
            }
        });
        mListView.getLoadingLayoutProxy().setLastUpdatedLabel("更新于:" + DateUtil.getRelativeTimeSpanString(mFreshTime));
        mListView.setOnItemClickListener(this);// 给ListView注册监听
    }
    
    /**
     * 初始化数据
     */
    private void initData() {
        // A cached list fills the screen at once; without a cache, mNeedRefresh makes onResume
        // fetch from the server.
        mCacheDao = ReceiverCacheDao.getInstance(this);
        // 有无缓存
        ReceiverCacheObject cacheObject = mCacheDao.getReceiverList();
        if (cacheObject != null) {
            // Replaces the field with the cached list object, which later refreshes change in
            // place.
            mList = (ArrayList<Receiver>) cacheObject.getReceiverList();
            if (mList != null && mList.size() != 0) {
                mNoDataRemind.setVisibility(View.GONE);
            } else {
                mNoDataRemind.setVisibility(View.VISIBLE);
            }
        } else {
            // 缓存没有数据，则需要进行刷新请求
            mNeedRefresh = true;
        }
    }

    /**
     *  点击编辑收货地址
     * @param receiver
     */
    private void toEdit(Receiver receiver) {
        Intent intent = new Intent(ReceiverListActivity.this, AddressEditActivity.class);
        Bundle bundle = new Bundle();
        // Takes the first entry flagged is_default, or null if none is, so the edit screen knows
        // the current default address.
        Receiver defaultReceiver = null;
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).is_default) {
                defaultReceiver = mList.get(i);
                break;
            }
        }
        bundle.putSerializable("receiver", receiver);
        intent.putExtra("bundle", bundle);
        bundle.putSerializable("defaultReceiver", defaultReceiver);
        // The result comes back to onActivityResult under ADD_RECEIVER whether the address is new
        // or existing.
        startActivityForResult(intent, ADD_RECEIVER);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // 缓存超过一个小时刷新数据
        if ((DateUtil.overOneHour(mFreshTime) && mFreshTime != 0) || mNeedRefresh) {
            // Puts the list in its refreshing state; onRefreshComplete in either callback ends it.
            mListView.setRefreshing(false);
            getReceiverList("");
        } else {
            mAddressListApadter.notifyDataSetChanged();
        }
    }
    
    /**
     *获取收货地址列表
     */
    private void getReceiverList(final String receiver_id) {
        // Closes a dialog left from an earlier request before showing it again.
        mDialog.dismiss();
        mDialog.show();
        ReceiverListRequestBody body = new ReceiverListRequestBody();
        // The id is sent as the start of the list. An empty value also tells the response handler
        // to clear and replace rather than append.
        body.start = receiver_id;
        WebServiceIf.IResponseCallback callbackIf = new WebServiceIf.IResponseCallback() {
            
            @Override
            public void onResponse(String response) {
                // Runs before any parsing, so even an empty or failed response ends the refresh
                // and stops onResume from reloading for mNeedRefresh.
                mListView.onRefreshComplete();
                mNeedRefresh = false;
                // An empty or null response only closes the dialog; list and cache stay as they
                // were.
                if (response == null || TextUtils.isEmpty(response)) {
                    mDialog.dismiss();
                    return;
                }
                Gson gson = new Gson();
                try {
                    ReceiverListResponseObject responseObj = gson.fromJson(response, ReceiverListResponseObject.class);
                    ResponseHeader header = responseObj.header;
                    // ret "0" is success. Any other value shows the server's errMsg and leaves
                    // list and cache unchanged.
                    if ("0".equals(header.ret)) {
                        // Must run before the cache write. refreshReceiverList points body.list at
                        // the shown list and may update mFreshTime, so the saved body and time
                        // match the screen.
                        refreshReceiverList(responseObj.body, TextUtils.isEmpty(receiver_id));
                        mCacheDao.clearCache();
                        mCacheDao.saveReceiver(mFreshTime, responseObj.body);
                        mDialog.dismiss();
                    } else {
                        mDialog.dismiss();
                        ToastUtil.showToast(ReceiverListActivity.this, header.errMsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mDialog.dismiss();
                    ToastUtil.showToast(ReceiverListActivity.this, "获取收货信息列表失败");
                }
            }
            
            @Override
            public void onErrorResponse(VolleyError error) {
                mListView.onRefreshComplete();
                mNeedRefresh = false;
                Log.w("", "VolleyRequest onErrorResponse=" + error);
                mDialog.dismiss();
                ToastUtil.showToast(ReceiverListActivity.this, R.string.request_fail_warning);
            }
        };
        WebServiceIf.getReceiverList(this, body, callbackIf);
    }

    /**
     * 刷新列表
     * @param body
     * @param needClear
     */
    protected void refreshReceiverList(ReceiverListResponseBody body, boolean needClear) {
        // A missing or empty list empties the screen and shows the no-data view. body.list is left
        // as received, so the cache then stores that empty result.
        if (body.list == null || body.list.size() == 0) {
            mList.clear();
            mAddressListApadter.notifyDataSetChanged();
            mNoDataRemind.setVisibility(View.VISIBLE);
        } else {
            mNoDataRemind.setVisibility(View.GONE);
            // 刷新
            if (needClear) {
                mFreshTime = System.currentTimeMillis();
                mListView.getLoadingLayoutProxy().setLastUpdatedLabel("更新于:" + DateUtil.getRelativeTimeSpanString(mFreshTime));
                mList.clear();
                mList.addAll(body.list);
                // 加载
            } else {
                if (body.list != null && !body.list.isEmpty()) {
                    mList.addAll(body.list);
                }
            }
            mAddressListApadter.notifyDataSetChanged();
            // Makes the body that is cached next hold the whole shown list, not just the received
            // page.
            body.list = mList;
        }
    }

    /**
     * 列表项点击
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Receiver receiver = (Receiver) parent.getItemAtPosition(position);
        // mTarget 0 means manage addresses; any other value means pick one for the caller.
        if (mTarget == 0) {
            // 进入修改收货人页面
            toEdit(receiver);
        } else {
            // 选择地址之后返回订单填写页面
            Intent intent = new Intent();
            // The caller reads the pick from the ship_name, address, mobile and receiver_id
            // extras.
            intent.putExtra("ship_name", receiver.ship_name);
            intent.putExtra("address", receiver.address);
            intent.putExtra("mobile", receiver.mobile);
            intent.putExtra("receiver_id", receiver.receiver_id);
            setResult(RESULT_OK, intent);
            // Reset so the next open without a "target" extra is in edit mode again.
            mTarget = 0;
            finish();
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with ADD_RECEIVER reloads; other results keep the current list.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case ADD_RECEIVER:
                getReceiverList("");
                break;
            default:
                break;
            }
        }
    }
}

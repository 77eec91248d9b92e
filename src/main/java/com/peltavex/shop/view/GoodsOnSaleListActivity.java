/*
 * Shows a paged list of sale goods with a per-item countdown, but only to users whose shop
 * permission checks out. On create, a cached "ret&millis&account" string in shared preferences
 * decides access when it is from today and for the same account; otherwise getUserGroup asks the
 * server and writes that cache. Every list load goes through getGoodsOnSaleList, whose callback
 * feeds refreshGoodsOnSaleList. That either replaces the list and starts the one-second countdown,
 * or appends a page. The handler and runnable share mList and the isRun and mNeedCountDown flags,
 * and reload the list when any item's time runs out.
 */
package com.peltavex.shop.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.peltavex.shop.adapter.GoodsOnSaleItemAdapter;
import com.peltavex.shop.entity.GoodsDetailRequestBody;
import com.peltavex.shop.entity.GoodsOnSale;
import com.peltavex.shop.entity.GoodsOnSaleListRequestBody;
import com.peltavex.shop.entity.GoodsOnSaleListResponseObject;
import com.peltavex.shop.entity.UserGroupRequestBody;
import com.peltavex.shop.entity.UserGroupResponseObject;
import com.peltavex.shop.utils.GoodsUtils;
import com.peltavex.shop.utils.LogUtils;
import com.peltavex.swifi.AppManager;
import com.peltavex.swifi.R;
import com.peltavex.swifi.activity.HkActivity;
import com.peltavex.swifi.activity.HomeActivity;
import com.peltavex.swifi.model.ResponseHeader;
import com.peltavex.swifi.network.WebServiceIf;
import com.peltavex.swifi.util.DateUtil;
import com.peltavex.swifi.util.SharedPreferencesInfo;
import com.peltavex.swifi.util.ToastUtil;
import com.peltavex.swifi.view.LoadingDialog;
import com.peltavex.swifi.view.TitleBar;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class GoodsOnSaleListActivity extends HkActivity implements AdapterView.OnItemClickListener {
    protected static final String TAG = "GoodsOnSaleListActivity";

    private TitleBar mTitleBar;
    private PullToRefreshListView mPtfListView;

    /**
     * Backing list shared with the adapter, so it is changed in place and then the adapter is
     * notified rather than replaced.
     */
    private ArrayList<GoodsOnSale> mList = new ArrayList<GoodsOnSale>();
    private GoodsOnSaleItemAdapter mGoodsOnSaleApadter;

    private Dialog mDialog;

    /**
     * Set from each successful response; "1" lets reaching the last item load another page.
     */
    private String mHaveNext;
    /**
     * Guards only next-page loads so that a second page request is not sent while one is pending;
     * every response or error clears it.
     */
    private boolean mIsRefreshing = false;

    /**
     * Holds the most recently created instance of this screen until it is destroyed.
     */
    public static Activity myInstance;

    /**
     * Time of the last full reload, shown as a relative "updated" label in the pull-to-refresh
     * header.
     */
    private long mFreshTime = 0;
    /**
     * Stays false until the first onResume finishes, so the resume that follows onCreate never
     * triggers a second load.
     */
    private boolean mNeedResumeLoad = false;
    private boolean isRun=false;//false表示没有在倒计时， true表示在倒计时
    private ImageView mIvWaiting;
    /**
     * True only after the cached or server permission result is "0"; onResume reloads only when it
     * is set.
     */
    private boolean mHavePowerToShop=false;
    private long startTime,endTime;
    public static long responseTime;
    /**
     * Holds at most the two latest tick timestamps, used only to log the real gap between ticks.
     */
    private List<Long> currTimeList=new ArrayList<Long>();
    private boolean mNeedCountDown = false;//需要倒计时

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_list);
        // Clears the reload request flag so that a stale value cannot make onResume reload.
        SharedPreferencesInfo.saveTagBoolean(this,
                "refreshGoodsOnSaleList", false);
        mDialog = LoadingDialog.createLoadingDialog(this);
        // Overwritten by each new instance; onDestroy clears it only if it still points at the
        // instance being destroyed.
        myInstance = this;
        AppManager.getInstance().addActivity(this);
        mTitleBar = (TitleBar)findViewById(R.id.tb_goods_list);
        mIvWaiting = (ImageView) findViewById(R.id.iv_waiting);
        mTitleBar.setLeftIconVisibility(true);
        mTitleBar.setLeftIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mPtfListView = (PullToRefreshListView)findViewById(R.id.pfl_goods_list);

        mGoodsOnSaleApadter = new GoodsOnSaleItemAdapter(this, mList);
        mPtfListView.setAdapter(mGoodsOnSaleApadter);
        mPtfListView.setPullToRefreshOverScrollEnabled(false);
        mFreshTime = System.currentTimeMillis();
        mPtfListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
        {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView)
            {
                // Pull-to-refresh always reloads from the first page, because an empty start id
                // makes the response replace the list.
                mGoodsOnSaleApadter.setmIsRefresh(true);
                mDialog.show();
                getGoodsOnSaleList("", "");
            }
        });

        mPtfListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
                int curCount=mGoodsOnSaleApadter.getCount();
                if (curCount!=0){
                    // The next page starts from the last loaded item's goods_id and ptId.
                    // mIsRefreshing is set after the call so that repeated last-item events are
                    // ignored until the callback clears it.
                    if("1".equals(mHaveNext) && !mIsRefreshing){
                        mGoodsOnSaleApadter.setmIsloadNextPage(true);
                        GoodsOnSale goodsOnSale = mGoodsOnSaleApadter.getItem(curCount-1);
                        mDialog.show();
                        getGoodsOnSaleList(goodsOnSale.goods_id,
                                goodsOnSale.ptId);
                        mIsRefreshing = true;
                    }else if (!mIsRefreshing && mList.get(0).goods_id!=null) {
                        ToastUtil.showToast(GoodsOnSaleListActivity.this, R.string.no_more_item);
                    }
                }

            }
        });
        mPtfListView.getLoadingLayoutProxy().setLastUpdatedLabel("更新于:" + DateUtil.getRelativeTimeSpanString(mFreshTime));
        mPtfListView.setOnItemClickListener(this);
        // The cache is read as three fields split on "&": result code, save time in milliseconds,
        // and account. It is used only if the time falls on today and the account matches the
        // current one.
        String shopAuto = SharedPreferencesInfo.getTagString(this, "shop_auth");
        String userAccount = SharedPreferencesInfo.getTagString(this, "swifi_account");
        if (!TextUtils.isEmpty(shopAuto) && DateUtils.isToday(Long.parseLong(shopAuto.split("&")[1])) && shopAuto.split("&")[2].equals(userAccount)) {
            String ret = shopAuto.split("&")[0];
            // Code "0" grants access and starts the first load. Any other code hides the list and
            // shows the waiting image without contacting the server.
            if (ret != null && "0".equals(ret)) {
                mDialog.show();
                getGoodsOnSaleList("", "");
                mHavePowerToShop = true;
                mIvWaiting.setVisibility(View.GONE);
            } else {
                mPtfListView.setVisibility(View.GONE);
                mHavePowerToShop = false;
                mIvWaiting.setVisibility(View.VISIBLE);
            }
        } else {
            // No usable cache, because it is missing, from another day or for another account, so
            // the permission is fetched and cached.
            getUserGroup();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on return only if the shared flag was set, this is not the first resume, and the
        // user has shop access. The flag is then cleared so that it triggers at most one reload.
        if(SharedPreferencesInfo.getTagBoolean(this,"refreshGoodsOnSaleList",false)&&mNeedResumeLoad && mHavePowerToShop){
            mGoodsOnSaleApadter.setmIsRefresh(true);
            mDialog.show();
            getGoodsOnSaleList("", "");
            SharedPreferencesInfo.saveTagBoolean(this,"refreshGoodsOnSaleList",false);
        }
        mNeedResumeLoad = true;
    }

    /**
     * 获取抢购商品列表
     *
     * @param startId
     *            起始商品ID
     * @param ptId
     *            拼团ID
     */
    public void getGoodsOnSaleList(final String startId, String ptId) {
        GoodsOnSaleListRequestBody body = new GoodsOnSaleListRequestBody();
        body.start = startId;
        body.ptId = ptId;

        // Both callback paths end the pull-to-refresh animation and clear mIsRefreshing before
        // anything else, so a failure never leaves paging blocked.
        WebServiceIf.IResponseCallback callbackIf = new WebServiceIf.IResponseCallback() {

            @Override
            public void onResponse(String response) {
                mPtfListView.onRefreshComplete();
                mIsRefreshing = false;
                if (null != response && !TextUtils.isEmpty(response))
                {
                    Gson gson = new Gson();
                    try
                    {
                        GoodsOnSaleListResponseObject responseObj = gson.fromJson(response, GoodsOnSaleListResponseObject.class);

                        ResponseHeader header = responseObj.header;
                        if ("0".equals(header.ret))
                        {
                            // An empty startId marks a first-page request, which tells
                            // refreshGoodsOnSaleList to replace the list instead of appending.
                            refreshGoodsOnSaleList(responseObj.body, TextUtils.isEmpty(startId));
                            mDialog.dismiss();
                        }
                        else
                        {
                            mDialog.dismiss();
                            ToastUtil.showToast(GoodsOnSaleListActivity.this, header.errMsg);
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        mDialog.dismiss();
                        ToastUtil.showToast(GoodsOnSaleListActivity.this, R.string.get_bargain_hunting_error);
                    }

                }
                else
                {
                    // A null or empty response only closes the dialog; the list and paging state
                    // stay as they were.
                    mDialog.dismiss();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                mPtfListView.onRefreshComplete();
                mIsRefreshing = false;
                mDialog.dismiss();
                ToastUtil.showToast(GoodsOnSaleListActivity.this, R.string.request_fail_warning);
            }
        };
        WebServiceIf.getGoodsOnSaleList(this, body, callbackIf);
    }

    /**
     * 刷新商品列表
     *
     * @param body
     *            商品列表
     * @param isRefresh
     *            是否刷新
     */
    protected void refreshGoodsOnSaleList(GoodsOnSaleListResponseObject.Body body, boolean isRefresh) {
        // A non-empty page either replaces the list and restarts the countdown (refresh) or is
        // appended (next page). Appended items join the running countdown because it walks the
        // whole list.
        if (body.list != null && body.list.size() != 0) {
            if (isRefresh) {
                LogUtils.e(GoodsOnSaleListActivity.this,TAG,body.list.get(0).time+"---------------刷新--------------");
                mFreshTime = System.currentTimeMillis();
                mPtfListView.getLoadingLayoutProxy().setLastUpdatedLabel("更新于:" + DateUtil.getRelativeTimeSpanString(mFreshTime));
	            mList.clear();
	            mList.addAll(body.list);
                //--倒计时
                mNeedCountDown = true;
                // isRun keeps a second copy of the runnable from being started while one is
                // already ticking. Calling run() directly gives an immediate first tick.
                if (!isRun) {
                    isRun = true;
                    runnable.run();
                }
                startTime=System.currentTimeMillis();
                LogUtils.e(GoodsOnSaleListActivity.this,TAG,startTime+"---------------start--------------");
            } else {
                mList.addAll(body.list);
            }
        } else if (isRefresh) {
            // An empty first page stops any running countdown, because the list it was ticking is
            // about to be replaced.
            if ( isRun ) {
                mNeedCountDown = false;
                handler.removeCallbacks(runnable);
                isRun = false;
            }
            // An empty first page is shown as a single placeholder item whose goods_id is null.
            // Clicks and the "no more" toast check for that null. An empty next page keeps the
            // loaded items and their countdown.
            mList.clear();
            GoodsOnSale goodsOnSale = new GoodsOnSale();
            mList.add(goodsOnSale);
        }
        mGoodsOnSaleApadter.notifyDataSetChanged();
        // haveNext is taken even from an empty page, so paging stops whenever the server says so.
        // The response body is then pointed at the shared list.
        mHaveNext = body.haveNext;
        body.list = mList;
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 1:
                    long currTime = System.currentTimeMillis();
                    currTimeList.add(currTime);
                    // Drops the oldest timestamp so that only the last two ticks are compared.
                    if (currTimeList.size() > 2) {
                        currTimeList.remove(0);
                    }
                    if( currTimeList.size() == 2 ) {
                        long durTime = currTimeList.get(1) - currTimeList.get(0);
                        LogUtils.e(GoodsOnSaleListActivity.this,TAG,"OneSecondDurTime:"+durTime+"   "+currTime);
                    }
                    // Each tick subtracts 1000 ms from every item's time. For example, 2500
                    // becomes 1500 and then 500, and on the third tick it drops to 0, which
                    // triggers a reload.
                    for (int i = 0; i < mList.size(); i++) {
                        GoodsOnSale goods = mList.get(i);
                        try
                        {
                            long time = goods.time;
                            isRun=true;
                            // An item at or below 1000 ms, including one already at 0, is set to
                            // 0. The countdown then stops and a fresh first page is requested, and
                            // the loop ends, so later items are not decremented on that tick.
                            if( time > 1000 ) {
                                goods.time = time - 1000;
                            } else {
                                goods.time = 0L;
                                //倒计时结束，停止计时并重新加载列表
                                mNeedCountDown = false;
                                handler.removeCallbacks(runnable);
                                isRun = false;
                                mDialog.show();
                                getGoodsOnSaleList("","");
                                endTime=System.currentTimeMillis();
                                LogUtils.e(GoodsOnSaleListActivity.this,TAG,endTime+"---------------end--------------");
                                LogUtils.e(GoodsOnSaleListActivity.this,TAG,(endTime-startTime)+"---------------start~end--------------");
                                break;
                            }
                        }catch(Exception e){
                            break;
                        }
                    }
                    mGoodsOnSaleApadter.notifyDataSetChanged();
                    break;
            }
        }
    };

    /**
     * Re-posts itself every 1000 ms while mNeedCountDown is true. Setting that flag to false stops
     * it even if a post is already queued, because the next run then does nothing.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if( mNeedCountDown ) {
                handler.sendEmptyMessage(1);
                handler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    protected void onDestroy() {
        // 退出界面时停止倒计时，并释放静态引用
        mNeedCountDown = false;
        handler.removeCallbacks(runnable);
        handler.removeMessages(1);
        // Clears the static reference only if it is this instance, so that destroying an older
        // instance does not drop a newer one.
        if (myInstance == this) {
            myInstance = null;
        }
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        GoodsOnSale goodsOnSale = (GoodsOnSale) parent.getItemAtPosition(position);
        // The empty-list placeholder has a null goods_id, so tapping it does nothing.
        if (goodsOnSale.goods_id != null)
        {
            GoodsDetailRequestBody body = new GoodsDetailRequestBody("", goodsOnSale.goods_id, goodsOnSale.ptId, "1", "0");
            GoodsUtils.getGoodsDetail(body, this);
        }
    }


    /**
     * 获取当前用户所属的用户组方法
     */
    public void getUserGroup() {
        // Dismissing first leaves exactly one visible dialog even if it was already showing. On
        // success the dialog stays up until the list callback closes it.
        mDialog.dismiss();
        mDialog.show();
        WebServiceIf.getUserGroup(this, new UserGroupRequestBody(), new WebServiceIf.IResponseCallback() {
            @Override
            public void onResponse(String response) throws JSONException {
                if (response != null) {
                    //以&为标识，分别标识返回码、当前日期和当前用户信息
                    Gson gson = new Gson();
                    UserGroupResponseObject responseObj = gson.fromJson(response, UserGroupResponseObject.class);
                    if (responseObj.header != null) {
                        String ret = responseObj.header.ret;
                        String userAccount = SharedPreferencesInfo.getTagString(GoodsOnSaleListActivity.this, "swifi_account");
                        // Access needs both a "0" header result and a "0" flag in the body. The
                        // local ret is then normalised to "0" or "1" for the cache.
                        if (ret != null && "0".equals(ret) && "0".equals(responseObj.body.flag)) {
                            getGoodsOnSaleList("", "");
                            mHavePowerToShop = true;
                            ret = "0";
                            mIvWaiting.setVisibility(View.GONE);
                        } else {
                            mPtfListView.setVisibility(View.GONE);
                            mDialog.dismiss();
                            mHavePowerToShop = false;
                            mIvWaiting.setVisibility(View.VISIBLE);
                            ret = "1";
                        }
                        // Writes "code&current millis&account", the format onCreate reads, so the
                        // server is asked at most once per day per account while the cache holds.
                        SharedPreferencesInfo.saveTagString(GoodsOnSaleListActivity.this, "shop_auth", ret + "&" + System.currentTimeMillis() + "&" + userAccount);
                    } else {
                        mDialog.dismiss();
                    }
                } else {
                    mDialog.dismiss();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                mDialog.dismiss();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Opens HomeActivity when AppManager has no entry under "HomeActivity"; otherwise this
        // screen is finished directly.
        if(!AppManager.getInstance().getActivityMap().containsKey("HomeActivity")){
            Intent jumpIntent = new Intent();
            jumpIntent.setClass(this,HomeActivity.class);
            startActivity(jumpIntent);
        }else{
            finish();
        }
    }
}

/*
 * Shows a paginated list of lottery goods, but only to users the server has cleared, and fetches
 * that clearance at most once per day per account. onCreate reads a cached "shop_auth" string
 * shaped "ret&time&account". When that string is from today and for the stored account, the cached
 * ret alone decides whether the list or the waiting image is shown. Otherwise getUserGroup asks
 * the server and rewrites the cache. getLuckDrawList serves pull-to-refresh, last-item paging and
 * resume reloads. Its callback passes each page to refreshLuckDrawList, which fills mList, the
 * list the adapter displays.
 */
package com.peltavex.shop.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.peltavex.shop.adapter.LuckDrawApadter;
import com.peltavex.shop.entity.GoodsDetailRequestBody;
import com.peltavex.shop.entity.LuckDraw;
import com.peltavex.shop.entity.LuckDrawListRequestBody;
import com.peltavex.shop.entity.LuckDrawListResponseObject;
import com.peltavex.shop.entity.UserGroupRequestBody;
import com.peltavex.shop.entity.UserGroupResponseObject;
import com.peltavex.shop.utils.GoodsUtils;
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

import org.json.JSONException;

/**
 * 抽奖商品列表
 */
public class LuckDrawListActivity extends HkActivity implements AdapterView.OnItemClickListener {
    private TitleBar mTitleBar;
    private PullToRefreshListView mListView;

    /**
     * Backs the adapter directly, so every change here must be followed by notifyDataSetChanged on
     * mLuckDrawApadter.
     */
    private ArrayList<LuckDraw> mList = new ArrayList<LuckDraw>();
    private LuckDrawApadter mLuckDrawApadter;

    /**
     * Set when a next-page request is sent and cleared by either callback, so the last-item
     * listener cannot send a second page request while one is pending.
     */
    private boolean mIsRefreshing = false;
    private long mFreshTime = 0;
    /**
     * Server flag copied from each page; only "1" lets the last-item listener request another
     * page.
     */
    private String mHaveNext;
    private Dialog mDialog;
    /**
     * Static handle to the live instance, set in onCreate and cleared in onDestroy only if it
     * still points to this instance.
     */
    public static Activity myInstance;
    private ImageView mIvWaiting;
    /**
     * True only after a "0" result, cached or from the server; onResume reloads only when it is
     * set.
     */
    private boolean mHavePowerToShop = false;
    private boolean mNeedResumeLoad = false;// 用来控制Oncreate后第一次刷新;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_luck_draw);
        // Clears the reload request flag so the first onResume cannot trigger a second load on top
        // of the one onCreate starts.
        SharedPreferencesInfo.saveTagBoolean(this, "refreshLuckDrawList", false);
        this.mDialog = LoadingDialog.createLoadingDialog(this);
        myInstance = this;

        this.mTitleBar = (TitleBar) this.findViewById(R.id.tb_luckdraw_list);
        this.mIvWaiting = (ImageView) this.findViewById(R.id.iv_waiting);

        mTitleBar.setLeftIconVisibility(true);
        mTitleBar.setLeftIconClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        this.mListView = (PullToRefreshListView) this.findViewById(R.id.prf_luckdraw_list);
        this.mListView.setPullToRefreshOverScrollEnabled(false);
        mLuckDrawApadter = new LuckDrawApadter(this, mList);
        this.mListView.setAdapter(mLuckDrawApadter);

        // Seeds the "updated" label with the creation time; it is later replaced only by a refresh
        // that returns rows.
        mFreshTime = System.currentTimeMillis();
        this.mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Empty start and ptId make the callback treat the response as a first page, which
                // replaces mList instead of appending to it.
                LuckDrawListActivity.this.getLuckDrawList("", "");
            }
        });

        this.mListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
                int curCount = mLuckDrawApadter.getCount();
                // An empty adapter has no last item to page from, so nothing is requested.
                if (curCount == 0) {
                    return;
                }
                if ("1".equals(mHaveNext) && !mIsRefreshing) {
                    // The last row's goods_id and ptId mark where the next page starts. For
                    // example, if 10 rows are loaded, row 9 supplies both values.
                    LuckDraw luckDraw = mLuckDrawApadter.getItem(curCount - 1);
                    LuckDrawListActivity.this.getLuckDrawList(luckDraw.goods_id, luckDraw.ptId);
                    mIsRefreshing = true;
                } else {
                    // If index 0 holds the blank placeholder, its goods_id is null, so the "no
                    // more items" toast is not shown for an empty list.
                    if (!mIsRefreshing && mList.get(0).goods_id != null) {
                        ToastUtil.showToast(LuckDrawListActivity.this, R.string.no_more_item);
                    }
                }

            }
        });

        mListView.getLoadingLayoutProxy().setLastUpdatedLabel("更新于:" + DateUtil.getRelativeTimeSpanString(mFreshTime));
        mListView.setOnItemClickListener(this);
        String shopAuto = SharedPreferencesInfo.getTagString(this, "shop_auth");
        String userAccount = SharedPreferencesInfo.getTagString(this, "swifi_account");
        // The cached string splits on "&" into [ret, time in millis, account]. A value like
        // "0&<millis>&acct" counts only if that time falls today and "acct" matches the stored
        // swifi_account. Any other value, or none, falls through to getUserGroup.
        if (!TextUtils.isEmpty(shopAuto) && DateUtils.isToday(Long.parseLong(shopAuto.split("&")[1]))
                && shopAuto.split("&")[2].equals(userAccount)) {
            String ret = shopAuto.split("&")[0];
            // Cached "0" means access was granted, so the first page is loaded; any other value
            // hides the list and shows the waiting image.
            if (ret != null && "0".equals(ret)) {
                this.getLuckDrawList("", "");
                this.mHavePowerToShop = true;
                this.mIvWaiting.setVisibility(View.GONE);
            } else {
                this.mListView.setVisibility(View.GONE);
                this.mHavePowerToShop = false;
                this.mIvWaiting.setVisibility(View.VISIBLE);
            }
        } else {
            this.getUserGroup();

        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // mNeedResumeLoad is false on the resume that follows onCreate, so later resumes alone can
        // reload. A reload happens only if the stored flag asks for it and access is granted; the
        // flag is then reset so it fires once.
        if (SharedPreferencesInfo.getTagBoolean(this, "refreshLuckDrawList", false) && this.mNeedResumeLoad
                && this.mHavePowerToShop) {
            this.getLuckDrawList("", "");
            SharedPreferencesInfo.saveTagBoolean(this, "refreshLuckDrawList", false);
        }
        this.mNeedResumeLoad = true;
    }

    private void getLuckDrawList(String startId, String ptId) {
        // The same loading dialog serves every request; each path in both callbacks dismisses it.
        this.mDialog.show();
        LuckDrawListRequestBody body = new LuckDrawListRequestBody();
        body.start = startId;
        body.ptId = ptId;
        WebServiceIf.IResponseCallback callbackIf = new WebServiceIf.IResponseCallback() {

            @Override
            public void onResponse(String response) {
                // Ends the pull indicator and unlocks paging before the response is examined, so
                // an empty or failed response cannot leave the list stuck.
                mListView.onRefreshComplete();
                mIsRefreshing = false;
                if (response == null || TextUtils.isEmpty(response)) {
                    mDialog.dismiss();
                    return;
                }
                Gson gson = new Gson();
                try {
                    LuckDrawListResponseObject responseObj = gson.fromJson(response,
                            LuckDrawListResponseObject.class);
                    ResponseHeader header = responseObj.header;
                    if ("0".equals(header.ret)) {
                        mDialog.dismiss();
                        boolean isRefresh = false;
                        // An empty startId marks a first-page load, so the page replaces the rows;
                        // a non-empty one appends them.
                        if (TextUtils.isEmpty(startId)) {
                            isRefresh = true;
                        }
                        refreshLuckDrawList(responseObj.body, isRefresh);
                    } else {
                        mDialog.dismiss();
                        ToastUtil.showToast(LuckDrawListActivity.this, header.errMsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mDialog.dismiss();
                    ToastUtil.showToast(LuckDrawListActivity.this, R.string.get_lottery_error);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                mListView.onRefreshComplete();
                mIsRefreshing = false;
                mDialog.dismiss();
                ToastUtil.showToast(LuckDrawListActivity.this, R.string.request_fail_warning);
            }
        };
        WebServiceIf.getLuckDrawList(this, body, callbackIf);
    }

    /**
     * An empty or missing first page from the server becomes a single blank LuckDraw. Clicks and
     * the "no more" toast skip it because its goods_id is null. An empty next page keeps the rows.
     */
    protected void refreshLuckDrawList(LuckDrawListResponseObject.Body body, boolean isRefresh) {
        if (isRefresh && (body.list == null || body.list.size() == 0)) {
            this.mList.clear();
            this.mList.add(new LuckDraw());
        } else if (isRefresh) {
            // The "updated" label moves only on a first page that has rows; an empty refresh or an
            // appended page keeps the old time.
            this.mFreshTime = System.currentTimeMillis();
            this.mListView.getLoadingLayoutProxy().setLastUpdatedLabel(
                    "更新于:" + DateUtil.getRelativeTimeSpanString(mFreshTime));
            this.mList.clear();
            this.mList.addAll(body.list);
        } else if (body.list != null && !body.list.isEmpty()) {
            this.mList.addAll(body.list);
        }
        this.mLuckDrawApadter.notifyDataSetChanged();
        // Stored even when the page is empty, so a "0" here stops further paging.
        this.mHaveNext = body.haveNext;
        // Points the response body's list at the full accumulated list rather than the page just
        // received.
        body.list = mList;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LuckDraw luckDraw = (LuckDraw) parent.getItemAtPosition(position);
        // A null goods_id marks the blank placeholder row, so a click on it does nothing.
        if (luckDraw.goods_id != null) {
            // Reuses the goods-detail flow with this screen's constant arguments "1" and "0";
            // LuckResultActivity passes "2" in the same position.
            GoodsDetailRequestBody body = new GoodsDetailRequestBody("", luckDraw.goods_id, luckDraw.ptId, "1", "0");
            GoodsUtils.getGoodsDetail(body, this);
        }
    }

    public void getUserGroup() {
        // Dismissing first makes show() start from a hidden dialog even if a previous request left
        // it open.
        this.mDialog.dismiss();
        this.mDialog.show();
        WebServiceIf.getUserGroup(LuckDrawListActivity.this, new UserGroupRequestBody(), new WebServiceIf.IResponseCallback() {
            @Override
            public void onResponse(String response) throws JSONException {
                if (response == null) {
                    mDialog.dismiss();
                } else {
                    UserGroupResponseObject responseObj = new Gson().fromJson(response,
                            UserGroupResponseObject.class);
                    if (responseObj.header != null) {
                        String ret = responseObj.header.ret;
                        String userAccount = SharedPreferencesInfo.getTagString(LuckDrawListActivity.this,
                                "swifi_account");
                        // Access needs both a "0" header result and a "0" body flag. The list load
                        // starts before the dialog is dismissed here, but getLuckDrawList shows
                        // the same dialog again.
                        if (ret != null && "0".equals(ret) && "0".equals(responseObj.body.flag)) {
                            getLuckDrawList("", "");
                            mDialog.dismiss();
                            mHavePowerToShop = true;
                            mIvWaiting.setVisibility(View.GONE);
                        } else {
                            mListView.setVisibility(View.GONE);
                            mDialog.dismiss();
                            mHavePowerToShop = false;
                            mIvWaiting.setVisibility(View.VISIBLE);
                            // Any denial, including a "0" header with a non-"0" flag, is cached as
                            // "1". A later onCreate the same day then shows the waiting image
                            // without asking the server again.
                            ret = "1";
                        }
                        // Writes the "ret&time&account" string that onCreate parses. The time is
                        // when this response arrived, so the cached answer stays valid until the
                        // end of that day.
                        SharedPreferencesInfo.saveTagString(LuckDrawListActivity.this, "shop_auth", new StringBuilder(
                                String.valueOf(ret)).append("&").append(System.currentTimeMillis()).append("&")
                                .append(userAccount).toString());
                    } else {
                        mDialog.dismiss();
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                mDialog.dismiss();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // 释放静态引用，避免泄漏已销毁的界面
        if (myInstance == this) {
            myInstance = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // When no HomeActivity is registered with AppManager, going back opens HomeActivity so the
        // user does not leave the app from this screen.
        if (!AppManager.getInstance().getActivityMap().containsKey("HomeActivity")) {
            Intent jumpIntent = new Intent();
            jumpIntent.setClass(this, HomeActivity.class);
            this.startActivity(jumpIntent);
        } else {
            this.finish();
        }
    }
}

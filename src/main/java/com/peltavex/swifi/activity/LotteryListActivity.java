/*
 * Displays the user's lottery entries in a pull-to-refresh list that a web service fills page by
 * page. Each request goes through getLotteryList, which shows a loading dialog and passes a
 * callback that parses the JSON reply with Gson and hands its body to refreshLotteryList. An empty
 * start id means a full reload that replaces the shared mArrayList. A non-empty id, taken from the
 * last shown entry, appends the next page instead. The adapter reads that same list, so each
 * change is followed by notifyDataSetChanged, and tapping a row opens that entry's detail screen.
 */
package com.peltavex.swifi.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.peltavex.swifi.R;
import com.peltavex.swifi.model.LotteryInfo;
import com.peltavex.swifi.model.LotteryListRequestBody;
import com.peltavex.swifi.model.LotteryListResponseObject;
import com.peltavex.swifi.model.LotteryListResponseObject.LotteryListResponseBody;
import com.peltavex.swifi.network.WebServiceIf;
import com.peltavex.swifi.util.DateUtil;
import com.peltavex.swifi.util.ToastUtil;
import com.peltavex.swifi.view.LoadingDialog;
import com.peltavex.swifi.view.TitleBar;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

/**
 * @Description 我的抽奖列表界面
 * 
 */
public class LotteryListActivity extends HkActivity implements OnItemClickListener {

    private TitleBar mTitleBar;
    private PullToRefreshListView mListView;
    private TextView mRemind;

    /**
     * Backing list, shared by reference with the adapter; it is changed only in
     * refreshLotteryList, which then notifies the adapter.
     */
    private ArrayList<LotteryInfo> mArrayList = new ArrayList<LotteryInfo>();
    private LotteryListAdatper mLotteryListAdatper;
    private Dialog mDialog; // 进度条
    /**
     * Set once a next-page request is sent and cleared in both callbacks, so reaching the end
     * again while a page is pending does not send a second request.
     */
    private boolean mIsRefreshing = false;
    /**
     * Total number of entries reported by the server. While it is 0, either before any successful
     * reply or when the server reports none, reaching the last item does nothing, not even a
     * toast.
     */
    private int mTotalCount = 0;
    /**
     * Time of the last full load, shown as a relative time in the pull header's last-updated
     * label.
     */
    private long mFreshTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lottery_list);
        mDialog = LoadingDialog.createLoadingDialog(this);
        // 为Titlebar设置标题、左右的按钮
        mTitleBar = (TitleBar) findViewById(R.id.activity_lottery_back);
        mTitleBar.setTitle("我的抽奖");
        mTitleBar.setLeftIconClickListener(new OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mListView = (PullToRefreshListView) findViewById(R.id.activity_lottery_list);
        mRemind = (TextView) findViewById(R.id.no_data_remind);
        mListView.setPullToRefreshOverScrollEnabled(false);// 取消过度下拉
        mLotteryListAdatper = new LotteryListAdatper(this, mArrayList);
        mListView.setAdapter(mLotteryListAdatper);
        mFreshTime = System.currentTimeMillis();

        // Pulling down passes an empty start id, which the callback treats as a refresh that
        // replaces all shown records.
        mListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // 刷新时清空历史数据
                getLotteryList("");
            }
        });
        mListView.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
            // 滑动到最后一条
            public void onLastItemVisible() {
                int curCount = mLotteryListAdatper.getCount();
                // Example: with 20 entries shown and mTotalCount 35, the next page is requested
                // from the id of the entry at index 19. With 35 of 35 shown, or while a page is
                // still loading, the no-more-items toast appears instead.
                if (mTotalCount != 0) {
                    if (curCount < mTotalCount && !mIsRefreshing) {
                        // 以最后一条记录的id为起点加载更多记录
                        LotteryInfo info = (LotteryInfo) mLotteryListAdatper.getItem(curCount - 1);
                        getLotteryList(info.id);
                        // The reply arrives later through the callback, so the flag stays set
                        // until the reply or an error clears it.
                        mIsRefreshing = true;
                    } else {
                        ToastUtil.showToast(LotteryListActivity.this, R.string.no_more_item);
                    }
                }
            }
        });
        mListView.getLoadingLayoutProxy().setLastUpdatedLabel("更新于:" + DateUtil.getRelativeTimeSpanString(mFreshTime));
        mListView.setOnItemClickListener(this);
        // The first load is a full refresh.
        getLotteryList("");
    }

    /**
     * startId is the id of the last shown entry for a next page, or empty for a full reload. The
     * callback captures the same value to decide whether the reply replaces or extends the list.
     */
    private void getLotteryList(String startId) {
        mDialog.show();
        LotteryListRequestBody body = new LotteryListRequestBody();
        body.start = startId;
        WebServiceIf.IResponseCallback callbackIf = new WebServiceIf.IResponseCallback() {
            public void onResponse(String result) {
                // Whatever the outcome, both callbacks end the pull animation and clear
                // mIsRefreshing, and every path dismisses the dialog shown above.
                mListView.onRefreshComplete();
                mIsRefreshing = false;
                if (result != null && !TextUtils.isEmpty(result)) {
                    Gson gson = new Gson();
                    try {
                        LotteryListResponseObject responseObj = gson
                                .fromJson(result, LotteryListResponseObject.class);
                        // A header ret of "0" marks success; any other code leaves the list
                        // unchanged and shows a failure toast.
                        if ("0".equals(responseObj.header.ret)) {
                            mDialog.dismiss();
                            boolean isRefresh = TextUtils.isEmpty(startId);
                            refreshLotteryList(responseObj.body, isRefresh);
                        } else {
                            mDialog.dismiss();
                            ToastUtil.showToast(LotteryListActivity.this, "获取抽奖列表失败");
                        }
                    } catch (Exception e) {
                        // Malformed JSON, a reply without a header, or any exception thrown inside
                        // refreshLotteryList ends up here.
                        e.printStackTrace();
                        mDialog.dismiss();
                        ToastUtil.showToast(LotteryListActivity.this, "获取抽奖列表报错....");
                    }
                } else {
                    mDialog.dismiss();
                }
                // Runs after every reply, successful or not, so an empty accumulated list always
                // ends with the reminder shown.
                noDataRemind();
            }

            public void onErrorResponse(VolleyError error) {
                mListView.onRefreshComplete();
                // The error path applies the same empty-list check before reporting the failure.
                noDataRemind();
                mIsRefreshing = false;
                Log.e("error", "VolleyError=" + error);
                mDialog.dismiss();
                ToastUtil.showToast(LotteryListActivity.this, R.string.request_fail_warning);
            }
        };

        WebServiceIf.getLotteryList(this, body, callbackIf);
    }

    /**
     * 刷新抽奖列表
     * 
     * @param body
     * @param isRefresh
     */
    protected void refreshLotteryList(LotteryListResponseBody body, boolean isRefresh) {
        // A first load or refresh with no records shows the reminder and hides the list; an empty
        // next page keeps the records already shown.
        if (isRefresh && (body.myLotteryList == null || body.myLotteryList.size() == 0)) {
            mRemind.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        } else {
            mRemind.setVisibility(View.GONE);
            if (isRefresh) {
                // Only a full reload resets the last-updated time and replaces the records.
                mFreshTime = System.currentTimeMillis();
                mListView.getLoadingLayoutProxy().setLastUpdatedLabel("更新于:" + DateUtil.getRelativeTimeSpanString(mFreshTime));
                mArrayList.clear();
                mArrayList.addAll(body.myLotteryList);
            } else {
                // 加载更多
                if (body.myLotteryList != null && !body.myLotteryList.isEmpty()) {
                    mArrayList.addAll(body.myLotteryList);
                }
            }
            // 刷新列表
            mLotteryListAdatper.notifyDataSetChanged();
            // Updated from each reply that reaches this branch; the last-item listener compares
            // the shown count against it.
            mTotalCount = body.myLotteryCount;
            // Points the response body at the accumulated list rather than at the single page just
            // received.
            body.myLotteryList = mArrayList;
        }

    }

    /**
     * 没有我的抽奖数据时给出想提示
     */
    private void noDataRemind() {
        // Checks the accumulated records, not the last reply, so a failed next page leaves an
        // already filled list on screen.
        if (mArrayList.isEmpty()) {
            mRemind.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        }
    }

    /**
     * 抽奖列表点击事件
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The click position is one more than the data index, matching the extra row the
        // pull-to-refresh list places above the items; position 1 maps to mArrayList index 0.
        LotteryInfo info = mArrayList.get(position - 1);
        Intent intent = new Intent(LotteryListActivity.this, LotteryDetailActivity.class);
        // The detail screen receives the entry's prizeId and type as extras.
        intent.putExtra("prizeId", info.prizeId);
        intent.putExtra("type", info.type);
        startActivity(intent);

    }

    /**
     * 抽奖列表适配器
     *
     */
    class LotteryListAdatper extends BaseAdapter {
        /**
         * The same list object the activity fills, so getCount and getView see its changes once
         * notifyDataSetChanged is called.
         */
        private ArrayList<LotteryInfo> list;
        private Context mContext;

        public LotteryListAdatper(Context context, ArrayList<LotteryInfo> arrayList) {
            list = arrayList;
            mContext = context;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable ids, so the position stands in for one.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LotteryInfo info = list.get(position);
            ViewHolder holder = null;
            // A new row is inflated once and its three text views are cached in a ViewHolder tag;
            // a recycled row reuses the cached views.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_lottery_list, parent, false);
                holder = new ViewHolder();
                holder.tv_title = (TextView) convertView.findViewById(R.id.lottery_list_title);
                holder.tv_prize = (TextView) convertView.findViewById(R.id.lottery_prize_class);
                holder.tv_person = (TextView) convertView.findViewById(R.id.lottery_person_count);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // 设置值
            holder.tv_title.setText(info.getTitle());
            holder.tv_prize.setText(info.getPrizeClass());
            // The participant count is shown with the 人参与 suffix.
            holder.tv_person.setText(info.getPersonCount() + "人参与");
            return convertView;
        }
    }

    /**
     * 列表适配器优化类
     *
     */
    class ViewHolder {
        /**
         * Holds a row's text views so getView avoids findViewById on recycled rows.
         */
        TextView tv_title, tv_prize, tv_person;
    }

}

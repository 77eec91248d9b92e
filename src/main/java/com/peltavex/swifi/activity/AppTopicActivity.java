/*
 * Shows the apps of one topic, with the topic id and the title taken from the "id" and "title"
 * intent extras. loadData fetches one page from the web service. The start value "0" asks for the
 * first page and clears what was loaded before; later pages pass the id of the last app already
 * loaded. Every loaded page is appended to mListData. The adapter shows mCurrentListData instead,
 * which is rebuilt from mListData through AppDownloadUtil.scanData after each load and on each
 * handler message 0 that a download watcher callback posts. A banner header, one third of the
 * screen width tall, shows the topic image and summary.
 */
package com.peltavex.swifi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.peltavex.swifi.AppManager;
import com.peltavex.swifi.R;
import com.peltavex.swifi.adapter.AppListAdapter;
import com.peltavex.swifi.db.StatisticsDao;
import com.peltavex.swifi.model.AppListRequestBody;
import com.peltavex.swifi.model.AppListResponseObject;
import com.peltavex.swifi.model.DownloadAppInfo;
import com.peltavex.swifi.model.ResponseHeader;
import com.peltavex.swifi.model.Watcher;
import com.peltavex.swifi.network.VolleyRequest;
import com.peltavex.swifi.network.WebServiceIf;
import com.peltavex.swifi.util.AppDownloadUtil;
import com.peltavex.swifi.util.BitmapCache;
import com.peltavex.swifi.util.DateUtil;
import com.peltavex.swifi.util.ToastUtil;
import com.peltavex.swifi.view.TitleBar;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * 应用专题页面
 */
public class AppTopicActivity extends HkActivity implements OnClickListener, OnItemClickListener, Watcher {

    private PullToRefreshListView mPTRListView;
    private Animation mAnim;
    private LinearLayout mLlBanner;
    private ImageView mIvBanner;
    private TextView mTvBannerTitle;
    private RequestQueue mRequestQueue;
    private ImageListener mImgListener;
    private ImageLoader mImageLoader;
    /**
     * Makes the fade-in animation play only after the first response, whether it succeeded or
     * failed.
     */
    private boolean mIsShowAnim = true;
    private String mTopicId; // 应用专题id
    /**
     * Set after each successful load and shown as the last updated label of the pull-to-refresh
     * header.
     */
    private long mFreshTime = 0; // 数据刷新时间
    private ArrayList<DownloadAppInfo> mListData = new ArrayList<DownloadAppInfo>(); // 所有 listview数据
    private ArrayList<DownloadAppInfo> mCurrentListData = new ArrayList<DownloadAppInfo>();  // 当前显示listview数据
    private AppListAdapter mAdapter;
    private ProgressBar mProgressBar;

    /**
     * Filled from body.total on each successful response; while it is 0, reaching the bottom of
     * the list does nothing.
     */
    private int mAppCount; // 应用专题信息的条目
    private AppDownloadUtil mDownloadUtil;
    /**
     * Volatile because the polling thread clears it while the main thread checks it.
     */
    private volatile boolean mIsUpdating = false;
    private boolean mIsLoadingMore = false; // 下一页请求进行中
    private MyHandler mHdl = new MyHandler(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_app_topic);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_app_topic);
        mPTRListView = (PullToRefreshListView) findViewById(R.id.listview_app_topic);
        // Turns off the over-scroll that would otherwise trigger a refresh.
        mPTRListView.setPullToRefreshOverScrollEnabled(false);
        // The banner is inflated on its own and added as a list header, so it takes the first row
        // of the ListView.
        mLlBanner = (LinearLayout) View.inflate(this, R.layout.topic_header, null);
        mIvBanner = (ImageView) mLlBanner.findViewById(R.id.iv_topic_header);
        mTvBannerTitle = (TextView) mLlBanner.findViewById(R.id.tv_topic_header);
        TitleBar titleBar = (TitleBar) findViewById(R.id.titlebar_app_topic_activity);
        titleBar.setTitle(getIntent().getStringExtra("title"));
        titleBar.setLeftIconClickListener(this);
        // Height is set to one third of the screen width before the banner goes into the list.
        setAdvHeight(mIvBanner);
        mPTRListView.getRefreshableView().addHeaderView(mLlBanner);
        mDownloadUtil = AppDownloadUtil.getInstance(this);
        mDownloadUtil.addWatcher(hashCode(), this);
        mTopicId = getIntent().getStringExtra("id");
        // The adapter is bound to mCurrentListData, the list after scanData, not to the raw
        // mListData.
        mAdapter = new AppListAdapter(this, mCurrentListData, "appList", mTopicId);
        mPTRListView.setAdapter(mAdapter);

        mAnim = AnimationUtils.loadAnimation(this, R.anim.alpha);
        mRequestQueue = VolleyRequest.getInstance(this);
        // image_bg serves as both the loading and the error image for the banner.
        mImgListener = ImageLoader.getImageListener(mIvBanner, R.drawable.image_bg, R.drawable.image_bg);
        mImageLoader = new ImageLoader(mRequestQueue, BitmapCache.getInstance(this));

        mPTRListView.setOnRefreshListener(new OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-to-refresh always reloads from the first page.
                loadData("0");
            }
        });
        mPTRListView.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
                // Loads the next page only when the total is known and not all apps are loaded
                // yet. Example: with a total of 25 and 20 loaded, it requests the page after item
                // 19's id; with 25 loaded, it shows the "no more" toast. mIsLoadingMore blocks
                // duplicate requests until a callback clears it.
                int currentCount = mListData.size();
                if (0 != mAppCount) {
                    if (currentCount < mAppCount) {
                        if (!mIsLoadingMore) {
                            mIsLoadingMore = true;
                            loadData(mListData.get(currentCount-1).id);
                        }
                    } else {
                        ToastUtil.showToast(AppTopicActivity.this, R.string.no_more_item);
                    }
                }
            }
        });
        mPTRListView.setOnItemClickListener(this);
        // Enters the refreshing state without scrolling; that does not run the refresh listener,
        // so the first load with "0" is started here.
        mPTRListView.setRefreshing(false);
        loadData("0");
        // Records a view of this topic, keyed by its id.
        StatisticsDao.saveStatistics(this, "appTopicView", mTopicId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mDownloadUtil.removeWatcher(hashCode());
    }

    @Override
    public void onClick(View v) {
        // If no HomeActivity is registered with AppManager, the back icon opens HomeActivity and
        // does not finish this one.
        if (v.getId() == R.id.ivBack_titlebar_layout) {
            if (!AppManager.getInstance().getActivityMap().containsKey("HomeActivity")) {
                Intent jumpIntent = new Intent();
                jumpIntent.setClass(this, HomeActivity.class);
                startActivity(jumpIntent);
            } else {
                finish();
            }
        }
    }

    /**
     * 加载应用专题页的应用列表数据
     * 
     * @param start 开始 id
     */
    private void loadData(final String start) {
        // start sets where the page begins and id selects the topic.
        AppListRequestBody requestBody = new AppListRequestBody();
        requestBody.start = start;
        requestBody.id = mTopicId;
        WebServiceIf.getAppList(this, requestBody, new WebServiceIf.IResponseCallback() {

            @Override
            public void onResponse(String response) throws JSONException {
                // Both callbacks end the refresh state and clear the load-more flag first, so a
                // failed or unparsable response does not block later requests.
                mPTRListView.onRefreshComplete();
                mIsLoadingMore = false;
                if (null != response) {
                    Gson gson = new Gson();
                    AppListResponseObject responseObj = gson.fromJson(response, AppListResponseObject.class);
                    ResponseHeader header = responseObj.header;
                    if (header != null) {
                        // A ret of "0" means success; only then is the body read.
                        if ("0".equals(header.ret)) {
                            try {
                                if (responseObj.body != null && responseObj.body.list != null) {
                                    // 如果是加载第一页数据，清除之前的数据
                                    if ("0".equals(start)) {
                                        mListData.clear();
                                        // Without an image URL the banner header is hidden.
                                        if (!TextUtils.isEmpty(responseObj.body.imgUrl)) {
                                            mImageLoader.get(responseObj.body.imgUrl, mImgListener);
                                        } else {
                                            mLlBanner.setVisibility(View.GONE);
                                        }
                                        if (!TextUtils.isEmpty(responseObj.body.summary)) {
                                            mTvBannerTitle.setText("导语 ："+responseObj.body.summary);
                                        }
                                    }
                                    // The new page is appended to the apps already loaded, and the
                                    // total is updated from every response.
                                    mListData.addAll(responseObj.body.list);
                                    mAppCount = responseObj.body.total;
                                    AppDownloadUtil adu = AppDownloadUtil.getInstance(AppTopicActivity.this);
                                    // The shown list is rebuilt in place from the full list, so
                                    // the adapter keeps the same list object.
                                    mCurrentListData.clear();
                                    mCurrentListData.addAll(adu.scanData(mListData));
                                    mAdapter.notifyDataSetChanged();
                                    mFreshTime = System.currentTimeMillis();
                                    mPTRListView.getLoadingLayoutProxy().setLastUpdatedLabel(
                                            "更新于:" + DateUtil.getRelativeTimeSpanString(mFreshTime));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (header.errCode.equals("012035")) {
                            ToastUtil.showToast(AppTopicActivity.this, R.string.get_app_topic_error);
                            finish();
                        }
                    }
                }
                // The spinner is hidden after any response, successful or not.
                mProgressBar.setVisibility(View.GONE);
                if (mIsShowAnim) {
                    mPTRListView.startAnimation(mAnim);
                    mIsShowAnim = false;
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                mPTRListView.onRefreshComplete();
                mIsLoadingMore = false;
                ToastUtil.showToast(AppTopicActivity.this, R.string.get_app_list_fail);
                mProgressBar.setVisibility(View.GONE);
                if (mIsShowAnim) {
                    mPTRListView.startAnimation(mAnim);
                    mIsShowAnim = false;
                }
            }
        });
    }
    
    @Override
    public void onItemClick( AdapterView<?> parent,  View view, int position,  long id) {
        // 若 id = -1，则为头视图的点击事件，无作用
        if(id != -1){
            // The item id is used as an index into mListData to pick the app whose id and name are
            // passed on.
            Intent intent = new Intent(this, AppDetailActivity.class);
            intent.putExtra("id", mListData.get((int) id).id);
            intent.putExtra("name", mListData.get((int) id).name);
            startActivity(intent);
        }
    }
    
    @Override
    public void updateProgress() {
        // Refreshes once right away, then starts a poller only if none has been started yet.
        updateOnce();
        if (!mIsUpdating) {
            mIsUpdating = true;
            new Thread(){
                public void run() {
                    // Posts a refresh every 2 seconds while the download util has active download
                    // threads and the screen is not finishing.
                    while (mDownloadUtil.mThreadMap.size() != 0 && !isFinishing()) {
                        mHdl.sendEmptyMessage(0);
                        try {
                            sleep(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // Clears the flag so that a later updateProgress can start a new poller, then
                    // posts one final refresh.
                    mIsUpdating = false;
                    mHdl.sendEmptyMessage(0);
                }
            }.start();
        }
    }

    @Override
    public void updateOnce() {
        // Posts to the handler so that the list is rebuilt on the main thread, whichever thread
        // calls this.
        mHdl.sendEmptyMessage(0);
    }
    
    /**
     * Makes the view match the parent's width and one third of the screen width tall, with integer
     * division. Example: 1080 px wide gives 360 px.
     */
    private void setAdvHeight(View view) {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int newHeight = screenWidth / 3;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, newHeight);
        view.setLayoutParams(params);
    }
    /**
     * Holds the activity only through a weak reference, so pending messages do not keep it alive.
     * Message 0 rebuilds the shown list from all loaded apps through scanData and redraws it.
     */
    static class MyHandler extends Handler {
        WeakReference<AppTopicActivity> mWeakRef;
        public MyHandler(AppTopicActivity appTopicActivity) {
            mWeakRef = new WeakReference<AppTopicActivity>(appTopicActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            
            AppTopicActivity activity = mWeakRef.get();
            switch (msg.what) {
            case 0:
                activity.mCurrentListData.clear();
                activity.mCurrentListData.addAll(activity.mDownloadUtil.scanData(activity.mListData));
                activity.mAdapter.notifyDataSetChanged();
                break;

            default:
                break;
            }
        }
    }
}

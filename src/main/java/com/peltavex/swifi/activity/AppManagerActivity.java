/*
 * Shows two lists for managing app downloads: unfinished downloads read from AppDownLogDao and
 * download history read from AppHistoryDao. The activity registers itself as a Watcher with
 * AppDownloadUtil, keyed by its hashCode, and removes that registration when destroyed. Every
 * refresh goes the same way: updateOnce posts message 0 to MyHandler. On the main thread the
 * handler reloads both lists from the DAOs, passes the downloads through scanData, writes the
 * counts into the section titles and resizes both ListViews to their full content height.
 * updateProgress also starts a background thread that keeps posting refreshes while downloads are
 * running.
 */
package com.peltavex.swifi.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.peltavex.swifi.AppManager;
import com.peltavex.swifi.R;
import com.peltavex.swifi.adapter.AppListAdapter;
import com.peltavex.swifi.db.AppDownLogDao;
import com.peltavex.swifi.db.AppHistoryDao;
import com.peltavex.swifi.model.DownloadAppInfo;
import com.peltavex.swifi.model.Watcher;
import com.peltavex.swifi.network.VolleyRequest;
import com.peltavex.swifi.util.AppDownloadUtil;
import com.peltavex.swifi.util.AppUtil;
import com.peltavex.swifi.util.BitmapCache;
import com.peltavex.swifi.util.ToastUtil;
import com.peltavex.swifi.view.TitleBar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements Watcher so that the download util it registers with in onCreate can call
 * updateProgress and updateOnce.
 */
public class AppManagerActivity extends HkActivity implements Watcher {

    private TextView mTvDownload;
    private TextView mTvHistory;
    private TextView mTvClear;
    private ListView mLvDownload;
    private ListView mLvHistory;
    
    private AppDownLogDao mAppDownLogDao;
    private AppListAdapter mDownloadAdapter;
    private AppHistoryAdapter mHistoryAdapter;
    /**
     * Both lists are handed to their adapters and are cleared and refilled in place, so the
     * adapters read the new contents after notifyDataSetChanged.
     */
    private ArrayList<DownloadAppInfo> mDownloadList = new ArrayList<DownloadAppInfo>();
    private ArrayList<DownloadAppInfo> mHistoryList = new ArrayList<DownloadAppInfo>();

    private AppDownloadUtil mDownloadUtil;

    private AppHistoryDao mAppHistoryDao;
    /**
     * Volatile because the main thread reads and sets it, and the polling thread clears it when
     * its loop ends.
     */
    private volatile boolean mIsUpdating = false;
    /**
     * Created during construction on the main thread, so its messages run on that thread's looper.
     */
    private MyHandler mHdl = new MyHandler(this);
    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        // requestWindowFeature has to come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_app_manager);
        
        mTvDownload = (TextView) findViewById(R.id.tvDownloadTitle_activity_app_manager);
        mTvHistory = (TextView) findViewById(R.id.tvHistoryTitle_activity_app_manager);
        mTvClear = (TextView) findViewById(R.id.tvClearAll_activity_app_manager);
        mLvDownload = (ListView) findViewById(R.id.lvDownload_activity_app_manager);
        mLvHistory = (ListView) findViewById(R.id.lvHistory_activity_app_manager);

        mTvClear.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Deletes every history row in the database and empties the shown list, then asks
                // for a refresh, which reloads the now empty history.
                AppHistoryDao.getInstance(AppManagerActivity.this).delAllLog();
                mHistoryList.clear();
                updateOnce();
            }
        });
        TitleBar titleBar = (TitleBar) findViewById(R.id.titlebar_activity_app_manager);
        titleBar.setLeftIconClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.setTitle("下载管理");
        mDownloadUtil = AppDownloadUtil.getInstance(this);
        // The key is this activity's hashCode; onDestroy removes the registration with the same
        // key.
        mDownloadUtil.addWatcher(hashCode(), this);
        mAppDownLogDao = AppDownLogDao.getInstance(this);
        mDownloadAdapter = new AppListAdapter(this, mDownloadList, "appManager");
        mLvDownload.setAdapter(mDownloadAdapter);
        
        mAppHistoryDao = AppHistoryDao.getInstance(this);
        mHistoryAdapter = new AppHistoryAdapter(this, mHistoryList);
        mLvHistory.setAdapter(mHistoryAdapter);

    }
    

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads both lists each time the screen returns, then calls updateProgress so polling
        // restarts if downloads are still running.
        mDownloadList.clear();
        mDownloadList.addAll(mAppDownLogDao.getDownloadingLog());
        mDownloadAdapter.notifyDataSetChanged();
        mHistoryList.clear();
        mHistoryList.addAll(mAppHistoryDao.getHistoryLog());
        mHistoryAdapter.notifyDataSetChanged();
        setListViewHeightBasedOnChildren(mLvDownload);
        setListViewHeightBasedOnChildren(mLvHistory);
        updateProgress();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this the download util would keep a reference to the destroyed activity and keep
        // calling it.
        mDownloadUtil.removeWatcher(hashCode());
    }

    @Override
    public void updateProgress() {
        // Refreshes once right away, even if a polling thread is already running.
        updateOnce();
        // The flag is checked before a new poller is started, and only the poller itself clears
        // it.
        if (!mIsUpdating) {
            mIsUpdating = true;
            new Thread(){
                public void run() {
                    // Posts a refresh every 2 seconds while the download util has active download
                    // threads and the screen is not left. If the map is empty at start, the loop
                    // body never runs.
                    while (mDownloadUtil.mThreadMap.size() != 0 && !isFinishing()) {
                        mHdl.sendEmptyMessage(0);
                        try {
                            sleep(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // After the loop ends, one last refresh shows the final state, for example a
                    // download that has just finished.
                    mIsUpdating = false;
                    mHdl.sendEmptyMessage(0);
                }
            }.start();
        }
    }

    @Override
    public void updateOnce() {
        // Any thread may call this; posting to the handler moves the list and view work onto the
        // main thread.
        mHdl.sendEmptyMessage(0);
    }
    
    /**
     * Static, and it holds the activity only through a weak reference, so queued messages do not
     * keep a finished activity alive.
     */
    static class MyHandler extends Handler {
        WeakReference<AppManagerActivity> mWeakRef;
        public MyHandler(AppManagerActivity appManageActivity) {
            mWeakRef = new WeakReference<AppManagerActivity>(appManageActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            
            AppManagerActivity activity = mWeakRef.get();
            switch (msg.what) {
            // Message 0 is the only one sent; it rebuilds both sections from the database.
            case 0:
                activity.mDownloadList.clear();
                activity.mDownloadList.addAll(activity.mAppDownLogDao.getDownloadingLog());
                activity.mDownloadList = activity.mDownloadUtil.scanData(activity.mDownloadList);
                activity.mDownloadAdapter.notifyDataSetChanged();
                // The section title shows the number of entries after scanData, for example
                // "下载任务（3）" for three.
                activity.mTvDownload.setText("下载任务（" + activity.mDownloadList.size()+ "）");
                activity.mHistoryList.clear();
                activity.mHistoryList.addAll(activity.mAppHistoryDao.getHistoryLog());
                activity.mHistoryAdapter.notifyDataSetChanged();
                activity.mTvHistory.setText("下载历史（" + activity.mHistoryList.size()+ "）");
                // Both heights are computed again after every data change, because each height is
                // set to fit all rows.
                activity.setListViewHeightBasedOnChildren(activity.mLvDownload);
                activity.setListViewHeightBasedOnChildren(activity.mLvHistory);
                break;

            default:
                break;
            }
        }
    }
    
        /**
         * Sets the ListView's height so that every row shows without scrolling. For each position
         * it builds a fresh row with a null convertView, measures it with measure(0, 0), which is
         * an unspecified spec for width and height, and adds up the heights. Then it adds one
         * divider between each pair of rows. Example: three rows of 120 px with 2 px dividers give
         * 360 + 2 × 2 = 364. Each call builds a full view for every row.
         */
        public void setListViewHeightBasedOnChildren(ListView listView)
        {
            // 获取listview的adapter
            ListAdapter listAdapter = listView.getAdapter();
            if (listAdapter == null)
            {
                return;
            }
            int totalHeight = 0;
            for (int i = 0; i < listAdapter.getCount(); i++)
            {
                // listAdapter.getCount()返回数据项的数目
                View listItem = listAdapter.getView(i, null, listView);
                // 计算子项View 的宽高
                listItem.measure(0, 0);
                // 统计所有子项的总高度
                totalHeight += listItem.getMeasuredHeight();
            }
            
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            
            // With n rows there are n − 1 dividers; for zero rows this branch avoids adding a
            // negative divider height, so the height becomes 0.
            if (listAdapter.getCount() != 0) {
                params.height = totalHeight
                        + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
            } else {
                params.height = totalHeight;
            }
            // listView.getDividerHeight()获取子项间分隔符占用的高度
            // params.height最后得到整个ListView完整显示需要的高度
            listView.setLayoutParams(params);
        }
    
        /**
         * An inner class rather than a static one, so its click handlers can call the activity's
         * updateOnce and startActivity. The activity passes in mHistoryList itself, not a copy.
         */
        public class AppHistoryAdapter extends BaseAdapter {
            private Context context;
            private List<DownloadAppInfo> historyList;
            /**
             * This constructor leaves historyList null, and getCount then reports 0 rows.
             */
            public AppHistoryAdapter(Context context) {
                this.context = context;
            }
            
            public AppHistoryAdapter(Context context, List<DownloadAppInfo> appInfosList) {
                this.context = context;
                this.historyList = appInfosList;
            }

            @Override
            public int getCount() {
                return historyList == null ? 0 : historyList.size();
            }

            @Override
            public DownloadAppInfo getItem(int position) {
                return historyList.get(position);
            }

            @Override
            public long getItemId(int position) {
                // The item id is just the position.
                return position;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // Inflates the row and looks up its child views only when no recycled view is
                // given; otherwise it reuses the HolderView stored in the tag.
                HolderView holderView = null;
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.fragment_applist_itemlayout, null);
                    holderView = new HolderView();
                    holderView.ivAppIcon = (ImageView) convertView.findViewById(R.id.ivAppIcon_fragment_applist_itemlayout);
                    holderView.tvAppName = (TextView) convertView.findViewById(R.id.tvAppName_fragment_applist_itemlayout);
                    holderView.tvCountAndSize = (TextView) convertView.findViewById(R.id.tvCountAndSize_fragment_applist_itemlayout);
                    holderView.tvDown = (TextView) convertView.findViewById(R.id.tvDown_fragment_applist_itemlayout);
                    holderView.tvDelete = (TextView) convertView.findViewById(R.id.tvDelete_fragment_applist_itemlayout);
                    
                    convertView.setTag(holderView);
                } else {
                    holderView = (HolderView) convertView.getTag();
                }
                setViewData(holderView, getItem(position));
                return convertView;
            }
            
            /**
             * Binds one history entry to a row. A new ImageLoader is built on each bind, but it
             * shares the Volley queue and the BitmapCache, so icons that are already cached are
             * not fetched again. image_bg shows while the icon loads and if loading fails. The
             * count and size text is hidden and the delete button is shown.
             */
            public void setViewData(HolderView holderView, final DownloadAppInfo appInfo) {
                RequestQueue mQueue = VolleyRequest.getInstance(context);
                ImageLoader imageLoader = new ImageLoader(mQueue, BitmapCache.getInstance(AppManagerActivity.this));
                ImageListener imgListener = ImageLoader.getImageListener(holderView.ivAppIcon, R.drawable.image_bg, R.drawable.image_bg);
                imageLoader.get(appInfo.icon, imgListener);
                holderView.tvAppName.setText(appInfo.name);
                holderView.tvCountAndSize.setVisibility(View.INVISIBLE);
                holderView.tvDelete.setVisibility(View.VISIBLE);
                holderView.tvDelete.setOnClickListener(new OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        // Deletes the entry by id from the database and from the shared list, then
                        // refreshes, which reloads history from the database.
                        AppHistoryDao.getInstance(context).delLog(appInfo.id);
                        historyList.remove(appInfo);
                        updateOnce();
                    }
                });
                // The button depends on whether the package is installed at the entry's version
                // code. If it is, an open button launches the app; if not, an install button opens
                // AppDetailActivity with the app id.
                if (AppUtil.isInstalled(context, appInfo.pck, Integer.parseInt(appInfo.verCode))) {
                    holderView.tvDown.setBackgroundResource(R.drawable.open);
                    holderView.tvDown.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            PackageManager pkgManager = context.getPackageManager();
                            Intent intent = pkgManager.getLaunchIntentForPackage(appInfo.pck);
                            // getLaunchIntentForPackage returns null when the package has no
                            // launchable activity; in that case a toast is shown instead.
                            if(intent != null){
                                context.startActivity(intent);
                            }else{
                                ToastUtil.showToast(context, "未找到该应用");
                            }
                        }
                    });
                } else {
                    holderView.tvDown.setBackgroundResource(R.drawable.install);
                    holderView.tvDown.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            Intent intent = new Intent(AppManagerActivity.this, AppDetailActivity.class);
                            intent.putExtra("id", appInfo.id);
                            startActivity(intent);
                        }
                    });
                }
                
            }
            /**
             * Keeps the row's child views, stored as the row's tag, so recycled rows skip
             * findViewById.
             */
            public class HolderView {
                public ImageView ivAppIcon;
                public TextView tvAppName;
                public TextView tvCountAndSize;
                public TextView tvDown;
                public TextView tvDelete;
            }
        }
}

/*
 * Shows one app's detail screen: it requests the app by id from the web service and renders its
 * list-style row, description, screenshots and a grid of recommended apps. The response callback
 * stores mAppInfo and mRecommendList and calls showInfo(true) once. Later calls use
 * showInfo(false) and refresh only the row and the grid; these come from onResume and from mHdl,
 * which the download watcher callbacks post to. Before each row refresh, scanData works out the
 * download status, progress and install state from the local download log, the partly downloaded
 * file and the installed package. A background poller keeps the row current while downloads run.
 */
package com.peltavex.swifi.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.peltavex.swifi.AppManager;
import com.peltavex.swifi.R;
import com.peltavex.swifi.adapter.AppListAdapter;
import com.peltavex.swifi.adapter.RecommendAppAdapter;
import com.peltavex.swifi.db.AppDownLogDao;
import com.peltavex.swifi.model.AppDetailRequestBody;
import com.peltavex.swifi.model.AppDetailResponseObject;
import com.peltavex.swifi.model.DownloadAppInfo;
import com.peltavex.swifi.model.ResponseHeader;
import com.peltavex.swifi.model.Watcher;
import com.peltavex.swifi.network.VolleyRequest;
import com.peltavex.swifi.network.WebServiceIf;
import com.peltavex.swifi.util.AppDownloadUtil;
import com.peltavex.swifi.util.AppUtil;
import com.peltavex.swifi.util.BitmapCache;
import com.peltavex.swifi.util.ToastUtil;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.TextUtils;
import org.json.JSONException;

/**
 * 应用详情：<br>
 * 应用信息、图片、推荐应用<br>
 */
public class AppDetailActivity extends HkActivity implements AdapterView.OnItemClickListener, View.OnClickListener, Watcher
{
    /**
     * Download log lookup by app id; scanData compares its stored verCode and status with the
     * freshly fetched app.
     */
    private AppDownLogDao mAppDownLogDao;
    /**
     * Stays null until a successful response, so showInfo skips the app row before then.
     */
    private DownloadAppInfo mAppInfo;
    /**
     * Holder filled from this activity's own layout, so AppListAdapter.setViewData can bind the
     * header row the same way it binds list rows.
     */
    private AppListAdapter.HolderView mHolderView;
    private String mId, mName;
    private TextView mTvTitle, mTvAuthor, mTvDesc, mTvDate, mTvVersion, mTvType, mTvLabel;
    private ScrollView mScrollView;
    private LinearLayout mLlImage, mLlAppInfo;
    private List<DownloadAppInfo> mRecommendList;
    private GridView mGridView;
    private AppDownloadUtil mDownloadUtil;
    /**
     * Makes the fade-in run on the first response or error only, not on later loads.
     */
    private boolean mIsShowAnim = true;
    /**
     * Read and written by both the main thread and the polling thread; true while a poller is
     * running, so updateProgress starts at most one.
     */
    private volatile boolean mIsUpdating = false;
    private ProgressBar mProgressBar;
    private Animation mAnim;
    /**
     * Passed through to AppListAdapter; recommended items open a new screen with an empty topic
     * id.
     */
    private String mTopicId;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_detail);
        // 得到holderview 并初始化
        mHolderView = new AppListAdapter.HolderView();
        mHolderView.ivAppIcon = (ImageView)findViewById(R.id.ivAppIcon_fragment_applist_itemlayout);
        mHolderView.tvAppName = (TextView)findViewById(R.id.tvAppName_fragment_applist_itemlayout);
        mHolderView.tvCountAndSize = (TextView)findViewById(R.id.tvCountAndSize_fragment_applist_itemlayout);
        mHolderView.tvDesc = (TextView)findViewById(R.id.tvDesc_fragment_applist_itemlayout);
        mHolderView.tvDown = (TextView)findViewById(R.id.tvDown_fragment_applist_itemlayout);
        mHolderView.llProgressArea = (LinearLayout)findViewById(R.id.llProgressArea_fragment_applist_itemlayout);
        mHolderView.progressBar = (ProgressBar)findViewById(R.id.progressBar_fragment_applist_itemlayout);
        mHolderView.tvProgress = (TextView)findViewById(R.id.tvProgress_fragment_applist_itemlayout);
        mHolderView.tvStatus = (TextView)findViewById(R.id.tvSpeed_fragment_applist_itemlayout);

        mTvTitle = (TextView)findViewById(R.id.tvTitle_activity_app_detail);
        findViewById(R.id.ibtnBack_activity_app_detail).setOnClickListener(this);
        findViewById(R.id.ibtnAppManager_activity_app_detail).setOnClickListener(this);
        mLlAppInfo = (LinearLayout)findViewById(R.id.llAppInfo_activity_app_detail);
        mTvDesc = (TextView)findViewById(R.id.tvDesc_activity_app_detail);
        mTvAuthor = (TextView)findViewById(R.id.tvAuthor_activity_app_detail);
        mTvDate = (TextView)findViewById(R.id.tvDate_activity_app_detail);
        mTvVersion = (TextView)findViewById(R.id.tvVersion_activity_app_detail);
        mTvType = (TextView)findViewById(R.id.tvType_activity_app_detail);
        mTvLabel = (TextView)findViewById(R.id.tvLabel_activity_app_detail);
        mScrollView = (ScrollView)findViewById(R.id.ScrollView_activity_app_detail);
        mTvLabel.setOnClickListener(this);

        mLlImage = (LinearLayout)findViewById(R.id.llImage_activity_app_detail);
        mGridView = (GridView)findViewById(R.id.grideView_activity_app_detail);
        mGridView.setOnItemClickListener(this);

        mProgressBar = (ProgressBar)findViewById(R.id.progress_app_detail);
        mAnim = AnimationUtils.loadAnimation(this, R.anim.alpha);

        mDownloadUtil = AppDownloadUtil.getInstance(this);
        // Keyed by this instance's hashCode, so the removeWatcher call in onDestroy removes the
        // same entry even when several detail screens are stacked.
        mDownloadUtil.addWatcher(hashCode(), this);// 添加观察者
        mAppDownLogDao = AppDownLogDao.getInstance(this);

        // mId is both the request id and, after the response, the id written onto mAppInfo.
        mId = getIntent().getStringExtra("id");
        mName = getIntent().getStringExtra("name");
        mTopicId = getIntent().getStringExtra("mTopicId");

        mTvTitle.setText(mName);

        // Asynchronous; the spinner stays visible until one of the callbacks hides it.
        getAppDetail();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Also runs on first start, before any response, when only a non-null recommend list would
        // be shown; on return from another screen it re-reads the status, for example after an
        // install.
        showInfo(false);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Unregistered so the download utility stops calling back into a destroyed screen.
        mDownloadUtil.removeWatcher(hashCode());// 移除观察者
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Opens a fresh instance of this same screen for the tapped recommended app, stacked on
        // top of this one.
        Intent intent = new Intent(this, AppDetailActivity.class);
        intent.putExtra("id", mRecommendList.get(position).id);
        intent.putExtra("name", mRecommendList.get(position).name);
        intent.putExtra("mTopicId", "");
        startActivity(intent);
    }

    /**
     * 展开查看应用介绍
     */
    private void openDesc()
    {
        mLlAppInfo.setVisibility(View.VISIBLE);
        Drawable img = getResources().getDrawable(R.drawable.close_activity_app_detail);
        // setCompoundDrawables draws with the drawable's existing bounds, so they must be set
        // first or the arrow is not shown.
        img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
        mTvLabel.setCompoundDrawables(null, null, img, null);// 设置箭头向上
    }

    /**
     * 关闭应用介绍
     */
    private void closeDesc()
    {
        mLlAppInfo.setVisibility(View.GONE);
        Drawable img = mTvLabel.getResources().getDrawable(R.drawable.open_activity_app_detail);
        img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
        mTvLabel.setCompoundDrawables(null, null, img, null);// 设置箭头向下
    }

    /**
     * 显示信息
     * 
     * @param refresh 是否刷新全部信息
     */
    private void showInfo(boolean refresh)
    {
        // 显示应用信息
        if (mAppInfo != null)
        {
            // Must run before setViewData so the row binds the reconciled status and progress
            // rather than the values from the server.
            scanData();
            // A new adapter is created only to reuse its row-binding logic on the single holder.
            AppListAdapter adapter = new AppListAdapter(this, "appDetail", mTopicId);
            adapter.setViewData(mHolderView, mAppInfo);
            if (refresh)
            {
                // 刷新
                mTvDesc.setText(mAppInfo.des);
                // Each value is appended to the text already in the view, which on the first
                // refresh is the label from the layout.
                mTvAuthor.setText(mTvAuthor.getText() + mAppInfo.author);
                mTvDate.setText(mTvDate.getText() + mAppInfo.date);
                mTvVersion.setText(mTvVersion.getText() + mAppInfo.verName);
                mTvType.setText(mTvType.getText() + mAppInfo.type);
                openDesc();
                // Screenshots are added only on the full refresh, since initImage appends views
                // and does not clear earlier ones.
                if (mAppInfo.img != null)
                {
                    initImage(mAppInfo.img);
                }
            }
        }
        // 显示推荐应用
        if (mRecommendList != null)
        {
            // The grid adapter is rebuilt on every call, so repeated progress ticks also redraw
            // the recommended apps.
            mGridView.setAdapter(new RecommendAppAdapter(this, mRecommendList));
        }
    }

    /**
     * Overwrites status, progress and proSize on mAppInfo, and fills saveFile, from the log, the
     * file on external storage and the installed package.
     */
    public void scanData()
    {
        // 1.获取保存的下载记录;
        DownloadAppInfo dlAppInfo = mAppDownLogDao.getLog(mAppInfo.id);
        // 2.判断保存的版本与要显示的apk版本是否一致，若一致则获取下载记录的大小与是否下载完成；否则为未下载状态
        if (dlAppInfo == null || !mAppInfo.verCode.equals(dlAppInfo.verCode))
        {
            mAppInfo.status = AppDownloadUtil.STATUS_NORMAL;
            mAppInfo.progress = 0;
            mAppInfo.proSize = 0;
        }
        // 一致则根据记录状态来判断是否已经下载完成
        else
        {
            // 2.1下载链接是否为空，则表示不在下载列表中不处理
            if (!TextUtils.isEmpty(mAppInfo.url))
            {
                // 获取该应用保存的路径
                String tempSaveFile =
                    Environment.getExternalStorageDirectory().getPath() + "/"
                        + "HeiKuai" + "/"
                        + mAppInfo.url.substring(mAppInfo.url.lastIndexOf("/"));
                // 根据保存路径数据判断是否存储，不存在，则不需要处理
                File file = new File(tempSaveFile);
                // The file name is everything from the URL's last slash onward; with no file
                // present, the defaults from the response are kept.
                if (file.exists())
                {
                    // 获取下载文件的大小
                    FileInputStream fis;
                    try
                    {
                        fis = new FileInputStream(file);
                        // For a freshly opened FileInputStream, available() gives the file's byte
                        // count, used here as the downloaded size.
                        mAppInfo.proSize = fis.available();
                        fis.close();
                        // Size text is in megabytes: "2MB" gives 2097152 bytes, so a 1048576-byte
                        // file gives progress 50; if parsing fails, the catch keeps proSize and
                        // leaves progress unchanged.
                        long totalSize = (long)(Float.parseFloat(mAppInfo.size.split("MB")[0]) * 1024 * 1024);
                        mAppInfo.progress = (int)(mAppInfo.proSize * 100.0F / totalSize);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    // Runs after the catch, so the logged status is copied even if the size could
                    // not be parsed.
                    mAppInfo.status = dlAppInfo.status;
                }
            }

        }

        // Installed state wins over any download status; verCode must parse as an int, and inside
        // the response callback a failure lands in its catch and shows the failure toast.
        if (AppUtil.isInstalled(this, mAppInfo.pck, Integer.parseInt(mAppInfo.verCode )))
        {
            mAppInfo.status = AppDownloadUtil.STATUS_INSTALLED;
        }
        // 更新下载链接
        if (!TextUtils.isEmpty(mAppInfo.url) && TextUtils.isEmpty(mAppInfo.saveFile))
        {
            // Set only when empty, so a save path already present on the app is kept.
            mAppInfo.saveFile =
                Environment.getExternalStorageDirectory().getPath() + "/" + "HeiKuai" + "/"
                    + mAppInfo.url.substring(mAppInfo.url.lastIndexOf("/"));
        }
    }

    /**
     * 加载图片
     * 
     * @param imgList 图片地址列表
     */
    private void initImage(ArrayList<String> imgList)
    {
        // Shared request queue and bitmap cache, so repeated images are served from memory.
        RequestQueue queue = VolleyRequest.getInstance(this);// Context为Activity的上下文
        ImageLoader imageLoader = new ImageLoader(queue, BitmapCache.getInstance(this));// 真正实例化ImageLoader
        for (String url : imgList)
        {
            View v = LayoutInflater.from(this).inflate(R.layout.adapter_appdetail_image_listitem, null);
            ImageView ivImg = (ImageView)v.findViewById(R.id.ivImg_adapter_appdetail_image_listitem);
            ImageLoader.ImageListener imgListener =
                ImageLoader.getImageListener(ivImg, R.drawable.image_bg, R.drawable.image_bg);// 获取ImageListener
            // Shows the image_bg placeholder while loading and on error.
            imageLoader.get(url, imgListener);
            v.setPadding(10, 0, 10, 0);
            // One inflated view per URL, added in list order to the horizontal image strip.
            mLlImage.addView(v);
        }
    }

    /**
     * 获取应用详情
     */
    private void getAppDetail()
    {
        AppDetailRequestBody requestBody = new AppDetailRequestBody();
        requestBody.id = mId;
        WebServiceIf.getAppDetail(this, requestBody, new WebServiceIf.IResponseCallback()
        {
            @Override
            public void onResponse(String response) throws JSONException
            {
                // A null response skips parsing but still falls through to hide the spinner below.
                if (null != response)
                {
                    Gson gson = new Gson();
                    AppDetailResponseObject responseObj = gson.fromJson(response, AppDetailResponseObject.class);
                    ResponseHeader header = responseObj.header;
                    if (null != header)
                    {
                        // ret "0" means success; any other value shows the server's errMsg
                        // instead.
                        if ("0".equals(header.ret))
                        {
                            try
                            {
                                if (responseObj.body != null)
                                {
                                    // 进行赋值
                                    mAppInfo = responseObj.body.appInfo;
                                    mAppInfo.id = mId;// body节点可能没ID，需要自己赋值
                                    mRecommendList = responseObj.body.recommendList;
                                    // Scrolls to the top so a reloaded screen starts at the
                                    // header.
                                    mScrollView.smoothScrollTo(0, 0);
                                    showInfo(true);

                                    // 如果应用下载状态为当前正在下载，则更新下载进度条
                                    if (mAppInfo.status == AppDownloadUtil.STATUS_DOWNLOADING
                                        && mDownloadUtil.mThreadMap.get(mAppInfo.id) != null)
                                    {
                                        updateProgress();
                                    }
                                }
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                                ToastUtil.showToast(AppDetailActivity.this, R.string.get_app_detail_fail);
                            }
                        }
                        else
                        {
                            ToastUtil.showToast(AppDetailActivity.this, header.errMsg);
                        }
                    }
                }
                // Reached on every successful callback, including null or failed bodies, so the
                // spinner never stays up.
                mProgressBar.setVisibility(View.GONE);
                mScrollView.setVisibility(View.VISIBLE);
                if (mIsShowAnim)
                {
                    // 只加载第一次
                    mScrollView.startAnimation(mAnim);
                    mIsShowAnim = false;
                }

            }

            @Override
            public void onErrorResponse(VolleyError error)
            {
                // On network failure the content area is still revealed, empty, with a failure
                // toast.
                ToastUtil.showToast(AppDetailActivity.this, R.string.get_app_detail_fail);
                mProgressBar.setVisibility(View.GONE);
                mScrollView.setVisibility(View.VISIBLE);
                if (mIsShowAnim)
                {
                    // 只加载第一次
                    mScrollView.startAnimation(mAnim);
                    mIsShowAnim = false;
                }
            }
        });
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.ibtnBack_activity_app_detail)
        {
            // With no HomeActivity in AppManager's map, the screen was opened directly, so the
            // home screen is started; this screen is not finished in that case.
            if (!AppManager.getInstance().getActivityMap().containsKey("HomeActivity"))
            {
                // 如果首个界面，则跳到首页
                Intent jumpIntent = new Intent();
                jumpIntent.setClass(this, HomeActivity.class);
                startActivity(jumpIntent);
            }
            else
            {
                // 如果不是首页，则是其他页面跳转的
                finish();
            }
        }
        else if (v.getId() == R.id.ibtnAppManager_activity_app_detail)
        {
            Intent intent = new Intent(this, AppManagerActivity.class);
            startActivity(intent);
        }
        else if (v.getId() == R.id.tvLabel_activity_app_detail)
        {

            // Toggles on the current visibility of the info block; showInfo(true) opens it when
            // data arrives.
            if (mLlAppInfo.getVisibility() == View.GONE)
            {
                openDesc();
            }
            else
            {
                closeDesc();
            }
        }
    }

    /**
     * 更新下载进度
     */
    @Override
    public void updateProgress()
    {
        // Posts an immediate refresh before any poller check, so every call updates the row at
        // least once.
        updateOnce();
        if (!mIsUpdating)
        {
            // Set before the thread starts, so a second call arriving during polling only gets the
            // single refresh above.
            mIsUpdating = true;
            new Thread()
            {
                @Override
                public void run()
                {
                    // Polls while any download thread exists, not just this app's, posting a
                    // refresh every 2000 ms, until the screen is left.
                    while (mDownloadUtil.mThreadMap.size() != 0 && !isFinishing())
                    {
                        // Only the what value 0 is sent; the Handler runs showInfo on the main
                        // thread, away from this worker.
                        mHdl.sendEmptyMessage(0);
                        try
                        {
                            sleep(2000);
                        }
                        catch (InterruptedException e)
                        {
                            e.printStackTrace();
                        }
                    }
                    // Cleared before the final refresh, so a later updateProgress can start a new
                    // poller, and the last post shows the finished state.
                    mIsUpdating = false;
                    mHdl.sendEmptyMessage(0);
                };
            }.start();
        }
    }

    /**
     * 更新下载进度消息
     */
    private Handler mHdl = new Handler()
    {
        // The Handler is created with the activity, on the main thread, so its messages are
        // handled there and may touch views.
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 0:
                    showInfo(false);
                    break;

                default:
                    break;
            }
        };
    };
    
    @Override
    public void updateOnce()
    {
        // Can be called from any thread, since the refresh itself runs later on the Handler's
        // thread.
        mHdl.sendEmptyMessage(0);
    }
}

/*
 * Binds a list of downloadable app entries to list rows, each with an icon, name, description,
 * size text and one action button whose picture and click action follow the entry's download
 * status. getView inflates a row or reuses a recycled one, caching its child views in a HolderView
 * through the row's tag, and then setViewData fills the row. Button clicks go through the
 * AppDownloadUtil singleton to start or stop downloads, or start install or launch intents, and
 * the first start is also recorded through StatisticsDao with mTopicId. In "appManager" mode each
 * row also gets a delete control that stops the download, drops its log record, removes the entry
 * from the list and deletes the saved file.
 */
package com.peltavex.swifi.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.peltavex.swifi.R;
import com.peltavex.swifi.db.AppDownLogDao;
import com.peltavex.swifi.db.StatisticsDao;
import com.peltavex.swifi.model.DownloadAppInfo;
import com.peltavex.swifi.network.VolleyRequest;
import com.peltavex.swifi.util.AppDownloadUtil;
import com.peltavex.swifi.util.BitmapCache;
import com.peltavex.swifi.util.ToastUtil;

import java.io.File;
import java.text.DecimalFormat;
import java.util.List;

import org.apache.http.util.TextUtils;

public class AppListAdapter extends BaseAdapter {

    /**
     * Used to inflate rows, fetch the singletons and resources, and start activities from click
     * handlers.
     */
    private Context mContext;
    /**
     * Sent to StatisticsDao when a download is first started; stays null with the constructors
     * that take no topic id unless setTopicId is called.
     */
    private String mTopicId;
    /**
     * Compared against "appManager" on every bind, so it must not be null.
     */
    private String mType;
    /** 数据集 */
	private List<DownloadAppInfo> mListData;
    /**
     * Holds the download log records that the delete handler clears for a removed entry.
     */
    private AppDownLogDao mAppDownLogDao;

    /**
     * 应用管理时的构造方法
     */
	public AppListAdapter(Context context, String type) {
		// mListData is left null here, so getCount reports 0 rows for adapters built this way.
		mContext = context;
        mAppDownLogDao = AppDownLogDao.getInstance(context);
        mType = type;
	}
	
	/**
	 * 专题或者推荐时的构造方法
	 */
	public AppListAdapter(Context context, String type, String topicId) {
		mContext = context;
        mAppDownLogDao = AppDownLogDao.getInstance(context);
        mType = type;
        mTopicId = topicId;
	}
	
	/**
	 * 应用管理、专题或者推荐时的构造方法
	 * @param listData 应用列表
	 */
	public AppListAdapter(Context context, List<DownloadAppInfo> listData, String type) {
		mContext = context;
		mListData = listData;
        mAppDownLogDao = AppDownLogDao.getInstance(context);
        mType = type;
	}
	
	/**
	 * 专题或者推荐时的构造方法
	 * @param listData 应用列表
	 */
	public AppListAdapter(Context context, List<DownloadAppInfo> listData, String type, String topicId) {
		mContext = context;
		mListData = listData;
        mAppDownLogDao = AppDownLogDao.getInstance(context);
        mType = type;
        mTopicId = topicId;
    }

	@Override  
    public int getCount() {
		// A null list counts as empty instead of throwing.
		return (mListData == null ? 0 : mListData.size());
	}
	
	@Override  
	public DownloadAppInfo getItem(int position) {
		// Needs 0 <= position < getCount(); List.get throws IndexOutOfBoundsException otherwise.
		return mListData.get(position);
	}

	@Override  
	public long getItemId(int position) {
		// The id is the position, so after a delete shifts the list, later rows take new ids.
		return position;
	}

    public View getView(int position, View convertView, ViewGroup parent) {
        HolderView holderView = null;

        // A null convertView means no recycled row is available, so a new one is inflated and its
        // views are looked up once.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.fragment_applist_itemlayout,
                    null);
            holderView = new HolderView();
            holderView.ivAppIcon = (ImageView)convertView
                    .findViewById(R.id.ivAppIcon_fragment_applist_itemlayout);
            holderView.tvAppName = (TextView)convertView
                    .findViewById(R.id.tvAppName_fragment_applist_itemlayout);
            holderView.tvCountAndSize = (TextView)convertView
                    .findViewById(R.id.tvCountAndSize_fragment_applist_itemlayout);
            holderView.tvDesc = (TextView)convertView
                    .findViewById(R.id.tvDesc_fragment_applist_itemlayout);
            holderView.tvDown = (TextView)convertView.findViewById(R.id.tvDown_fragment_applist_itemlayout);
            holderView.llProgressArea = (LinearLayout)convertView
                    .findViewById(R.id.llProgressArea_fragment_applist_itemlayout);
            holderView.progressBar = (ProgressBar)convertView
                    .findViewById(R.id.progressBar_fragment_applist_itemlayout);
            holderView.tvProgress = (TextView)convertView
                    .findViewById(R.id.tvProgress_fragment_applist_itemlayout);
            holderView.tvStatus = (TextView)convertView.findViewById(R.id.tvSpeed_fragment_applist_itemlayout);
            holderView.tvDelete = (TextView)convertView.findViewById(R.id.tvDelete_fragment_applist_itemlayout);
            // Stores the holder on the row so later reuses skip the findViewById lookups in the
            // else branch.
            convertView.setTag(holderView);
        } else {
            holderView = (HolderView)convertView.getTag();
        }
        
        // Rebinds the row to this position's entry, whether the row is new or recycled.
        setViewData(holderView, getItem(position));

        return convertView;
    }
    
    /**
     * Sets text, visibility and click handlers from the entry's fields, then picks the button
     * state from appInfo.status.
     */
    public void setViewData(HolderView holderView, final DownloadAppInfo appInfo){
        // 图片加载工具
        RequestQueue mQueue = VolleyRequest.getInstance(mContext);
        ImageLoader imageLoader = new ImageLoader(mQueue, BitmapCache.getInstance(mContext));
        // Shows image_bg both while the icon loads and if loading fails.
        ImageLoader.ImageListener imgListener = ImageLoader.getImageListener(holderView.ivAppIcon,
                R.drawable.image_bg, R.drawable.image_bg);
        imageLoader.get(appInfo.icon, imgListener);
        
        holderView.tvAppName.setText(appInfo.name);
        // Clears an empty description so a recycled row does not keep the previous entry's text.
        if(!TextUtils.isEmpty(appInfo.desc)){
            holderView.tvDesc.setText(appInfo.desc);
        } else {
            holderView.tvDesc.setText("");
        }
        // Only app-manager lists show the delete control.
        if(mType.equals("appManager")){
            holderView.tvDelete.setVisibility(View.VISIBLE);
            holderView.tvDelete.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    AppDownloadUtil adu = AppDownloadUtil.getInstance(mContext);
                    // Pausing the running thread and removing it from mThreadMap comes first, so
                    // the download stops and is no longer tracked before its log and list entry go
                    // away.
                    if (adu.mThreadMap.get(appInfo.id) != null) {
                        adu.mThreadMap.get(appInfo.id).isPause = true;
                        adu.mThreadMap.remove(appInfo.id);
                    }
                    mAppDownLogDao.delLog(appInfo.id);
                    // Removes the entry itself from the shared list, so the change shows in this
                    // adapter's data.
                    mListData.remove(appInfo);
                    adu.notifyOnce();
                    // The saved file is deleted last, after the download thread was told to pause.
                    File file = new File(appInfo.saveFile);
                    if (file.exists()) {
                        file.delete();
                    }
                }
            });
        }else{
            holderView.tvCountAndSize.setVisibility(View.VISIBLE);
        }
        
        // Each case sets the visibility of the description, progress area and size text as well as
        // the button picture and listener; a status matching no case leaves the row's previous
        // button state as it was.
        switch (appInfo.status) {
            case AppDownloadUtil.STATUS_NORMAL: // 等待下载 -- 开始
                holderView.tvDesc.setVisibility(View.VISIBLE);
                holderView.llProgressArea.setVisibility(View.GONE);
                holderView.tvCountAndSize.setText(appInfo.size);
                
                holderView.tvDown.setBackgroundResource(R.drawable.install);
                holderView.tvDown.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 开始下载
                        AppDownloadUtil downUtil = AppDownloadUtil.getInstance(mContext);
                        downUtil.startDownload(appInfo);
                        // Only the first start is recorded; resuming from pause calls
                        // startDownload without a statistics record.
                        StatisticsDao.saveAppDown(mContext, "appDown", mTopicId,appInfo.id);
                    }
                });
                
                break;
            case AppDownloadUtil.STATUS_DOWNLOADING: // 下载中 -- 暂停
                holderView.tvDesc.setVisibility(View.GONE);
                holderView.llProgressArea.setVisibility(View.VISIBLE);
                holderView.tvCountAndSize.setVisibility(View.GONE);
                holderView.progressBar.setProgress(appInfo.progress); // 显示下载进度
                try {
                    // Shows downloaded size over total size, e.g. proSize 1572864 with size "10MB"
                    // gives "1.5MB/10MB"; if building the text throws, only the total size is
                    // shown.
                    holderView.tvProgress.setText(getTheProgressNow(appInfo.proSize)
                            + appInfo.size); // 显示下载情况
                } catch (Exception e) {
                    e.printStackTrace();
                    holderView.tvProgress.setText(appInfo.size);
                }
                // The downloading status label is shown in green.
                holderView.tvStatus.setText("\u4e0b\u8f7d\u4e2d");
                holderView.tvStatus.setTextColor(mContext.getResources().getColor(R.color.green));
                holderView.tvDown.setBackgroundResource(R.drawable.pause);
                
                holderView.tvDown.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 停止下载
                        AppDownloadUtil downUtil = AppDownloadUtil
                                .getInstance(mContext);
                        // The button pauses the download while it runs.
                        downUtil.stopDownload(appInfo);
                    }
                });
                break;
            case AppDownloadUtil.STATUS_PAUSE: // 暂停 -- 继续
                holderView.tvDesc.setVisibility(View.GONE);
                holderView.llProgressArea.setVisibility(View.VISIBLE);
                holderView.tvCountAndSize.setVisibility(View.GONE);
                holderView.progressBar.setProgress(appInfo.progress); // 显示下载进度
                try {
                    holderView.tvProgress.setText(getTheProgressNow(appInfo.proSize)
                            + appInfo.size); // 显示下载情况
                } catch (Exception e) {
                    // Same fallback as the downloading case, but the exception is not printed.
                    holderView.tvProgress.setText(appInfo.size);
                }
                holderView.tvStatus.setText("\u5df2\u6682\u505c");
                // The paused status label is shown in grey.
                holderView.tvStatus.setTextColor(Color.parseColor("#CCCCCC"));
                
                holderView.tvDown.setBackgroundResource(R.drawable.go_on);
                holderView.tvDown.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        // 开始下载
                        AppDownloadUtil downUtil = AppDownloadUtil
                                .getInstance(mContext);
                        // Resuming uses the same startDownload call as a first start.
                        downUtil.startDownload(appInfo);
                    }
                });
                break;
            case AppDownloadUtil.STATUS_FINISH: // 下载完成 -- 安装
                holderView.tvDesc.setVisibility(View.GONE);
                holderView.llProgressArea.setVisibility(View.VISIBLE);
                holderView.tvCountAndSize.setVisibility(View.GONE);
                holderView.progressBar.setProgress(appInfo.progress); // 显示下载进度
                try {
                    holderView.tvProgress.setText(getTheProgressNow(appInfo.proSize)
                            + appInfo.size); // 显示下载情况
                } catch (Exception e) {
                    holderView.tvProgress.setText(appInfo.size);
                }
                // The finished status label is shown in green, and the button now starts
                // installation.
                holderView.tvStatus.setText("\u5df2\u5b8c\u6210");
                holderView.tvStatus.setTextColor(mContext.getResources().getColor(R.color.green));
                holderView.tvDown.setBackgroundResource(R.drawable.install);
                
                holderView.tvDown.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Runs shell chmod so the download folder (705) and the APK (604) can
                            // be read by other users, so a separate installer process can open the
                            // file; a failure is only printed and installation is still tried.
                            Runtime.getRuntime().exec(
                                    "chmod 705 "
                                            + new File(appInfo.saveFile)
                                                    .getParent());
                            Runtime.getRuntime().exec(
                                    "chmod 604 " + appInfo.saveFile);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        File updateFile = new File(appInfo.saveFile);
                        Uri uri = Uri.fromFile(updateFile);
                        Intent installIntent = new Intent();
                        // FLAG_ACTIVITY_NEW_TASK lets the activity start when mContext is not an
                        // Activity context.
                        installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        installIntent.setAction(Intent.ACTION_VIEW);
                        // The APK MIME type sends the file URI to the system package installer.
                        installIntent.setDataAndType(uri,
                                "application/vnd.android.package-archive");
                        mContext.startActivity(installIntent);
                    }
                });
                break;
            case AppDownloadUtil.STATUS_INSTALLED: // 安装完成 -- 打开
                holderView.tvDesc.setVisibility(View.VISIBLE);
                holderView.llProgressArea.setVisibility(View.GONE);
                holderView.tvCountAndSize.setVisibility(View.VISIBLE);
                holderView.tvCountAndSize.setText(appInfo.size);
                holderView.tvDown.setBackgroundResource(R.drawable.open);
                holderView.tvDown.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        PackageManager pkgManager = mContext.getPackageManager();   
                        // getLaunchIntentForPackage returns null when the package is not installed
                        // or has no launcher activity; in that case a toast is shown instead.
                        Intent tmpIntent = pkgManager.getLaunchIntentForPackage(appInfo.pck); 
                        if(tmpIntent != null){
                            mContext.startActivity(tmpIntent);
                        }
                        else{
                            ToastUtil.showToast(mContext, "\u672a\u627e\u5230\u8be5\u5e94\u7528");
                        }
                    }
                });
                break;
        }
    }

	/**
	 * Caches one row's child views, stored as the row's tag so recycled rows skip the view
	 * lookups.
	 */
	public static final class HolderView {
		public ImageView ivAppIcon;
		public TextView tvAppName;
        public TextView tvCountAndSize;
		public TextView tvDesc;
        /**
         * The same view serves as the start, pause, resume, install and open button, and only its
         * background changes.
         */
        public TextView tvDown; // 下载或者安装按钮
        public LinearLayout llProgressArea; // 进度区域
		public ProgressBar progressBar;
        public TextView tvProgress;
        public TextView tvStatus;
        public TextView tvDelete;
	}
	
    /**
     * 按照1024*1024换算取得当前下载情况
     */
    public static String getTheProgressNow(long bytes) {
        // Divides by 1024 twice, so 2621440 bytes give 2.5; the "#.##" pattern keeps at most two
        // decimals, drops trailing zeros (1048576 gives "1") and rounds half-even.
        double megabytes = bytes / 1024.0 / 1024.0;
        DecimalFormat df = new DecimalFormat("#.##");
        return df.format(megabytes) + "MB/";
    }
    
    /**
     * Changes the topic id recorded by later download starts; rows that are already bound use the
     * new value when clicked, since their handlers read the field when they run.
     */
    public void  setTopicId(String topicId){
        mTopicId = topicId;
    }
}

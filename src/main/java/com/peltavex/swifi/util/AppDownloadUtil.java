/*
 * Manages resumable APK downloads and installs. scanData reconciles an app list against the
 * download log and against partial files on external storage. startDownload records the app in
 * AppDownLogDao, registers a DownloadThread in mThreadMap under the app id and runs it on a
 * five-thread pool. The thread resumes from the existing file length with an HTTP Range request
 * and, when finished, updates the log, frees its map slot, launches the installer and reports the
 * download to the server. stopDownload sets the thread's isPause flag, which the read loop checks
 * between chunks. Registered watchers are told of status changes through notifyProgress and
 * notifyOnce.
 */
package com.peltavex.swifi.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.android.volley.VolleyError;
import com.peltavex.swifi.db.AppDownLogDao;
import com.peltavex.swifi.model.BaseResponseObject;
import com.peltavex.swifi.model.DownloadAppInfo;
import com.peltavex.swifi.model.SubmitAppDownLogRequestBody;
import com.peltavex.swifi.model.Watched;
import com.peltavex.swifi.model.Watcher;
import com.peltavex.swifi.network.WebServiceIf;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.util.TextUtils;
import org.json.JSONException;

public class AppDownloadUtil implements Watched {

    /**
     * Status values are kept both on DownloadAppInfo and in the download log, moving from normal
     * through downloading and paused to finished, and to installed when scanData finds the package
     * on the device.
     */
    public static final int STATUS_NORMAL = 1;// 正常
    public static final int STATUS_DOWNLOADING = 2;// 下载中
    public static final int STATUS_PAUSE = 3;// 暂停
    public static final int STATUS_FINISH = 4; // 下载完成
    public static final int STATUS_INSTALLED = 5; // 已安装
    /**
     * Shared instance, created on first use by getInstance.
     */
    public static AppDownloadUtil mAppDownloadUtil;

    /**
     * Synchronized because download threads remove their own entries while callers add entries.
     * Its size is the number of active downloads, capped at five by startDownload.
     */
    public Map<String, DownloadThread> mThreadMap = Collections.synchronizedMap(new HashMap<String, DownloadThread>());

    private Context mContext;

    private AppDownLogDao mAppDownLogDao;

    /**
     * Keyed by an int chosen by each caller, so adding with the same key replaces that caller's
     * earlier watcher.
     */
    private HashMap<Integer, Watcher> mWatcherMap = new HashMap<Integer, Watcher>();

    /**
     * Five pool threads match the five-download cap in startDownload, so an accepted download
     * never waits in the queue.
     */
    private ExecutorService mThreadPool = Executors.newFixedThreadPool(5);

    public AppDownloadUtil(Context context) {
        mContext = context;
        mAppDownLogDao = AppDownLogDao.getInstance(context);
    }

    /**
     * The check-then-create is not synchronized, and the first context passed is kept for every
     * later caller.
     */
    public static AppDownloadUtil getInstance(Context context) {
        if (mAppDownloadUtil == null) {
            mAppDownloadUtil = new AppDownloadUtil(context);
        }
        return mAppDownloadUtil;
    }

    /**
     * Mutates and returns the same list. Each entry is first reset to normal with zero progress.
     * If a downloading-log row matches both id and verCode and the file exists, the entry gets the
     * file length, the progress and the logged status. An installed check then overrides
     * everything, and a missing saveFile is filled in and persisted.
     */
    public ArrayList<DownloadAppInfo> scanData(ArrayList<DownloadAppInfo> list) {
        ArrayList<DownloadAppInfo> downloadList = mAppDownLogDao.getDownloadingLog();
        Iterator<DownloadAppInfo> it = list.iterator();
        while (it.hasNext()) {
            DownloadAppInfo appInfo = it.next();
            appInfo.status = STATUS_NORMAL;
            appInfo.progress = 0;
            appInfo.proSize = 0;
            Iterator<DownloadAppInfo> dlIt = downloadList.iterator();
            while (dlIt.hasNext()) {
                DownloadAppInfo dlAppInfo = dlIt.next();
                if (appInfo.id.equals(dlAppInfo.id) && appInfo.verCode.equals(dlAppInfo.verCode)) {
                    if (!TextUtils.isEmpty(appInfo.url)) { // 保存暂停时的进度，并设置状态
                        // This path formula is repeated when saveFile is filled in below, and
                        // DownloadThread writes to saveFile, so the two must stay identical for
                        // resumed progress to be found.
                        String tempSaveFile = Environment.getExternalStorageDirectory().getPath() + "/"
                                + "HeiKuai" + "/" + appInfo.url.substring(appInfo.url.lastIndexOf("/"));
                        File file = new File(tempSaveFile);
                        if (file.exists()) {
                            try {
                                FileInputStream fis = new FileInputStream(file);
                                appInfo.proSize = fis.available();
                                fis.close();
                                // The size text is parsed as megabytes: "2.5MB" gives 2.5 × 1024 ×
                                // 1024 = 2621440 bytes, and a 1310720-byte file gives progress 50.
                                // Unparseable text throws, the exception is printed and progress
                                // stays 0.
                                long totalSize = (long)(Float.parseFloat(appInfo.size.split("MB")[0]) * 1024 * 1024);
                                appInfo.progress = (int)(appInfo.proSize * 100f / totalSize);
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Runs even when parsing failed, so the logged status is restored
                            // whenever the file exists. With no file on disk, the entry stays at
                            // normal.
                            appInfo.status = dlAppInfo.status;
                        }
                    }
                }
            }
            // Checked after the log match so an installed package always shows as installed. A
            // non-numeric verCode throws NumberFormatException out of scanData.
            if (AppUtil.isInstalled(mContext, appInfo.pck, Integer.parseInt(appInfo.verCode))) {
                appInfo.status = STATUS_INSTALLED;
            }
            if (!TextUtils.isEmpty(appInfo.url) && TextUtils.isEmpty(appInfo.saveFile)) {
                appInfo.saveFile = Environment.getExternalStorageDirectory().getPath() + "/" + "HeiKuai"
                        + "/" + appInfo.url.substring(appInfo.url.lastIndexOf("/"));
                mAppDownLogDao.updateLog(appInfo);
            }
        }
        return list;
    }

    /**
     * Shows a toast when five downloads are already registered. If a thread already exists for
     * this id, nothing happens. A first download or one in normal status saves a new log row, a
     * paused one updates its row, and any other status starts without writing the log.
     */
    public void startDownload(DownloadAppInfo appInfo) {
        if (mThreadMap.size() >= 5) {
            ToastUtil.showToast(mContext, "同时只能下载5个应用");
        }
        else {
            DownloadThread thread = new DownloadThread(appInfo);
            if (mThreadMap.get(appInfo.id) == null) {
                if ((mAppDownLogDao.getLog(appInfo.id) == null) || (appInfo.status == STATUS_NORMAL)) {
                    appInfo.status = STATUS_DOWNLOADING;
                    mAppDownLogDao.saveLog(appInfo);
                }
                else if (appInfo.status == STATUS_PAUSE) {
                    appInfo.status = STATUS_DOWNLOADING;
                    mAppDownLogDao.updateLog(appInfo);
                }
                mThreadMap.put(appInfo.id, thread);
                // The entry is added before execution so stopDownload can find the thread as soon
                // as it is running.
                mThreadPool.execute(thread);
                notifyProgress();
            }
        }
    }

    /**
     * Marks the app paused and persists that in both branches. The running thread notices isPause
     * only after its current read returns, and that chunk is discarded, not written. Removing the
     * entry frees a download slot immediately.
     */
    public void stopDownload(DownloadAppInfo appInfo) {
        DownloadThread thread = mThreadMap.get(appInfo.id);
        if (thread != null) {
            appInfo.status = STATUS_PAUSE;
            mAppDownLogDao.updateLog(appInfo);
            notifyOnce();
            thread.isPause = true;
            mThreadMap.remove(appInfo.id);
        }
        else {
            appInfo.status = STATUS_PAUSE;
            mAppDownLogDao.updateLog(appInfo);
            notifyOnce();
        }
    }

    /**
     * Sends id and verCode to the server; network errors are only printed.
     */
    public void submitDownAppLog(DownloadAppInfo appInfo) {
        SubmitAppDownLogRequestBody requestBody = new SubmitAppDownLogRequestBody();
        requestBody.id = appInfo.id;
        requestBody.verCode = appInfo.verCode;
        WebServiceIf.submitDownAppLog(mContext, requestBody, new WebServiceIf.IResponseCallback() {

            @Override
            public void onResponse(String response) throws JSONException {
                if (response != null) {
                    Gson json = new Gson();
                    BaseResponseObject responseObj = json.fromJson(response, BaseResponseObject.class);
                    if (responseObj.header != null && !"0".equals(responseObj.header.ret)) {
                        if (!TextUtils.isEmpty(responseObj.header.errMsg)) {
                        }
                    }

                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });
    }

    /**
     * Opens the package installer on a file Uri of saveFile; NEW_TASK is needed because mContext
     * may not be an Activity.
     */
    public void installApk(DownloadAppInfo appInfo) {
        File updateFile = new File(appInfo.saveFile);
        Uri uri = Uri.fromFile(updateFile);
        Intent installIntent = new Intent();
        installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        installIntent.setAction(Intent.ACTION_VIEW);
        installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
        mContext.startActivity(installIntent);
    }

    @Override
    public void addWatcher(int key, Watcher watcher) {
        mWatcherMap.put(key, watcher);
    }

    @Override
    public void removeWatcher(int key) {
        mWatcherMap.remove(key);
    }

    @Override
    public void notifyProgress() {
        // startDownload calls this, and stopDownload calls notifyOnce; because stopDownload is
        // also reached from a download thread's catch block, watchers can be called off the main
        // thread.
        for (Watcher watcher : mWatcherMap.values()) {
            watcher.updateProgress();
        }
    }

    @Override
    public void notifyOnce() {
        for (Watcher watcher : mWatcherMap.values()) {
            watcher.updateOnce();
        }
    }

    public class DownloadThread extends Thread {

        private DownloadAppInfo app;
        /**
         * Volatile so a pause set from another thread is seen by the read loop.
         */
        public volatile boolean isPause = false;

        public DownloadThread(DownloadAppInfo appInfo) {
            app = appInfo;
        }

        @Override
        public void run() {
            long curSize = 0;
            HttpURLConnection hc = null;
            HttpURLConnection hcTemp = null;
            InputStream in = null;
            RandomAccessFile out = null;
            int totalSize = 0;
            try {
                File dir = new File(Environment.getExternalStorageDirectory().getPath() + "/"
                        + "HeiKuai");
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                File apkFile = new File(app.saveFile);
                if (apkFile.exists()) {
                    FileInputStream fis = new FileInputStream(apkFile);
                    // The existing file length is taken as the number of bytes already downloaded,
                    // which becomes the resume offset.
                    curSize = fis.available();
                    fis.close();
                }
                else {
                    apkFile.createNewFile();
                }

                String urlStr = URLEncoder.encode(app.url, "utf-8").replaceAll("\\+", "%20").replaceAll("%3A", ":")
                        .replaceAll("%2F", "/");
                URL url = new URL(urlStr);
                hcTemp = (HttpURLConnection)url.openConnection();
                hcTemp.setConnectTimeout(15000);
                // The first connection is used only to read the content length, which is -1 if the
                // server does not send one.
                totalSize = hcTemp.getContentLength();
                // A file already at full length finishes without a second request; unlike the
                // normal finish below, this path does not call submitDownAppLog.
                if (curSize == totalSize) {
                    app.progress = 100;
                    app.proSize = totalSize;
                    app.status = STATUS_FINISH;
                    app.isHistory = 1;
                    mAppDownLogDao.updateLog(app);
                    mThreadMap.remove(app.id);
                    installApk(app);
                    return;
                }
                hc = (HttpURLConnection)url.openConnection();
                hc.setConnectTimeout(15000);
                hc.setReadTimeout(60000);
                // The Range header asks for bytes from curSize onward, and the seek below appends
                // them after the bytes already on disk.
                hc.setRequestProperty("Range", "bytes=" + curSize + "-" + totalSize);
                in = hc.getInputStream();
                try {
                    // The file's permissions are changed with chmod; a failure is only printed and
                    // the download continues.
                    Runtime.getRuntime().exec("chmod 604 " + apkFile.getPath());
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                // Mode "rwd" writes the file content synchronously to storage on each write.
                out = new RandomAccessFile(apkFile, "rwd");

                out.seek(curSize);
                byte[] bytes = new byte[64 * 1024];
                int c = -1;
                while ((c = in.read(bytes)) != -1) {
                    // A pause returns without touching status or the map, because stopDownload has
                    // already set both.
                    if (isPause) {
                        in.close();
                        out.close();
                        return;
                    }
                    out.write(bytes, 0, c);
                    curSize = curSize + c;
                }
                in.close();
                out.close();
                // Completion sets progress 100, proSize to the total and isHistory 1, persists the
                // log, frees the slot, launches the installer and then reports to the server.
                if (!isPause) {
                    app.progress = 100;
                    app.proSize = totalSize;
                    app.status = STATUS_FINISH;
                    app.isHistory = 1;
                    mAppDownLogDao.updateLog(app);
                    mThreadMap.remove(app.id);
                    installApk(app);
                    submitDownAppLog(app);
                }
            }
            catch (Exception e) {
                // Any failure, such as a timeout or an I/O error, is routed to stopDownload, so
                // the app is logged as paused and its slot is freed, ready to resume later.
                e.printStackTrace();
                stopDownload(app);
            }
            finally {
                // Runs on every exit, including the early returns, releasing both connections and
                // any stream still open.
                if (hc != null) {
                    hc.disconnect();
                }
                if (hcTemp != null) {
                    hcTemp.disconnect();
                }
                try {
                    if (in != null) {
                        in.close();
                    }
                    if (out != null) {
                        out.close();
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Rewrites every downloading log row as paused. Only the log changes; mThreadMap and running
     * threads are untouched, so a thread that is still running keeps downloading.
     */
    public void setToPause() {
        ArrayList<DownloadAppInfo> downloadList = mAppDownLogDao.getDownloadingLog();
        for (DownloadAppInfo appInfo : downloadList) {
            if (appInfo.status == STATUS_DOWNLOADING) {
                appInfo.status = STATUS_PAUSE;
                mAppDownLogDao.updateLog(appInfo);
            }
        }
    }

}

/*
 * Runs the home-screen free-WiFi panel: it tracks WiFi broadcasts, shows which network is
 * connected, and lets the user start, renew or stop a timed free session after a full-screen ad.
 * Starting goes from onActivityResult to connectFreeWifi, which scrapes nasIp and userIp from a
 * portal page on background threads and posts them to mHdl, whose handler calls openWifi. A
 * successful reply sets mFreeTime and starts the countdown timer kept in Globals. The remaining
 * time is stored in shared preferences as a start time plus a duration, which onResume turns back
 * into seconds. The handler, receiver, timer and network callbacks all share mFreeTime,
 * mHasFreeAuthority and mCanRefreshState, and all redraw through setCurrentWifiInfo and
 * setUseWifiInfo.
 */
package com.peltavex.swifi.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.peltavex.swifi.Globals;
import com.peltavex.swifi.R;
import com.peltavex.swifi.activity.FullAdvActivity;
import com.peltavex.swifi.activity.HelpActivity;
import com.peltavex.swifi.activity.OperateGuideActivity;
import com.peltavex.swifi.activity.WebActivity;
import com.peltavex.swifi.activity.WiFiListActivity;
import com.peltavex.swifi.activity.WiFiUseHistoryActivity;
import com.peltavex.swifi.db.FreeWifiUseLogDao;
import com.peltavex.swifi.db.StatisticsDao;
import com.peltavex.swifi.model.AdvInfoObject;
import com.peltavex.swifi.model.CloseFreeWifiRequestBody;
import com.peltavex.swifi.model.OpenFreeWifiRequestBody;
import com.peltavex.swifi.model.OpenFreeWifiResponseObject;
import com.peltavex.swifi.model.WifiUseInfoRequestBody;
import com.peltavex.swifi.model.WifiUseInfoResponseObject;
import com.peltavex.swifi.network.VolleyRequest;
import com.peltavex.swifi.network.WebServiceIf;
import com.peltavex.swifi.util.AdvDataHelper;
import com.peltavex.swifi.util.BitmapCache;
import com.peltavex.swifi.util.DateUtil;
import com.peltavex.swifi.util.NetworkUtil;
import com.peltavex.swifi.util.SharedPreferencesInfo;
import com.peltavex.swifi.util.ToastUtil;
import com.peltavex.swifi.view.CasttoTimeRemindDialog;
import com.peltavex.swifi.view.CustomDialog;
import com.peltavex.swifi.view.WifiCountDownTimer;
import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONException;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 主页面WiFi界面
 */
public class WifiFragment extends Fragment implements AdvDataHelper.OnLoadAdvCallbackListener {
    /**
     * Set in onCreate to the host activity; setAdvHeight casts it to Activity and onDestroy
     * unregisters the receiver on it, so it must stay the same object for the fragment's life.
     */
    private Context mContext;
    /**
     * Obtained from the application context; used for connection info, the enabled check and scan
     * results.
     */
    private WifiManager mWifiManager;

    private RelativeLayout mRlSwitcher;
    private TextView mBtnOpenWifi;
    private ImageView mIvMore;
    /**
     * Disabled by its own click while a start or stop is pending; re-enabled by the openWifi
     * callbacks, by message 5, or by setCurrentWifiInfo once the free network has an IP address.
     */
    private ImageButton mBtnFreeOnOff;
    private LinearLayout mLlSurplusTime;
    private LinearLayout mLlTodayUsedTime;
    private TextView mTvSurplusTime;
    private TextView mTvTodayUsedTime;
    private TextView mTvTips;
    private ImageView mIvCircle;
    private ImageView mIvGreenHalo;
    private ImageView mIvGreenHalo2;
    private ImageView mIvWhiteHalo;
    private LinearLayout mLlRenewWifiTime;
    private ImageView mIvRenewWifiTime;
    private TextView mTvRenewWifiTime;
    private LinearLayout mLlSwitchWifi;
    private ImageView mIvCurrentWifiState;
    private ImageView mIvFreeIcon;
    private TextView mTvCurrentWifiName;
    private TextView mTvCurrentWifiDesc;
    private FrameLayout mFlTopAdv;
    private ImageView mIvClose;
    private ImageView mImgTopAdv;
    private ImageView mImgBottomAdv;
    private TextView tvConceal01;
    private TextView tvConceal02;
    /**
     * Overlay shown whenever the free network is unusable; its touch listener consumes every event
     * so the controls under it cannot be tapped.
     */
    private View mVConceal;

    /**
     * One shared instance for the green halo; the white halo and the second green halo load fresh
     * animations each time.
     */
    private Animation mScaleFadeAnim;
    private Animation mShakeAnim;

    /**
     * Seconds left in the free session; onTick rewrites it every tick, and setUseWifiInfo rounds
     * it up to minutes for display.
     */
    private int mFreeTime = 0; // 免费使用时长 真实对外显示的值
    /**
     * Static, so its value is shared by every instance of this fragment and kept while the process
     * lives; other classes can read it.
     */
    public static boolean mHasFreeAuthority = false; // 是否免费使用的时间 true 正在使用 false没有免费可使用时间了
    /**
     * Becomes true only when setCurrentWifiInfo sees the free SSID with a non-zero IP; the renew
     * broadcast at 300 seconds requires it.
     */
    private boolean mIsConnectFreeWifi = false;
    /**
     * Cleared on a DISCONNECTED broadcast; set again by the CONNECTED branch, by message 3 or by
     * setCurrentWifiInfo, and it gates the per-tick UI refresh.
     */
    private boolean mCanRefreshState = false;// 为true时计时器每秒刷新当前WiFi状态
    /**
     * True only while a session is active with at most 300 seconds left, as decided in
     * setUseWifiInfo; the renew click checks it.
     */
    private boolean mCanRenew = false; // 是否可以点击续时
    /**
     * The most recent disconnect dialog; each timer tick dismisses it if it is showing, so
     * starting a new session closes it.
     */
    private CustomDialog alertDialog;

    private FreeWifiUseLogDao mWifiUseDao;

    private BroadcastReceiver mBroadcastReceiver;

    /**
     * Used by both the switch and the renew ad; onActivityResult tells them apart by the "flag"
     * extra in the result, not by this code.
     */
    private int REQUEST_CODE_FULL_AD = 101;
    /**
     * Time of the last reset-timer broadcast, used to allow at most one renew ad per 60 seconds;
     * message 5 resets it to 0.
     */
    private long mStartFullAdTime = 0;

    /**
     * The target URL and id fields below are filled by showAdv from the selected ad slot; an empty
     * URL makes the click handler ignore taps on that image.
     */
    private String mTopAdvUrl;
    private String mTopAdvId;
    private String mBottomAdvUrl;
    private String mBottomAdvId;

    /**
     * Written by the SAX handler on a worker thread and read later by the renew path, which reuses
     * the values from the last portal scrape.
     */
    private String mNasIp;
    private String mUserIp;

    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = null;
            switch (v.getId()) {
                case R.id.imgTopAdv_fragment_wifi:
                    // An ad opens only after showAdv has stored a target URL; the click statistic
                    // is saved before the web page starts.
                    if (!TextUtils.isEmpty(mTopAdvUrl)) {
                        StatisticsDao.saveStatistics(mContext, "advClick", mTopAdvId);
                        intent = new Intent();
                        intent.setClass(mContext, WebActivity.class);
                        intent.putExtra("mainType", "0");
                        intent.putExtra("subType", "0");
                        intent.putExtra("url", mTopAdvUrl);
                        startActivity(intent);
                    }
                    break;
                case R.id.imgBottomAdv_fragment_wifi:
                    if (!TextUtils.isEmpty(mBottomAdvUrl)) {
                        StatisticsDao.saveStatistics(mContext, "advClick", mBottomAdvId);
                        intent = new Intent();
                        intent.setClass(mContext, WebActivity.class);
                        intent.putExtra("mainType", "0");
                        intent.putExtra("subType", "0");
                        intent.putExtra("url", mBottomAdvUrl);
                        startActivity(intent);
                    }
                    break;
                case R.id.llSwitchWifi_fragment_wifi:
                    intent = new Intent(mContext, WiFiListActivity.class);
                    startActivity(intent);
                    break;
                case R.id.btnOpenWifi_fragment_wifi:
                    // Opens the top-level system settings screen rather than a WiFi-specific one.
                    startActivity(new Intent(Settings.ACTION_SETTINGS));
                    break;
                case R.id.llSurplusTime_fragment_wifi:
                    intent = new Intent(mContext, WiFiUseHistoryActivity.class);
                    startActivity(intent);
                    break;
                case R.id.llTodayUsedTime_fragment_wifi:
                    intent = new Intent(mContext, WiFiUseHistoryActivity.class);
                    startActivity(intent);
                    break;
                case R.id.llRenew_fragment_wifi:
                    if (mCanRenew) {
                        // Disabled before the ad starts so a second tap cannot launch another one;
                        // openWifi's callbacks enable it again.
                        mLlRenewWifiTime.setEnabled(false);
                        Intent aIntent = new Intent(mContext, FullAdvActivity.class);
                        aIntent.putExtra("adType", 1);
                        startActivityForResult(aIntent, REQUEST_CODE_FULL_AD);
                    }
                    break;
                case R.id.btnFreeOnOff_fragment_wifi:
                    mBtnFreeOnOff.setEnabled(false);
                    // With a session active, the tap plays the white halo and sends message 6 one
                    // second later, which sends the close request; otherwise the ad is shown with
                    // adType 0 before connecting.
                    if (mHasFreeAuthority) {// 一键免费上网-开关状态
                        mIvWhiteHalo.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.scale_fade));
                        mTvTips.setText("正在关闭免费网络");
                        mHdl.sendEmptyMessageDelayed(6, 1000);
                    } else {
                        intent = new Intent(mContext, FullAdvActivity.class);
                        intent.putExtra("adType", 0);
                        startActivityForResult(intent, REQUEST_CODE_FULL_AD);
                    }
                    break;
                case R.id.ivFreeHelp_fragment_wifi:
                    intent = new Intent();
                    intent.setClass(mContext, HelpActivity.class);
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Message codes: 0 redraw WiFi state, 1 open with scraped addresses, 2 open after a failed
     * scrape, 3 resume per-tick refresh, 4 second halo animation, 5 finish closing, 6 send the
     * close request.
     */
    private Handler mHdl = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    setCurrentWifiInfo();
                    break;
                case 1: {
                    String addresses = (String) msg.obj;
                    // obj holds the two scraped values joined by "!!!!", so "a!!!!b" gives nasIp
                    // "a" and userIp "b".
                    openWifi(0, addresses.split("!!!!")[0], addresses.split("!!!!")[1]);
                    break;
                }
                case 2: {
                    // Zeroing mFreeTime makes a successful reply take openWifi's new-session
                    // branch, which sets the full time and starts the timer.
                    mFreeTime = 0;
                    openWifi(2, "", "");
                    break;
                }
                case 3:
                    // Sent five seconds after a disconnect during an active session, so per-tick
                    // refresh resumes even if no CONNECTED broadcast arrives.
                    mCanRefreshState = true;
                    break;
                case 4:
                    mIvGreenHalo2.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.scale_fade2));
                    break;
                case 5:
                    // Ends the session locally whatever the server answered to the close request.
                    if (Globals.mWifiCountDownTimer != null) {
                        Globals.mWifiCountDownTimer.stop();
                    }
                    mStartFullAdTime = 0;
                    mHasFreeAuthority = false;
                    mFreeTime = 0;
                    setUseWifiInfo();
                    setCurrentWifiInfo();
                    stopCircleAnim();
                    mIvWhiteHalo.clearAnimation();
                    mBtnFreeOnOff.setEnabled(true);
                    // With the start time stored as 0, onResume computes elapsed time as the whole
                    // current epoch time, so restTime comes out negative and no session is
                    // restored.
                    SharedPreferencesInfo.saveTagLong(mContext, "free_wifi_start_time", 0);
                    break;
                case 6:
                    sendCloseWiFiRequest();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The guide screen opens on every create until the "wifi_guide" preference is true.
        if (!SharedPreferencesInfo.getTagBoolean(getActivity(), "wifi_guide", false)) {
            Intent intent = new Intent(getActivity(), OperateGuideActivity.class);
            intent.setFlags(0);
            startActivity(intent);
        }
        if (savedInstanceState != null) {
            // Falls back to 1800 when the saved state lacks the key.
            Globals.sGetTime = savedInstanceState.getInt("getTime", 1800);
        }
        mContext = getActivity();
        mWifiManager = (WifiManager) mContext.getApplicationContext().getSystemService(
                Context.WIFI_SERVICE);
        mWifiUseDao = FreeWifiUseLogDao.getInstance(mContext);

        // Lives from onCreate to onDestroy; handles the reset-timer action and WiFi network state
        // changes.
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                if ("peltavex.wifi.resettimer".equals(intent.getAction())) {
                    // The timestamp is updated on every broadcast, suppressed or not, so the ad
                    // opens only after a 60-second gap since the previous one: with the field at
                    // 0, broadcasts at 0 s, 30 s and 100 s open the ad at 0 s and 100 s but not at
                    // 30 s.
                    if (System.currentTimeMillis() - mStartFullAdTime >= 60 * 1000) {
                        Intent aIntent = new Intent(mContext, FullAdvActivity.class);
                        aIntent.putExtra("adType", 1);
                        startActivityForResult(aIntent, REQUEST_CODE_FULL_AD);
                    }
                    mStartFullAdTime = System.currentTimeMillis();
                } else if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {

                    NetworkInfo info = intent
                            .getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                    // On disconnect the per-tick refresh stops; during a session message 3
                    // restores it after five seconds, otherwise one redraw is queued after 500 ms.
                    if (info.getState().equals(NetworkInfo.State.DISCONNECTED)) {
                        mIsConnectFreeWifi = false;
                        mCanRefreshState = false;
                        System.out.println("wifi网络连接断开");
                        if (mHasFreeAuthority) {
                            mHdl.sendEmptyMessageDelayed(3, 5000);
                        } else {
                            mHdl.sendEmptyMessageDelayed(0, 500);
                        }
                    } else if (info.getState().equals(NetworkInfo.State.CONNECTED)) {
                        // Uses the receiver's context to get the manager and reads the
                        // now-connected network's SSID.
                        WifiManager wifiManager = (WifiManager) context
                                .getSystemService(Context.WIFI_SERVICE);
                        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                        System.out.println("连接到网络 " + wifiInfo.getSSID());
                        // Per-tick refresh resumes only when the new network is the free SSID; the
                        // redraw below runs for any network.
                        if ("HeiKuai".equals(NetworkUtil.formatSSID(wifiInfo.getSSID()))) {
                            mCanRefreshState = true;
                        }
                        setCurrentWifiInfo();
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_IDS_CHANGED_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction("peltavex.wifi.resettimer");
        filter.setPriority(Integer.MAX_VALUE);
        // Registered on the activity context and removed in onDestroy, which must use the same
        // context.
        mContext.registerReceiver(mBroadcastReceiver, filter);

        // mFreeTime is still 0 here, so the timer is built with zero duration; onResume and
        // openWifi call setRestTime before start.
        Globals.mWifiCountDownTimer = WifiCountDownTimer.getInstance(mFreeTime * 1000, 1000,
                new WifiCountDownTimer.OnCountDownListener() {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Truncates to whole seconds, e.g. 1740500 ms left gives 1740.
                        mFreeTime = (int) (millisUntilFinished / 1000);
                        // At each whole minute, such as 1740 s, today's usage is updated and the
                        // labels redrawn; at 300 s this also switches the panel to the renew
                        // prompt.
                        if (mFreeTime % 60 == 0) { // 每分钟更新一下
                            mWifiUseDao.updateTodayUse(DateUtil.formatTime(new Date(), "yyyy-MM-dd"));
                            setUseWifiInfo();
                        }
                        // Fires once, at exactly 300 seconds left, and only while connected to the
                        // free network with an IP address.
                        if (mFreeTime == 5 * 60 && mIsConnectFreeWifi) { // 快到时间时发送续时广播
                            Intent aIntent = new Intent("peltavex.wifi.renew");
                            mContext.sendBroadcast(aIntent);
                        }

                        if (mCanRefreshState) {
                            setCurrentWifiInfo();
                        }
                        if (alertDialog != null && alertDialog.isShowing()) {
                            alertDialog.dismiss();
                        }
                    }

                    @Override
                    public void onFinish() {
                        mFreeTime = 0;
                        mHasFreeAuthority = false;
                        mWifiUseDao.updateTodayUse(DateUtil.formatTime(new Date(), "yyyy-MM-dd"));
                        showDisconnectDialog();
                        setUseWifiInfo();
                        setCurrentWifiInfo();
                        stopCircleAnim();
                    }
                });

        // 加载动画
        mShakeAnim = AnimationUtils.loadAnimation(mContext, R.anim.shake_clock);
        // Loaded once and reused; onCreateView and later redraws rely on both being set here.
        mScaleFadeAnim = AnimationUtils.loadAnimation(mContext, R.anim.scale_fade);
        // Records one "wifi" view statistic per create; onHiddenChanged records another whenever
        // the fragment is shown again.
        StatisticsDao.saveStatistics(mContext, "wifi", ""); // 统计点击量
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Binds every view and click listener; ads load at the end because onLoadAdvCallback skips
        // slots whose views are still null.
        View v = inflater.inflate(R.layout.fragment_wifi, container, false);

        mRlSwitcher = (RelativeLayout) v.findViewById(R.id.rlSwitcher_fragment_wifi);
        mBtnOpenWifi = (TextView) v.findViewById(R.id.btnOpenWifi_fragment_wifi);
        mBtnOpenWifi.setOnClickListener(onClickListener);
        mIvMore = (ImageView) v.findViewById(R.id.ivMore_fragment_wifi);
        mBtnFreeOnOff = (ImageButton) v.findViewById(R.id.btnFreeOnOff_fragment_wifi);
        mBtnFreeOnOff.setOnClickListener(onClickListener);
        mLlSurplusTime = (LinearLayout) v.findViewById(R.id.llSurplusTime_fragment_wifi);
        mLlTodayUsedTime = (LinearLayout) v.findViewById(R.id.llTodayUsedTime_fragment_wifi);
        mLlSurplusTime.setOnClickListener(onClickListener);
        mLlTodayUsedTime.setOnClickListener(onClickListener);
        mTvSurplusTime = (TextView) v.findViewById(R.id.tvSurplusTime_fragment_wifi);
        mTvTodayUsedTime = (TextView) v.findViewById(R.id.tvTodayUsedTime_fragment_wifi);
        mTvTips = (TextView) v.findViewById(R.id.tvTips_fragment_wifi);
        mIvCircle = (ImageView) v.findViewById(R.id.ivCircle_fragment_wifi);
        mIvGreenHalo = (ImageView) v.findViewById(R.id.ivGreenHalo_fragment_wifi);
        mIvGreenHalo2 = (ImageView) v.findViewById(R.id.ivGreenHalo2_fragment_wifi);
        mIvWhiteHalo = (ImageView) v.findViewById(R.id.ivWhiteHalo_fragment_wifi);
        v.findViewById(R.id.ivFreeHelp_fragment_wifi).setOnClickListener(onClickListener);
        mLlRenewWifiTime = (LinearLayout) v.findViewById(R.id.llRenew_fragment_wifi);
        mLlRenewWifiTime.setOnClickListener(onClickListener);
        mIvRenewWifiTime = (ImageView) v.findViewById(R.id.ivRenewWifiTime_fragment_wifi);
        mTvRenewWifiTime = (TextView) v.findViewById(R.id.tvRenew_fragment_wifi);

        mLlSwitchWifi = (LinearLayout) v.findViewById(R.id.llSwitchWifi_fragment_wifi);
        mLlSwitchWifi.setOnClickListener(onClickListener);
        tvConceal01 = (TextView) v.findViewById(R.id.tvConceal01_fragment_wifi);
        tvConceal02 = (TextView) v.findViewById(R.id.tvConceal02_fragment_wifi);
        mVConceal = v.findViewById(R.id.vConceal_fragment_wifi);
        // Returning true consumes every touch on the overlay, blocking the controls beneath it.
        mVConceal.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        mIvCurrentWifiState = (ImageView) v.findViewById(R.id.ivWifiState_fragment_wifi);
        mIvFreeIcon = (ImageView) v.findViewById(R.id.ivFreeIcon_fragment_wifi);
        mTvCurrentWifiName = (TextView) v.findViewById(R.id.tvCurrentWifiName_fragment_wifi);
        mTvCurrentWifiDesc = (TextView) v.findViewById(R.id.tvCurrentWifiDes_fragment_wifi);

        mFlTopAdv = (FrameLayout) v.findViewById(R.id.flTopAdv_fragment_wifi);
        mIvClose = (ImageView) v.findViewById(R.id.ibtnCloseAdv_fragment_wifi);
        mImgTopAdv = (ImageView) v.findViewById(R.id.imgTopAdv_fragment_wifi);
        mImgBottomAdv = (ImageView) v.findViewById(R.id.imgBottomAdv_fragment_wifi);
        // Both calls need mImgTopAdv already assigned, because setAdvHeight picks the top layout
        // by comparing against that field.
        setAdvHeight(mImgTopAdv);
        setAdvHeight(mImgBottomAdv);

        mImgTopAdv.setOnClickListener(onClickListener);
        mImgBottomAdv.setOnClickListener(onClickListener);

        mIvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the whole top frame; nothing in this fragment shows it again until the
                // view is recreated.
                mFlTopAdv.setVisibility(View.GONE);
            }
        });

        // 只有当页面真正创建出来后再调用获取广告
        AdvDataHelper advDataHelper = new AdvDataHelper(mContext, this);
        // The returned list is applied at once; the helper is also given this fragment as its
        // callback listener.
        List<AdvInfoObject> advInfoList = advDataHelper.getAdvData();
        onLoadAdvCallback(advInfoList);

        return v;
    }

    /**
     * Rebuilds the session from preferences: with start time T and a stored duration of 1,800,000
     * ms, resuming at T + 600,000 ms gives (1,800,000 - 600,000) / 1000 = 1200 seconds left.
     */
    @Override
    public void onResume() {
        super.onResume();

        Long elapsedTime = System.currentTimeMillis()
                - SharedPreferencesInfo.getTagLong(mContext,
                "free_wifi_start_time");
        int restTime = (int) ((SharedPreferencesInfo.getTagLong(mContext, "free_wifi_time") - elapsedTime) / 1000);
        if (restTime > 0) {
            mHasFreeAuthority = true;
            startCircleAnim();
            mFreeTime = restTime;
            // The remaining time is pushed into the timer on every resume, but the timer is only
            // started if it is paused, so a running countdown is not restarted.
            Globals.mWifiCountDownTimer.setRestTime(mFreeTime * 1000);
            if (Globals.mWifiCountDownTimer.isPaused()) {
                System.out.println("@@@@@@  start timer");
                Globals.mWifiCountDownTimer.start();
            }
        } else {
            // Zero or negative restTime covers an expired session, a session closed through
            // message 5, and no session at all.
            mFreeTime = 0;
            mHasFreeAuthority = false;
            stopCircleAnim();
        }

        setUseWifiInfo();
        setCurrentWifiInfo();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (hidden) {
            if (mContext != null) {
                // 只有当页面真正创建出来后再调用获取广告
                AdvDataHelper advDataHelper = new AdvDataHelper(mContext, this);
                List<AdvInfoObject> advInfoList = advDataHelper.getAdvData();
                onLoadAdvCallback(advInfoList);
            }
        } else { // 页面被展示出来时
            getWifiUseLog();
            StatisticsDao.saveStatistics(mContext, "wifi", ""); // 统计点击量
        }
    }

    @Override
    public void onLoadAdvCallback(List<AdvInfoObject> data) {
        if (data == null || data.isEmpty()) {
            return;
        }
        for (AdvInfoObject advInfo : data) {
            if ("ad0002".equals(advInfo.id) && mFlTopAdv != null) { // 顶部广告
                showAdv(advInfo, mImgTopAdv);
            } else if ("ad0003".equals(advInfo.id) && mImgBottomAdv != null) { // 底部广告
                // Only the bottom image is made visible here; the top frame's visibility is left
                // as the layout or the close button set it.
                showAdv(advInfo, mImgBottomAdv);
                mImgBottomAdv.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 展示广告图片
     */
    private void showAdv(AdvInfoObject advInfo, ImageView imgView) {

        try {
            int index = advInfo.getSortIndex(advInfo.getCurrentIndex());
            String imgUrl = advInfo.adUrl[index];

            // A new ImageLoader is built per call but shares the app's request queue and bitmap
            // cache; image_bg shows while loading and the bundled slot drawable on error.
            RequestQueue mQueue = VolleyRequest.getInstance(mContext);
            ImageLoader imageLoader = new ImageLoader(mQueue, BitmapCache.getInstance(mContext)); // 图片缓存机制
            ImageLoader.ImageListener imgListener = null;
            if (imgView.getId() == R.id.imgTopAdv_fragment_wifi) {
                imgListener = ImageLoader.getImageListener(imgView, R.drawable.image_bg, R.drawable.ad0002);
                mTopAdvUrl = advInfo.jumpUrl[index];
                mTopAdvId = advInfo.advId[index];
                StatisticsDao.saveStatistics(mContext, "advView", mTopAdvId);
            } else if (imgView.getId() == R.id.imgBottomAdv_fragment_wifi) {
                imgListener = ImageLoader.getImageListener(imgView, R.drawable.image_bg, R.drawable.ad0003);
                mBottomAdvUrl = advInfo.jumpUrl[index];
                mBottomAdvId = advInfo.advId[index];
                StatisticsDao.saveStatistics(mContext, "advView", mBottomAdvId);
            } else {
                imgListener = ImageLoader.getImageListener(imgView, R.drawable.image_bg, R.drawable.image_bg);
            }
            imageLoader.get(imgUrl, imgListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 按屏幕宽度设置广告图片高度
     */
    private void setAdvHeight(View adv) {
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);

        int newHeight;
        ViewGroup.LayoutParams params;

        if (adv == mImgTopAdv) {// 顶部广告
            newHeight = dm.widthPixels * 162 / 1080;
            // The params type must match each image's parent: a FrameLayout for the top ad, and a
            // RelativeLayout for the bottom ad, which also gets bottom alignment.
            params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, newHeight);
        } else {// 底部广告
            newHeight = dm.widthPixels * 360 / 1080;
            params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, newHeight);
            ((RelativeLayout.LayoutParams) params).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        }
        // Replaces the view's layout params with the width and height set here.
        adv.setLayoutParams(params);
    }

    /**
     * Flag 1, a renewal, calls openWifi at once with the addresses from the last scrape; any other
     * flag plays the halos and scrapes the portal on two nested worker threads.
     */
    private void connectFreeWifi(int flag) {
        if (flag==1) {
            openWifi(flag, mNasIp, mUserIp);
        }else {
            mIvGreenHalo.startAnimation(mScaleFadeAnim);
            mHdl.sendEmptyMessageDelayed(4, 300);
            mTvTips.setText("轨道免费网络连接中");
            new Thread() {
                public void run() {
                    try {
                        // 认证页地址可由系统属性swifi.portal.url指定（测试与运行时指向本机的替身）
                        URL url = new URL(System.getProperty("swifi.portal.url", "http://1.1.1.1"));
                        URLConnection uc = url.openConnection();
                        uc.setConnectTimeout(5000); // 设置连接超时间为5秒
                        uc.connect();
                        InputStream is = uc.getInputStream();
                        byte[] buffer = new byte[1024];
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        int len = -1;
                        while ((len = is.read(buffer)) != -1) {
                            bos.write(buffer, 0, len);
                        }
                        bos.close();
                        is.close();
                        byte[] bytes = bos.toByteArray();
                        // The body is decoded as gb2312 and the text between its first and last
                        // single quote becomes the next URL, so a body like location='P' yields P.
                        String data = new String(bytes, "gb2312");
                        // If the body has no single quote, indexOf returns -1, substring throws,
                        // and the catch below sends message 2.
                        final String newUrl = data.substring(data.indexOf("'") + 1,
                                data.lastIndexOf("'"));

                        if (!TextUtils.isEmpty(data)) {
                            new Thread() {
                                public void run() {
                                    try {
                                        URL url = new URL(newUrl);
                                        URLConnection uc = url.openConnection();
                                        uc.connect();
                                        InputStream is = uc.getInputStream();
                                        byte[] buffer = new byte[1024];
                                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                                        int len = -1;
                                        while ((len = is.read(buffer)) != -1) {
                                            bos.write(buffer, 0, len);
                                        }
                                        bos.close();
                                        is.close();
                                        byte[] bytes = bos.toByteArray();
                                        String data = new String(bytes, "gb2312");
                                        // Keeps only the text from the first "<form" through the
                                        // end of the first "form>" (+5 covers those five
                                        // characters), so the SAX parser sees just the form
                                        // element.
                                        data = data.substring(data.indexOf("<form"),
                                                data.indexOf("form>") + 5);
                                        // Re-encoded in gb2312 so the parser reads bytes in the
                                        // same charset the page was decoded with.
                                        InputStream inStream = new ByteArrayInputStream(
                                                data.getBytes("gb2312"));

                                        // 1得到SAXParserFactory对象
                                        SAXParserFactory spf = SAXParserFactory.newInstance();
                                        // 2得到解析器Parser
                                        SAXParser saxParser = spf.newSAXParser();
                                        DefaultHandler dh = new DefaultHandler() {
                                            // 不解析外部实体
                                            @Override
                                            public InputSource resolveEntity(String publicId, String systemId) {
                                                // An empty reader is returned rather than null,
                                                // because null would let the parser open the system
                                                // id itself.
                                                return new InputSource(new StringReader(""));
                                            }

                                            @Override
                                            public void startElement(String uri, String localName,
                                                                     String qName, Attributes attributes) throws SAXException {
                                                // An input element with id "userIp" or "nasIp" has
                                                // its value attribute stored in the matching field
                                                // on this worker thread.
                                                if ("input".equals(qName)) {
                                                    if (attributes.getValue("id").equals("userIp")) {
                                                        mUserIp = attributes.getValue("value");
                                                    } else if (attributes.getValue("id").equals("nasIp")) {
                                                        mNasIp = attributes.getValue("value");
                                                    }
                                                }
                                            }
                                        };
                                        saxParser.parse(inStream, dh);
                                        inStream.close();
                                        // The addresses are posted only when both are non-empty;
                                        // if either is missing, no message is posted at all.
                                        if (!TextUtils.isEmpty(mNasIp) && !TextUtils.isEmpty(mUserIp)) {
                                            Message msg = new Message();
                                            msg.obj = mNasIp + "!!!!" + mUserIp;
                                            msg.what = 1;
                                            mHdl.sendMessage(msg);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        // Any failure on the second page, parsing included, sends
                                        // message 2 so the server is still asked to open a session
                                        // with type 2.
                                        mHdl.sendEmptyMessage(2);
                                    }
                                }
                            }.start();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        mHdl.sendEmptyMessage(2);
                    }
                }
            }.start();
        }
    }

    /**
     * type carries the flag: 0 after a successful scrape, 1 for renewal, 2 after a failed scrape;
     * the SSID is fixed.
     */
    public void openWifi(int flag, String nasIp, String userIp) {
        OpenFreeWifiRequestBody requestBody = new OpenFreeWifiRequestBody();
        requestBody.type = flag + "";
        requestBody.ssid = "HeiKuai";
        requestBody.nasIp = nasIp;
        requestBody.userIp = userIp;
        WebServiceIf.openFreeWifi(mContext, requestBody, new WebServiceIf.IResponseCallback() {
            @Override
            public void onResponse(String response) throws JSONException {
                if (response != null) {
                    OpenFreeWifiResponseObject responseObj = new Gson().fromJson(response,
                            OpenFreeWifiResponseObject.class);
                    if (responseObj.header != null) {
                        // ret "0" means success; body.time gives the seconds granted per request,
                        // stored in Globals.sGetTime.
                        if ("0".equals(responseObj.header.ret)) {
                            Globals.sGetTime = Integer.parseInt(responseObj.body.time); // 获取每次注册可获取使用时间长度
                            mHasFreeAuthority = true;

                            // New session when no time is left; renewal adds to what remains when
                            // 1 to 300 seconds are left, e.g. 240 + 1800 = 2040; above 300 seconds
                            // the time is left unchanged.
                            if (mFreeTime <= 0) {// 初始化最新的轨道WiFi使用时间
                                mFreeTime = Globals.sGetTime; // 可以用时间
                                Globals.mWifiCountDownTimer.setRestTime(mFreeTime * 1000);
                                Globals.mWifiCountDownTimer.start();
                            } else if (mFreeTime <= 300) {// 续时
                                mFreeTime = mFreeTime + Globals.sGetTime;
                                Globals.mWifiCountDownTimer.setRestTime(mFreeTime * 1000);
                            }

                            // The start time is reset to now and the duration to the current
                            // mFreeTime, so onResume later measures elapsed time from this reply.
                            SharedPreferencesInfo.saveTagLong(mContext,
                                    "free_wifi_start_time",
                                    System.currentTimeMillis());
                            SharedPreferencesInfo.saveTagLong(mContext, "free_wifi_time",
                                    mFreeTime * 1000);

                            mWifiUseDao.initTodayUse(DateUtil.formatTime(new Date(), "yyyy-MM-dd"));
                            startCircleAnim();
                            setUseWifiInfo();
                            setCurrentWifiInfo();
                        } else {
                            ToastUtil.showToast(mContext, "连接失败,请重试");
                            mTvTips.setText(R.string.no_free_wifi);
                        }
                    } else {
                        ToastUtil.showToast(mContext, R.string.request_fail_warning);
                        mTvTips.setText(R.string.no_free_wifi);
                    }
                } else {
                    ToastUtil.showToast(mContext, R.string.request_fail_warning);
                    mTvTips.setText(R.string.no_free_wifi);
                }
                // Runs after every handled response, success or not, undoing the animations and
                // re-enabling the controls the click handlers disabled.
                mIvGreenHalo.clearAnimation();
                mIvGreenHalo2.clearAnimation();
                mHdl.removeMessages(4);
                mBtnFreeOnOff.setEnabled(true);
                mLlRenewWifiTime.setEnabled(true);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // On a transport error only the usage labels are redrawn; the timer and stored
                // session are left as they were.
                setUseWifiInfo();
                mIvGreenHalo.clearAnimation();
                mIvGreenHalo2.clearAnimation();
                mHdl.removeMessages(4);
                mBtnFreeOnOff.setEnabled(true);
                mLlRenewWifiTime.setEnabled(true);
                ToastUtil.showToast(mContext, R.string.request_fail_warning);
                error.printStackTrace();
            }
        });
    }

    /**
     * 设置当前WiFi状态信息
     */
    private void setCurrentWifiInfo() {

        WifiInfo wifiInfo = mWifiManager.getConnectionInfo();

        if (!mWifiManager.isWifiEnabled()) { // 未打开WiFi
            mBtnOpenWifi.setVisibility(View.VISIBLE);
            mIvMore.setVisibility(View.GONE);
            mVConceal.setVisibility(View.VISIBLE);
            tvConceal01.setText("连接\"HeiKuai\"才能开启免费上网");
            tvConceal02.setText("您需要打开WiFi后才能使用此功能");
            mIvCurrentWifiState.setImageResource(R.drawable.wifi_signal);
            mTvCurrentWifiName.setText("WiFi功能未打开");
            mIvFreeIcon.setVisibility(View.GONE);
            mTvCurrentWifiDesc.setVisibility(View.GONE);
            mBtnFreeOnOff.setEnabled(false);
            mBtnFreeOnOff.setImageResource(R.drawable.btn_wifi_off_selector);
            // Removing the listener makes the network row do nothing while WiFi is off; the
            // enabled branch attaches it again.
            mLlSwitchWifi.setOnClickListener(null);
        } else { // 已打开WiFi
            mBtnOpenWifi.setVisibility(View.GONE);
            mIvMore.setVisibility(View.VISIBLE);
            mTvCurrentWifiDesc.setVisibility(View.VISIBLE);
            mLlSwitchWifi.setOnClickListener(onClickListener);

            if (wifiInfo == null || !"HeiKuai".equals(NetworkUtil.formatSSID(wifiInfo.getSSID()))) {
                mIsConnectFreeWifi = false;
                boolean hasFreeWiFi = false;
                // Every scan result is checked, and a match only changes the second overlay line
                // between the nearby-available text and the 5 GHz notice.
                List<ScanResult> scanList = mWifiManager.getScanResults();
                for (ScanResult scan : scanList) {
                    if (!TextUtils.isEmpty(scan.SSID)
                            && scan.SSID
                            .equals(NetworkUtil.formatSSID("HeiKuai"))) {
                        hasFreeWiFi = true;
                    }
                }
                tvConceal01.setText("连接\"HeiKuai\"才能开启免费上网");
                tvConceal02.setText(hasFreeWiFi ? "附近有可用的轨道WIFI"
                        : "目前轨道WiFi只开放5GHz频段");

                // A network id of -1 means the device is not associated with any network.
                if (wifiInfo != null && wifiInfo.getNetworkId() != -1) {// 如果已连接上WiFi
                    mIvCurrentWifiState.setImageResource(R.drawable.wifi_signal);
                    mTvCurrentWifiName.setText(NetworkUtil.formatSSID(wifiInfo.getSSID()));
                    mIvFreeIcon.setVisibility(View.GONE);
                    mTvCurrentWifiDesc.setText("已连接");
                    mTvCurrentWifiDesc.setVisibility(View.VISIBLE);
                } else {// 没有连接上WiFi
                    mIvCurrentWifiState.setImageResource(R.drawable.wifi_signal);
                    mTvCurrentWifiName.setText("未连接WiFi");
                    mIvFreeIcon.setVisibility(View.GONE);
                    mTvCurrentWifiDesc.setVisibility(View.GONE);
                }
                mVConceal.setVisibility(View.VISIBLE);
                mBtnFreeOnOff.setImageResource(R.drawable.btn_wifi_off_selector);
                mBtnFreeOnOff.setEnabled(false);
                // Early return leaves the overlay shown and the switch disabled whenever the
                // connected network is not the free SSID.
                return;
            }
            // 以下是已连接到轨道免费WiFi时
            mTvCurrentWifiName.setText("HeiKuai");
            mIvFreeIcon.setVisibility(View.VISIBLE);

            int ip = wifiInfo.getIpAddress();
            // An IP of 0 means no address yet; message 0 is sent again after a second, polling
            // until one is assigned.
            if (ip != 0) {
                mIsConnectFreeWifi = true;
                mCanRefreshState = true;
                mTvCurrentWifiDesc.setText(R.string.already_connect_swifi_info);
                mVConceal.setVisibility(View.GONE);
                mBtnFreeOnOff.setEnabled(true);

                // Green background, white tips and visible renew controls during a session; grey
                // with hidden renew controls otherwise.
                if (mHasFreeAuthority) {
                    mBtnFreeOnOff.setImageResource(R.drawable.btn_wifi_on_selector);
                    mRlSwitcher.setBackgroundResource(R.drawable.wifi_green_bg);
                    mTvTips.setTextColor(Color.WHITE);
                    mIvRenewWifiTime.setVisibility(View.VISIBLE);
                    mTvRenewWifiTime.setVisibility(View.VISIBLE);
                } else {
                    mRlSwitcher.setBackgroundResource(R.drawable.wifi_grey_bg);
                    mTvTips.setTextColor(0xff999999);
                    mIvRenewWifiTime.setVisibility(View.INVISIBLE);
                    mTvRenewWifiTime.setVisibility(View.INVISIBLE);
                }{ // 免费WiFi已连接状态
                    mIvCurrentWifiState.setImageResource(R.drawable.wifi_signal);
                }
            } else {
                mTvCurrentWifiDesc.setText("正在连接网络");
                mHdl.sendEmptyMessageDelayed(0, 1000);
            }
        }
    }

    /**
     * 设置本日使用情况
     */
    private void setUseWifiInfo() {
        int todayUse = 0;
        Map<String, Integer> map = mWifiUseDao.getLog(DateUtil.formatTime(new Date(), "yyyy-MM-dd"));
        if (map != null && map.get("todayUse") != null) {
            todayUse = map.get("todayUse");
        }

        // (s + 59) / 60 rounds up: 61 s shows 2, 60 s shows 1, 0 shows 0.
        mTvSurplusTime.setText((mFreeTime + 60 - 1) / 60 + ""); // 剩余分钟数，向上取整

        // Stored usage is in seconds and is floored here, so 119 s shows 1.
        mTvTodayUsedTime.setText(todayUse / 60 + "");
        if (!mHasFreeAuthority) { // 免费上网没有权限
            mBtnFreeOnOff.setImageResource(R.drawable.btn_wifi_off_selector);
            mTvTips.setText(R.string.no_free_wifi);
            mIvRenewWifiTime.setBackgroundResource(R.drawable.clock_off);
            mIvRenewWifiTime.clearAnimation();
            mTvRenewWifiTime.setTextColor(0xff7bcc87);
            mCanRenew = false;
        } else if (mFreeTime <= 300) {
            mTvTips.setText("您现在可以续时了");
            mIvRenewWifiTime.setBackgroundResource(R.drawable.clock_on);
            mIvRenewWifiTime.startAnimation(mShakeAnim);
            mTvRenewWifiTime.setTextColor(Color.WHITE);
            mCanRenew = true;
            mBtnFreeOnOff.setImageResource(R.drawable.btn_wifi_on_selector);
        } else {
            String txtInfo = "WiFi已成功连接,%s分钟后可续时";
            // Minutes until renewal are the rounded-up remaining minutes minus 5: 1000 s gives
            // (1059 / 60) - 5 = 17 - 5 = 12.
            mTvTips.setText(String.format(txtInfo, ((mFreeTime + 60 - 1) / 60 - 5)));
            mIvRenewWifiTime.setBackgroundResource(R.drawable.clock_off);
            mIvRenewWifiTime.clearAnimation();
            mTvRenewWifiTime.setTextColor(0xff7bcc87);
            mCanRenew = false;
            mBtnFreeOnOff.setImageResource(R.drawable.btn_wifi_on_selector);
        }
    }

    /**
     * The request body has no fields set; success and error both send message 5 after a second, so
     * the local session ends either way.
     */
    public void sendCloseWiFiRequest() {
        CloseFreeWifiRequestBody requestBody = new CloseFreeWifiRequestBody();
        WebServiceIf.closeFreeWifi(mContext, requestBody, new WebServiceIf.IResponseCallback() {
            @Override
            public void onResponse(String response) throws JSONException {
                mHdl.sendEmptyMessageDelayed(5, 1000);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                mHdl.sendEmptyMessageDelayed(5, 1000);
            }
        });
    }

    /**
     * Skipped when the host activity is gone or finishing; otherwise the other reminder dialog is
     * closed first so only this one shows.
     */
    private void showDisconnectDialog() {
        if (getActivity() == null || getActivity().isFinishing()) {
            System.out.println("上下文已被回收");
            return;
        }
        CasttoTimeRemindDialog casttoTimeRemindDialog = CasttoTimeRemindDialog.getInstance(getActivity());
        if (casttoTimeRemindDialog.isShowing()) {
            casttoTimeRemindDialog.dismiss();
        }
        // A new dialog each time, kept in alertDialog so the next timer tick can dismiss it.
        alertDialog = new CustomDialog(getActivity())
                .setMsg("轨道免费WIFI已断开连接，您需要重新打开一键免费上网开关。");
        alertDialog.show();
        ToastUtil.showToast(mContext, "网络连接已断开，您需要重新打开一键免费上网开关。");
    }

    /**
     * Stops the timer and unregisters the receiver registered on mContext in onCreate.
     */
    @Override
    public void onDestroy() {
        if (Globals.mWifiCountDownTimer != null) {
            Globals.mWifiCountDownTimer.stop();
        }
        super.onDestroy();

        if (Globals.mWifiCountDownTimer != null) {
            Globals.mWifiCountDownTimer.stop();
        }
        mContext.unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * The getAnimation check keeps repeated calls from onResume and openWifi from restarting the
     * rotation; stopCircleAnim clears it so a later call starts it again.
     */
    public void startCircleAnim() {
        if (mIvCircle.getAnimation() == null) {
            Animation rotateAnimation = AnimationUtils.loadAnimation(mContext,R.anim.rotate);
            mIvCircle.startAnimation(rotateAnimation);
            mIvCircle.setVisibility(View.VISIBLE);
        }
    }

    public void stopCircleAnim() {
        mIvCircle.clearAnimation();
        mIvCircle.setVisibility(View.INVISIBLE);
    }

    /**
     * Only result code 20 continues; the "flag" extra defaults to 0, and 1 takes the renew path in
     * connectFreeWifi.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 20 && requestCode == REQUEST_CODE_FULL_AD) {
            int flag = data.getIntExtra("flag", 0);
            connectFreeWifi(flag);
        }
    }

    /**
     * Saves the per-request grant time that onCreate restores with a default of 1800.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("getTime", Globals.sGetTime);
    }

    /**
     * 查询轨道WiFi上网log
     */
    private void getWifiUseLog() {
        WifiUseInfoRequestBody requestBody = new WifiUseInfoRequestBody();
        requestBody.date = "";
        WebServiceIf.wifiUseInfo(getActivity(), requestBody, new WebServiceIf.IResponseCallback() {
            @Override
            public void onResponse(String response) throws JSONException {
                if (response != null) {
                    WifiUseInfoResponseObject responseObj = new Gson().fromJson(response,
                            WifiUseInfoResponseObject.class);
                    if (responseObj.header != null) {
                        if ("0".equals(responseObj.header.ret)) {
                            if (responseObj.body.UsageStatistics != null && responseObj.body.UsageStatistics.size() > 0) {
                                String totalTime = responseObj.body.UsageStatistics.get(0).totalTime;
                                if (!TextUtils.isEmpty(totalTime)) {
                                    int todayUse = Integer.parseInt(totalTime);
                                    mWifiUseDao.updateTodayUse(DateUtil.formatTime(new Date(), "yyyy-MM-dd"), todayUse * 60);
                                    setUseWifiInfo();
                                }
                            }
                        } else if (!TextUtils.isEmpty(responseObj.header.errMsg)) {
                            ToastUtil.showToast(getActivity(), responseObj.header.errMsg);
                        } else {
                            ToastUtil.showToast(getActivity(), "暂时无法查询当日使用时长");
                        }
                    } else {
                        ToastUtil.showToast(getActivity(), "暂时无法查询当日使用时长");
                    }
                } else {
                    ToastUtil.showToast(getActivity(), "暂时无法查询当日使用时长");
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showToast(getActivity(), "暂时无法查询当日使用时长");
            }
        });
    }
}

package com.peltavex.swifi.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.peltavex.swifi.R;
import com.peltavex.swifi.c.StatisticsUtil;
import com.peltavex.swifi.d.OpenFreeWifiApi;
import com.peltavex.swifi.d.VolleyUtil;
import com.peltavex.swifi.e.AdTimer;
import com.peltavex.swifi.e.AdvInfoLoader;
import com.peltavex.swifi.e.BitmapCache;
import com.peltavex.swifi.model.AdvInfoObject;
import com.peltavex.swifi.model.OpenFreeWifiRequestBody;
import com.peltavex.swifi.view.DialogFactory;

import java.util.Iterator;
import java.util.List;

/**
 * web连接跳转加载全屏广告
 */
public class FullAdvActivityForWebView extends BaseActivity {
    AudioManager audioManager;
    int savedVolume;
    /**
     * 设置onResume是否要重新启动计时器，设置为false时表示通过后台返回前台而不是本页onpause后onresume的回调
     */
    private boolean isActive = true;
    /**
     * 视频播放控件
     */
    VideoView videoView;
    Dialog videoDialog;
    /**
     * 图片广告
     */
    private ImageView adImageView;
    /**
     * 广告类型：0图片；1视频
     */
    private String adType = "0";
    TextView countdownText;
    /**
     * 加载广告时的进度条
     */
    private ProgressBar progressBar;
    /**
     * 加载状态
     */
    private TextView statusText;
    /**
     * 广告点击后的蒙版
     */
    ImageView adClickView;
    /**
     * 返回标志，设置为true时已经点击了返回键
     */
    boolean isAdClosed = false;
    /**
     * 轮播到到第几个广告
     */
    int adIndex;
    /**
     * 点击跳过控件
     */
    private ImageView jumpButton;
    /**
     * 播放次数
     */
    int playCount = 0;
    /**
     * 倒计时控件
     */
    AdTimer countDownTimer;
    /**
     * 倒计时时间值
     */
    long time;
    AdvInfoObject advInfo;
    ActivityHandler handler = new ActivityHandler(this);
    /**
     * 暂存视频播放的位置
     */
    private int savedPosition;

    public FullAdvActivityForWebView() {
        super();
    }


    /**
     * 展示广告
     *
     * @param index      广告数据的索引
     * @param imageView  图片展示的view
     * @param videoView1 视频展示的view
     */
    private void showAd(final int index, final ImageView imageView,
                        final VideoView videoView1) {
        try {
            String adUrl = advInfo.adUrl[index];
            adType = advInfo.type[index];
            // Only "0" is treated as an image. Every other type value is played as a video, while
            // onPause and onResume act only on "1".
            if (adType.equals("0")) {// 图片广告
                RequestQueue queue = VolleyUtil.getRequestQueue(this);// 构造Volley请求队列
                ImageLoader imageLoader = new ImageLoader(queue, BitmapCache.getInstance(this));
                imageLoader
                        .get(adUrl, ImageLoader.getImageListener(imageView, R.drawable.default_l, R.drawable.default_l));
                // Image ads count down 6000 ms, which is 6 ticks of the 1000 ms timer, and start
                // at once.
                time = 6000L;
                countDownTimer.setTime(time);
                countDownTimer.start();
                if (!TextUtils.isEmpty(advInfo.advId[index])) {
                    StatisticsUtil.sendStatistics(this, "advView", advInfo.advId[index]);
                }
            } else {// 视频广告
                // For video the length is only set here; the countdown is not started in this
                // method.
                time = 15000L;
                countDownTimer.setTime(time);
                adClickView.setVisibility(View.VISIBLE);
                adClickView.setOnClickListener(new AdClickListener(this));
                videoDialog.show();
                videoView.setVisibility(View.VISIBLE);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);// 加载网络视频广告时，横屏显示。
                videoView1.setVideoURI(Uri.parse(advInfo.adUrl[index]));
                videoView1.requestFocus();
                videoView1.start();
            }
        } catch (Exception e1) {
            e1.printStackTrace();
            // On any failure, such as a missing array entry, the cached ad is dropped and page 0
            // is requested from the server instead.
            requestAdvInfo(0);
        }
    }

    @Override
    public void onBackPressed() {
        // The back key is swallowed, so this screen is not closed by it.
        return;
    }

    public void requestAdvInfo(int page) {
        statusText.setText(R.string.ad_request_load);
        progressBar.setVisibility(View.VISIBLE);
        countdownText.setVisibility(View.INVISIBLE);
        OpenFreeWifiRequestBody requestBody = new OpenFreeWifiRequestBody();
        requestBody.type = page + "";
        OpenFreeWifiApi.request(FullAdvActivityForWebView.this, requestBody, new AdvRequestCallback(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adv);
        videoView = (VideoView) findViewById(R.id.video_view);
        statusText = (TextView) findViewById(R.id.ad_status);
        progressBar = (ProgressBar) findViewById(R.id.ad_load);
        countdownText = (TextView) findViewById(R.id.countdown_text);
        adClickView = (ImageView) findViewById(R.id.ad_click);
        adImageView = (ImageView) findViewById(R.id.ad_image);
        videoDialog = DialogFactory.createDialog(this);
        jumpButton = (ImageView) findViewById(R.id.jump_button);
        jumpButton.setOnClickListener(new JumpClickListener(this));
        Typeface fontFace = Typeface.createFromAsset(getAssets(), "font/LCDM2B__.TTF");// 新建一个字体资源对象
        countdownText.setTypeface(fontFace);

        List<AdvInfoObject> list = new AdvInfoLoader(this, null).getAdvList();
        if (list != null && list.size() != 0) {
            for (AdvInfoObject info : list) {
                // Only the first entry with id "ad0009" is used. If none matches, advInfo stays
                // null and the ad list is requested.
                if ("ad0009".equals(info.id)) {
                    advInfo = info;
                    break;
                }
            }
        }
        // The timer must exist before showAd runs, because showAd calls setTime and start on it.
        // Here time is still 0, so showAd sets the real length.
        countDownTimer = new AdCountDownTimer(this, time, 1000);
        if (advInfo != null) {
            // 使用轮播的方式取出数据
            adIndex = advInfo.getSortIndex(advInfo.getCurrentIndex());
            showAd(adIndex, adImageView, videoView);
            // The skip button is shown only when the chosen ad has a non-empty jump URL.
            if (advInfo.jumpUrl.length > 0 && !TextUtils.isEmpty(advInfo.jumpUrl[adIndex])) {
                jumpButton.setVisibility(View.VISIBLE);
            }
        } else {
            requestAdvInfo(0);
        }

        videoView.setOnPreparedListener(new VideoPreparedListener(this));
        videoView.setOnErrorListener(new VideoErrorListener(this));
        audioManager = (AudioManager) getApplicationContext().getSystemService(Activity.AUDIO_SERVICE);
        savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // onPause checks for null before cancelling.
        countDownTimer = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Marks that onResume follows a pause, so onResume restores playback or restarts the
        // countdown.
        isActive = false;
        if (adType.equals("1") && videoView.isPlaying()) {
            videoView.pause();
            // The position is read after pausing, so onResume can seek back to where playback
            // stopped.
            savedPosition = videoView.getCurrentPosition();
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!isActive) {
            if (adType.equals("1")) {
                videoView.seekTo(savedPosition);
                // Playback is resumed 100 ms after the seek, not right away.
                videoView.postDelayed(new ResumeSeekRunnable(this), 100);
            } else if (adType.equals("0")) {
                countDownTimer.setTime(time);
                // Cancelling first keeps two countdowns from running at once. The countdown
                // restarts from the full value in time.
                countDownTimer.cancel();
                countDownTimer.start();
            }
        }
    }
}

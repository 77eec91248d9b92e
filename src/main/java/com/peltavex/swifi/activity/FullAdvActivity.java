/*
 * Shows one full-screen advertisement, either an image held for 6 seconds or a video held for 15,
 * then finishes with result code 20. onCreate looks up the cached ad entry with id ad0009 and
 * passes it to showAd; if none is cached, requestAdvInfo fetches ad data and AdvRequestCallback
 * picks the entry from the response. An AdCountDownTimer drives the on-screen seconds through
 * onTick and ends the ad through onFinish. Pausing stops the timer and video, and resuming
 * restarts them. closeAd is the only place that calls finish, reached from the timer, video errors
 * and failed or empty requests.
 */
package com.peltavex.swifi.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.peltavex.swifi.R;
import com.peltavex.swifi.db.StatisticsDao;
import com.peltavex.swifi.network.VolleyRequest;
import com.peltavex.swifi.network.WebServiceIf;
import com.peltavex.swifi.view.AdCountDownTimer;
import com.peltavex.swifi.util.AdvDataHelper;
import com.peltavex.swifi.util.BitmapCache;
import com.peltavex.swifi.model.AdvInfoObject;
import com.peltavex.swifi.view.LoadingDialog;

import java.util.List;

/**
 * web连接跳转加载全屏广告
 */
public class FullAdvActivity extends HkActivity implements AdCountDownTimer.OnCountDownListener {
    /**
     * Audio service handle and the music stream volume, both read at the end of onCreate.
     */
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
    /**
     * Loading dialog shown while a video ad buffers; VideoPreparedListener dismisses it when
     * playback is ready, and closeAd dismisses it if it is still showing.
     */
    Dialog videoDialog;
    /**
     * 图片广告
     */
    private ImageView adImageView;
    /**
     * 广告类型：0图片；1视频
     */
    private String adType = "0";
    /**
     * Shows the remaining whole seconds written by onTick; requestAdvInfo hides it while ad data
     * is being fetched.
     */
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
    AdCountDownTimer countDownTimer;
    /**
     * 倒计时时间值
     */
    long time;
    /**
     * The ad0009 entry being shown; its adUrl, type, advId and jumpUrl arrays are all read at
     * adIndex. It is null until found in the cache or in a server response.
     */
    AdvInfoObject advInfo;
    ActivityHandler handler = new ActivityHandler(this);
    /**
     * 暂存视频播放的位置
     */
    private int savedPosition;

    public FullAdvActivity() {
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
            // A null advInfo or an index past the arrays throws here and falls to the catch below.
            String adUrl = advInfo.adUrl[index];
            adType = advInfo.type[index];
            if (adType.equals("0")) {// 图片广告
                // The image loads asynchronously; image_bg is shown while it loads and if it
                // fails, and the timer starts at once without waiting for it.
                RequestQueue queue = VolleyRequest.getInstance(this);// 构造Volley请求队列
                ImageLoader imageLoader = new ImageLoader(queue, BitmapCache.getInstance(this));
                imageLoader
                        .get(adUrl, ImageLoader.getImageListener(imageView, R.drawable.image_bg, R.drawable.image_bg));
                time = 6000L;
                countDownTimer.setRestTime(time);
                countDownTimer.start();
                // A view statistic is saved only when the entry has a non-empty advId.
                if (!TextUtils.isEmpty(advInfo.advId[index])) {
                    StatisticsDao.saveStatistics(this, "advView", advInfo.advId[index]);
                }
            } else {// 视频广告
                // The length is set here, but the timer is started only in VideoPreparedListener,
                // so buffering time is not counted.
                time = 15000L;
                countDownTimer.setRestTime(time);
                // Makes taps on the video area open the ad's link through openAdLink.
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
            // Any failure while showing the ad falls back to fetching fresh ad data from the
            // server.
            e1.printStackTrace();
            requestAdvInfo(0);
        }
    }

    @Override
    public void onBackPressed() {
        // The back key is ignored, so the screen leaves only through closeAd.
        return;
    }

    public void requestAdvInfo(int page) {
        // Puts the screen into its loading state; AdvRequestCallback hides the progress bar and
        // clears this text when a response arrives.
        statusText.setText(R.string.ad_request_load);
        progressBar.setVisibility(View.VISIBLE);
        countdownText.setVisibility(View.INVISIBLE);
        WebServiceIf.getAdv(FullAdvActivity.this, new AdvRequestCallback(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_adv);
        videoView = (VideoView) findViewById(R.id.videoView_activity_full_adv);
        statusText = (TextView) findViewById(R.id.tvTip_activity_full_adv);
        progressBar = (ProgressBar) findViewById(R.id.progress_activity_full_adv);
        countdownText = (TextView) findViewById(R.id.tvTime_activity_full_adv);
        adClickView = (ImageView) findViewById(R.id.adClick_activity_full_adv);
        adImageView = (ImageView) findViewById(R.id.bg_activity_full_adv);
        videoDialog = LoadingDialog.createLoadingDialog(this);
        jumpButton = (ImageView) findViewById(R.id.jump_activity_full_adv);
        jumpButton.setOnClickListener(new JumpClickListener(this));
        Typeface fontFace = Typeface.createFromAsset(getAssets(), "font/LCDM2B__.TTF");// 新建一个字体资源对象
        countdownText.setTypeface(fontFace);

        // Only the first cached entry whose id is ad0009 is used; a null or empty list leaves
        // advInfo null and leads to a request.
        List<AdvInfoObject> list = new AdvDataHelper(this, null).getAdvData();
        if (list != null && list.size() != 0) {
            for (AdvInfoObject info : list) {
                if ("ad0009".equals(info.id)) {
                    advInfo = info;
                    break;
                }
            }
        }
        // The timer must exist before showAd runs, because showAd calls setRestTime and start on it.
        // Here time is still 0, so showAd sets the real length.
        countDownTimer = new AdCountDownTimer(time, 1000, this);
        if (advInfo != null) {
            // 使用轮播的方式取出数据
            adIndex = advInfo.getSortIndex(advInfo.getCurrentIndex());
            showAd(adIndex, adImageView, videoView);
            // The jump button appears only when the chosen ad has a non-empty jump link.
            if (advInfo.jumpUrl.length > 0 && !TextUtils.isEmpty(advInfo.jumpUrl[adIndex])) {
                jumpButton.setVisibility(View.VISIBLE);
            }
        } else {
            requestAdvInfo(0);
        }

        // Registered here, after showAd has started the video, so preparation and errors of that
        // playback reach these listeners.
        videoView.setOnPreparedListener(new VideoPreparedListener(this));
        videoView.setOnErrorListener(new VideoErrorListener(this));
        audioManager = (AudioManager) getApplicationContext().getSystemService(Activity.AUDIO_SERVICE);
        savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // onPause runs before onDestroy and has already stopped the timer; here the reference is
        // only dropped.
        countDownTimer = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActive = false;
        // The position is saved only when a video ad is actually playing at the moment of pausing.
        if (adType.equals("1") && videoView.isPlaying()) {
            videoView.pause();
            savedPosition = videoView.getCurrentPosition();
        }
        if (countDownTimer != null) {
            countDownTimer.stop();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // isActive is set false in onPause and never reset, so every resume that follows a pause
        // takes this branch.
        if (!isActive) {
            if (adType.equals("1")) {
                // Playback goes back to the saved position, then restarts 100 ms later through
                // ResumeSeekRunnable.
                videoView.seekTo(savedPosition);
                videoView.postDelayed(new ResumeSeekRunnable(this), 100);
            } else if (adType.equals("0")) {
                // An image ad restarts from its full length, not from the time left: paused with 2
                // s remaining, it resumes showing 6 s.
                countDownTimer.setRestTime(time);
                countDownTimer.stop();
                countDownTimer.start();
            }
        }
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division drops the fraction, so 5400 ms shows as 5.
        countdownText.setText(String.valueOf(millisUntilFinished / 1000));
    }

    @Override
    public void onFinish() {
        closeAd();
    }

    /**
     * 广告结束，返回结果码20；续时（adType为1）时flag为1，沿用上次的认证地址
     */
    void closeAd() {
        // The timer, video errors and both request outcomes can each call this; the flag keeps
        // setResult and finish to one run.
        if (isAdClosed) {
            return;
        }
        isAdClosed = true;
        if (videoDialog.isShowing()) {
            videoDialog.dismiss();
        }
        Intent data = new Intent();
        // The flag mirrors the caller's adType extra: launched with adType 1 gives flag 1, any
        // other value or no extra gives 0.
        data.putExtra("flag", getIntent().getIntExtra("adType", 0) == 1 ? 1 : 0);
        setResult(20, data);
        finish();
    }

    /**
     * 打开当前广告的链接
     */
    void openAdLink() {
        // Nothing happens when there is no ad entry or the current ad has no jump link.
        if (advInfo == null || TextUtils.isEmpty(advInfo.jumpUrl[adIndex])) {
            return;
        }
        StatisticsDao.saveStatistics(this, "advClick", advInfo.advId[adIndex]);
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("url", advInfo.jumpUrl[adIndex]);
        intent.putExtra("mainType", "0");
        intent.putExtra("subType", "0");
        startActivity(intent);
    }

    static class AdClickListener implements View.OnClickListener {
        private final FullAdvActivity activity;

        AdClickListener(FullAdvActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // Delegates to the activity so the click statistic and the WebActivity launch stay in
            // one place.
            activity.openAdLink();
        }
    }

    /** The jump button opens the ad's link too. */
    static class JumpClickListener extends AdClickListener {
        JumpClickListener(FullAdvActivity activity) {
            super(activity);
        }
    }

    /** The activity's handler; nothing is posted to it. */
    static class ActivityHandler extends Handler {
        ActivityHandler(FullAdvActivity activity) {
        }
    }

    /**
     * 广告数据请求结果：保存后展示ad0009，没有可展示的广告时结束
     */
    static class AdvRequestCallback implements WebServiceIf.IResponseCallback {
        private final FullAdvActivity activity;

        AdvRequestCallback(FullAdvActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onResponse(String response) {
            activity.progressBar.setVisibility(View.GONE);
            activity.statusText.setText("");
            // saveAdvData stores the response and returns its entries; the first ad0009 entry with
            // at least one ad URL is shown.
            for (AdvInfoObject info : new AdvDataHelper(activity, null).saveAdvData(response)) {
                if ("ad0009".equals(info.id) && info.adUrl != null && info.adUrl.length > 0) {
                    activity.advInfo = info;
                    activity.adIndex = info.getSortIndex(info.getCurrentIndex());
                    // Undoes the hiding done in requestAdvInfo so the countdown is seen again.
                    activity.countdownText.setVisibility(View.VISIBLE);
                    activity.showAd(activity.adIndex, activity.adImageView, activity.videoView);
                    return;
                }
            }
            // No usable ad0009 entry in the response ends the screen.
            activity.closeAd();
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // A failed request ends the screen instead of leaving it in the loading state.
            activity.closeAd();
        }
    }

    static class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
        private final FullAdvActivity activity;

        VideoPreparedListener(FullAdvActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            activity.videoDialog.dismiss();
            // Starts counting the 15000 ms that showAd set for video ads, now that the video can
            // play.
            activity.countDownTimer.start();
        }
    }

    static class VideoErrorListener implements MediaPlayer.OnErrorListener {
        private final FullAdvActivity activity;

        VideoErrorListener(FullAdvActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            activity.closeAd();
            // Returning true reports the error to the player as handled after the screen has been
            // closed.
            return true;
        }
    }

    static class ResumeSeekRunnable implements Runnable {
        private final FullAdvActivity activity;

        ResumeSeekRunnable(FullAdvActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // Continues playback from the position that onResume seeked to.
            activity.videoView.start();
        }
    }
}

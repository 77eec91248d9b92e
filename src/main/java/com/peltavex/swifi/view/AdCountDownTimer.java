/*
 * Counts down a launch-ad timer on a Handler, calling the listener once per interval and once at
 * the end. start queues the first message at once. Each handled message subtracts one interval
 * and, while time remains, reports it and queues the next message an interval later. pause and
 * resume only flip a flag: while paused, the messages keep cycling without subtracting, and stop
 * clears the queue directly.
 */
package com.peltavex.swifi.view;

import android.os.Handler;
import android.os.Message;

/**
 * 启动图广告倒计时控制类
 */
public class AdCountDownTimer {
	private long millisInFuture; // 倒计时总时长，单位毫秒
    private long countDownInterval; // 倒计时间隔时间，单位毫秒
    
    private boolean mIsPause = false;
    
    private OnCountDownListener mOnCountDownListener;

    public interface OnCountDownListener {

        // 间隔回调
        void onTick(long millisUntilFinished);

        // 完成回调
        void onFinish();
    }
	
    public AdCountDownTimer(long pMillisInFuture, long pCountDownInterval, OnCountDownListener onCountDownListener) {
        millisInFuture = pMillisInFuture;
        countDownInterval = pCountDownInterval;
        mOnCountDownListener = onCountDownListener;
    }

    // 恢复
    public void resume() {
        mIsPause = false;
    }

    // 暂停
    public void pause() {
        mIsPause = true;
    }

    // 开始
    public void start() {
        mIsPause = false;
        Message msg = new Message();
        msg.what = 0;
        handler.sendMessage(msg);
    }

    // 停止
    public void stop() {
        // Drops the queued ticks at once, so a start right after a stop is not dropped with them.
        handler.removeCallbacksAndMessages(null);
    }
    
    // 设置剩余时间
    public void setRestTime(long restTime) {
    	// Takes effect on the next handled message, which subtracts an interval from the new value
    	// before reporting it.
    	millisInFuture = restTime;
    }

    /**
     * 消息处理
     */
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // 正在暂停
                    if (mIsPause) {
                        Message message = new Message();
                        message.what = 0;
                        sendMessageDelayed(message, countDownInterval);
                    } else {
                        // 计算下一次的剩余时间
                        millisInFuture = millisInFuture - countDownInterval;

                        // 回调
                        if (millisInFuture > 0) {
                            // Example: 5000 ms with a 1000 ms interval reports 4000 right away,
                            // then 3000, 2000 and 1000 a second apart, and calls onFinish one
                            // second after that.
                            mOnCountDownListener.onTick(millisInFuture);

                            Message message = new Message();
                            message.what = 0;
                            sendMessageDelayed(message, countDownInterval);
                        }
                        // 结束
                        else if (millisInFuture == 0) {
                            // Reached only when the subtraction lands exactly on zero.
                            mOnCountDownListener.onFinish();
                            this.removeCallbacksAndMessages(null);
                        }
                    }
                    break;
                case 1:
                    this.removeCallbacksAndMessages(null);
                    break;
            }
        }
    };
}

/*
 * Counts down a WiFi timer through a Handler that subtracts one interval per message, reports the
 * rest to the listener and requeues itself until the time hits zero. getInstance shares one timer
 * across callers and swaps in the latest listener. Pausing only stops the subtraction while
 * messages keep cycling, and isPaused also treats an empty queue as paused. stop works through the
 * queue, clearing all messages when it is handled.
 */
package com.peltavex.swifi.view;

import android.os.Handler;
import android.os.Message;

/**
 * WiFi倒计时控制类（单例）
 */
public class WifiCountDownTimer {
	private long millisInFuture; // 倒计时总时长，单位毫秒
    private long countDownInterval; // 倒计时间隔时间，单位毫秒
    
    /**
     * Starts true, so a new timer reports paused until start is called.
     */
    private boolean mIsPause = true;
    
    private OnCountDownListener mOnCountDownListener;

    public interface OnCountDownListener {
        // 间隔回调
        void onTick(long millisUntilFinished);

        // 完成回调
        void onFinish();
    }
    /**
     * Keeps the last listener passed to getInstance referenced for as long as this static field
     * holds the timer.
     */
    private static WifiCountDownTimer mTimer;
    
    public WifiCountDownTimer(long pMillisInFuture, long pCountDownInterval, OnCountDownListener onCountDownListener) {
        millisInFuture = pMillisInFuture;
        countDownInterval = pCountDownInterval;
        mOnCountDownListener = onCountDownListener;
    }
    
    /**
     * Only the first call's times are used. Later calls return that same timer with the caller's
     * listener, so the live page gets the ticks; timers made with the constructor are not tracked here.
     */
    public static WifiCountDownTimer getInstance(long pMillisInFuture, long pCountDownInterval, OnCountDownListener onCountDownListener){
    	if(mTimer == null){
    		mTimer = new WifiCountDownTimer(pMillisInFuture, pCountDownInterval, onCountDownListener);
    	}
    	mTimer.mOnCountDownListener = onCountDownListener;
    	return mTimer;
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
    	// Because message 1 is queued, a start() made before it is handled is wiped out along with
    	// the other messages.
    	Message msg = new Message();
        msg.what = 1;
        handler.sendMessage(msg);
    }
    
    // 设置剩余时间
    public void setRestTime(long restTime) {
    	millisInFuture = restTime;
    }
    
    // 没有待处理的计时消息时视为已暂停
    public boolean isPaused(){
    	if(!handler.hasMessages(0)){
    		// Once a finish or a handled stop empties the queue, this returns true, and a resume()
    		// alone leaves nothing running; start() must queue a message again.
    		mIsPause = true;
    	}
    	return mIsPause;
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
                            mOnCountDownListener.onTick(millisInFuture);

                            Message message = new Message();
                            message.what = 0;
                            sendMessageDelayed(message, countDownInterval);
                        }
                        // 结束
                        else if (millisInFuture == 0) {
                            // Reached only when the remaining time hits exactly zero. For
                            // instance, 3000 ms with 1000 ms steps ticks 2000 and 1000, then
                            // finishes.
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

/*
 * Shows an hours, minutes and seconds countdown on three buttons and drives itself by posting this
 * view, as a Runnable, to its own message queue. Callers set the start time with setTimes. Once
 * run() is first called, each tick subtracts one second through ComputeTime, redraws zero-padded
 * values and reposts itself 1000 ms later. Ticking stops when needStop becomes true. When the host
 * is a ProductDetailActivity and the time reaches zero, the host is told to stop its countdown and
 * reload goods details.
 */
package com.peltavex.shop.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.peltavex.swifi.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 倒计时view
 * @ClassName: TimeDownView
 *
 */
public class TimeDownView extends RelativeLayout implements Runnable{
    //标识时间是否在倒计时，无需刷新
    private boolean run=false;
    //标识倒计时时间刷新到了0，不需要倒计时了
    private boolean needStop=false;
    //记录当前时间，用来判断刷新频率
    private List<Long> currTimeList = new ArrayList<Long>();
    public boolean isRun() {
        return run;
    }

    public void setRun(boolean run) {
        this.run = run;
    }

    //时，分，秒
    private int mhour,mmin,msecond;
    //界面上时分秒的三个Button
    private Button timedown_hour,timedown_min,timedown_second;
    public boolean getNeedStop() {
        return needStop;
    }

    public void setNeedStop(boolean needStop) {
        this.needStop = needStop;
    }

    public Activity getActivity() {
        return activity;
    }

    //用来判断是哪个页面的倒计时控件
    private Activity activity;
    //统计刷新次数
    private int count=0;
    private Context context;
    public TimeDownView(Context context) {
        super(context);
        this.context=context;
        initView(context);
    }
    
    //布局文件调用了这个方法
    public TimeDownView(Context context, AttributeSet attrs) {
        super(context,attrs);
        this.context=context;
        initView(context);
    }
    
    public boolean isNeedRefresh() {
        return needRefresh;
    }

    public void setNeedRefresh(boolean needRefresh) {
        this.needRefresh = needRefresh;
    }

    public TimeDownView(Context context, AttributeSet attrs, int defStyle) {
        super(context,attrs,defStyle);
        this.context=context;
        initView(context);
    }

    //是否需要刷新
    private boolean needRefresh=false;
    
    /**
     * The context must be an Activity because it is cast and stored here. run() also casts it to
     * ProductDetailActivity when its class name matches.
     */
    private void initView(Context context) {
        //根据布局文件初始化布局
        inflate(context, R.layout.timedown_layout, this);
        timedown_hour=(Button)findViewById(R.id.timedown_hour);
        timedown_min=(Button)findViewById(R.id.timedown_min);
        timedown_second=(Button)findViewById(R.id.timedown_second);
        //context就是activity
        activity=(Activity)context;
    }
    
    
    /**
     * 
     * 描述: 获取倒计时的时，分，秒
     * 返回:int[]
     */
    public int[] getTimes() {
        // Returns a new array on each call, so changing it does not alter the countdown.
        return new int[]{mhour,mmin,msecond};
    }
    /**
     * 
     * 描述: 设置时间
     * 参数：时间对象，该对象存放时分秒
     */
    public void setTimes(int [] times) {
        // times needs at least three entries, in hour, minute, second order. The values are stored
        // without any range check.
        mhour=times[0];
        mmin=times[1];
        msecond=times[2];
    }
    
    /**
     * 
     * 描述: 计算时间的方法，每秒调用一次
     * 返回:void
     */
    private void ComputeTime(){
        // Counts down one second with borrowing, so 1:00:00 becomes 0:59:59. A tick at 0:00:00
        // stays at 0:00:00 and stops the countdown instead of going below zero.
        msecond--;

        if(msecond<0){
            mmin--;
            msecond=59;
            if(mmin<0){
                mmin=59;
                mhour--;
                if(mhour<0){
                    mhour=0;
                    mmin=0;
                    msecond=0;
                    needStop=true;
                }
            }
        }
    }
    
    @Override
    public void run() {
        // count feeds only the log line below.
        count++;
        Log.e("daojishi", activity.getClass().getSimpleName()+":count:"+count+"********");
       //在计算时间之前把倒计时设置为true
       run=true;
       //计算倒计时
       ComputeTime();
       //先设置界面上的时，然后设置分，最后设置秒
       if(mhour<=9){
           // Values below 10 get a leading zero, so 7 shows "07" and 12 shows "12".
           timedown_hour.setText("0"+mhour);
       }else{
           timedown_hour.setText(mhour+"");
       }
       if(mmin<=9){
           timedown_min.setText("0"+mmin);
       }else{
           timedown_min.setText(mmin+"");
       }
       if(msecond<=9){
           timedown_second.setText("0"+msecond);
       }else{
           timedown_second.setText(msecond+"");
       }
       
       //当时，分，秒都是0的时候，将运行标志和倒计时是否刷新到0了
       if(activity!=null&&mhour==0&&mmin==0&&msecond==0&&"ProductDetailActivity".equals(activity.getClass().getSimpleName())){
           //标识倒计时已经刷新到了0
           needStop=true;
           //更新界面上的倒计时，不进行倒计时
           ProductDetailActivity productDetailActivity=(ProductDetailActivity)context;
           // The check above compares the class simple name, so only a host whose class is named
           // ProductDetailActivity receives these calls, after the zero time has already been
           // drawn.
           productDetailActivity.setTimeDownRun(false);
           productDetailActivity.getGoodsDetail(true);
       }
       long currTime=System.currentTimeMillis();
       // The list keeps the last few tick times, and the logged gap is between the two ticks
       // before this one, minus 1000. With ticks at 0, 1003 and 2005 ms, the third tick logs 3,
       // and the next tick drops 0 and logs 2005 - 1003 - 1000 = 2.
       if(currTimeList.size()>2){
           currTimeList.remove(0);
       }
       if(currTimeList.size()==2){
           long durTime=currTimeList.get(1)-currTimeList.get(0)-1000;
           Log.e("daojishi", activity.getClass().getSimpleName()+":oneSecond:"+durTime+"-------");
       }

       currTimeList.add(currTime);
       //每隔一秒钟再一次啊回调run方法进行倒计时
       this.postDelayed(TimeDownView.this, 1000);
       if(needStop){
           // Removing the callback right after posting it cancels that pending tick once stopped,
           // so the final 00:00:00 stays on screen.
           TimeDownView.this.removeCallbacks(this);
       }
    }
}

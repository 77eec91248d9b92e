/*
 * Animates layout weights in a LinearLayout row so the chosen child widens while the previously
 * chosen one narrows. initCommonData must run first, since both weights stay 0 until then;
 * initViewData sets the starting child without animation, and click tweens the weights from the
 * old child to the new one over DURATION milliseconds.
 */
package com.peltavex.swifi.util;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 伸缩动画：一行标签中选中的一项展开（占更大的宽度），其余合并，点击时以动画切换。
 */
public class StretchAnimationUtil {

    private static final long DURATION = 300;

    private LinearLayout mLayout;
    /** 展开与合并时的宽度权重 */
    private float mWeightOn;
    private float mWeightOff;
    /** 当前展开项 */
    private View mCurrent;

    public StretchAnimationUtil(Context context, LinearLayout layout) {
        mLayout = layout;
    }

    /**
     * 初始化展开、合并时的权重
     */
    public void initCommonData() {
        mWeightOff = 1F;
        mWeightOn = 2F;
    }

    /**
     * 不带动画地展开第 index 项，其余合并
     */
    public void initViewData(int index) {
        for (int i = 0; i < mLayout.getChildCount(); i++) {
            setWeight(mLayout.getChildAt(i), i == index ? mWeightOn : mWeightOff);
        }
        // getChildAt returns null for an out-of-range index, leaving mCurrent null, so the next
        // click only widens the new child.
        mCurrent = mLayout.getChildAt(index);
    }

    /**
     * 以动画展开被点击的项，合并原来展开的项
     */
    public void click(final View v) {
        // Tapping the child that is already expanded does nothing.
        if (v == mCurrent) {
            return;
        }
        final View old = mCurrent;
        mCurrent = v;
        ValueAnimator animator = ValueAnimator.ofFloat(0F, 1F);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = (Float) animation.getAnimatedValue();
                // With weights 2 and 1, f = 0.5 gives delta 0.5, so both children sit at 1.5; at f
                // = 1 the new child is at 2 and the old one at 1.
                float delta = (mWeightOn - mWeightOff) * f;
                setWeight(v, mWeightOff + delta);
                if (old != null) {
                    setWeight(old, mWeightOn - delta);
                }
            }
        });
        animator.start();
    }

    private void setWeight(View v, float weight) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) v.getLayoutParams();
        lp.weight = weight;
        v.setLayoutParams(lp);
    }
}

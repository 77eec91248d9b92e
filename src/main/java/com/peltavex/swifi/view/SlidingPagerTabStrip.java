/*
 * Horizontally scrolling tab strip that follows a ViewPager. setViewPager installs the pager
 * listener and builds one equal-weight TextView per adapter page. Scroll callbacks store the
 * current page and offset and redraw, and onDraw slides the indicator between tabs by that offset;
 * selection restyles the tabs and scrolls the chosen one to the centre. Style setters either
 * redraw or restyle existing tabs, so they work before or after setViewPager; before it,
 * updateTabStyles has no tabs to change and notifyDataSetChanged applies the values later.
 */
package com.peltavex.swifi.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tab strip over a ViewPager: one text tab per page title, the selected tab in its own colour and
 * size, an indicator line under the current tab, an underline along the bottom and dividers between
 * the tabs. Tapping a tab shows its page; paging moves the indicator.
 */
public class SlidingPagerTabStrip extends HorizontalScrollView {

    /** Told of every page change of the pager the strip follows. */
    public interface SPTSOnPageChangedListener {
        void onPageSelected(int position);

        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageScrollStateChanged(int state);
    }

    private final LinearLayout mTabsContainer;
    private final Paint mPaint = new Paint();
    private ViewPager mPager;
    private SPTSOnPageChangedListener mListener;
    /**
     * Left page of the pair on screen during a swipe; with mCurrentOffset it places the indicator.
     */
    private int mCurrentPosition;
    /**
     * Fraction from 0 to 1 of the way from mCurrentPosition toward the next page.
     */
    private float mCurrentOffset;
    /**
     * Page drawn in the selected text style; it changes on selection only, not while dragging.
     */
    private int mSelectedPosition;

    private int mIndicatorColor = 0xFF666666;
    private int mUnderlineColor = 0x1A000000;
    private int mDividerColor = 0x1A000000;
    /**
     * Heights and widths below are in pixels; the constructor sets them from dp values.
     */
    private int mIndicatorHeight;
    private int mUnderlineHeight;
    private int mDividerWidth;
    private int mTabPadding;
    private int mTextColor = 0xFF666666;
    private int mSelectedTextColor = 0xFF666666;
    /**
     * Both text sizes are pixels, applied with COMPLEX_UNIT_PX.
     */
    private int mTextSize;
    private int mSelectedTextSize;

    public SlidingPagerTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        // Stretches the tab container to the strip's width so the weighted tabs share it when they
        // fit.
        setFillViewport(true);
        // ViewGroups skip onDraw by default; without this the indicator, underline and dividers
        // would not be drawn.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        mTabsContainer = new LinearLayout(context);
        mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(mTabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mIndicatorHeight = dp(3);
        mUnderlineHeight = dp(1);
        mDividerWidth = dp(1);
        mTabPadding = dp(12);
        // 14sp converted to pixels with the current display metrics, to match the pixel unit used
        // in updateTabStyles.
        mTextSize = mSelectedTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                getResources().getDisplayMetrics());
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * Builds one tab per page of the pager's adapter and follows the pager from now on; the
     * listener hears every page change.
     */
    public void setViewPager(ViewPager pager, SPTSOnPageChangedListener listener) {
        mPager = pager;
        mListener = listener;
        // setOnPageChangeListener replaces any listener already on the pager, so other code hears
        // page changes only through the listener passed here.
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // position is the left page shown; while swiping back it is the page before the
                // current one.
                mCurrentPosition = position;
                mCurrentOffset = positionOffset;
                invalidate();
                if (mListener != null) {
                    mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                mSelectedPosition = position;
                mCurrentPosition = position;
                // Zeroing the offset snaps the indicator to the chosen tab before the settling
                // scroll callbacks arrive.
                mCurrentOffset = 0;
                updateTabStyles();
                View tab = mTabsContainer.getChildAt(position);
                if (tab != null) {
                    // Centres the tab: in a 400 px strip, a 100 px tab at left 500 scrolls to 500
                    // - (400 - 100) / 2 = 350; HorizontalScrollView clamps targets beyond its
                    // scroll range.
                    smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
                }
                if (mListener != null) {
                    mListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (mListener != null) {
                    mListener.onPageScrollStateChanged(state);
                }
            }
        });
        notifyDataSetChanged();
    }

    /** Rebuilds the tabs from the pager adapter's page titles. */
    private void notifyDataSetChanged() {
        mTabsContainer.removeAllViews();
        // A pager with no adapter gets no tabs, and onDraw then returns early.
        int count = mPager.getAdapter() == null ? 0 : mPager.getAdapter().getCount();
        for (int i = 0; i < count; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(mPager.getAdapter().getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPager.setCurrentItem(position);
                }
            });
            // Zero width with weight 1 splits the container's width equally among the tabs.
            mTabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        // Starts selection and indicator at the pager's current item.
        mSelectedPosition = mCurrentPosition = mPager.getCurrentItem();
        updateTabStyles();
    }

    /**
     * Reapplies padding, size and colour to every tab, so any setter that calls it takes effect at
     * once.
     */
    private void updateTabStyles() {
        for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) mTabsContainer.getChildAt(i);
            tab.setPadding(mTabPadding, 0, mTabPadding, 0);
            boolean selected = i == mSelectedPosition;
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, selected ? mSelectedTextSize : mTextSize);
            tab.setTextColor(selected ? mSelectedTextColor : mTextColor);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = mTabsContainer.getChildCount();
        if (count == 0) {
            return;
        }
        int height = getHeight();
        // mCurrentPosition comes from the pager, so it indexes an existing tab as long as the tabs
        // match the adapter.
        View current = mTabsContainer.getChildAt(mCurrentPosition);
        float left = current.getLeft();
        float right = current.getRight();
        // Interpolates toward the next tab: offset 0.25 with the current tab at 0–100 and the next
        // at 100–250 gives left 25 and right 137.5.
        if (mCurrentOffset > 0f && mCurrentPosition < count - 1) {
            View next = mTabsContainer.getChildAt(mCurrentPosition + 1);
            left += mCurrentOffset * (next.getLeft() - left);
            right += mCurrentOffset * (next.getRight() - right);
        }
        mPaint.setColor(mIndicatorColor);
        canvas.drawRect(left, height - mIndicatorHeight, right, height, mPaint);
        mPaint.setColor(mUnderlineColor);
        // The underline spans the whole container, which can be wider than the visible part of the
        // strip.
        canvas.drawRect(0, height - mUnderlineHeight, mTabsContainer.getWidth(), height, mPaint);
        mPaint.setColor(mDividerColor);
        // Draws count - 1 dividers, each at a tab's right edge and covering the middle half of the
        // height.
        for (int i = 0; i < count - 1; i++) {
            View tab = mTabsContainer.getChildAt(i);
            canvas.drawRect(tab.getRight(), height / 4, tab.getRight() + mDividerWidth, height * 3 / 4, mPaint);
        }
    }

    /**
     * Setters that only affect drawing call invalidate; those that affect the tabs' text call
     * updateTabStyles.
     */
    public void setIndicatorColorResource(int resId) {
        mIndicatorColor = getResources().getColor(resId);
        invalidate();
    }

    public void setIndicatorHeight(int indicatorHeightPx) {
        mIndicatorHeight = indicatorHeightPx;
        invalidate();
    }

    public void setUnderlineHeight(int underlineHeightPx) {
        mUnderlineHeight = underlineHeightPx;
        invalidate();
    }

    public void setDividerColorResource(int resId) {
        mDividerColor = getResources().getColor(resId);
        invalidate();
    }

    public void setTabPaddingLeftRight(int paddingPx) {
        mTabPadding = paddingPx;
        updateTabStyles();
    }

    public void setTextColorResource(int resId) {
        mTextColor = getResources().getColor(resId);
        updateTabStyles();
    }

    public void setSelectedTextColorResource(int resId) {
        mSelectedTextColor = getResources().getColor(resId);
        updateTabStyles();
    }

    /** Text size of the unselected tabs, in pixels. */
    public void setTextSize(int textSizePx) {
        // The value goes to TextView.setTextSize as pixels, so any conversion from sp is up to the
        // caller.
        mTextSize = textSizePx;
        updateTabStyles();
    }

    /** Text size of the selected tab, in pixels. */
    public void setSelectedTextSize(int textSizePx) {
        mSelectedTextSize = textSizePx;
        updateTabStyles();
    }
}

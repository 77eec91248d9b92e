/*
 * Shows the user's collected items as a swipeable pager of list pages under a styled tab strip.
 * onCreate fills the type list first, then builds the layout, which hands that list to the inner
 * adapter and binds the pager to the tab strip. If the "collect_guide" preference is false or
 * missing, a guide activity is started on top. The adapter keeps the list fragment it attaches for
 * each type in a map keyed by type id, so a page's fragment can be fetched later through
 * getCurItem.
 */
package com.peltavex.swifi.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.peltavex.swifi.R;
import com.peltavex.swifi.fragment.MyCollectListFragment;
import com.peltavex.swifi.model.CollectTypeInfo;
import com.peltavex.swifi.util.AppUtil;
import com.peltavex.swifi.util.SharedPreferencesInfo;
import com.peltavex.swifi.view.SlidingPagerTabStrip;
import com.peltavex.swifi.view.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;

public class MyCollectActivity extends BasicFragmentActivity implements View.OnClickListener {

    private TitleBar mTitleBar;
    private ViewPager mViewPager;
    private SlidingPagerTabStrip mSlidingTabStrip;

    private ArrayList<CollectTypeInfo> mTypes;

    private TabPagerAdapter mMyPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initLayout, because the adapter built there keeps mTypes; with the order
        // swapped it would get null and getCount would throw.
        initData();
        initLayout();
        if (!SharedPreferencesInfo.getTagBoolean(this, "collect_guide", false)) {
            Intent intent = new Intent(MyCollectActivity.this, OperateGuideActivity.class);
            intent.setFlags(2);
            startActivity(intent);
        }
    }

    private void initLayout() {
        this.setContentView(R.layout.activity_collect);
        // 标题栏
        mTitleBar = (TitleBar)findViewById(R.id.titlebar_activity_collect);
        // A click anywhere on the title bar goes to onClick, which finishes the activity.
        mTitleBar.setOnClickListener(this);
        // 我的收藏分页
        mViewPager = (ViewPager)findViewById(R.id.pager_main_collect);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // While the pager scrolls, the parent is told not to intercept touch events, so
                // the swipe stays with the pager.
                mViewPager.getParent().requestDisallowInterceptTouchEvent(true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        mViewPager.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().
                        requestDisallowInterceptTouchEvent(true);
                // Returning false leaves the event unconsumed, so the pager still handles the
                // swipe; the listener only blocks parent interception on each touch.
                return false;
            }
        });
        // 我的收藏分类标签
        mSlidingTabStrip = (SlidingPagerTabStrip)findViewById(R.id.tabs_main_collect);
        // Hidden, but still styled and bound to the pager below, so making it visible needs no
        // further setup.
        mSlidingTabStrip.setVisibility(View.GONE);
        initTabsValue();
        mMyPagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), mTypes);
        mViewPager.setAdapter(mMyPagerAdapter);
        // At this point the fragment map is still empty, so this only refreshes the pager.
        mMyPagerAdapter.notifyDataSetChanged();
        mSlidingTabStrip.setViewPager(mViewPager, new SlidingPagerTabStrip.SPTSOnPageChangedListener() {
            @Override
            public void onPageSelected(int arg0) {
            }
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * 初始化数据
     */
    private void initData() {
        mTypes = new ArrayList<>();
        CollectTypeInfo info = new CollectTypeInfo();
        // This id is both the key under which the adapter stores the tab's fragment and the value
        // passed to that fragment.
        info.setId("0");
        info.setName("资讯");
        mTypes.add(info);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.titlebar_activity_collect:
                finish();
                break;
            default:
                break;
        }
    }

    private void initTabsValue() {
        mSlidingTabStrip.setIndicatorColorResource(R.color.green);
        mSlidingTabStrip.setDividerColorResource(R.color.transparent);
        mSlidingTabStrip.setBackgroundResource(R.color.white);
        // Converts 1dp to pixels and truncates; at density 1.5 this gives 1.5, stored as 1px,
        // while dp2px is used for the other sizes.
        mSlidingTabStrip.setUnderlineHeight((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources()
                .getDisplayMetrics()));
        mSlidingTabStrip.setIndicatorHeight(AppUtil.dp2px(this, 2));
        mSlidingTabStrip.setSelectedTextColorResource(R.color.green);
        mSlidingTabStrip.setTextColorResource(R.color.text4);
        mSlidingTabStrip.setTextSize(AppUtil.dp2px(this, 16));
        mSlidingTabStrip.setSelectedTextSize(AppUtil.dp2px(this, 19));
        mSlidingTabStrip.setTabPaddingLeftRight(AppUtil.dp2px(this, 16));
    }

    public class TabPagerAdapter extends FragmentPagerAdapter {

        private ArrayList<CollectTypeInfo> mCollectTypelList;

        /**
         * Filled in instantiateItem and emptied in notifyDataSetChanged, so it holds only
         * fragments attached since the last refresh.
         */
        private HashMap<String, MyCollectListFragment> mFragments = new HashMap<>();

        public TabPagerAdapter(FragmentManager fm, ArrayList<CollectTypeInfo> typeList) {
            super(fm);
            mCollectTypelList = typeList;
        }

        @Override
        public void notifyDataSetChanged() {
            // Clearing before the refresh lets instantiateItem refill the map with the fragments
            // the pager attaches afterwards.
            mFragments.clear();
            super.notifyDataSetChanged();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mCollectTypelList.get(position).getName();
        }

        @Override
        public int getCount() {
            return mCollectTypelList.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the stored fragment for this type id, or a new one if there is none; the
            // type id is set later in instantiateItem, not here.
            return mFragments.get(mCollectTypelList.get(position).getId()) == null ? new MyCollectListFragment() : mFragments
                    .get(mCollectTypelList.get(position).getId());
        }

        @Override
        public int getItemPosition(Object object) {
            // Every page is reported as gone, so each notifyDataSetChanged makes the pager rebuild
            // all pages through instantiateItem.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass returns the fragment its FragmentManager already holds for this
            // position, or the one from getItem; both paths get the id and go into the map.
            MyCollectListFragment fragment = (MyCollectListFragment)super.instantiateItem(container, position);
            fragment.setCollectTypeId(mCollectTypelList.get(position).getId());
            mFragments.put(mCollectTypelList.get(position).getId(), fragment);
            return fragment;
        }

        public MyCollectListFragment getCurItem(int position) {
            // Returns null when the page at this position has not been attached since the last
            // refresh; a position outside the list throws IndexOutOfBoundsException.
            return mFragments.get(mCollectTypelList.get(position).getId());
        }
    }
}

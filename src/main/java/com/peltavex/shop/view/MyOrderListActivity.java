/*
 * Shows the user's orders in six status tabs, each a MyOrderListFragment page in a ViewPager under
 * a SlidingPagerTabStrip. The tab list gives each page a type code from "0" to "5" and a title.
 * The adapter records each fragment it instantiates, keyed by type code, so getCurItem can return
 * the live fragment for a tab. notifyDataSetChanged clears that map and getItemPosition returns
 * POSITION_NONE, so each notify makes the pager rebuild every page.
 */
package com.peltavex.shop.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.peltavex.shop.entity.OrderTypeInfo;
import com.peltavex.shop.fragment.MyOrderListFragment;
import com.peltavex.swifi.R;
import com.peltavex.swifi.util.AppUtil;
import com.peltavex.swifi.view.SlidingPagerTabStrip;
import com.peltavex.swifi.view.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;

public class MyOrderListActivity extends FragmentActivity {

  private ViewPager mViewPager;
  private MyOrderListFragmentAdapter mAdapter;
  private SlidingPagerTabStrip.SPTSOnPageChangedListener mSPTSOnPageChangedListener;
  private SlidingPagerTabStrip mSlidingTabs;
  /**
   * List order is page order; type is the map key and is passed to the fragment, and name is the
   * tab title.
   */
  private ArrayList<OrderTypeInfo> mOrderTypeList = new ArrayList<OrderTypeInfo>();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    setContentView(R.layout.activity_my_order_list);
    mViewPager = (ViewPager) findViewById(R.id.viewPager);

    TitleBar titleBar = (TitleBar) findViewById(R.id.tb_my_order);
    titleBar.setLeftIconClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        MyOrderListActivity.this.onBackPressed();
      }
    });

    // 初始化顶部viewpageTag
    mOrderTypeList.add(new OrderTypeInfo("0", "全部"));
    mOrderTypeList.add(new OrderTypeInfo("1", "待付款"));
    mOrderTypeList.add(new OrderTypeInfo("2", "待发货"));
    mOrderTypeList.add(new OrderTypeInfo("3", "待收货"));
    mOrderTypeList.add(new OrderTypeInfo("4", "未消费"));
    mOrderTypeList.add(new OrderTypeInfo("5", "退款"));
    // The adapter keeps this list itself, so all six entries are added before it is attached.
    mAdapter = new MyOrderListFragmentAdapter(getSupportFragmentManager(), mOrderTypeList);
    mViewPager.setAdapter(mAdapter);
    // This notify also clears the adapter's fragment map before the pager lays out its pages.
    mAdapter.notifyDataSetChanged();
    
    // 给ViewPager添加ViewPageTag
    mSlidingTabs = (SlidingPagerTabStrip) findViewById(R.id.slidingTabs);
    // Sizes are converted from dp to pixels, and the text sizes are passed as pixel values as
    // well.
    mSlidingTabs.setUnderlineHeight(0);
    mSlidingTabs.setDividerColorResource(R.color.transparent);
    mSlidingTabs.setTabPaddingLeftRight(AppUtil.dp2px(this, 9));
    mSlidingTabs.setIndicatorColorResource(R.color.green);
    mSlidingTabs.setIndicatorHeight(AppUtil.dp2px(this, 2));
    mSlidingTabs.setTextColorResource(R.color.text3);
    mSlidingTabs.setSelectedTextColorResource(R.color.green);
    mSlidingTabs.setTextSize(AppUtil.dp2px(this, 15));
    mSlidingTabs.setSelectedTextSize(AppUtil.dp2px(this, 17));
    // All three callbacks are empty, so page changes only move the tab strip's own selection.
    mSPTSOnPageChangedListener = new SlidingPagerTabStrip.SPTSOnPageChangedListener() {

      @Override
      public void onPageSelected(int arg0) {
      }

      @Override
      public void onPageScrolled(int arg0, float arg1, int arg2) {
      }

      @Override
      public void onPageScrollStateChanged(int arg0) {
      }
    };
    mSlidingTabs.setViewPager(mViewPager, mSPTSOnPageChangedListener);
    super.onCreate(savedInstanceState);
  }

  class MyOrderListFragmentAdapter extends FragmentStatePagerAdapter {

    /**
     * Keyed by order type code and filled in instantiateItem, so it holds the latest fragment
     * shown for each tab.
     */
    private HashMap<String, MyOrderListFragment> mFragments =
        new HashMap<String, MyOrderListFragment>();
    private ArrayList<OrderTypeInfo> orderTypeList;

    public MyOrderListFragmentAdapter(FragmentManager fm, ArrayList<OrderTypeInfo> orderTypeList) {
      super(fm);
      this.orderTypeList = orderTypeList;
    }

    @Override
    public void notifyDataSetChanged() {
      mFragments.clear();
      super.notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
      // Returns the recorded fragment for this tab's type, or a new one when none is recorded.
      return (mFragments.get(orderTypeList.get(position).type) == null) ? new MyOrderListFragment()
          : mFragments.get(orderTypeList.get(position).type);

    }

    @Override
    public CharSequence getPageTitle(int position) {
      return orderTypeList.get(position).name;
    }

    @Override
    public int getCount() {
      // A null list gives zero pages.
      return orderTypeList == null ? 0 : orderTypeList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      // The type is set on every fragment that super returns, whether new or restored, so each
      // page loads its own status before being recorded in the map.
      MyOrderListFragment fragment = (MyOrderListFragment) super.instantiateItem(container,
          position);
      fragment.setOrderType(orderTypeList.get(position).type);
      mFragments.put(orderTypeList.get(position).type, fragment);
      return fragment;
    }

    @Override
    public int getItemPosition(Object object) {
      // Every notify treats all pages as removed, so the pager destroys and recreates them.
      return POSITION_NONE;
    }

    public MyOrderListFragment getCurItem(int position) {
      // Returns null for a tab that has not been instantiated since the last notify.
      return mFragments.get(orderTypeList.get(position).type);
    }
  }
}

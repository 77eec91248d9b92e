/*
 * Shows the user's tickets on two pages, unused ("0") and used ("1"), each a MyTicketListFragment
 * in a ViewPager. A RadioGroup above the pager and the pager itself stay in step both ways: a
 * checked tab calls setCurrentItem, and a swiped page checks the matching radio button through
 * OnMyPageChangeListener. The adapter returns the fragments from a list that is filled before it
 * is attached to the pager.
 */
package com.peltavex.shop.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.peltavex.shop.fragment.MyTicketListFragment;
import com.peltavex.swifi.R;
import com.peltavex.swifi.activity.BasicFragmentActivity;

import java.util.ArrayList;
import java.util.List;

public class MyTicketListActivity extends BasicFragmentActivity implements RadioGroup.OnCheckedChangeListener {

  private PagerContentAdapter mPagerAdapter;
  private ViewPager mPagerContent;

  private RadioGroup mRgTab;
  private ImageView mIvBack;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Both fragments are added before setAdapter, so the pager sees two pages on its first layout.
    mPagerAdapter = new PagerContentAdapter(getSupportFragmentManager());
    setContentView(R.layout.activity_my_consumption);

    mIvBack = (ImageView) findViewById(R.id.iv_back);
    mIvBack.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // 返回事件
        onBackPressed();
      }
    });

    mRgTab = (RadioGroup) findViewById(R.id.rgTab_ticket);
    mRgTab.setOnCheckedChangeListener(this);

    mPagerContent = (ViewPager) findViewById(R.id.pagerContent_fragment_ticket);
    mPagerContent.setOnPageChangeListener(new OnMyPageChangeListener(mRgTab));

    // Index 0 is the unused page and index 1 the used page, matching the tab positions in
    // onCheckedChanged.
    mPagerAdapter.addFragment(new MyTicketListFragment("0"));
    mPagerAdapter.addFragment(new MyTicketListFragment("1"));

    mPagerContent.setAdapter(mPagerAdapter);
  }

  @Override
  public void onCheckedChanged(RadioGroup group, int checkedId) {
    // An unknown checked id falls back to page 0.
    int tabSignPosition = 0;

    if (checkedId == R.id.rgTab_ticket_notuse) {
      tabSignPosition = 0;

    } else if (checkedId == R.id.rgTab_ticket_used) {
      tabSignPosition = 1;
    }

    // Selecting the page checks the same button again, and RadioGroup does not fire the listener
    // for an already checked id, so the two listeners do not loop.
    mPagerContent.setCurrentItem(tabSignPosition);
  }

  private static final class PagerContentAdapter extends FragmentStatePagerAdapter {
    private List<Fragment> mFragmentList;

    public PagerContentAdapter(FragmentManager fragmentManager) {
      super(fragmentManager);
      mFragmentList = new ArrayList<Fragment>();
    }

    /**
     * getItem returns these same instances by index, so the order added is the page order.
     */
    public void addFragment(Fragment fragment) {
      mFragmentList.add(fragment);
    }

    public List<Fragment> getFragments() {
      return mFragmentList;
    }

    @Override
    public Fragment getItem(int position) {
      return mFragmentList.get(position);
    }

    @Override
    public int getCount() {
      return mFragmentList.size();
    }
  }

  private class OnMyPageChangeListener implements ViewPager.OnPageChangeListener {

    private RadioGroup mRgTab;

    public OnMyPageChangeListener(RadioGroup rgTab) {
      mRgTab = rgTab;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Page 1, for example, checks child 2, the button after the first divider.
     */
    @Override
    public void onPageSelected(int position) {
      // 标签之间隔有分隔视图，单选按钮位于偶数下标
      mRgTab.check(mRgTab.getChildAt(position * 2).getId());
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
  }
}

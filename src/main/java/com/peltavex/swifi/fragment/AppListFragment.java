/*
 * Shows a paged, pull-to-refresh list of downloadable apps in three channels (types 1 to 3), with
 * an ad carousel and a tab bar as list headers and a second, fixed tab bar that takes over once
 * the list scrolls past them. `loadData` fetches one page per call and stores it in `mListData`,
 * in that channel's cache and in `mAppCounts`. The result is then passed through
 * `AppDownloadUtil.scanData` into `mCurrentListData`, the list the adapter displays. A tab click
 * changes `mType` and, 200 ms later, handler message 1 restores that channel's cache or starts a
 * fresh load. As a download watcher, the fragment runs a polling thread that posts handler message
 * 0 every second to refresh download progress.
 */
package com.peltavex.swifi.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.peltavex.swifi.R;
import com.peltavex.swifi.activity.AppDetailActivity;
import com.peltavex.swifi.activity.AppManagerActivity;
import com.peltavex.swifi.activity.AppTopicActivity;
import com.peltavex.swifi.activity.WebActivity;
import com.peltavex.swifi.adapter.AppListAdapter;
import com.peltavex.swifi.db.StatisticsDao;
import com.peltavex.swifi.model.AdvInfoObject;
import com.peltavex.swifi.model.AppListRequestBody;
import com.peltavex.swifi.model.AppListResponseObject;
import com.peltavex.swifi.model.DownloadAppInfo;
import com.peltavex.swifi.model.ResponseHeader;
import com.peltavex.swifi.model.Watcher;
import com.peltavex.swifi.network.VolleyRequest;
import com.peltavex.swifi.network.WebServiceIf;
import com.peltavex.swifi.util.AdvDataHelper;
import com.peltavex.swifi.util.AppDownloadUtil;
import com.peltavex.swifi.util.BitmapCache;
import com.peltavex.swifi.util.DateUtil;
import com.peltavex.swifi.util.StretchAnimationUtil;
import com.peltavex.swifi.util.ToastUtil;
import com.peltavex.swifi.view.XViewPager;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * -Type:
 * 		TYPE_LOCAL = 1;
 * 			本地精品推荐；
 * 		TYPE_HOT = 2;
 * 			热门推荐；
 * 		TYPE_MUST = 3;
 * 			手机必备；
 * 
 */
public class AppListFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, Watcher{

	// 固定tab的初始缩放比例
	private static final float FIXED_TAB_SCALE = 0.75F;

	/**
	 * Alpha animation played on the list once, when the first load result or error arrives;
	 * `mIsShowAnim` then turns it off.
	 */
	private Animation mAnim;
	// app管理
	private ImageView mIvAppManagerWhite;
	/**
	 * The white and black manager icons are swapped and faded by the scroll listener, so only one
	 * is visible at a time.
	 */
	private ImageView mIvAppManagerBlack;
	// 进度
	private ProgressBar mProgressBar;
	// 下拉刷新控件
	private PullToRefreshListView mPTRListView;

	// 顶部滑动控件
	private ViewPager mTopViewPager;
	// 顶部滚动点
	private RadioGroup mRadioGroup;
	// 顶部广告信息
	private List<AdvInfoObject> mAppListAdvData;
	/**
	 * Header view that holds `mTopViewPager` and the dot `mRadioGroup`; it is added as the first
	 * list header.
	 */
	private XViewPager mTopView;
	// 顶部tab
	private RelativeLayout mRlTab;
	/**
	 * Children are the tab `TextView`s; child index i matches `mStrAryOn[i]`, `mStrAryOff[i]` and
	 * channel i + 1.
	 */
	private LinearLayout mLlTab;

	// 固定顶部tab
	private RelativeLayout mRlTabFixed;
	/**
	 * Copy of the tab bar inside the fragment layout; its children are indexed with `mLlTab`'s
	 * child count, so both bars need the same number of tabs.
	 */
	private LinearLayout mLlTabFixed;
	
	// 点动画
	StretchAnimationUtil mStretchAnimUtil;
	/**
	 * One animator per tab bar; `onClick` drives both with the same index so the two bars stay in
	 * step.
	 */
	StretchAnimationUtil mStretchAnimUtilFixed;

	// 展开状态
	private static String[] mStrAryOn = { "本地精品", "热门推荐", "手机必备" };
	// 合并状态
	private static String[] mStrAryOff = { "精品", "热门", "必备" };
	// 适配器
	private AppListAdapter mAdapter;
	// 本地精品
	public static final int TYPE_LOCAL = 1;
	// 热门推荐
	public static final int TYPE_HOT = 2;
	// 手机必备
	public static final int TYPE_MUST = 3;
	// 本地精品
	private ArrayList<DownloadAppInfo> mLocalListData = new ArrayList<DownloadAppInfo>();
	// 热门推荐
	private ArrayList<DownloadAppInfo> mHotListData = new ArrayList<DownloadAppInfo>();
	// 手机必备
	private ArrayList<DownloadAppInfo> mMustListData = new ArrayList<DownloadAppInfo>();

	// 是否加入刷新动画
	private boolean mIsShowAnim = true;
	// 刷新时间
	private long mFreshTime = 0L;
	// 当前频道
	private int mType = TYPE_LOCAL;
	// 应用总量
	private int mAppCount;
	// 各频道的应用总量，切换频道时取回
	private int[] mAppCounts = new int[4];
	// 原始的listView数据
	private ArrayList<DownloadAppInfo> mListData = new ArrayList<DownloadAppInfo>();
	// 经scanData处理后的listView数据
	private ArrayList<DownloadAppInfo> mCurrentListData = new ArrayList<DownloadAppInfo>();
	// 下载信息，UI更新工具类
	private AppDownloadUtil mDownloadUtil;
	// updateProgress是否正在循环
	private volatile boolean mIsUpdating = false;
	// 下一页请求是否进行中
	private boolean mIsLoadingMore = false;
	// 刷新监听器：setRefreshing(false) 不会调用它，首次加载与切换频道时直接调用
	private PullToRefreshBase.OnRefreshListener<ListView> mRefreshListener;

	/**
	 * The watcher is keyed by `hashCode()`, the same key `onDestroy` removes. The adapter is bound
	 * to `mCurrentListData`, so every update in this class clears and refills that list in place
	 * instead of replacing it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDownloadUtil = AppDownloadUtil.getInstance(getActivity());
		// 给AppDownloadUtil添加一个观察者
		mDownloadUtil.addWatcher(hashCode(), this);
		// 应用列表适配器
		mAdapter = new AppListAdapter(getActivity(), mCurrentListData, "appList", String.valueOf(mType));

		// 顶部大图广告
		List<AdvInfoObject> advData = new AdvDataHelper(getActivity(), null).getAdvData();
		// Keeps only ads whose id is one of the six listed values; all others are dropped from the
		// carousel.
		mAppListAdvData = new ArrayList<AdvInfoObject>();
		for (AdvInfoObject advInfo : advData) {
			if (advInfo.id.equals("ad0006") || advInfo.id.equals("ad0007") || advInfo.id.equals("ad0008")
					|| advInfo.id.equals("ad00013") || advInfo.id.equals("ad00014") || advInfo.id.equals("ad00015")) {
				mAppListAdvData.add(advInfo);
			}
		}
		// Records a view of the channel shown first (`TYPE_LOCAL`, as `mType` starts there).
		StatisticsDao.saveStatistics(getActivity(), "appTopicView", String.valueOf(mType));
	}

	/**
	 * Builds the list with two header views (carousel, then tab bar), wires the paging, scroll and
	 * refresh listeners, and sets up the carousel and tab animations.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_app_list, container, false);
		mProgressBar = (ProgressBar) v.findViewById(R.id.progress_app_list);
		mPTRListView = (PullToRefreshListView) v.findViewById(R.id.lv_fragment_app_list);

		mTopView = new XViewPager(getActivity());
		mTopViewPager = (ViewPager) mTopView.findViewById(R.id.viewPager_xviewpager);
		mRadioGroup = (RadioGroup) mTopView.findViewById(R.id.rgSelectPoint_xviewpager);
		// 隐藏下面的文字说明
		mTopView.findViewById(R.id.tvImageTitle_xviewpager).setVisibility(View.GONE);

		// Inflated without a parent because it becomes a list header; the fixed bar uses the same
		// layout, so its `LinearLayout` is found by the same id.
		mRlTab = (RelativeLayout) inflater.inflate(R.layout.tab_market, null);
		mLlTab = (LinearLayout) mRlTab.findViewById(R.id.llTab_tab_market);

		mRlTabFixed = (RelativeLayout) v.findViewById(R.id.rlFixedTab_fragment_app_list);
		mLlTabFixed = (LinearLayout) mRlTabFixed.findViewById(R.id.llTab_tab_market);
		// Being clickable, the fixed bar takes touches on its own area rather than letting them
		// reach the list rows under it.
		mRlTabFixed.setClickable(true);

		// 注册点击事件
		for (int i = 0; i < mLlTab.getChildCount(); i++) {
			mLlTab.getChildAt(i).setOnClickListener(this);
			mLlTabFixed.getChildAt(i).setOnClickListener(this);
		}

		// 初始化
		mLlTabFixed.setScaleX(FIXED_TAB_SCALE);
		mLlTabFixed.setScaleY(FIXED_TAB_SCALE);

		// 白色app管理
		mIvAppManagerWhite = (ImageView) v.findViewById(R.id.ivAppManager_white_fragment_app_list);
		mIvAppManagerWhite.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), AppManagerActivity.class);
				startActivity(intent);
			}
		});

		// 黑色app管理
		mIvAppManagerBlack = (ImageView) v.findViewById(R.id.ivAppManager_black_fragment_app_list);
		mIvAppManagerBlack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), AppManagerActivity.class);
				startActivity(intent);
			}
		});

		mPTRListView.getRefreshableView().addHeaderView(mTopView);
		mPTRListView.getRefreshableView().addHeaderView(mRlTab);
		mPTRListView.setAdapter(mAdapter);
		// Disables the library's overscroll pull, so a refresh starts only from a real pull
		// gesture.
		mPTRListView.setPullToRefreshOverScrollEnabled(false);

		mAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.alpha);

		// 设置刷新监听器
		mPTRListView.setOnRefreshListener(mRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// 隐藏置顶模块
				mRlTabFixed.setVisibility(View.INVISIBLE);
				mRlTabFixed.setScaleX(1.0F);
				mRlTabFixed.setScaleY(1.0F);
				mLlTab.setScaleX(1.0F);
				mLlTab.setScaleY(1.0F);
				loadData("0");
			}
		});
		// Paging example: with a total of 45 and 20 items loaded, the id of item 19 is sent; once
		// 45 are loaded, a "no more" toast is shown instead.
		mPTRListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				int curCount = mListData.size();
				if (mAppCount != 0) {
					if (curCount < mAppCount) {
						// The id of the last loaded item is sent as the paging cursor. Nothing is
						// requested until a load has set mAppCount, nor while a page is pending.
						if (!mIsLoadingMore) {
							mIsLoadingMore = true;
							loadData(mListData.get(curCount - 1).id);
						}
					} else {
						ToastUtil.showToast(getActivity(), R.string.no_more_item);
					}
				}

			}
		});
		mPTRListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Only while `firstVisibleItem` is 1 does the offset of the first child drive the
				// effect; y is how far it has scrolled off the top.
				if (firstVisibleItem == 1) {
					mRlTabFixed.setVisibility(View.INVISIBLE);
					View v = mPTRListView.getRefreshableView().getChildAt(0);
					float y = -v.getTop();
					float advHeight = v.getHeight();
					// 随滚动距离将tab从1缩放到0.75
					float scale = 1 - (y / 4) / advHeight;
					mLlTab.setScaleX(scale);
					mLlTab.setScaleY(scale);
					// Crossfade. At y = 0.25 h the white icon has alpha 0.5; at 0.5 h it switches
					// to black with alpha 0; at y = h the black icon reaches alpha 1.
					if (y < advHeight / 2) {
						mIvAppManagerWhite.setVisibility(View.VISIBLE);
						mIvAppManagerBlack.setVisibility(View.GONE);
						float alphaWhite = 1 - (y / advHeight) * 2;
						mIvAppManagerWhite.setAlpha(alphaWhite);
					} else {
						mIvAppManagerWhite.setVisibility(View.GONE);
						mIvAppManagerBlack.setVisibility(View.VISIBLE);
						float alphaBlack = ((y - advHeight / 2) / advHeight )*2;
						mIvAppManagerBlack.setAlpha(alphaBlack);
					}
				} else if (firstVisibleItem > 1) {
					// Past the headers, the fixed bar stands in for the scrolled-away tab bar.
					mRlTabFixed.setVisibility(View.VISIBLE);
				}
			}
		});

		// 设置点击监听器
		mPTRListView.setOnItemClickListener(this);
		// 初始化顶部大图
		initViewPager();
		// The page position modulo the ad count gives the ad index, which is also the id of its
		// dot (ids are set in `initPagerIndicator`).
		mTopViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				int i = position % mAppListAdvData.size();
				mRadioGroup.check(i);
				StatisticsDao.saveStatistics(getActivity(), "advView", mAppListAdvData.get(i).advId[0]);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		// 初始化伸缩动画
		initStretchAnimation();
		return v;
	}

	@Override
	public void onResume() {
		// Nothing is reloaded if data already exists or the last successful load is under an hour
		// old.
		super.onResume();
		// With no data and the last successful load over an hour ago, the refresh header is shown
		// and the listener is run. Otherwise the cached list is rescanned for download state.
		if (mListData.isEmpty() && DateUtil.overOneHour(mFreshTime)) {
			mPTRListView.setRefreshing(false);
			mRefreshListener.onRefresh(mPTRListView);
		} else {
			// Rescans the kept data so the rows show the current download state after the fragment
			// resumes.
			mCurrentListData.clear();
			mCurrentListData.addAll(mDownloadUtil.scanData(mListData));
			mAdapter.notifyDataSetChanged();
			mProgressBar.setVisibility(View.GONE);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// 移除观察者
		mDownloadUtil.removeWatcher(hashCode());
	}
	
	/**
	 * 获取数据
	 */
	private void loadData(final String start) {
		// `start` "0" asks for the first page and makes the response replace `mListData`; any
		// other value is an item id used as the paging cursor. `type` captures the channel at call
		// time so the callback can tell whether the user has switched away.
		AppListRequestBody requestBody = new AppListRequestBody();
		requestBody.start = start;
		final int type = mType;
		// Any `mType` outside 1 to 3 leaves `requestBody.id` unset.
		if (mType == TYPE_LOCAL) {
			requestBody.id = TYPE_LOCAL + "";
		} else if (mType == TYPE_HOT) {
			requestBody.id = TYPE_HOT + "";
		} else if (mType == TYPE_MUST) {
			requestBody.id = TYPE_MUST + "";
		}
		
		WebServiceIf.getAppList(getActivity(), requestBody, new WebServiceIf.IResponseCallback() {
			
			@Override
			public void onResponse(String response) throws JSONException {
				// Ends the refresh header and clears the paging flag before the channel check, so
				// even a stale response releases them.
				mPTRListView.onRefreshComplete();
				mIsLoadingMore = false;
				// 已切换到别的频道：旧频道的结果不写入当前列表
				if (type != mType) {
					return;
				}
				if (response != null) {
					Gson gson = new Gson();
					AppListResponseObject responseObj = gson.fromJson(response, AppListResponseObject.class);
					ResponseHeader header = responseObj.header;
					if (header != null) {
						// A header `ret` of "0" means success; any other value shows the server's
						// `errMsg`.
						if ("0".equals(header.ret)) {
							try {
								//获取更多成功
								if (responseObj.body != null && responseObj.body.list != null) {
									//如果是获取初始化数据
									if ("0".equals(start)) {
										mListData.clear();
									}
									// Appends the page and mirrors the whole list into the channel
									// cache that message 1 restores from.
									mListData.addAll(responseObj.body.list);
									if (mType == TYPE_LOCAL) {
										mLocalListData.clear();
										mLocalListData.addAll(mListData);
									} else if (mType == TYPE_HOT) {
										mHotListData.clear();
										mHotListData.addAll(mListData);
									} else if (mType == TYPE_MUST) {
										mMustListData.clear();
										mMustListData.addAll(mListData);
									}
									// The total is stored both as the current count and in
									// `mAppCounts[mType]` (indices 1 to 3), which is how the
									// paging check knows when to stop.
									mAppCount = mAppCounts[mType] = responseObj.body.total;
									AppDownloadUtil adu = AppDownloadUtil.getInstance(getActivity());
									mCurrentListData.clear();
									mCurrentListData.addAll(adu.scanData(mListData));
									mAdapter.notifyDataSetChanged();
									// Only a successful load with a list updates `mFreshTime`, the
									// timestamp `onResume` compares against one hour.
									mFreshTime = System.currentTimeMillis();
									mPTRListView.getLoadingLayoutProxy().setLastUpdatedLabel("更新于:" + DateUtil.getRelativeTimeSpanString(mFreshTime));
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							ToastUtil.showToast(getActivity(), header.errMsg);
						}
					}
				}
				// The progress bar is hidden for every response, including failed or stale ones.
				mProgressBar.setVisibility(View.GONE);
				
				if (mIsShowAnim) {
					mPTRListView.startAnimation(mAnim);
					mIsShowAnim = false;
				}
			}
			
			@Override
			public void onErrorResponse(VolleyError error) {
				// Errors get the same cleanup as a response, plus a failure toast.
				mPTRListView.onRefreshComplete();
				mIsLoadingMore = false;
				ToastUtil.showToast(getActivity(), R.string.get_app_list_fail);
				mProgressBar.setVisibility(View.GONE);
				if (mIsShowAnim) {
					mPTRListView.startAnimation(mAnim);
					mIsShowAnim = false;
				}
			}
		});
	}

	/**
	 * Blocks further taps for 200 ms (message 2 re-enables them). With header views, the header
	 * rows report an id of -1, so `id >= 0` limits clicks to app rows. The id is then used as an
	 * index into `mListData`.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 取得监听锁，并设置200ms后回调消除监听
		mPTRListView.getRefreshableView().setEnabled(false);
		mHdl.sendEmptyMessageDelayed(2, 200);
		if (id >= 0 && mListData.size() != 0) {
			Intent intent = new Intent(getActivity(), AppDetailActivity.class);
			intent.putExtra("id", mListData.get((int) id).id);
			intent.putExtra("name", mListData.get((int) id).name);
			intent.putExtra("mTopicId", String.valueOf(mType));
			getActivity().startActivity(intent);
		}
	}

	/**
	 * Created on the main thread, so all three messages run there even when the polling thread
	 * sends them.
	 */
	private Handler mHdl = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 下载信息，UI刷新
			case 0:
				// 比较下载列表的下载进度和全局下载map
				mCurrentListData.clear();
				mCurrentListData.addAll(mDownloadUtil.scanData(mListData));
				mAdapter.notifyDataSetChanged();
				break;
			// 切换频道
			case 1:
				// Message 1 restores the new channel's cached list and total. If the cache is
				// empty it clears the display and starts a first-page load; otherwise it rescans
				// the cache.
				mListData.clear();
				mAppCount = mAppCounts[mType];
				if (mType == TYPE_LOCAL) {
					mListData.addAll(mLocalListData);
				} else if (mType == TYPE_HOT) {
					mListData.addAll(mHotListData);
				} else if (mType == TYPE_MUST) {
					mListData.addAll(mMustListData);
				}
				if (mListData == null || mListData.size() == 0) {
					mCurrentListData.clear();
					mAdapter.notifyDataSetChanged();
					mPTRListView.setRefreshing(false);
					mRefreshListener.onRefresh(mPTRListView);
				} else {
					AppDownloadUtil adu = AppDownloadUtil.getInstance(getActivity());
					mCurrentListData.clear();
					mCurrentListData.addAll(adu.scanData(mListData));
					mAdapter.notifyDataSetChanged();
				}
				break;
			// 释放listener监听锁
			case 2:
				mPTRListView.getRefreshableView().setEnabled(true);
				break;
			}
		};
	};

	@Override
	public void updateProgress() {
		// The immediate `updateOnce` refreshes the list even when a loop is already running.
		// `mIsUpdating` is volatile because the background thread resets it.
		updateOnce();
		// Only one polling loop runs at a time. It posts once a second while mThreadMap has
		// entries and the fragment is added, and updates go through mHdl because it runs off the
		// main thread.
		if (!mIsUpdating) {
			mIsUpdating = true;
			new Thread() {
				public void run() {
					while (mDownloadUtil.mThreadMap.size() != 0 && isAdded()) {
						mHdl.sendEmptyMessage(0);
						try {
							sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					// The loop also ends when the fragment is detached, because `isAdded()` then
					// returns false.
					mIsUpdating = false;
					// 快速更新列表，避免系统缓慢导致还没进入循环就已经取消的情况
					mHdl.sendEmptyMessage(0);
				}
			}.start();
		}
	}

	/**
	 * Queues a single message 0 refresh.
	 */
	@Override
	public void updateOnce() {
		mHdl.sendEmptyMessage(0);
	}

	/**
	 * 顶部滚动图片点赋值
	 */
	private void initPagerIndicator() {
		// With exactly one ad no dots are shown. Each dot's id is its index, matching `position %
		// size` in `onPageSelected`. It runs before `setCurrentItem`, so item 0 is current and the
		// first dot starts checked.
		if (mAppListAdvData.size() != 1) {
			mRadioGroup.removeAllViews();
			RadioButton rbtn = null;
			for (int i = 0; i < mAppListAdvData.size(); i++) {
				rbtn = (RadioButton) LayoutInflater.from(getActivity()).inflate(R.layout.news_toplist_radio_button, null);
				rbtn.setClickable(false);
				rbtn.setId(i);
				if (i == mTopViewPager.getCurrentItem()) {
					rbtn.setChecked(true);
				}
				mRadioGroup.addView(rbtn);
			}
		}
	}

	/**
	 * 初始化顶部轮播图片
	 */
	private void initViewPager() {
		// With no matching ads an empty `AdvInfoObject` is added, so the pager has one page and
		// `instantiateItem` shows the built-in drawable.
		if (mAppListAdvData == null || mAppListAdvData.size() == 0) {
			mAppListAdvData.add(new AdvInfoObject());
		}
		

		initPagerIndicator();
		mTopViewPager.setAdapter(new PagerAdapter() {

			@Override
			public int getCount() {
				// With more than one ad, the count is `Integer.MAX_VALUE` so the carousel can be
				// swiped endlessly; positions are mapped back with modulo.
				return mAppListAdvData.size() <= 1 ? mAppListAdvData.size() : Integer.MAX_VALUE;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Example: with 3 ads, position 31 maps to ad index 1.
				final int i = position % mAppListAdvData.size();
				final AdvInfoObject advInfo = mAppListAdvData.get(i);
				ImageView view = new ImageView(getActivity());
				view.setScaleType(ImageView.ScaleType.FIT_XY);
				if (mAppListAdvData.size() == 1 && TextUtils.isEmpty(advInfo.id)) {
					view.setBackgroundResource(R.drawable.ad0006);
				} else {
					// Loads the first `adUrl` through Volley's `ImageLoader` with the shared
					// bitmap cache, showing grey while loading and on error.
					RequestQueue mQueue = VolleyRequest.getInstance(getActivity());
					ImageLoader imageLoader = new ImageLoader(mQueue, BitmapCache.getInstance(getActivity()));
					ImageLoader.ImageListener imgListener = ImageLoader.getImageListener(view, R.color.bg_grey, R.color.bg_grey);
					if (advInfo.adUrl != null && advInfo.adUrl.length > 0) {
						String imgUrl = advInfo.adUrl[0];
						imageLoader.get(imgUrl, imgListener);
					}
					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (advInfo.jumpUrl != null && advInfo.jumpUrl.length > 0) {
								// An "http" target opens `WebActivity`. An "appList" target opens
								// `AppTopicActivity` with the second segment of the target split
								// on "=" as its id.
								if (advInfo.jumpUrl[0].startsWith("http")) {
									//web页面
									StatisticsDao.saveStatistics(getActivity(), "advClick", advInfo.advId[0]);
									Intent intent = new Intent();
									intent.setClass(getActivity(), WebActivity.class);
									intent.putExtra("url", advInfo.jumpUrl[0]);
									intent.putExtra("mainType", "0");
									intent.putExtra("subType", "0");
									startActivity(intent);
								} else if (advInfo.jumpUrl[0].startsWith("appList")) {
									//应用专题列表
									Intent intent = new Intent();
									intent.setClass(getActivity(), AppTopicActivity.class);
									intent.putExtra("id", advInfo.jumpUrl[0].split("=")[1]);
									intent.putExtra("title", advInfo.adName[0]);
									startActivity(intent);
								}
							}
						}
					});
					// A view is recorded each time a page is built, in addition to the one logged
					// in `onPageSelected`.
					StatisticsDao.saveStatistics(getActivity(), "advView", advInfo.advId[0]);
					view.setTag(advInfo.advId[0]);
				}
				container.addView(view);
				return view;
			}

			@Override
			public void destroyItem(View container, int position, Object obj) {
				((ViewPager) container).removeView((View) obj);
			}
		});
		// 默认选中
		mTopViewPager.setCurrentItem(mAppListAdvData.size() * 10);
	}

	/**
	 * 初始化伸缩动画效果
	 */
	private void initStretchAnimation() {

		// Both bars start with tab 0 selected, matching `mType`'s initial `TYPE_LOCAL`.
		mStretchAnimUtil = new StretchAnimationUtil(getActivity(), mLlTab);
		mStretchAnimUtil.initCommonData();
		mStretchAnimUtil.initViewData(0);
		
		mStretchAnimUtilFixed = new StretchAnimationUtil(getActivity(), mLlTabFixed);
		mStretchAnimUtilFixed.initCommonData();
		mStretchAnimUtilFixed.initViewData(0);
	}

	/**
	 * 实现OnClickListener监听器
	 */
	@Override
	public void onClick(View v) {
		// A tap on either bar selects the same index in both: the chosen tab gets its long label
		// at 18 sp, the others their short labels at 14 sp.
		for (int i = 0; i < mLlTab.getChildCount(); i++) {
			TextView tv = (TextView) mLlTab.getChildAt(i);
			TextView tvFixed = (TextView) mLlTabFixed.getChildAt(i);
			// 提交的点击事件为Tab中的一个子项
			if (v.getId() == tv.getId() || v.getId() == tvFixed.getId()) {
				mStretchAnimUtil.click(tv);
				mStretchAnimUtilFixed.click(tvFixed);
				tv.setText(mStrAryOn[i]);
				tv.setTextSize(18);
				tvFixed.setText(mStrAryOn[i]);
				tvFixed.setTextSize(18);
				// 切换ListView所加载的资源
				// 三个频道：本地精品推荐；热门推荐；手机必备；
				switch (i) {
				case 0:
					mType = TYPE_LOCAL;
					break;
				case 1:
					mType = TYPE_HOT;
					break;
				case 2:
					mType = TYPE_MUST;
					break;
				}
				// Keeps the adapter's topic id in line with the new channel.
				mAdapter.setTopicId(String.valueOf(mType));
				StatisticsDao.saveStatistics(getActivity(), "appTopicView", String.valueOf(mType));
			} else {
				tv.setText(mStrAryOff[i]);
				tv.setTextSize(14);
				tvFixed.setText(mStrAryOff[i]);
				tvFixed.setTextSize(14);
			}

		}
		// The channel data switch (message 1) runs 200 ms after the tap, including when the
		// current tab is tapped again.
		mHdl.sendEmptyMessageDelayed(1, 200);
	}
}

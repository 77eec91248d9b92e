/*
 * Feeds a banner ViewPager with images loaded from URLs and builds a matching row of indicator
 * dots in the given RadioGroup. With more than one URL it reports Integer.MAX_VALUE pages and maps
 * each page to a URL by modulo, so paging can continue far beyond the list length. Each page is a
 * new ImageView filled through Volley's ImageLoader and removed again when the pager destroys it.
 */
package com.peltavex.shop.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.peltavex.swifi.R;
import com.peltavex.swifi.network.VolleyRequest;
import com.peltavex.swifi.util.BitmapCache;

import java.util.List;

/**
 * 顶部banner滚动adapter
 */
public class TopImagePagerAdapter extends PagerAdapter {

	private List<String> mImgUrlList;

	private Context mContext;

	private RadioGroup mRadioGroup;
	private RequestQueue mRequestQueue;
	private ImageLoader mImageLoader;

	public TopImagePagerAdapter(List<String> list, Context context, RadioGroup radioGroup) {
		mImgUrlList = list;
		mContext = context;
		mRadioGroup = radioGroup;
		// Must run after mImgUrlList is assigned, because initPagerIndicator reads that field
		// rather than its argument.
		initPagerIndicator(list);
		mRequestQueue = VolleyRequest.getInstance(context);
		if (mImageLoader == null) {
			mImageLoader = new ImageLoader(mRequestQueue, BitmapCache.getInstance(context));
		}
	}

	public List<String> getData() {
		return mImgUrlList;
	}

	@SuppressLint("InflateParams")
	private void initPagerIndicator(List<String> list) {
		// Existing dots are cleared first, so a new adapter on the same group does not add to the
		// old ones.
		int dotCount = mRadioGroup.getChildCount();
		if (dotCount > 0) {
			mRadioGroup.removeAllViews();
		}
		dotCount = mImgUrlList.size();
		// Zero or one image gets no dots.
		if (dotCount <= 1) {
			return;
		}
		for (int i = 0; i < dotCount; i++) {
			RadioButton rbtn = (RadioButton) LayoutInflater.from(mContext).inflate(R.layout.news_toplist_radio_button, null);
			rbtn.setClickable(false);
			// Each dot's id equals its page index, and the first dot starts checked. The dots are
			// not clickable, so only code changes the selection.
			rbtn.setId(i);
			if (i == 0) {
				rbtn.setChecked(true);
			}
			mRadioGroup.addView(rbtn);
		}
	}

	@Override
	public Object instantiateItem(View container, int position) {
		// Maps the virtual page to a real URL; for example, page 7 with 3 URLs shows URL index 1.
		position = position % mImgUrlList.size();
		ImageView view = new ImageView(mContext);
		view.setScaleType(ImageView.ScaleType.FIT_XY);

		ImageListener mFirstImgListener = ImageLoader.getImageListener(view, R.drawable.image_bg, R.drawable.image_bg);

		try {
			mImageLoader.get(mImgUrlList.get(position), mFirstImgListener);
		} catch (Exception e) {
			e.printStackTrace();
		}

		((ViewPager) container).addView(view, 0);
		return view;

	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		position = position % mImgUrlList.size();

		((ViewPager) container).removeView((View) object);
	}

	@Override
	public int getCount() {
		// Zero or one image gives exactly that many pages, so a single banner does not scroll;
		// otherwise the page count is effectively unbounded.
		return mImgUrlList.size() <= 1 ? mImgUrlList.size() : Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Pages are the ImageViews themselves, so a reference comparison is enough.
		return view == ((View) object);
	}
}

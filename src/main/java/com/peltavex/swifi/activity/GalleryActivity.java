/*
 * Shows the pictures of one content item, which getGallery returns for the "id" extra, in a pager.
 * Each page is an ImageView loaded through Volley's ImageLoader with the shared bitmap cache. A
 * page counter and description follow the selected page. mList starts empty and is filled by the
 * response; the adapter reads it directly, so notifyDataSetChanged must follow any change to it.
 * The collect button saves the title with a link.
 */
package com.peltavex.swifi.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.peltavex.swifi.R;
import com.peltavex.swifi.model.GalleryRequestBody;
import com.peltavex.swifi.model.GalleryResponseObject;
import com.peltavex.swifi.network.VolleyRequest;
import com.peltavex.swifi.network.WebServiceIf;
import com.peltavex.swifi.util.BitmapCache;
import com.peltavex.swifi.util.ToastUtil;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * 图集：一条内容（extras id、mainType、subType）的图片，来自 getGallery，左右滑动翻页
 */
public class GalleryActivity extends HkActivity {

    private ViewPager mViewPager;
    private TextView mTvPage, mTvContent;
    private ArrayList<GalleryResponseObject.Picture> mList = new ArrayList<GalleryResponseObject.Picture>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        findViewById(R.id.btnBack_galleryactivity).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        final TextView tvMainTitle = (TextView) findViewById(R.id.tvMainTitle_galleryactivity);
        // This title may be replaced by the server's title once the response arrives.
        tvMainTitle.setText(getIntent().getStringExtra("title"));
        // 收藏的地址取"url"，没有时取第一张图片的地址
        initCollectButton(R.id.btnCollect_galleryactivity, new View.OnClickListener() {
            public void onClick(View v) {
                String url = getIntent().getStringExtra("url");
                // The title is read at click time, so the server's title is used once it is
                // loaded. With no "url" extra and no pictures yet, null is passed as the address.
                collect(v, tvMainTitle.getText().toString(), url != null || mList.isEmpty() ? url : mList.get(0).imgUrl);
            }
        });
        mTvPage = (TextView) findViewById(R.id.tvPage_galleryactivity);
        mTvContent = (TextView) findViewById(R.id.tvContent_galleryactivity);
        mViewPager = (ViewPager) findViewById(R.id.vpImage_galleryactivity);
        // One loader serves every page.
        final ImageLoader imageLoader = new ImageLoader(VolleyRequest.getInstance(this), BitmapCache.getInstance(this));
        mViewPager.setAdapter(new PagerAdapter() {
            public int getCount() {
                return mList.size();
            }

            public boolean isViewFromObject(View view, Object object) {
                // The page object is the ImageView itself, so identity is enough.
                return view == object;
            }

            public Object instantiateItem(ViewGroup container, int position) {
                ImageView iv = new ImageView(GalleryActivity.this);
                // image_bg shows while the picture loads and if loading fails.
                imageLoader.get(mList.get(position).imgUrl,
                        ImageLoader.getImageListener(iv, R.drawable.image_bg, R.drawable.image_bg));
                // The view must be in the container before it is returned; destroyItem removes
                // that same view.
                container.addView(iv);
                return iv;
            }

            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Selecting page 0 at the start does not call this, which is why the response handler
        // calls showText(0) itself.
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            public void onPageSelected(int position) {
                showText(position);
            }
        });

        GalleryRequestBody body = new GalleryRequestBody();
        // Only the id is put in the request body.
        body.id = getIntent().getStringExtra("id");
        WebServiceIf.getGallery(this, body, new WebServiceIf.IResponseCallback() {
            public void onResponse(String response) {
                // The spinner is hidden on success and on failure alike.
                findViewById(R.id.progress_galleryactivity).setVisibility(View.GONE);
                GalleryResponseObject responseObj = new Gson().fromJson(response, GalleryResponseObject.class);
                // Success needs a header with ret "0" and a body that has a list.
                if (responseObj.header != null && "0".equals(responseObj.header.ret) && responseObj.body != null
                        && responseObj.body.list != null) {
                    if (responseObj.body.title != null) {
                        tvMainTitle.setText(responseObj.body.title);
                    }
                    // Appends, so a second response would add its pictures after the first.
                    mList.addAll(responseObj.body.list);
                    // Required because the pager reads mList directly.
                    mViewPager.getAdapter().notifyDataSetChanged();
                    // With an empty list, the counter and text stay blank, since showText reads
                    // the picture at the given position.
                    if (!mList.isEmpty()) {
                        showText(0);
                    }
                } else if (responseObj.header != null) {
                    // Other replies show the server's errMsg; a reply without a header shows
                    // nothing.
                    ToastUtil.showToast(GalleryActivity.this, responseObj.header.errMsg);
                }
            }

            public void onErrorResponse(VolleyError error) {
                findViewById(R.id.progress_galleryactivity).setVisibility(View.GONE);
                ToastUtil.showToast(GalleryActivity.this, R.string.request_fail_warning);
            }
        });
    }

    private void showText(int position) {
        // The counter is 1-based: position 0 of 5 pictures shows "1/5".
        mTvPage.setText((position + 1) + "/" + mList.size());
        mTvContent.setText(mList.get(position).desc);
    }
}

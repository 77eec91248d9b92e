/*
 * Shows lucky-draw prizes in item_luck_draw rows and loads each prize image through a Volley
 * ImageLoader backed by a shared request queue and a BitmapCache. getView reuses rows through a
 * MyItem holder kept as the view's tag. Items without a goods_id become a NoDataRemind
 * placeholder. Every other item gets its name with the 【抽奖】 prefix, the prize count, sale and
 * market prices and, when present, the participant count.
 */
package com.peltavex.shop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.peltavex.shop.custom.NoDataRemind;
import com.peltavex.shop.entity.LuckDraw;
import com.peltavex.swifi.R;
import com.peltavex.swifi.network.VolleyRequest;
import com.peltavex.swifi.util.BitmapCache;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 幸运抽奖列表Adapter
 */
public class LuckDrawApadter extends BaseAdapter {

    private ArrayList<LuckDraw> mLists = new ArrayList<LuckDraw>();
    private LayoutInflater mLayoutInflater;
    /**
     * Static, so all instances share one queue, and each new adapter reassigns it.
     */
    private static RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;

    public LuckDrawApadter(Context context, ArrayList<LuckDraw> lists) {
        mLists = lists;
        mLayoutInflater = LayoutInflater.from(context);
        mRequestQueue = VolleyRequest.getInstance(context);
        // Built outside any try block, so an exception from the queue or the cache reaches the
        // constructor's caller.
        mImageLoader = new ImageLoader(mRequestQueue, BitmapCache.getInstance(context));
    }

    /**
     * Replaces the list reference, and getCount and getView read the new list on their next call.
     */
    public void setList(ArrayList<LuckDraw> lists) {
        this.mLists = lists;
    }

    @Override
    public int getCount() {
        return mLists.size();
    }

    @Override
    public LuckDraw getItem(int position) {
        return mLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyItem myItem;
        if (convertView == null) {
            myItem = new MyItem();
            convertView = mLayoutInflater.inflate(R.layout.item_luck_draw, parent, false);
            myItem.ivGoodsImg = (ImageView) convertView.findViewById(R.id.iv_goods_img);
            myItem.tvGoodsName = (TextView) convertView.findViewById(R.id.tv_goods_name);
            myItem.tvPrice = (TextView) convertView.findViewById(R.id.tv_price);
            myItem.tvMarketPrice = (TextView) convertView.findViewById(R.id.tv_market_price);
            myItem.tvGoodsCount = (TextView) convertView.findViewById(R.id.tv_goods_count);
            myItem.tvJoinCount = (TextView) convertView.findViewById(R.id.tv_join_count);
            myItem.noDataRemind = (NoDataRemind) convertView.findViewById(R.id.ndr_show);
            convertView.setTag(myItem);
        } else {
            myItem = (MyItem) convertView.getTag();
        }
        LuckDraw luckDraw = mLists.get(position);
        // A placeholder row only shows the reminder, and its other views keep whatever the
        // recycled row held.
        if (luckDraw.goods_id == null) {
            myItem.noDataRemind.setVisibility(View.VISIBLE);
        } else {
            myItem.noDataRemind.setVisibility(View.GONE);
            ImageLoader.ImageListener mImgListener = ImageLoader.getImageListener(myItem.ivGoodsImg, R.drawable.image_bg,
                    R.drawable.image_bg);
            if (luckDraw.goods_img_url != null && !luckDraw.goods_img_url.equals("")) {
                mImageLoader.get(luckDraw.goods_img_url, mImgListener);
            } else {
                myItem.ivGoodsImg.setImageResource(R.drawable.image_bg);
            }
            // Both prices use two decimals here, so a market price of 99.9 shows as 99.90.
            DecimalFormat df2 = new DecimalFormat("0.00");// 格式化小数
            String goodsName = "【抽奖】" + luckDraw.goods_name;
            myItem.tvGoodsName.setText(goodsName);
            // The store count and the unit are appended after the label with no separator between
            // them.
            myItem.tvGoodsCount.setText("奖品数量：" + luckDraw.store + luckDraw.unit);
            myItem.tvPrice.setText(df2.format(luckDraw.price));
            myItem.tvMarketPrice.setText("原价：" + df2.format(luckDraw.market_price) + "元 ");
            // A null join_people hides the participant line. Visibility is set in both branches
            // because rows are recycled.
            if (luckDraw.join_people == null) {
                myItem.tvJoinCount.setVisibility(View.GONE);
            } else {
                myItem.tvJoinCount.setVisibility(View.VISIBLE);
                myItem.tvJoinCount.setText("已有" + luckDraw.join_people + "人参与");
            }
        }
        return convertView;
    }

    /**
     * Per-row view cache, stored as the row's tag so that the lookups run once per inflated row.
     */
    class MyItem {
        ImageView ivGoodsImg;
        TextView tvGoodsName, tvPrice, tvMarketPrice, tvGoodsCount, tvJoinCount;
        public NoDataRemind noDataRemind;
    }
}

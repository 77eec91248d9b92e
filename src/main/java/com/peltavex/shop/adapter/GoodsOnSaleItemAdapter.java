/*
 * Renders flash-sale goods rows for a ListView and groups consecutive items of the same session
 * (ptId) under one start-time header with a countdown. getView recycles rows through a ViewHolder
 * tag and shows a NoDataRemind placeholder for items without a goods_id. For other items it shows
 * the header only on the first row or where the session differs from the row above, and
 * showTimeDown fills in the header text. Images load through a Volley ImageLoader built on a
 * shared request queue and a BitmapCache. The refresh and next-page flags are only stored and
 * returned here.
 */
package com.peltavex.shop.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.peltavex.shop.custom.NoDataRemind;
import com.peltavex.shop.entity.GoodsOnSale;
import com.peltavex.shop.entity.Time;
import com.peltavex.shop.utils.DateUtils;
import com.peltavex.shop.utils.LogUtils;
import com.peltavex.swifi.R;
import com.peltavex.swifi.network.VolleyRequest;
import com.peltavex.swifi.util.BitmapCache;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 在售物品列表的ListView的adapter
 */
public class GoodsOnSaleItemAdapter extends BaseAdapter {

    private Context mContext; // Activity或者Fragment的Context
    private LayoutInflater layoutInflater;
    /**
     * Static, so all instances share one queue, and each constructor call reassigns it from
     * VolleyRequest.getInstance.
     */
    private static RequestQueue mRequestQueue; // mImageLoader的请求队列
    private ImageLoader mImageLoader; // 用于把网络图片加载到ImageView中去

    /*
     * 在售物品列表数据源
     */
    private ArrayList<GoodsOnSale> mList = new ArrayList<GoodsOnSale>();

    private boolean mIsRefresh = false; // 是否刷新加载的是第一屏数据
    private boolean mIsloadNextPage = false; // 是否加载下一屏

    /**
     * @param context Activity或者Fragment的Context
     * @param list    ListView的数据
     */
    public GoodsOnSaleItemAdapter(Context context, ArrayList<GoodsOnSale> list) {

        mContext = context;
        mList = list;
        mRequestQueue = VolleyRequest.getInstance(context);
        // If building the cache or the loader throws, the stack trace is printed and mImageLoader
        // stays null.
        try {
            // 初始化mImageLoader
            BitmapCache bitmapCache = BitmapCache.getInstance(mContext);
            mImageLoader = new ImageLoader(mRequestQueue, bitmapCache);

        } catch (Exception e) {
            e.printStackTrace();
        }
        layoutInflater = LayoutInflater.from(context);
    }

    public boolean ismIsRefresh() {
        return mIsRefresh;
    }

    public void setmIsRefresh(boolean mIsRefresh) {
        this.mIsRefresh = mIsRefresh;
    }

    public boolean ismIsloadNextPage() {
        return mIsloadNextPage;
    }

    public void setmIsloadNextPage(boolean mIsloadNextPage) {
        this.mIsloadNextPage = mIsloadNextPage;
    }

    public ArrayList<GoodsOnSale> getmList() {
        return mList;
    }

    public void setmList(ArrayList<GoodsOnSale> mList) {
        this.mList = mList;
    }

    @Override
    public int getCount() {

        // A null list counts as empty.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public GoodsOnSale getItem(int position) {

        // A null entry comes back as a fresh GoodsOnSale instead of null. getView reads the list
        // directly and does not go through this method.
        return mList.get(position) == null ? new GoodsOnSale() : mList.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    /**
     * 显示倒计时
     * @param holder ViewHolder
     * @param goodsOnSale GoodsOnSale
     */
    private void showTimeDown(ViewHolder holder, GoodsOnSale goodsOnSale) {
        // Both sections are made visible before the status check, so the status 0 early return
        // still leaves them visible.
        holder.llStartTime.setVisibility(View.VISIBLE);
        Time time = DateUtils.getTimeByTimeMillis(goodsOnSale.start_time);
        holder.llTimeDaojishi.setVisibility(View.VISIBLE);
        // Status 1 is a running session, shown in orange with a countdown to its end. Status 2 is
        // an upcoming session in text3 color with a countdown to its start. Any other value apart
        // from 0 sets no label text but still fills the countdown.
        if (goodsOnSale.status == 1) {
            holder.tvDistance.setText("距本场结束" + "  ");
            // A session that starts today shows 今天 in place of the month and date before the hour
            // and minute.
            if (android.text.format.DateUtils.isToday(goodsOnSale.start_time)) {
                holder.tvSeckillTime.setText("今天" + " " + time.hour + ":" + time.minute + " " + "正在疯抢...");
            } else {
                holder.tvSeckillTime.setText(time.month + "-" + time.date + " " + time.hour + ":" + time.minute + " "
                        + "正在疯抢...");
            }
            holder.tvSeckillTime.setTextColor(mContext.getResources().getColor(R.color.orange));
        } else if (goodsOnSale.status == 2) {
            holder.tvDistance.setText("距本场开始" + "  ");
            if (android.text.format.DateUtils.isToday(goodsOnSale.start_time)) {
                holder.tvSeckillTime.setText("今天" + " " + time.hour + ":" + time.minute + " " + "即将开始...");
            } else {
                holder.tvSeckillTime.setText(time.month + "-" + time.date + " " + time.hour + ":" + time.minute + " "
                        + "即将开始...");
            }
            holder.tvSeckillTime.setTextColor(mContext.getResources().getColor(R.color.text3));
        }else if (goodsOnSale.status == 0) {
        	return;
        }
        // goods.time is a duration in milliseconds, split here into hours, minutes and seconds,
        // and hours are not wrapped at 24. For 3,725,000 ms: hour = 1, minutes = 125,000 / 60,000
        // = 2, seconds = 5,000 / 1000 = 5, shown as 01, 02 and 05.
        long timeInteval = goodsOnSale.time;
        int hour = (int) (timeInteval / (1000 * 60 * 60));
        int min = (int) (timeInteval % (1000 * 60 * 60) / (1000 * 60));
        int s = (int) (timeInteval % (1000 * 60) / 1000);
        LogUtils.e(mContext, "GoodsOnSaleListActivity",
                hour + ":" + min + ":" + s + "    " + System.currentTimeMillis());
        holder.tvHour.setText(getCountDownText(hour));
        holder.tvMinute.setText(getCountDownText(min));
        holder.tvSecond.setText(getCountDownText(s));
    }
    
    /**
     * Left-pads values under 10 with one zero, so 7 becomes 07 and 12 stays 12. Values of 100 and
     * more are shown in full.
     */
    private String getCountDownText(int time) {
        String text = "";
        if (time < 10) {
            text = "0" + time;
        } else {
            text += time;
        }
        return text;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.item_product_list, parent, false);
            holder.ivGoodsImg = (ImageView) convertView.findViewById(R.id.id_product_list_item_image);
            holder.tvGoodsName = (TextView) convertView.findViewById(R.id.id_product_list_item_product_name);
            holder.tvMarketPrice = (TextView) convertView.findViewById(R.id.id_product_list_item_product_price);
            holder.tvPrice = (TextView) convertView.findViewById(R.id.id_product_list_item_product_remakprice);
            holder.llEndDescription = (LinearLayout) convertView.findViewById(R.id.ll_count);
            holder.tvEndDescription = (TextView) convertView.findViewById(R.id.tv_count_product_item);
            holder.ivIsSeckill = (ImageView) convertView.findViewById(R.id.iv_is_seckill);
            holder.llStartTime = (LinearLayout) convertView.findViewById(R.id.ll_start_time);
            holder.llTimeDaojishi = (LinearLayout) convertView.findViewById(R.id.ll_time_daojishi);
            holder.tvSeckillTime = (TextView) convertView.findViewById(R.id.tv_seckill_time);
            holder.tvDistance = (TextView) convertView.findViewById(R.id.tv_distance);
            holder.ivIsLimit = (ImageView)convertView.findViewById(R.id.iv_is_limit);
            holder.noDataRemind = (NoDataRemind)convertView.findViewById(R.id.ndr_show);
            // The tag holds a reference to the holder, so the countdown views assigned after
            // setTag are still there when the row is recycled.
            convertView.setTag(holder);
            holder.tvHour = (TextView) convertView.findViewById(R.id.timedown_hour);
            holder.tvMinute = (TextView) convertView.findViewById(R.id.timedown_min);
            holder.tvSecond = (TextView) convertView.findViewById(R.id.timedown_second);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        GoodsOnSale goodsOnSale = mList.get(position);
        // An item without a goods_id is a placeholder row: only the no-data reminder is shown, and
        // the rest of the row keeps what it held before.
        if (goodsOnSale.goods_id == null) {
            holder.noDataRemind.setVisibility(View.VISIBLE);
        } else {
            holder.noDataRemind.setVisibility(View.GONE);
            // Only the first row, or a row whose session differs from the row above, gets a
            // header, so all items of a session appear under one header.
            if (position >= 1) {
                GoodsOnSale preGoods = mList.get(position - 1);
                try{
                    // 与上一项同一场次时不重复显示开始时间
                    if (goodsOnSale.ptId.equals(preGoods.ptId)) {
                        // The header is hidden explicitly because a recycled row may still carry
                        // one from its last binding.
                        holder.llStartTime.setVisibility(View.GONE);
                    } else {
                        showTimeDown(holder, goodsOnSale);
                    }
                } catch(Exception e){
                    e.printStackTrace();
                }
            } else {
                showTimeDown(holder, goodsOnSale);
            }
            // image_bg serves as both the loading image and the error image. A null or empty URL
            // skips the request and sets image_bg directly.
            ImageLoader.ImageListener mImgListener = ImageLoader.getImageListener(holder.ivGoodsImg,
                    R.drawable.image_bg, R.drawable.image_bg);
            if (goodsOnSale.goods_img_url != null && !goodsOnSale.goods_img_url.equals("")) {
                mImageLoader.get(goodsOnSale.goods_img_url, mImgListener);
            } else {
                holder.ivGoodsImg.setImageResource(R.drawable.image_bg);
            }
            // The market price is shown with no decimals (99.9 becomes 100) and the sale price
            // with two (8 becomes 8.00).
            DecimalFormat df1 = new DecimalFormat("0");// 格式化小数  
            DecimalFormat df2 = new DecimalFormat("0.00");// 格式化小数  
            holder.tvMarketPrice.setText("原价：" + df1.format(goodsOnSale.market_price) + "元");
            holder.tvPrice.setText(df2.format(goodsOnSale.price));
            // For a purchasable item with an empty end_description and a non-null store, the row
            // shows the stock count plus unit in orange, with the limit icon. Otherwise it shows
            // the description in text3 color without the icon.
            if(goodsOnSale.is_purchase){
                holder.llEndDescription.setVisibility(View.VISIBLE);
                if(TextUtils.isEmpty(goodsOnSale.end_description) && goodsOnSale.store != null){
                    holder.tvEndDescription.setText(String.valueOf(goodsOnSale.store) + goodsOnSale.unit);
                    holder.tvEndDescription.setTextColor(parent.getResources().getColor(R.color.orange));
                    holder.ivIsLimit.setVisibility(View.VISIBLE);
                }else{
                    holder.tvEndDescription.setText(goodsOnSale.end_description);
                    holder.tvEndDescription.setTextColor(parent.getResources().getColor(R.color.text3));
                    holder.ivIsLimit.setVisibility(View.GONE);
                }
            }else{
                holder.llEndDescription.setVisibility(View.GONE);
            }
            //是否是秒杀
            String goodsName = goodsOnSale.goods_name;
            // promotion_number 1 marks a seckill item, which gets its icon and the 【秒杀】 prefix;
            // any other value gets the 【抢购】 prefix.
            if(goodsOnSale.promotion_number == 1){
                holder.ivIsSeckill.setVisibility(View.VISIBLE);
                goodsName = "【秒杀】" + goodsName;
            }else{
                holder.ivIsSeckill.setVisibility(View.GONE);
                goodsName = "【抢购】" + goodsName;
            }
            holder.tvGoodsName.setText(goodsName);
        }
        return convertView;
    }

    /**
     * Per-row view cache, stored as the row's tag.
     */
    public class ViewHolder {
        ImageView ivGoodsImg, ivIsSeckill, ivIsLimit; // 物品图片,是否是秒杀
        TextView tvMarketPrice, tvPrice, tvGoodsName, tvEndDescription, tvDistance,
                tvSeckillTime; // 商品名称,市场价,惠购价，距本场结束，秒杀开始时间，本场销量或者本场余量
        LinearLayout llEndDescription, llTimeDaojishi, llStartTime; // 本场销量或者本场余量所在线性布局，秒杀倒计时所在线性布局，秒杀开始时间所在线性布局
        TextView tvHour, tvMinute, tvSecond;
        public NoDataRemind noDataRemind;
    }
}

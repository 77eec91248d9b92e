/*
 * Binds a list of the user's lucky-draw entries to list rows, showing each entry's goods image,
 * name, draw number, draw status and participant count. The constructor gets the shared Volley
 * request queue and builds an ImageLoader backed by the bitmap cache once. getView then inflates
 * or reuses a row, caches its child views in a MyItem tag, and fills them from the entry at that
 * position. An entry with no order_sn shows the no-data placeholder instead of a normal row.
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
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.peltavex.shop.custom.NoDataRemind;
import com.peltavex.shop.entity.MyLuckDraw;
import com.peltavex.swifi.R;
import com.peltavex.swifi.network.VolleyRequest;
import com.peltavex.swifi.util.BitmapCache;

import java.util.ArrayList;

/*
 * 我的抽奖
 */
public class MyLuckDrawApadter extends BaseAdapter {

	/**
	 * The constructor and setList both replace this with the caller's list reference, so the
	 * adapter reads the caller's list directly.
	 */
	private ArrayList<MyLuckDraw> mLists = new ArrayList<MyLuckDraw>();
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private RequestQueue mRequestQueue;
	private ImageLoader mImageLoader;

	public MyLuckDrawApadter(Context context, ArrayList<MyLuckDraw> mLists) {
		this.mLists = mLists;
		this.mContext = context;
		this.mLayoutInflater = LayoutInflater.from(mContext);
		mRequestQueue = VolleyRequest.getInstance(context);
		mImageLoader = new ImageLoader(mRequestQueue, BitmapCache.getInstance(context));
	}

	/**
	 * Only swaps the reference; the caller must call notifyDataSetChanged for the ListView to
	 * redraw with the new entries.
	 */
	public void setList(ArrayList<MyLuckDraw> mlist) {
		this.mLists = mlist;
	}

	@Override
	public int getCount() {
		return mLists.size();
	}

	@Override
	public Object getItem(int position) {
		return mLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an entry's id changes whenever entries before it are
		// added or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyItem myItem;
		// A null convertView means there is no row to recycle. The row is inflated against the
		// parent for layout params, with attachToRoot false, and its child views are looked up
		// once and stored in the tag so recycled rows skip findViewById.
		if (convertView == null) {
			myItem = new MyItem();
			convertView = mLayoutInflater.inflate(R.layout.item_my_luckdraw, parent, false);
			myItem.ivOrderItemImage = (ImageView) convertView.findViewById(R.id.id_order_item_image);
			myItem.tvProductName = (TextView) convertView.findViewById(R.id.id_order_item_product_name);
			myItem.tvLuckDrawNumber = (TextView) convertView.findViewById(R.id.id_order_attr1);
			myItem.tvLuckDrawState = (TextView) convertView.findViewById(R.id.id_order_attr3);
			myItem.tvJoinCount = (TextView) convertView.findViewById(R.id.id_order_attr5);
			myItem.noDataRemind = (NoDataRemind) convertView.findViewById(R.id.ndr_show);

			convertView.setTag(myItem);
		} else {
			myItem = (MyItem) convertView.getTag();
		}

		MyLuckDraw luckDraw = mLists.get(position);
		// 设置数据
		if (luckDraw.order_sn == null) {
			myItem.noDataRemind.setVisibility(View.VISIBLE);
		} else {
			myItem.noDataRemind.setVisibility(View.GONE);
			// 加载商品图片
			ImageListener mImgListener = ImageLoader.getImageListener(myItem.ivOrderItemImage, R.drawable.image_bg, R.drawable.image_bg);
			// A null or empty URL sets the placeholder image directly instead of issuing a
			// request.
			if (luckDraw.goods_img_url != null && !luckDraw.goods_img_url.equals("")) {
				mImageLoader.get(luckDraw.goods_img_url, mImgListener);
			} else {
				myItem.ivOrderItemImage.setImageResource(R.drawable.image_bg);
			}
			// 商品名称
			String productName = "【抽奖】" + luckDraw.goods_name;
			myItem.tvProductName.setText(productName);

			String ststus = "";
			int color = 0;
			// 抽奖状态
			if (luckDraw.luck_draw_state != null) {
				if (luckDraw.luck_draw_state.equals("1")) {
					ststus = "未开奖";
					color = mContext.getResources().getColor(R.color.chengse);
				} else if (luckDraw.luck_draw_state.equals("3")) {
					ststus = "未中奖";
					color = mContext.getResources().getColor(R.color.text3);
				} else if (luckDraw.luck_draw_state.equals("2")) {
					ststus = "已中奖";
					color = mContext.getResources().getColor(R.color.green);
				}
			}

			myItem.tvLuckDrawNumber.setText("抽奖号：" + luckDraw.luck_draw_number);
			myItem.tvLuckDrawState.setText(ststus);
			myItem.tvLuckDrawState.setTextColor(color);
			// 参与人数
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
	 * View holder stored in each row's tag, with one instance per inflated row.
	 */
	class MyItem {
		ImageView ivOrderItemImage;
		public NoDataRemind noDataRemind;

		TextView tvProductName, tvLuckDrawNumber, tvLuckDrawState, tvJoinCount;
	}

}

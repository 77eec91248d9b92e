/*
 * Binds order entries to list rows showing the goods image, a product name tagged with its
 * promotion type, total price, quantity, status and an optional specification. Rows are inflated
 * once and their child views cached in a MyItem tag. Each bind reads the Order at that position
 * and overwrites the cached views. The status string picks the status colour, promotion_number
 * chooses between flash-sale and rush-purchase presentation, and an order without order_sn shows
 * only the no-data placeholder. Any exception while binding is printed, and the row is returned as
 * it stands.
 */
package com.peltavex.shop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.peltavex.shop.custom.NoDataRemind;
import com.peltavex.shop.entity.Order;
import com.peltavex.swifi.R;
import com.peltavex.swifi.network.VolleyRequest;
import com.peltavex.swifi.util.BitmapCache;

import java.text.DecimalFormat;
import java.util.ArrayList;

/*
 * 全部订单
 */
public class MyOrderListViewApadter extends BaseAdapter {


	private ArrayList<Order> mLists = new ArrayList<Order>();

	private LayoutInflater layoutInflater;


	private Context mContext;


	/**
	 * Static, so all instances share one field, and every constructor call overwrites it with the
	 * queue from VolleyRequest.getInstance.
	 */
	private static RequestQueue mRequestQueue;

	private ImageLoader mImageLoader;



	public MyOrderListViewApadter(ArrayList<Order> list, Context context) {
		this.mLists = list;
		this.mContext = context;
		layoutInflater = LayoutInflater.from(mContext);

		mRequestQueue = VolleyRequest.getInstance(context);
		mImageLoader = new ImageLoader(mRequestQueue, BitmapCache.getInstance(context));
	}
	
	/**
	 * Replaces the list reference without notifying, so notifyDataSetChanged must be called
	 * afterwards.
	 */
	public  void setList(ArrayList<Order> mlist){
		this.mLists=mlist;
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final MyItem myItem;

		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.item_order, parent, false);
			myItem = new MyItem();
			myItem.ivOrderItemImage = (ImageView) convertView.findViewById(R.id.id_order_item_image);

			myItem.tvProductName = (TextView) convertView.findViewById(R.id.id_order_item_product_name);
			myItem.tvOrderAttr1 = (TextView) convertView.findViewById(R.id.id_order_attr1);
			myItem.tvOrderAttr2 = (TextView) convertView.findViewById(R.id.id_order_attr2);
			myItem.tvOrderAttr3 = (TextView) convertView.findViewById(R.id.id_order_attr3);
			myItem.mIvIsSeckill=(ImageView) convertView.findViewById(R.id.iv_is_seckill);
			
			myItem.tvSpecification=(TextView) convertView.findViewById(R.id.tv_order_Specifications);
			myItem.llSpecification=(LinearLayout) convertView.findViewById(R.id.ll_specification);
			myItem.noDataRemind = (NoDataRemind) convertView.findViewById(R.id.ndr_show);
			
			
			convertView.setTag(myItem);
		} else {
			myItem = (MyItem) convertView.getTag();
		}
		// Wraps the whole bind. A bad entry, such as a position past the list end, only prints a
		// stack trace and returns the row with its old content.
		try {
			Order order = mLists.get(position);

			
			// 设置数据
			if (order.order_sn == null) {
				myItem.noDataRemind.setVisibility(View.VISIBLE);
			} else {
				myItem.noDataRemind.setVisibility(View.GONE);
				// 加载商品图片
				ImageListener mImgListener = ImageLoader.getImageListener(myItem.ivOrderItemImage, R.drawable.image_bg, R.drawable.image_bg);
				if (order.goods_img_url != null && !order.goods_img_url.equals("")) {
					mImageLoader.get(order.goods_img_url, mImgListener);
				} else {
					myItem.ivOrderItemImage.setImageResource(R.drawable.image_bg);
				}

				// 商品名称
				String productName = order.goods_name;
				// A promotion_number of 1 means flash sale: the name gets the 【秒杀】 prefix and the
				// seckill icon is shown. Any other value gets the 【抢购】 prefix and hides the icon.
				if(order.promotion_number==1){
					productName= "【秒杀】"+productName;
					myItem.mIvIsSeckill.setVisibility(View.VISIBLE);
				}else{
					productName= "【抢购】"+productName;
					myItem.mIvIsSeckill.setVisibility(View.GONE);
				}
				myItem.tvProductName.setText(productName);

				// 订单状态
				int color;
				// Awaiting payment, shipment or receipt use chengse; signed-for or used orders use
				// green; refunded or closed orders use text3; any unlisted status falls back to
				// chengse. The literal comes first in each equals, so a null status falls through
				// to the default instead of throwing.
				if ("待付款".equals(order.order_status) || "待发货".equals(order.order_status) || "待收货".equals(order.order_status)) {
					color = mContext.getResources().getColor(R.color.chengse);

				} else if ("已签收".equals(order.order_status) || "已消费".equals(order.order_status)) {
					color = mContext.getResources().getColor(R.color.green);

				} else if ("已退款".equals(order.order_status) || "交易已关闭".equals(order.order_status)) {
					color = mContext.getResources().getColor(R.color.text3);
				} else {
					color = mContext.getResources().getColor(R.color.chengse);
				}

				// The price always shows two decimals, so 12.5 displays as 12.50 and 3 as 3.00.
				DecimalFormat df = new DecimalFormat("0.00");
				myItem.tvOrderAttr1.setText(df.format(order.total_product_price));
				// Appending "" turns the quantity into text, so setText never takes a number as a
				// string resource id.
				myItem.tvOrderAttr2.setText(order.quantity + "");
				myItem.tvOrderAttr3.setText(order.order_status);
				myItem.tvOrderAttr3.setTextColor(color);
				
				//规格信息
				String specification = order.specification;
				//秒杀不添加，无规格信息的也不添加
				if(order.promotion_number==1||specification==null||"".equals(specification)){
					myItem.llSpecification.setVisibility(View.GONE);
				}else{
					myItem.llSpecification.setVisibility(View.VISIBLE);
					myItem.tvSpecification.setText(specification);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * Holder kept in each row's tag, with fields filled once at inflation.
	 */
	class MyItem {
		ImageView ivOrderItemImage;
		ImageView mIvIsSeckill;
		NoDataRemind noDataRemind;

		LinearLayout llSpecification;
		TextView tvSpecification,tvProductName, tvOrderAttr1, tvOrderAttr2, tvOrderAttr3;
	}

}

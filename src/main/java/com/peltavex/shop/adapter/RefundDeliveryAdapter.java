/*
 * Lists delivery companies, each row showing a company name and a logo loaded through Volley's
 * ImageLoader with the shared bitmap cache. Rows are recycled through a ViewHolder in the view
 * tag, and a null list makes the adapter report no rows.
 */
package com.peltavex.shop.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.peltavex.shop.entity.DeliveryCorp;
import com.peltavex.swifi.R;
import com.peltavex.swifi.network.VolleyRequest;
import com.peltavex.swifi.util.BitmapCache;

import java.util.List;

public class RefundDeliveryAdapter extends BaseAdapter {

	private List<DeliveryCorp> mList;

	private Context mContext;

	private ImageLoader mImageLoader;

	/**
	 * Static, so all instances share it, and every constructor call reassigns it.
	 */
	private static RequestQueue mRequestQueue;

	public RefundDeliveryAdapter(List<DeliveryCorp> list, Context context) {
		mList = list;
		mContext = context;
		mRequestQueue = VolleyRequest.getInstance(context);
		mImageLoader = new ImageLoader(mRequestQueue, BitmapCache.getInstance(context));
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list asks for no views.
		if (mList != null) {
			return mList.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		if (mList != null) {
			return mList.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Every item reports id 0.
		return 0;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated with a null parent, which is why InflateParams is suppressed; the root's
			// layout params are not resolved against any parent.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_delivery_corp, null);
			holder.ivDeliveryLogo = (ImageView) convertView.findViewById(R.id.iv_delivery_corp_icon);
			holder.tvDeliveryName = (TextView) convertView.findViewById(R.id.tv_delivery_corp_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvDeliveryName.setText(mList.get(position).delivery_corp_name);
		String logoUrl = mList.get(position).delivery_corp_logo;
		// Logs each bound logo URL at error level under the tag "ssss". String.valueOf prints
		// "null" when the URL is missing.
		Log.e("ssss", String.valueOf(logoUrl));
		ImageListener mImgListener = ImageLoader.getImageListener(holder.ivDeliveryLogo, R.drawable.image_bg, R.drawable.image_bg);
		// With a null or empty URL no request is made, and the image view keeps whatever it
		// already shows.
		if (logoUrl != null && !logoUrl.equals("")) {
			mImageLoader.get(logoUrl, mImgListener);
		}
		return convertView;
	}

	class ViewHolder {
		private ImageView ivDeliveryLogo;
		private TextView tvDeliveryName;
	}
}

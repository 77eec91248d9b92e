/*
 * Shows the photos chosen for a refund request in a grid, loading each path through the app's own
 * ImageLoader with three threads in LIFO order. Each position gets its own inflated view, which is
 * kept in mHolderlist and returned again on later calls instead of recycling convertView. Tapping
 * a photo's background removes that index from the activity's upload_refundImg_list and refreshes
 * the grid.
 */
package com.peltavex.shop.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.peltavex.shop.view.ApplyRefundActivity;
import com.peltavex.swifi.R;
import com.peltavex.swifi.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class RefundGridViewAdapter extends BaseAdapter {

	private List<String> mData;

	private ApplyRefundActivity mContext;

	private List<View> mHolderlist;

	/**
	 * Highest position that already has a view; -1 means none yet.
	 */
	private int mIndex = -1;

	private ImageLoader mImgloader;

	public RefundGridViewAdapter(ApplyRefundActivity context, List<String> data) {
		this.mContext = context;
		this.mData = data;
		mHolderlist = new ArrayList<View>();
		mImgloader = ImageLoader.getInstance(3, ImageLoader.Type.LIFO);
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		Holder holder = null;
		View itemView;
		// A position above mIndex is a first request, so a new view is inflated and appended.
		// mHolderlist index equals position only while positions are first requested in increasing
		// order.
		if (position > mIndex) {
			mIndex = position;
			itemView = LayoutInflater.from(mContext).inflate(R.layout.item_refund_img, null);
			holder = new Holder();
			holder.ivPhotoBg = (ImageView) itemView.findViewById(R.id.refund_imgs_item_bg);
			holder.ivPhoto = (ImageView) itemView.findViewById(R.id.refunds_item_image_real);
			itemView.setTag(holder);
			mHolderlist.add(itemView);

		} else {
			holder = (Holder) mHolderlist.get(position).getTag();
			itemView = mHolderlist.get(position);
		}

		String path = mData.get(position);
		// The image is reloaded on every call, including for a cached view.
		mImgloader.loadImage(path, holder.ivPhoto, false);
		// A new listener on each bind captures this call's position, so the index removed is the
		// tapped row's.
		holder.ivPhotoBg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// Removes by index from the activity's list. Exceptions, such as an index no
					// longer in range, are only printed.
					mContext.upload_refundImg_list.remove(position);
					notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

		return itemView;
	}

	class Holder {
		ImageView ivPhoto, ivPhotoBg;
	}
}

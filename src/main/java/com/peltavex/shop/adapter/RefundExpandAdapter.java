/*
 * Shows the progress states of a return as a vertical timeline in an expandable list that has
 * groups and no children. Each group row shows a state's name and time, plus a shipping address
 * line when the state carries a delivery center. The first row is drawn in green on white with its
 * connecting line hidden, and every later row is greyed with a different point image. Because rows
 * are recycled across positions, each bind sets the colours and visibilities it uses for that
 * position.
 */
package com.peltavex.shop.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltavex.shop.entity.DeliveryCenter;
import com.peltavex.shop.entity.RefundState;
import com.peltavex.swifi.R;

import java.util.List;

/**
 * 退货状态adapter
 */
public class RefundExpandAdapter extends BaseExpandableListAdapter {
	private LayoutInflater mInflater = null;
	private Context mContext;
	private List<RefundState> mList;

	public RefundExpandAdapter(Context context, List<RefundState> list) {
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContext = context;
		mList = list;
	}

	/**
	 * Children are never present: getChildrenCount returns 0, and these child methods return null
	 * or 0.
	 */
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		return null;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public int getGroupCount() {
		// One group row per refund state in the list.
		return mList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Position serves as the id; with hasStableIds false, the list does not rely on it across
		// data changes.
		return groupPosition;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// A null parent means no parent layout params are applied, hence the InflateParams
			// suppression.
			convertView = mInflater.inflate(R.layout.item_refund_status, null);
			// The address's own colour, which the first row takes back after a later row greyed it.
			holder.addressColors = ((TextView) convertView.findViewById(R.id.two_complete_addrs)).getTextColors();
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The views are looked up again on every bind; only addressColors is reused from the
		// cached holder.
		holder.tvStateName = (TextView) convertView.findViewById(R.id.two_status_name);

		holder.tvStateTime = (TextView) convertView.findViewById(R.id.two_complete_time);

		// 地址
		holder.tvAddress = (TextView) convertView.findViewById(R.id.two_complete_addrs);

		holder.tvPointLine = (TextView) convertView.findViewById(R.id.tiao);
		holder.ivPointImg = (ImageView) convertView.findViewById(R.id.refund_poi_img);

		// 设置数据
		holder.tvStateName.setText(mList.get(groupPosition).state_name);
		holder.tvStateTime.setText(mList.get(groupPosition).state_time);

		try {
			if (mList.get(groupPosition).deliveryCenter != null) {
				// 显示地址
				holder.tvAddress.setVisibility(View.VISIBLE);
				DeliveryCenter deliveryCenter = mList.get(groupPosition).deliveryCenter;
				// Address, consignor and phone are joined with runs of two and three spaces, so
				// "A", "B" and "C" become "A  B   C".
				holder.tvAddress.setText(deliveryCenter.address + "  "+deliveryCenter.consignor+"   " + deliveryCenter.moble);
			} else {
				// A recycled row may still show another state's address.
				holder.tvAddress.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 首项隐藏连线，其余项置灰
		if (groupPosition == 0) {
			// The top row has no line above its point, a white background, and green name and
			// time.
			holder.tvPointLine.setVisibility(View.GONE);
			convertView.setBackgroundColor(mContext.getResources().getColor(R.color.white));
			// A recycled row may have been greyed as a later row.
			holder.ivPointImg.setImageResource(R.drawable.points);
			holder.tvStateName.setTextColor(mContext.getResources().getColor(R.color.green));
			holder.tvStateTime.setTextColor(mContext.getResources().getColor(R.color.green));
			holder.tvAddress.setTextColor(holder.addressColors);
		} else {
			// Later rows show the connecting line and the grey point image, and all three texts
			// switch to text3.
			holder.tvPointLine.setVisibility(View.VISIBLE);
			holder.ivPointImg.setImageResource(R.drawable.lostpoi);
			holder.tvStateName.setTextColor(mContext.getResources().getColor(R.color.text3));
			holder.tvStateTime.setTextColor(mContext.getResources().getColor(R.color.text3));
			holder.tvAddress.setTextColor(mContext.getResources().getColor(R.color.text3));

			if (groupPosition == mList.size() - 1 && mList.size() == 1) {
				holder.tvPointLine.setVisibility(View.GONE);
				
			}
		}

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	/**
	 * Holds a row's views. addressColors is captured once at inflation from the layout's own
	 * address colour.
	 */
	private class ViewHolder {
		public TextView tvStateName, tvStateTime, tvAddress, tvPointLine;
		public ImageView ivPointImg;
		public ColorStateList addressColors;
	}
	
	
}

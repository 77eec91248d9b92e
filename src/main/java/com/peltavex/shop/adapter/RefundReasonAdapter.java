/*
 * Supplies a list view with one inflated row per refund reason, showing the reason's remark text.
 */
package com.peltavex.shop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.peltavex.shop.entity.RefundReason;
import com.peltavex.swifi.R;

import java.util.List;

/**
 * 退款原因列表Adapter: one row per reason the server offers, showing its remark.
 */
public class RefundReasonAdapter extends BaseAdapter {

    private List<RefundReason> mList;
    private LayoutInflater mInflater;

    public RefundReasonAdapter(Context context, List<RefundReason> list) {
        mList = list;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list shows as zero rows.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just its position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated with the parent so that layout parameters apply, but not attached, because
            // the list view attaches the row itself.
            convertView = mInflater.inflate(R.layout.item_refund_reason, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.reason_str)).setText(mList.get(position).remark);
        return convertView;
    }
}

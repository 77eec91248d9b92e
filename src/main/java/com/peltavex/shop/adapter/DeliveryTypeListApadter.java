/*
 * Lists DeliveryType options in delivery_type_item rows and marks the one whose delivery_num
 * equals the id given at construction. Rows are recycled through a MyView holder stored as the
 * view's tag. The selected id is set only in the constructor and has no setter, so the marked
 * choice cannot change over the adapter's life.
 */
package com.peltavex.shop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltavex.shop.entity.DeliveryType;
import com.peltavex.swifi.R;

import java.util.ArrayList;
import java.util.List;

/**
 *配送方式选择Adapter
 */
public class DeliveryTypeListApadter extends BaseAdapter{
    
    private List<DeliveryType> mLists = new ArrayList<DeliveryType>();
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private String mDeliveryId;
    
    public DeliveryTypeListApadter(Context context, List<DeliveryType> deliveryTypes, String deliveryId) {
        this.mContext = context;
        this.mLists = deliveryTypes;
        // Each item's delivery_num is compared against this id; when no item matches, no row shows
        // the check icon.
        this.mDeliveryId = deliveryId;
        this.mLayoutInflater = LayoutInflater.from(mContext);
    }
    
    public void setList(List<DeliveryType> lists) {
        this.mLists = lists;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        DeliveryType deliveryType = mLists.get(position);
        final MyView myView;
        if (convertView == null) {
            myView = new MyView();
            convertView = mLayoutInflater.inflate(R.layout.delivery_type_item, parent, false);
            myView.tvDeliverName = (TextView) convertView.findViewById(R.id.tv_deliver_name);
            myView.ivIsChoose = (ImageView)convertView.findViewById(R.id.iv_is_choose);
            convertView.setTag(myView);
        } else {
            myView = (MyView) convertView.getTag();
        }
        myView.tvDeliverName.setText(deliveryType.delivery_name);
        // For the chosen row the life_ok drawable is set as the icon background on every bind. The
        // else branch hides the icon so that a recycled row that was once the chosen one does not
        // keep the mark.
        if(deliveryType.delivery_num.equals(mDeliveryId)){//配送方式为用户已选择的
            myView.ivIsChoose.setVisibility(View.VISIBLE);
            myView.ivIsChoose.setBackgroundResource(R.drawable.life_ok);
        }else{
            myView.ivIsChoose.setVisibility(View.GONE);
        }
        return convertView;
    }
    
    class MyView{
        ImageView ivIsChoose;
        TextView tvDeliverName;
    }
}

/*
 * Binds a list of Receiver entries to item_receiver rows for a ListView. getView inflates a row
 * only when no recycled view is passed in. It caches the row's three TextViews and its
 * default-marker ImageView in a MyView kept as the view's tag. It then fills address, name and
 * mobile from the Receiver at that position. Every call reads the list reference given to the
 * constructor or setList.
 */
package com.peltavex.shop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltavex.shop.entity.Receiver;
import com.peltavex.swifi.R;

import java.util.ArrayList;

/**
 * 收货地址Adapter
 *
 */
public class AddressListApadter extends BaseAdapter{
    
    private ArrayList<Receiver> mLists = new ArrayList<Receiver>();
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    
    public AddressListApadter(Context context, ArrayList<Receiver> lists) {
        this.mContext = context;
        this.mLists = lists;
        this.mLayoutInflater = LayoutInflater.from(mContext);
    }
    
    /**
     * Swaps the list reference, and getCount and getView read the new list on their next call.
     */
    public void setList(ArrayList<Receiver> lists) {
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
        // The position doubles as the id, so an id matches the same receiver only while the list
        // order stays unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Receiver receiver = mLists.get(position);
        final MyView myView;
        if (convertView == null) {
            myView = new MyView();
            convertView = mLayoutInflater.inflate(R.layout.item_receiver, parent, false);
            myView.tvShopAddress = (TextView) convertView.findViewById(R.id.id_shop_address);
            myView.tvShopName = (TextView) convertView.findViewById(R.id.id_shop_name);
            myView.tvShopMobile = (TextView) convertView.findViewById(R.id.id_shop_mobile);
            myView.ivIsDefault = (ImageView) convertView.findViewById(R.id.is_default);
            convertView.setTag(myView);
        } else {
            myView = (MyView) convertView.getTag();
        }
        myView.tvShopAddress.setText(receiver.address);
        myView.tvShopName.setText(receiver.ship_name);
        myView.tvShopMobile.setText(receiver.mobile);
        // Both branches set the visibility because a recycled row may still show the marker from
        // the receiver it held before.
        if(receiver.is_default){
            myView.ivIsDefault.setVisibility(View.VISIBLE);
            
        }else{
            myView.ivIsDefault.setVisibility(View.GONE);
        }
        return convertView;
    }
    
    /**
     * Row view cache stored in the view's tag, so findViewById runs once per inflated row.
     */
    class MyView{
        TextView tvShopAddress,tvShopName,tvShopMobile;
        ImageView ivIsDefault;
    }
}

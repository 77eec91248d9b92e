/*
 * Shows the delivery options supplied by the caller and returns the one the user picks.
 * getIntentParams parses the Gson-encoded list from the "bundle" extra before the adapter is
 * built. A tap sets RESULT_OK with the option's delivery_num and delivery_name, then finishes.
 */
package com.peltavex.shop.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.peltavex.shop.adapter.DeliveryTypeListApadter;
import com.peltavex.shop.entity.DeliveryListObject;
import com.peltavex.shop.entity.DeliveryType;
import com.peltavex.swifi.R;
import com.peltavex.swifi.activity.HkActivity;
import com.peltavex.swifi.view.TitleBar;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

public class DeliveryTypeActivity extends HkActivity implements AdapterView.OnItemClickListener {

    private TitleBar mTitleBar;
    private PullToRefreshListView mLvDeliveryType;
    private String mDeliveryId;
    private List<DeliveryType> mDeliveryTypes;
    private DeliveryTypeListApadter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before the adapter is constructed below, because it fills mDeliveryTypes and
        // mDeliveryId.
        getIntentParams();
        setContentView(R.layout.activity_delivety_type);
        mTitleBar = (TitleBar) findViewById(R.id.tb_delivery_type);
        mLvDeliveryType = (PullToRefreshListView) findViewById(R.id.lv_delivry_type);
        mTitleBar.setLeftIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mAdapter = new DeliveryTypeListApadter(this, mDeliveryTypes, mDeliveryId);
        mLvDeliveryType.setAdapter(mAdapter);
        mLvDeliveryType.setOnItemClickListener(this);
    }

    private void getIntentParams() {
        Bundle bundle = getIntent().getBundleExtra("bundle");

        // Current delivery id, handed to the adapter together with the list.
        mDeliveryId = bundle.getString("deliveryNum");
        String deliveryStr = bundle.getString("deliveryStr");

        Gson gson = new Gson();
        // deliveryStr is expected to be JSON for a DeliveryListObject whose list field holds the
        // options.
        DeliveryListObject deliveryListObject = gson.fromJson(deliveryStr, DeliveryListObject.class);
        mDeliveryTypes = deliveryListObject.list;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item comes from the clicked AdapterView, so the position is resolved against the
        // same adapter that reported the click.
        DeliveryType deliveryType = (DeliveryType) parent.getItemAtPosition(position);
        Intent intent = new Intent();
        intent.putExtra("id", deliveryType.delivery_num);
        intent.putExtra("name", deliveryType.delivery_name);
        // The caller receives the choice under "id" and "name".
        setResult(RESULT_OK, intent);
        finish();
    }

}

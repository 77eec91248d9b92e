/*
 * Three text views stand for province, city and district. Tapping one lists that level's regions
 * under the choice above it. A pick fills that level, clears the levels below, and opens the next
 * list, until a district pick returns the result. mChosen and mLevelViews run in the same level
 * order and must have the same length. Region lists come from RegionDao, which is opened in
 * onCreate and closed in onDestroy.
 */
package com.peltavex.swifi.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.peltavex.swifi.R;
import com.peltavex.swifi.db.RegionDao;
import com.peltavex.swifi.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择省市区: the province, then its city, then its district, each from a list. Picking the district
 * returns "areaCode" (the district's code) and "areaName" (the three names) to the caller. An
 * "areaCode" extra shows that region's names first.
 */
public class EditAddressActivity extends HkActivity implements View.OnClickListener {

    private RegionDao mRegionDao;
    /** The chosen province, city and district; null where nothing is chosen yet. */
    private RegionDao.KeyValue[] mChosen = new RegionDao.KeyValue[3];
    private TextView[] mLevelViews;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_addres);
        TitleBar titleBar = (TitleBar) findViewById(R.id.titlebar_activity_edit_address);
        titleBar.setLeftIconVisibility(true);
        titleBar.setLeftIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mLevelViews = new TextView[] { (TextView) findViewById(R.id.tvProvince_activity_edit_address),
                (TextView) findViewById(R.id.tvCity_activity_edit_address),
                (TextView) findViewById(R.id.tvCounty_activity_edit_address) };
        for (TextView view : mLevelViews) {
            view.setOnClickListener(this);
        }
        mRegionDao = new RegionDao(this);
        String areaCode = getIntent().getStringExtra("areaCode");
        if (areaCode != null) {
            for (RegionDao.KeyValue kv : mRegionDao.getRegionByCode(areaCode)) {
                // The level comes from the code length: 2 characters give level 0, 4 give 1, 6
                // give 2. Entries must arrive province first, because each choose clears the
                // levels below it.
                choose(kv.key.length() / 2 - 1, kv);
            }
        }
    }

    @Override
    public void onClick(View v) {
        for (int level = 0; level < mLevelViews.length; level++) {
            if (v == mLevelViews[level]) {
                showChoices(level);
            }
        }
    }

    /** Lists the regions of a level under the one chosen above it. */
    private void showChoices(final int level) {
        // A level cannot be opened before the one above it is chosen; tapping city with no
        // province does nothing.
        if (level > 0 && mChosen[level - 1] == null) {
            return;
        }
        // The province list is asked for with an empty parent code.
        final List<RegionDao.KeyValue> regions = mRegionDao.getSubRegions(level == 0 ? "" : mChosen[level - 1].key);
        String[] names = new String[regions.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = regions.get(i).value;
        }
        // The click indexes the same captured list the dialog shows, so which maps to the right
        // region.
        new AlertDialog.Builder(this).setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                choose(level, regions.get(which));
                // Otherwise the next dialog opens at once, so one tap on province can walk through
                // all three levels.
                if (level == mLevelViews.length - 1) {
                    returnArea();
                } else {
                    showChoices(level + 1);
                }
            }
        }).show();
    }

    /** Takes a region for a level and clears the levels under it. */
    private void choose(int level, RegionDao.KeyValue region) {
        mChosen[level] = region;
        mLevelViews[level].setText(region.value);
        for (int i = level + 1; i < mChosen.length; i++) {
            mChosen[i] = null;
            mLevelViews[i].setText("");
        }
    }

    private void returnArea() {
        // Only reached after a district pick, so all three entries are set. Repeated names are
        // dropped: province "A", city "A", district "B" give "AB".
        List<String> names = new ArrayList<String>();
        for (RegionDao.KeyValue kv : mChosen) {
            if (!names.contains(kv.value)) {
                names.add(kv.value);
            }
        }
        Intent intent = new Intent();
        // The returned code is the district's key alone.
        intent.putExtra("areaCode", mChosen[mChosen.length - 1].key);
        intent.putExtra("areaName", TextUtils.join("", names));
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        // The database is closed before the activity is torn down.
        mRegionDao.closeDB();
        super.onDestroy();
    }
}

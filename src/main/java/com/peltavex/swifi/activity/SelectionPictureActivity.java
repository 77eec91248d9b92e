/*
 * In onCreate, reads every image path from MediaStore's external images, newest DATE_MODIFIED
 * first, into mPaths. A grid then shows them through an adapter that reads the same list.
 * Thumbnails load through ImageLoader. Tapping a cell sets RESULT_OK with that path in the "file"
 * extra and finishes. The back icon goes through onBackPressed, so the caller gets RESULT_CANCELED
 * with no data.
 */
package com.peltavex.swifi.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.peltavex.swifi.R;
import com.peltavex.swifi.util.ImageLoader;
import com.peltavex.swifi.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择图片: a grid of the pictures on the device, newest first. Tapping one returns its path as the
 * "file" extra; the "title" extra is the screen's title.
 */
public class SelectionPictureActivity extends HkActivity implements AdapterView.OnItemClickListener {

    /**
     * Filled once in onCreate and not changed afterwards; grid position i is index i here.
     */
    private final List<String> mPaths = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_wall);
        TitleBar titleBar = (TitleBar) findViewById(R.id.titlebar_activity_selection_picture);
        titleBar.setTitle(getIntent().getStringExtra("title"));
        titleBar.setLeftIconVisibility(true);
        titleBar.setLeftIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Only the DATA column is requested, so cursor column 0 is the file path.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media.DATA }, null, null, MediaStore.Images.Media.DATE_MODIFIED + " desc");
        // A null cursor leaves the list empty and the grid shows no cells.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                mPaths.add(cursor.getString(0));
            }
            cursor.close();
        }
        GridView grid = (GridView) findViewById(R.id.photo_wall_grid);
        grid.setAdapter(new PhotoAdapter());
        grid.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        intent.putExtra("file", mPaths.get(position));
        setResult(RESULT_OK, intent);
        finish();
    }

    private class PhotoAdapter extends BaseAdapter {
        /**
         * Created once per adapter with 3 and Type.LIFO, and used for every cell.
         */
        private final ImageLoader mLoader = ImageLoader.getInstance(3, ImageLoader.Type.LIFO);

        @Override
        public int getCount() {
            return mPaths.size();
        }

        @Override
        public Object getItem(int position) {
            return mPaths.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, and loadImage runs on every bind, so a reused ImageView is
            // pointed at the new position's path.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.photo_wall_item, parent, false);
            }
            mLoader.loadImage(mPaths.get(position), (ImageView) convertView.findViewById(R.id.photo_wall_item_photo), false);
            return convertView;
        }
    }
}

/*
 * Shows a list of recommended apps in a list view. Each row gets an icon loaded over the network
 * through Volley, the app name, and the download count with a fixed text suffix. Recycled rows
 * keep their child views in a HolderView stored as the row's tag, so the lookups run once per
 * inflated row.
 */
package com.peltavex.swifi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.peltavex.swifi.R;
import com.peltavex.swifi.model.DownloadAppInfo;
import com.peltavex.swifi.network.VolleyRequest;
import com.peltavex.swifi.util.BitmapCache;

import java.util.List;

public class RecommendAppAdapter extends BaseAdapter {
    private Context mContext;
    private List<DownloadAppInfo> mListData;

    public RecommendAppAdapter(Context cxt, List<DownloadAppInfo> data) {
        mContext = cxt;
        mListData = data;
    }

    public int getCount() {
        // A null list reports zero rows, so the list asks for no views or items.
        return mListData == null ? 0 : mListData.size();
    }

    public DownloadAppInfo getItem(int position) {
        return mListData.get(position);
    }

    public long getItemId(int position) {
        // The row position is used as the id, so ids change when the list changes.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        HolderView holderView = null;
        // A row is inflated and its holder built only when the list has no recycled view to reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.recommend_app_itemlayout,
                    null);
            holderView = new HolderView();
            holderView.ivAppIcon = (ImageView)
                    convertView.findViewById(R.id.ivAppIcon_recommend_app_itemlayout);
            holderView.tvAppName = (TextView)
                    convertView.findViewById(R.id.tvAppName_recommend_app_itemlayout);
            holderView.tvAppHot = (TextView)
                    convertView.findViewById(R.id.tvAppHot_recommend_app_itemlayout);
            convertView.setTag(holderView);
        } else {
            holderView = (RecommendAppAdapter.HolderView) convertView.getTag();
        }
        RequestQueue mQueue = VolleyRequest.getInstance(mContext);
        // A new ImageLoader is built on each bind over the queue and the cache that the
        // getInstance calls return.
        ImageLoader imageLoader = new ImageLoader(mQueue, BitmapCache.getInstance(mContext));
        // image_bg is shown while the icon loads and stays if loading fails.
        ImageLoader.ImageListener imgListener = ImageLoader.getImageListener(holderView.ivAppIcon,
                R.drawable.image_bg, R.drawable.image_bg);
        imageLoader.get(getItem(position).icon, imgListener);
        holderView.tvAppName.setText(getItem(position).name);
        holderView.tvAppHot.setText(getItem(position).downloadCount + "次下载");
        return convertView;
    }

    public static final class HolderView {
        public ImageView ivAppIcon;
        public TextView tvAppName;
        public TextView tvAppHot;
    }
}

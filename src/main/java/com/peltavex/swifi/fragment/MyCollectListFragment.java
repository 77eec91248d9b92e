/*
 * Shows the user's saved collection items as a pull-to-refresh list filled from the local
 * CollectCacheDao cache. The cache is read into collectList in onCreate (when a collect id was
 * set), on each onResume and on every pull, and most of these reads hand a new CollectAdapter to
 * the list view. A tap saves the scroll position and opens GalleryActivity or WebActivity based on
 * the item's subType; onResume restores that position on return. A long press asks for
 * confirmation in a DeleteDialog, then removes the item from the list and the cache and tells the
 * server through removeCollect.
 */
package com.peltavex.swifi.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.peltavex.swifi.R;
import com.peltavex.swifi.activity.GalleryActivity;
import com.peltavex.swifi.activity.WebActivity;
import com.peltavex.swifi.db.CollectCacheDao;
import com.peltavex.swifi.model.BaseResponseObject;
import com.peltavex.swifi.model.CollectInfo;
import com.peltavex.swifi.model.CollectRequestBody;
import com.peltavex.swifi.model.ResponseHeader;
import com.peltavex.swifi.network.WebServiceIf;
import com.peltavex.swifi.util.ToastUtil;
import com.peltavex.swifi.view.DeleteDialog;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

/**
 * @Description: 收藏列表
 */
public class MyCollectListFragment extends Fragment {
    /**
     * Its getRefreshableView is the inner ListView that scroll state is saved from and restored
     * to.
     */
    private PullToRefreshListView mPTRListView;
    private CollectAdapter collectAdapter;
    /**
     * Shared by the listeners and the adapter, and replaced rather than cleared on each reload, so
     * an adapter built earlier keeps the old list; that is why reloads also build a new adapter.
     */
    private ArrayList<CollectInfo> collectList;
    /**
     * Must be non-empty before onCreate for the first cache load to run there; set through
     * setCollectTypeId.
     */
    public String mCollectId = "";
    /**
     * Scroll state of the inner ListView, captured on an item tap and reapplied in onResume.
     */
    private Parcelable state;
    /**
     * Set true by a pull; getCollectFromLocal reads it to decide whether to swap the adapter and
     * end the refresh animation.
     */
    private boolean mIsRefreshing = false; // 是否正在刷新
    /**
     * Kept in a field so the dialog's own click listener can dismiss it.
     */
    private DeleteDialog dialog;
    /**
     * Values 1 to 3 match the subType cases in the item click switch, and TYPE_AD is compared with
     * mainType in getItemViewType.
     */
    private static final int TYPE_PICTURE = 1; // 类型1为图片
    private static final int TYPE_AD = 2; // 类型2为广告
    private static final int TYPE_TOPIC = 3;// 类型3为美文

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateView, so a list loaded here is what initLayout gives its
        // first adapter; with no id, collectList stays null and that adapter reports zero rows.
        if (!TextUtils.isEmpty(mCollectId)) {
            getCollectFromLocal();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return initLayout(inflater, container);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-read on every resume, so the list reflects the cache after returning from any
        // activity opened from it.
        collectList = CollectCacheDao.getCollect(getActivity());
        // Rebuilds the adapter unless the cache is empty and no adapter exists yet.
        if (!collectList.isEmpty() || collectAdapter != null) {
            collectAdapter = new CollectAdapter(getActivity(), collectList);
            mPTRListView.setAdapter(collectAdapter);
            if (state != null) {
                // Puts the list back at the scroll position saved when an item was tapped.
                mPTRListView.getRefreshableView().onRestoreInstanceState(state);
            }
        }
    }

    protected View initLayout(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_collect_list, container, false);
        mPTRListView = (PullToRefreshListView) view.findViewById(R.id.listview_collect_list);
        TextView emptyView = (TextView) view.findViewById(R.id.tv_remind);
        // collectList may still be null here; getCount treats null as zero rows.
        collectAdapter = new CollectAdapter(getActivity(), collectList);
        mPTRListView.setAdapter(collectAdapter);
        // tv_remind is shown in place of the list while the adapter has no rows.
        mPTRListView.setEmptyView(emptyView);
        mPTRListView.setPullToRefreshOverScrollEnabled(false);
        collectAdapter.notifyDataSetChanged();
        mPTRListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // The flag tells getCollectFromLocal to swap in a new adapter and finish the pull.
                mIsRefreshing = true;
                getCollectFromLocal();
            }
        });
        mPTRListView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                String mTitle = "删除收藏";
                dialog = new DeleteDialog(getActivity(), R.style.delete_dialog, mTitle, new DeleteDialog.LeaveMyDialogListener() {

                    @Override
                    public void onClick(View view) {
                        switch (view.getId()) {
                        case R.id.tv_cancel_collect:
                            dialog.dismiss();
                            break;
                        case R.id.tv_confirm_collect:
                            // The row position is one more than the data index, so a long press on
                            // position 3 removes collectList element 2.
                            CollectInfo collection = collectList.get(position - 1);
                            // The item leaves the list and the adapter before the cache and server
                            // removal; a failed server call shows a toast but does not bring the
                            // item back.
                            collectList.remove(position - 1);
                            collectAdapter.notifyDataSetChanged();
                            CollectCacheDao.deleteData(getActivity(), collection.id);
                            removeCollect(collection.id, collection.mainType, collection.subType);
                            dialog.dismiss();
                            break;

                        default:
                            break;
                        }

                    }
                });
                dialog.show();
                return true;
            }
        });
        mPTRListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Saved before leaving, so onResume can restore the scroll position.
                state = mPTRListView.getRefreshableView().onSaveInstanceState();
                // id is the value from getItemId, which is the adapter position, so it indexes
                // collectList directly.
                CollectInfo collectNewsInfo = (CollectInfo) collectAdapter.getItem((int) id);
                if(collectNewsInfo != null){
                   String type = collectNewsInfo.subType;
                   int newsType = 0 ;
                   // A null or empty subType leaves newsType 0, which falls to the default branch;
                   // a non-numeric value makes Integer.valueOf throw NumberFormatException.
                   if(type != null && !TextUtils.isEmpty(type)){
                       newsType = Integer.valueOf(type);
                    }
                   Intent intent = new Intent();
                   // 1 and 3 open GalleryActivity with a title, 2 opens WebActivity without one,
                   // and any other value opens WebActivity with a title; every branch does nothing
                   // when url is empty.
                   switch (newsType) {
                    case 1:
                        if (!TextUtils.isEmpty(collectNewsInfo.url)) {
                            intent.putExtra("id", collectNewsInfo.id);
                            intent.putExtra("mainType", collectNewsInfo.mainType);
                            intent.putExtra("subType", collectNewsInfo.subType);
                            intent.putExtra("url", collectNewsInfo.url);
                            intent.putExtra("title", collectNewsInfo.title);
                            intent.setClass(getActivity(), GalleryActivity.class);
                            startActivity(intent);
                        }
                        break;
                    case 2:
                        if(!TextUtils.isEmpty(collectNewsInfo.url)){
                            intent.setClass(getActivity(), WebActivity.class);
                            intent.putExtra("id", collectNewsInfo.id);
                            intent.putExtra("url", collectNewsInfo.url);
                            intent.putExtra("mainType", collectNewsInfo.mainType);
                            intent.putExtra("subType", collectNewsInfo.subType);
                            startActivity(intent);
                        }
                        break;
                    case 3:
                        if (!TextUtils.isEmpty(collectNewsInfo.url)) {
                            intent.setClass(getActivity(), GalleryActivity.class);
                            intent.putExtra("id", collectNewsInfo.id);
                            intent.putExtra("mainType", collectNewsInfo.mainType);
                            intent.putExtra("subType", collectNewsInfo.subType);
                            intent.putExtra("url", collectNewsInfo.url);
                            intent.putExtra("title", collectNewsInfo.title);
                            startActivity(intent);
                        }
                        break;
                    default:
                        if(!TextUtils.isEmpty(collectNewsInfo.url)){
                            intent.setClass(getActivity(), WebActivity.class);
                            intent.putExtra("id", collectNewsInfo.id);
                            intent.putExtra("mainType", collectNewsInfo.mainType);
                            intent.putExtra("subType", collectNewsInfo.subType);
                            intent.putExtra("title", collectNewsInfo.title);
                            intent.putExtra("url", collectNewsInfo.url);
                            startActivity(intent);
                        }
                        break;
                    }

                   
                }
 
            }
        });

        return view;

    }

    /**
     * Stores the id that onCreate checks, so it must be called before the fragment is created for
     * the cache to load there; every call overwrites mCollectId, even with an equal or empty id.
     */
    public void setCollectTypeId(String id) {
        if (!TextUtils.isEmpty(mCollectId)) {
            if (mCollectId.equals(id)) { // 已经是此项不用更新
            }
        }
        mCollectId = id;
    }

    /* 取消收藏 */
    private void removeCollect(String mId, String mMainType, String mSubType) {

        // Built from the removed item's id and types; status is fixed at "1" for every removal.
        CollectRequestBody collectRequestBody = new CollectRequestBody();
        collectRequestBody.id = mId;
        collectRequestBody.mainType = mMainType;
        collectRequestBody.subType = mSubType;
        collectRequestBody.status = "1";
        WebServiceIf.IResponseCallback collectCallbackIf = new WebServiceIf.IResponseCallback() {
            @Override
            public void onResponse(String response) {
                // Only a header ret of "0" gives the success toast; other ret values and a null
                // header pass silently.
                if (response != null) {
                    Gson gs = new Gson();
                    BaseResponseObject rsp = gs.fromJson(response, BaseResponseObject.class);
                    ResponseHeader mresponseHeader = rsp.header;
                    if (mresponseHeader != null) {
                        if ("0".equals(mresponseHeader.ret)) {
                            // 取消收藏成功
                            ToastUtil.showToast(getActivity(), R.string.remove_collect_success);
                        }
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or server errors show a generic failure toast; the cache deletion
                // already done stays.
                ToastUtil.showToast(getActivity(), R.string.request_fail_warning);
            }
        };

        WebServiceIf.collect(getActivity(), collectRequestBody, collectCallbackIf);
    }

    private void getCollectFromLocal() {
        // A null or empty read becomes a fresh empty list, so callers never get null from here.
        collectList = CollectCacheDao.getCollect(getActivity());
        if (collectList == null || collectList.isEmpty()) {
            collectList = new ArrayList<CollectInfo>();
        }
        // When called from onCreate the flag is false, so only collectList is set and initLayout
        // builds the adapter from it.
        if (mIsRefreshing) {
            // A pull gives the adapter the reloaded list, as onResume does.
            collectAdapter = new CollectAdapter(getActivity(), collectList);
            mPTRListView.setAdapter(collectAdapter);
            // The refresh animation ends after a fixed 1000 ms delay, because the cache read above
            // has already finished.
            mPTRListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPTRListView.onRefreshComplete();
                }
            }, 1000);
        }
    }

    /**
     * Bound to the one list reference passed to its constructor; a reloaded collectList needs a
     * new adapter.
     */
    class CollectAdapter extends BaseAdapter {

        public static final int ITEM_VIEW_TYPE_NEWS = 0; // 新闻
        public static final int ITEM_VIEW_TYPE_PRODUCTS = 1; // 美文
        public static final int ITEM_VIEW_TYPE_APP = 2; // 应用

        private Context mContext;
        private ArrayList<CollectInfo> mList;

        public CollectAdapter(Context context, ArrayList<CollectInfo> list) {
            mContext = context;
            mList = list;

        }

        public int getCount() {
            // A null list counts as zero rows.
            return mList == null ? 0 : mList.size();
        }

        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        public Object getItem(int position) {
            // A null entry returns a new, blank CollectInfo instead of null.
            return mList.get(position) == null ? new CollectInfo() : mList.get(position);
        }
        
        public int getItemViewType(int position) {
            // A mainType of "0" or empty gives NEWS, "2" (TYPE_AD) gives APP, and any other
            // number, for example "5", gives PRODUCTS (1).
            int type = ITEM_VIEW_TYPE_NEWS;
            if (mList.get(position) != null) {
                CollectInfo collectNewsInfo = mList.get(position);
                String mainType = collectNewsInfo.getMainType();
                if(!TextUtils.isEmpty(mainType)){
                    if( Integer.valueOf(mainType) == 0){
                        type = ITEM_VIEW_TYPE_NEWS;
                    }else if(Integer.valueOf(mainType) == TYPE_AD){
                        type = ITEM_VIEW_TYPE_APP;
                    }else{
                        type = ITEM_VIEW_TYPE_PRODUCTS;
                    }
                }
            }
            return type;
        }
        
        public long getItemId(int position) {
            return position;
        }
    
       @Override
       public View getView(int position, View convertView, ViewGroup parent) {
           CollectViewHolder viewHolder ;
           // Rows are recycled: a new row inflates the layout and stores its holder as the tag,
           // while a reused row reads the holder back, so findViewById runs once per row view.
           if(convertView == null){
               viewHolder = new CollectViewHolder();
               convertView = LayoutInflater.from(mContext).inflate(R.layout.collect_news_item, parent, false);
               viewHolder.tv_introduce = (TextView) convertView.findViewById(R.id.collect_news_item);
               convertView.setTag(viewHolder);
           }else{
               viewHolder = (CollectViewHolder) convertView.getTag();
           }
           // Only the title is shown, for every item type.
           String title_news = mList.get(position).title;
           viewHolder.tv_introduce.setText(title_news);
           return convertView;
       }
    }

    /**
     * Holds the title TextView of one inflated row and is stored as that row's tag.
     */
    static class CollectViewHolder {
        TextView tv_introduce;
    }

}

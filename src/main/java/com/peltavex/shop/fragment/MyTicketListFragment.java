/*
 * Shows a paged, pull-to-refresh list of the user's tickets for one status, fetched through
 * WebServiceIf and drawn by an inner BaseAdapter. onResume loads the first page, using an empty
 * start id, when the fragment is first shown or the last load is over an hour old. Reaching the
 * last row asks for the next page, starting after the last loaded ticket, while mHaveNext is "1"
 * and no page load is running. Gson parses each response, and refreshTicketList then replaces or
 * extends mList, the list the adapter reads directly. Tapping a ticket that has a goods id opens
 * its goods detail.
 */
package com.peltavex.shop.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.peltavex.shop.custom.NoDataRemind;
import com.peltavex.shop.entity.GoodsDetailRequestBody;
import com.peltavex.shop.entity.MyTicketListRequestBody;
import com.peltavex.shop.entity.MyTicketListResponseObject;
import com.peltavex.shop.entity.Ticket;
import com.peltavex.shop.utils.DateUtils;
import com.peltavex.shop.utils.GoodsUtils;
import com.peltavex.swifi.R;
import com.peltavex.swifi.model.ResponseHeader;
import com.peltavex.swifi.network.VolleyRequest;
import com.peltavex.swifi.network.WebServiceIf;
import com.peltavex.swifi.util.BitmapCache;
import com.peltavex.swifi.util.DateUtil;
import com.peltavex.swifi.util.ToastUtil;
import com.peltavex.swifi.view.LoadingDialog;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 我的消费券Fragment
 *
 */
public class MyTicketListFragment extends Fragment implements AdapterView.OnItemClickListener{

	// 消费券状态码
	public static final String TYPE_NOT_USED = "0";
	
	// 消费券状态码
	public static final String TYPE_USED = "1";
	/**
	 * Sent as ticket_status with every request and read by the adapter to pick the used or usable
	 * labels; stays TYPE_USED unless arguments override it.
	 */
	private String mType=TYPE_USED;
	private PullToRefreshListView mPTRListView;
	private ListAdapter mListApadter;
	/**
	 * "1" from the last successful response means another page exists; it is null until then, so
	 * scrolling before the first response requests nothing.
	 */
	private String mHaveNext;
	/**
	 * Set only when a next-page request starts and cleared by both callbacks, so repeated
	 * last-item events don't send duplicate page requests.
	 */
	private boolean mIsRefreshing = false;
	//列表的数据集合
	private ArrayList<Ticket> mList = new ArrayList<Ticket>();
	/**
	 * Stays true until the first response or error, which makes onResume load the first page when
	 * the fragment is first shown.
	 */
	private boolean mNeedRefresh = true;
	/**
	 * Seeded with the view's creation time, then updated only by a non-empty first page; onResume
	 * measures its one-hour limit from here.
	 */
	private long mFreshTime = 0;
	
	// 图片缓存实例。
	private ImageLoader mImageLoader;
	// Volley请求队列实例。
	private RequestQueue mRequestQueue;

	// The system rebuilds a restored fragment with this constructor; its type comes from the arguments.
	public MyTicketListFragment() {
	}

	//构造方法
	public MyTicketListFragment(String type) {
		mType=type;
		Bundle args = new Bundle();
		args.putString("type", type);
		setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// A fragment made with the empty constructor and no arguments keeps the default TYPE_USED.
		if (getArguments() != null) {
			mType = getArguments().getString("type");
		}
		mRequestQueue = VolleyRequest.getInstance(getActivity());
		mImageLoader = new ImageLoader(mRequestQueue, BitmapCache.getInstance(getActivity()));
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_ticket, container, false);
		mPTRListView = (PullToRefreshListView)view.findViewById(R.id.ptf_ticket_list);
		mPTRListView.setPullToRefreshOverScrollEnabled(false);
		// The adapter holds mList itself, so changes made in refreshTicketList appear after
		// notifyDataSetChanged.
		mListApadter = new ListAdapter(getActivity(),mList);
		mPTRListView.setAdapter(mListApadter);
		mFreshTime = System.currentTimeMillis();
		//设置listview的刷新
		mPTRListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// An empty start id requests the first page, whose response replaces mList.
				getTicketList("");
			}
		});
		//设置listview的滚动
		mPTRListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			
			@Override
			public void onLastItemVisible() {
				int curCount = mListApadter.getCount();
				// The next page starts after the last shown ticket's id. Otherwise the toast
				// appears only when real tickets are listed, not the empty-page placeholder.
				if ("1".equals(mHaveNext) && mIsRefreshing == false) {
					Ticket ticket = (Ticket) mListApadter.getItem(curCount - 1);
					getTicketList(ticket.ticket_id);
					// Volley delivers the callbacks later, so this flag blocks further page
					// requests until one of them clears it.
					mIsRefreshing = true;
				} else if (mIsRefreshing == false && !mList.isEmpty() && mList.get(0).goods_id != null){
					ToastUtil.showToast(getActivity(), R.string.no_more_item);
				}
			}
		});
		mPTRListView.getLoadingLayoutProxy().setLastUpdatedLabel("更新于:" + DateUtil.getRelativeTimeSpanString(mFreshTime));
		mPTRListView.setOnItemClickListener(this);
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		//如果上次加载时间超过一个小时  或者 是第一次打开
		if((DateUtil.overOneHour(mFreshTime) && mFreshTime != 0) || mNeedRefresh){
			// Shows the refresh header without scrolling; setRefreshing does not run the refresh
			// listener, so the first page is requested here.
			mPTRListView.setRefreshing(false);
			getTicketList("");
		}else{
			mListApadter.notifyDataSetChanged();
		}
	}

	
	/**
	 * Requests one page with status mType starting after startId, and shows a loading dialog until
	 * a callback dismisses it. An empty startId marks a first-page load, which onResponse uses to
	 * choose replace or append.
	 */
	private void getTicketList(String startId){
		Dialog dialog = LoadingDialog.createLoadingDialog(getActivity());
		dialog.show();
		MyTicketListRequestBody body = new MyTicketListRequestBody();
		//消费券状态:已消费和未消费
		body.ticket_status = mType;
		//本次拉取的列表的开始 消费券id，第一次为空
		body.start = startId;
		//回调接口
		WebServiceIf.IResponseCallback callbackIf = new WebServiceIf.IResponseCallback() {
			
			@Override
			public void onResponse(String response) {
				// Both callbacks first end the pull animation, clear the paging flag and drop
				// mNeedRefresh, so an empty or failed response still allows further loads and
				// onResume waits out the hour before retrying.
				mPTRListView.onRefreshComplete();
				mIsRefreshing = false;
				dialog.dismiss();
				mNeedRefresh = false;
				// An empty response ends here, leaving mList and mHaveNext unchanged.
				if (response == null || TextUtils.isEmpty(response)) {
					return;
				}
				
				Gson gson = new Gson();
				try {
					MyTicketListResponseObject responseObj = gson.fromJson(response, MyTicketListResponseObject.class);
					ResponseHeader header = responseObj.header;
					// ret "0" means success; any other value shows the server's errMsg.
					if ("0".equals(header.ret)) {
						boolean isRefresh = TextUtils.isEmpty(startId);
						refreshTicketList(responseObj.body, isRefresh);
					} else {
						ToastUtil.showToast(getActivity(), header.errMsg); 
					}
				} catch(Exception e) {
					e.printStackTrace();
					ToastUtil.showToast(getActivity(), "获取消费券列表报错....");
				}
			}
			
			@Override
			public void onErrorResponse(VolleyError error) {
				mPTRListView.onRefreshComplete();
				mIsRefreshing = false;
				mNeedRefresh = false;
				Log.w("", "VolleyRequest onErrorResponse=" + error);
				dialog.dismiss();
				ToastUtil.showToast(getActivity(), R.string.request_fail_warning);
			}
		};
		WebServiceIf.getMyTicketList(getActivity(), body, callbackIf);
		
	}
	
	/**
	 * 刷新我的消费券列表。
	 * @param body
	 * @param isRefresh 为true则重新更新数据，为false则在当前集合中添加数据
	 */
	protected void refreshTicketList(MyTicketListResponseObject.Body body, boolean isRefresh) {	
		// For example, a first page of 10 and then a next page of 10 give 20 rows; a later
		// pull-to-refresh returning 5 leaves 5 rows.
		if(isRefresh && (body.list == null || body.list.size() == 0)) {
			mList.clear();
			// An empty first page leaves a single blank Ticket whose goods_id is null. The adapter
			// shows it as the no-data row, clicks on it are ignored, and it stops the "no more
			// items" toast. An empty next page keeps the loaded tickets.
			mList.add(new Ticket());
		} else if (isRefresh){
			// Only a non-empty first page restamps the refresh time and the header label.
			mFreshTime = System.currentTimeMillis();
			mPTRListView.getLoadingLayoutProxy().setLastUpdatedLabel("更新于:" + DateUtil.getRelativeTimeSpanString(mFreshTime));
			mList.clear();
			mList.addAll(body.list);
		} else {
			if (body.list != null && !body.list.isEmpty()) {
				mList.addAll(body.list);
			}
		}
		mListApadter.notifyDataSetChanged();
		// Taken from every successful response, including empty ones.
		mHaveNext = body.haveNext;
		 body.list = mList;
	}
	
	/**
	 * 查看商品详情.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	    // The click position is one past the index in mList, so position 1 is the first ticket.
	    Ticket ticket = mList.get(position-1);
	    // The placeholder ticket has no goods_id, so tapping it does nothing.
	    if(ticket.goods_id != null){
	    	GoodsDetailRequestBody body = new GoodsDetailRequestBody("", ticket.goods_id, ticket.ptId,"2","0");
	    	GoodsUtils.getGoodsDetail(body, getActivity());
	    }
	}

	
	//listview的适配器
	class ListAdapter extends BaseAdapter {
		
		private Context context;
		private List<Ticket> list;
		private LayoutInflater inflater;
		/**
		 * Keeps the list reference it is given rather than a copy, so it always reads mList as it
		 * currently stands.
		 */
		public ListAdapter(Context context, List<Ticket> list) {
			super();
			this.list = list;
			this.context = context;
			inflater = LayoutInflater.from(this.context);
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		public View getView(int position, View convertView, ViewGroup parent) {
			//判断列表有无数据
			if (list.size() == 0) {
				convertView = inflater.inflate(R.layout.item_ticket, null);
			} else {
				// A new row view gets a ViewHolder stored as its tag; a recycled row reuses it, so
				// findViewById runs once per row view.
				if(convertView == null) {
					viewHolder = new ViewHolder();
					convertView = inflater.inflate(R.layout.item_ticket, null);
					viewHolder.tvCouponNum = (TextView) convertView.findViewById(R.id.tv_couponNum);
					viewHolder.ivConsumption = (ImageView) convertView.findViewById(R.id.iv_consumption);
					viewHolder.tvEndtime = (TextView) convertView.findViewById(R.id.tv_end_time);
					viewHolder.tvProductName = (TextView) convertView.findViewById(R.id.tv_product_name);
					viewHolder.tv_ticket_status = (TextView) convertView.findViewById(R.id.tv_ticket_status);
					viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
					viewHolder.ndr_show = (NoDataRemind) convertView.findViewById(R.id.ndr_show);
					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}
				try {
					Ticket ticket = list.get(position);
					// The placeholder from an empty first page shows only the no-data view.
					if(ticket.goods_id == null){
						viewHolder.ndr_show.setVisibility(View.VISIBLE);
					}else{
						viewHolder.ndr_show.setVisibility(View.GONE);
						viewHolder.tvCouponNum.setText("消费券号：" + ticket.ticket_code);
						// The listener shows image_bg while the image loads and if it fails.
						ImageLoader.ImageListener mImgListener = ImageLoader.getImageListener(viewHolder.ivConsumption, R.drawable.image_bg, R.drawable.image_bg);
						// A missing URL sets image_bg directly, so a recycled row doesn't keep its
						// previous image.
						if(ticket.goods_img_url != null && !ticket.goods_img_url.equals("")){
							mImageLoader.get(ticket.goods_img_url, mImgListener);
						} else {
							viewHolder.ivConsumption.setImageResource(R.drawable.image_bg);
						}
						// Calendar months count from 0. The value goes through
						// DateUtils.monthToNumber before it is shown.
						Calendar time = DateUtils.msToDate(ticket.consume_end_time);
						// Shown as year-month-day from consume_end_time.
						viewHolder.tvEndtime.setText(time.get(Calendar.YEAR) + "-" + DateUtils.monthToNumber(time.get(Calendar.MONTH)) + 
								"-" + time.get(Calendar.DAY_OF_MONTH));
						String productName=ticket.goods_name;
						// promotion_number 1 gets one prefix and every other value gets the other.
						if (ticket.promotion_number==1) {
							productName="【秒杀】"+productName;
						}else {
							productName="【抢购】"+productName;
						}
						viewHolder.tvProductName.setText(productName);
						
						// Status text and colours follow the fragment's type; any other mType
						// leaves these views as inflated or recycled.
						if(TYPE_USED.equals(mType)){
							viewHolder.tv_ticket_status.setText("已消费");
							viewHolder.tv_ticket_status.setTextColor(context.getResources().getColor(R.color.text3));
							viewHolder.tv_time.setTextColor(context.getResources().getColor(R.color.text3));
							viewHolder.tvEndtime.setTextColor(context.getResources().getColor(R.color.text3));
						}else if(TYPE_NOT_USED.equals(mType)){
							viewHolder.tv_ticket_status.setText("可使用");
							viewHolder.tv_ticket_status.setTextColor(context.getResources().getColor(R.color.chengse));
							viewHolder.tv_time.setTextColor(context.getResources().getColor(R.color.text3));
							viewHolder.tvEndtime.setTextColor(context.getResources().getColor(R.color.text3));
						}
					}
				} catch (Exception e) {
					// A binding failure shows a toast, and the row is still returned.
					ToastUtil.showToast(getActivity(), "加载数据失败");
				}
			}
			return convertView;
		}


		/**
		 * Shared by all getView calls and reassigned on each call before use.
		 */
		private ViewHolder viewHolder = null;
		/**
		 * Caches a row's child views so recycled rows skip the lookups.
		 */
		class ViewHolder {
			public TextView tvCouponNum;
			public ImageView ivConsumption;
			public TextView tvEndtime;
			public TextView tvProductName;
			public NoDataRemind ndr_show;
			public TextView tv_ticket_status;
			public TextView tv_time;
		}
	}
}

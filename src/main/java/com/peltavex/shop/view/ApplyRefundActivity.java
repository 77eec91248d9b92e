/*
 * Collects a refund or return request for one order, then sends it to the server. The launching
 * intent supplies the order, an optional earlier request used to prefill the form, and the
 * isRefund flag. That flag decides whether the amount field and photo row are shown and which
 * submit call is used. The reason list is fetched on start into a bottom popup, and photo paths
 * come back from SelectionPictureActivity into a row of four image buttons. A single callback
 * factory handles both the reason-list reply and the submit reply; a successful submit marks the
 * order screens for refresh and opens ApplyRefundOkActivity.
 */
package com.peltavex.shop.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.peltavex.shop.adapter.RefundReasonAdapter;
import com.peltavex.shop.entity.ApplyRefundRequestBody;
import com.peltavex.shop.entity.ApplyRefundResponseObject;
import com.peltavex.shop.entity.OrderDetail;
import com.peltavex.shop.entity.RefundDetail;
import com.peltavex.shop.entity.RefundReason;
import com.peltavex.shop.entity.RefundReasonRequestBody;
import com.peltavex.shop.entity.RefundReasonResponseObject;
import com.peltavex.shop.utils.ClickUtils;
import com.peltavex.shop.utils.Utils;
import com.peltavex.swifi.R;
import com.peltavex.swifi.activity.HkActivity;
import com.peltavex.swifi.activity.SelectionPictureActivity;
import com.peltavex.swifi.model.ResponseHeader;
import com.peltavex.swifi.network.WebServiceIf;
import com.peltavex.swifi.util.AppUtil;
import com.peltavex.swifi.util.ImageLoader;
import com.peltavex.swifi.util.SharedPreferencesInfo;
import com.peltavex.swifi.util.ToastUtil;
import com.peltavex.swifi.view.LoadingDialog;
import com.peltavex.swifi.view.TitleBar;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Suppresses the lint warning for the null-root inflates of the content view and the popup layout.
 */
@SuppressLint("InflateParams")
public class ApplyRefundActivity extends HkActivity implements OnClickListener {
	private TitleBar mTvTitleBar;
	private Button mBtnShowReasonList;
	private Button mBtnSubmitRefund;
	private EditText mEdtRefundExplain; // 退款说明
	private EditText mEdtRefundPrice; // 退款金额
	private LinearLayout mLlRefundPrice; // 金额linearlayout
	private TextView mTvRefundReason; // 退款原因
	private OrderDetail mOrderDetail;
	private RelativeLayout mRlRefundReason;
	/**
	 * When true, the amount field and photo row are hidden, and the request sends the order's
	 * total_product_price as the amount.
	 */
	private boolean mIsRefund;
	private RefundDetail mRefundDetail = null;
	private LinearLayout mLlRefundImg;
	private View parentView;
	/**
	 * Set from the submit reply's body.flag; it only blocks the success page when mIsRefund is
	 * true.
	 */
	private boolean mFlag = true; // 申请结果返回的标识
	/**
	 * Reassigned before each request, so it always holds the callback of the most recent call.
	 */
	private WebServiceIf.IResponseCallback callbackIf = null;
	private Dialog dialog = null;
	/**
	 * Four buttons, one per slot; mCurrent is the index of the slot showing the add icon, and it
	 * equals the number of picked photos.
	 */
	private List<ImageButton> mImageButtonList;
	private int mCurrent;
	/**
	 * Cleared when the picker is launched and set again in onActivityResult, so a second tap
	 * cannot open another picker meanwhile.
	 */
	private boolean check_upload_img = true;
	/**
	 * Empty until the reason reply arrives; popup item positions index into it.
	 */
	private List<RefundReason> refund_reason_list = new ArrayList<RefundReason>();
	private final int REQUEST_CODE = 30004;
	/**
	 * Absolute paths of the picked photos, in slot order; the add handlers cap it at three.
	 */
	public List<String> upload_refundImg_list = new ArrayList<String>();
	private PopupWindow refund_reason_pop = null;
	private View refund_reason_layout;// 弹出原因框布局
	private ListView refund_reason_listview;
	private TextView refund_textview;

	private RefundReasonAdapter adpter = null; // 原因adpter

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		parentView = getLayoutInflater().inflate(R.layout.activity_apply_refund, null);
		setContentView(parentView);
		// Must run before the hint below, which reads mOrderDetail; the intent needs extras
		// containing "order".
		getIntentParams();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		dialog = LoadingDialog.createLoadingDialog(this);
		mEdtRefundExplain = (EditText) findViewById(R.id.edt_refund_instruction);// 退款说明
		mEdtRefundPrice = (EditText) findViewById(R.id.edt_refund_money);
		mTvTitleBar = (TitleBar) findViewById(R.id.apply_refund_titlebar);// 返回标题
		mBtnShowReasonList = (Button) findViewById(R.id.btn_to_refund_reason_list);// 原因选择按钮
		mBtnSubmitRefund = (Button) findViewById(R.id.btn_refund_submit);
		mTvRefundReason = (TextView) findViewById(R.id.tv_refund_reason);// 原因显示文字
		mLlRefundPrice = (LinearLayout) findViewById(R.id.ll_refund_money);
		mLlRefundImg = (LinearLayout) findViewById(R.id.refund_imgs_linearl);
		mRlRefundReason = (RelativeLayout) findViewById(R.id.rl_refund_reason_box);// 原因外框布局

		mBtnSubmitRefund.setOnClickListener(this);
		mTvTitleBar.setOnClickListener(this);
		mBtnShowReasonList.setOnClickListener(this);
		mRlRefundReason.setOnClickListener(this);
		// The hint shows the order's total_product_price, which is also the upper limit checked on
		// submit.
		mEdtRefundPrice.setHint(String.format(getString(R.string.no_bigger_than), mOrderDetail.total_product_price));
		mEdtRefundPrice.setHintTextColor(getResources().getColor(R.color.text4));

		if (mIsRefund) {// 退货隐藏退货金额
			// 隐藏上传图片
			mLlRefundImg.setVisibility(View.GONE);
			mLlRefundPrice.setVisibility(View.GONE);
		}
		// Editing an earlier request: the reason, amount and remark are prefilled, and
		// refund_total is turned into text by concatenation.
		if (mRefundDetail != null) {// 修改已经提交过的退款or退货单信息
			mTvRefundReason.setText(mRefundDetail.reason);
			mEdtRefundPrice.setText(mRefundDetail.refund_total + "");
			mEdtRefundExplain.setText(mRefundDetail.remark);
		}
		// Sends the reason request and builds the popup; the adapter is only attached once the
		// reply arrives.
		init_refund_reason(); // 取原因列表

		initReshipImage();

	}

	/**
	 * Builds a single row (the outer loop runs once) of four 60dp buttons; all are disabled except
	 * the slot at mCurrent.
	 */
	private void initReshipImage() {
		mImageButtonList = new ArrayList<ImageButton>();
		LinearLayout linearLayout = null;
		for (int i = 0; i < 1; i++) {
			linearLayout = new LinearLayout(this);
			for (int j = 0; j < 4; j++) {
				ImageButton imageButton = new ImageButton(this);
				// A tag of "0" marks an add slot; a filled slot is tagged with its photo path,
				// which the click handler uses to find the path to delete.
				imageButton.setTag("0");
				imageButton.setBackgroundColor(Color.WHITE);
				imageButton.setPadding(20, 0, 0, 0);
				// *************************给imagebutton设置事件start**********************************************
				imageButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Tapping a filled slot deletes it; the path is removed from the list by
						// value, and all slots are then redrawn, so later photos shift left.
						if (!"0".equals(v.getTag())) {// 删除
							// 移除当前要删除的图片，再重新加载图片
							upload_refundImg_list.remove(v.getTag());
							mCurrent--;
							reloadPictures(upload_refundImg_list);
						} else {// 添加
							// With three photos mCurrent is 3, so the fourth slot shows the add
							// icon, but tapping it only shows this toast.
							if (upload_refundImg_list.size() >= 3) {
								ToastUtil.showToast(ApplyRefundActivity.this, R.string.img_count_remind);
							} else {
								if (v.getTag() != null && check_upload_img) {
									// Only one picker may be open; onActivityResult clears this
									// guard.
									check_upload_img = false;
									Intent intent_img = new Intent(getApplicationContext(),
											SelectionPictureActivity.class);
									intent_img.putExtra("title", getResources().getString(R.string.upload_img));
									startActivityForResult(intent_img, REQUEST_CODE);
								}
							}
						}
					}
				});
				// *************************给imagebutton设置事件end**********************************************
				imageButton.setEnabled(false);
				LayoutParams layoutParams = new LinearLayout.LayoutParams(AppUtil.dp2px(this, 60.0F), LayoutParams.MATCH_PARENT);
				linearLayout.setPadding(20, 0, 0, 20);
				linearLayout.addView(imageButton, layoutParams);
				mImageButtonList.add(imageButton);
			}
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, AppUtil.dp2px(this, 60.0F));
			mLlRefundImg.addView(linearLayout, layoutParams);
		}
		// mCurrent is 0 here, so the first slot becomes the add button.
		ImageButton currentImageButton = mImageButtonList.get(mCurrent); // 当前imagebutton为+号添加图片按钮
		currentImageButton.setImageResource(R.drawable.add_image);
		currentImageButton.setScaleType(ScaleType.CENTER);
		currentImageButton.setEnabled(true);

	}

	/**
	 * Redraws slots from pathList: indexes below mCurrent show photos, the slot at mCurrent
	 * becomes the add button, and the rest are blanked and disabled.
	 */
	public void reloadPictures(List<String> pathList) {
		// The bound covers pathList.size()+2 slots; e.g. after deleting one of three photos, size
		// is 2 and mCurrent is 2, giving slots 0–1 photos, 2 add, 3 blank.
		for (int i = 0; i <= pathList.size() + 1; i++) {
			ImageButton imageButton = mImageButtonList.get(i);
			if (i < mCurrent) {
				String url = pathList.get(i);
				Bitmap bitmap = Utils.decodeBitmap(url, 150);// 获取手机照片
				imageButton.setImageBitmap(bitmap);
				imageButton.setScaleType(ScaleType.FIT_XY);
				imageButton.setEnabled(true);
				imageButton.setTag(url);

			} else if (i == mCurrent) {
				imageButton.setImageResource(R.drawable.add_image);
				imageButton.setScaleType(ScaleType.CENTER);
				imageButton.setEnabled(true);
				imageButton.setTag("0");
			} else {
				imageButton.setImageDrawable(null);
				imageButton.setBackgroundColor(Color.WHITE);
				imageButton.setEnabled(false);
			}
		}
	}

	/**
	 * Reads the extras "order", "refundDetail" (may be absent, leaving null) and "isRefund" (false
	 * when absent).
	 */
	private void getIntentParams() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		mOrderDetail = (OrderDetail) bundle.getSerializable("order");
		mRefundDetail = (RefundDetail) bundle.getSerializable("refundDetail");
		mIsRefund = bundle.getBoolean("isRefund");
	}

	/**
	 * 请求退款原因列表
	 */
	private void init_refund_reason() {
		// The server is asked for reasons of type "2" when mIsRefund is true and type "1"
		// otherwise.
		RefundReasonRequestBody body = new RefundReasonRequestBody();
		if (mIsRefund) {
			// 退货
			body.refund_type = "2";
		} else {
			// 退款
			body.refund_type = "1";
		}
		callbackIf = callback_fun(true);
		// 退款原因列表申请接口
		WebServiceIf.refundReason(this, body, callbackIf);
		// Assigns refund_reason_listview, which the reason callback later dereferences when it
		// attaches the adapter.
		init_refund_reason_popwindow();
	}

	/**
	 * 
	 * @param init_flag
	 *            true 为原因列表请求回调，false 为提交申请回调
	 * @return
	 */
	private WebServiceIf.IResponseCallback callback_fun(final boolean init_flag) {
		// init_flag picks how the reply is parsed: true for the reason list, false for a submit.
		// In both, header.ret of "0" means success; otherwise header.errMsg is shown as a toast.
		return new WebServiceIf.IResponseCallback() {

			@Override
			public void onResponse(String response) {
				if (response != null) {
					Gson gson = new Gson();
					ResponseHeader header;
					if (init_flag) {
						// 初始化返回列表信息，布局
						RefundReasonResponseObject responseObj = gson.fromJson(response, RefundReasonResponseObject.class);
						header = responseObj.header;
						if (header != null) {
							if ("0".equals(header.ret)) {
								try {
									dialog.dismiss();
									RefundReasonResponseObject.RefundReasonResponseBody body = responseObj.body;
									// Replaces the list that popup item clicks read from, keeping
									// positions in step with the new adapter.
									refund_reason_list = body.list;
									adpter = new RefundReasonAdapter(getApplicationContext(), refund_reason_list);
									refund_reason_listview.setAdapter(adpter);
								} catch (Exception e) {
									e.printStackTrace();
									dialog.dismiss();
									ToastUtil.showToast(ApplyRefundActivity.this, R.string.get_list_fail);
								}
							} else {
								dialog.dismiss();
								ToastUtil.showToast(ApplyRefundActivity.this, header.errMsg);
							}
						}
					} else {
						// 回调操作布局
						ApplyRefundResponseObject responseObj = gson.fromJson(response, ApplyRefundResponseObject.class);
						header = responseObj.header;
						if (header != null) {
							if ("0".equals(header.ret)) {
								// 通知刷新
								SharedPreferencesInfo.saveTagBoolean(ApplyRefundActivity.this, "refreshMyOrderList", true);
								SharedPreferencesInfo.saveTagBoolean(ApplyRefundActivity.this, "refreshMyOrderDetail", true);
								// true跳转下一个页面
								mFlag = responseObj.body.flag;
								// body.flag is only treated as a failure when mIsRefund is true.
								// When it is false, the success page opens whatever the flag says.
								if (mIsRefund && !mFlag) {// 退货失败
									dialog.dismiss();
									ToastUtil.showToast(ApplyRefundActivity.this, responseObj.body.message);
									return;
								} else {
									// 操作正常跳转
									Intent intent = new Intent(ApplyRefundActivity.this, ApplyRefundOkActivity.class);
									intent.putExtra("isRefund", mIsRefund);
									intent.putExtra("order_sn", mOrderDetail.order_sn);
									startActivity(intent);
									dialog.dismiss();
									finish();
								}

							} else {
								dialog.dismiss();
								ToastUtil.showToast(ApplyRefundActivity.this, header.errMsg);
							}
						}
					}
				}

			}

			@Override
			public void onErrorResponse(VolleyError error) {
				// Network failures on either request end the same way: the loading dialog closes
				// and a generic toast is shown.
				dialog.dismiss();
				ToastUtil.showToast(ApplyRefundActivity.this, R.string.request_fail_warning);

			}
		};
	}

	/**
	 * 初始化导退货原因列表的pop
	 */
	private void init_refund_reason_popwindow() {
		// 初始化vie，popwindow
		// 加载退货原因列表布局
		refund_reason_layout = getLayoutInflater().inflate(R.layout.dialog_refund_reason, null);
		// 初始化mpopwindow
		refund_reason_pop = new PopupWindow(refund_reason_layout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, false);
		refund_reason_pop.setWidth(LayoutParams.MATCH_PARENT); // 设置弹出内容区域大小
		refund_reason_pop.setHeight(LayoutParams.WRAP_CONTENT);
		// A background drawable together with focusable and outside-touchable lets outside taps
		// and the back key close the popup.
		refund_reason_pop.setBackgroundDrawable(new BitmapDrawable()); // 设置背景以响应外部点击
		refund_reason_pop.setFocusable(true);// 如果不设置，不能响应back键，outside键
		refund_reason_pop.setOutsideTouchable(true);// 响应点击空白位置
		// 点击空白关闭弹出
		RelativeLayout parent = (RelativeLayout) refund_reason_layout.findViewById(R.id.goods_refund_reason_popLayout);
		// 根据id找到布局.
		parent.setOnClickListener(this);
		refund_textview = (TextView) refund_reason_layout.findViewById(R.id.refund_dialog_ids);
		// 根据id找到布局控件.
		refund_reason_listview = (ListView) refund_reason_layout.findViewById(R.id.goods_refund_reason_list);
		refund_textview.setOnClickListener(this);
		parent.setOnClickListener(this);
		// 响应点击退款原因添加到文本box
		refund_reason_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View itemView, int position, long id) {
				// The remark of the chosen reason becomes the reason text that is sent on submit.
				mTvRefundReason.setText(refund_reason_list.get(position).remark);
				refund_reason_pop.dismiss();
			}
		});
		refund_reason_pop.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// Undoes the 0.3 dimming set when the popup is shown, whatever way the popup was
				// closed.
				WindowManager.LayoutParams lp = getWindow().getAttributes(); // 设置背景变亮
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
			}
		});

	}

	@Override
	public void onClick(View v) {
		// Every click is ignored while ClickUtils.isFastClick() returns true.
		if (!ClickUtils.isFastClick()) {
			switch (v.getId()) {
			case R.id.apply_refund_titlebar:
				onBackPressed();
				break;
			case R.id.rl_refund_reason_box:// 点击到list触发
				refund_reason_listview.startAnimation(AnimationUtils.loadAnimation(this, R.anim.activity_translate_in));
				refund_reason_pop.setAnimationStyle(R.style.popWindow_animation); // 设置加载动画
				refund_reason_pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0); // 显示PopupWindow
				WindowManager.LayoutParams lp = getWindow().getAttributes(); // 设置背景变暗
				// Dims the activity window behind the popup; the popup's dismiss listener restores
				// it.
				lp.alpha = 0.3f;
				getWindow().setAttributes(lp);
				break;
			case R.id.btn_refund_submit:
				// 取字符串进行判断
				String refund_reason_str = mTvRefundReason.getText().toString();
				String refund_reason_explainstr = mEdtRefundExplain.getText().toString();// 说明
				// Submit is blocked while the reason text still equals the please_choise string.
				if (refund_reason_str == null || getString(R.string.please_choise).equals(refund_reason_str)) {
					ToastUtil.showToast(this, R.string.choise_reason_remind);
					return;
				}
				if (!mIsRefund) {
					// 如退货（退货不需要金额）
					if (TextUtils.isEmpty(mEdtRefundPrice.getText().toString())) {// 当退款的时候
						// 提醒输入金额
						ToastUtil.showToast(this, R.string.input_refund_price_remind);
						return;
					} else if (!mEdtRefundPrice.getText().toString().matches("^(([1-9]{1}\\d*)|([0]{1}))(\\.(\\d){1,2})?$")) {// 保留一位or两位小数
						ToastUtil.showToast(this, R.string.input_right_money_remind);
						return;
					} else if (Double.parseDouble(mEdtRefundPrice.getText().toString()) > Double.parseDouble(mOrderDetail.total_product_price
							.toString())) {// 输入金额不能大于商品总金额
						ToastUtil.showToast(this, getString(R.string.refund_price_limit, mOrderDetail.total_product_price));
						return;
					}
				}
				dialog.show();

				if (mIsRefund) {
					// 退货
					ApplyRefundRequestBody body = new ApplyRefundRequestBody();
					callbackIf = callback_fun(false);
					body.order_sn = mOrderDetail.order_sn;
					body.reason = refund_reason_str;
					// This path sends the full total_product_price, not the typed amount, and
					// sends no photos.
					body.refund_total = mOrderDetail.total_product_price.toString();
					body.remark = (refund_reason_explainstr == null ? "" : refund_reason_explainstr);
					// 申请退货
					WebServiceIf.applyRefund(this, body, callbackIf);

				} else {
					// 退款
					Map<String, File> files = new HashMap<String, File>();
					if (upload_refundImg_list != null && upload_refundImg_list.size() > 0) {
						for (String refund_imgs : upload_refundImg_list) {
							// Paths that no longer exist are skipped without notice.
							File imgf = new File(refund_imgs.trim());
							if (imgf.exists()) {
								// 精准取图片大小
								Bitmap bm = ImageLoader.decodeSampledBitmapFromPath(imgf.getPath(), AppUtil.getScreenW(this),
										AppUtil.getScreenH(this));
								// 缩放生成新图片
								File newFile = ImageLoader.saveBitmap(bm, Environment.getExternalStorageDirectory() + "/HeiKuai/" + imgf.getName());
								// Keyed by the name before its first dot, e.g. "IMG_1.jpg" gives
								// "IMG_1"; two photos with the same base name leave only the later
								// one in the map.
								files.put(newFile.getName().split("\\.")[0], newFile);
							}
						}
					}
					// 申请退款封装对象
					ApplyRefundRequestBody body = new ApplyRefundRequestBody();
					callbackIf = callback_fun(false);
					body.order_sn = mOrderDetail.order_sn;
					body.reason = refund_reason_str;
					body.refund_total = mEdtRefundPrice.getText().toString();
					body.remark = (refund_reason_explainstr == null ? "" : refund_reason_explainstr);
					// 申请退款接口
					WebServiceIf.applyReship(this, files, body, callbackIf);
				}

				break;
			// Applies the same three-photo cap and single-picker guard as the add slot.
			case R.id.ivImg1_activity_suggest:
				if (upload_refundImg_list.size() >= 3) {
					ToastUtil.showToast(getApplicationContext(), R.string.img_count_remind);
				} else {
					if (check_upload_img) {
						check_upload_img = false;
						Intent intent_img = new Intent(getApplicationContext(), SelectionPictureActivity.class);
						intent_img.putExtra("title", getString(R.string.upload_img));
						startActivityForResult(intent_img, REQUEST_CODE);
					}
				}
				break;

			case R.id.goods_refund_reason_popLayout:// 弹出pop的父布局响应点击事件
				refund_reason_pop.dismiss();
				break;
			case R.id.refund_dialog_ids:// 弹出pop的父布局响应点击事件
				refund_reason_pop.dismiss();
				break;

			default:
				break;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Reset for every result, including cancels, so the add slot works again after the picker
		// closes.
		check_upload_img = true; // 恢复可选择图片
		// Only an OK result that carries a "file" extra adds a photo; any other result goes to the
		// superclass.
		if (resultCode == RESULT_OK && data != null) {
			if (data.hasExtra("file")) {
				String uri = data.getStringExtra("file");
				processPicture(uri);
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * 给空view增加图片
	 * 
	 * @param uri
	 *            图片的绝对路径
	 */
	private void processPicture(String uri) {
		// 添加到集合
		upload_refundImg_list.add(uri);
		Bitmap bitmap = Utils.decodeBitmap(uri, 150);// 获取手机照片
		// Fills the current add slot with the new photo; its path becomes the tag, so a later tap
		// deletes it.
		ImageButton imageButton = mImageButtonList.get(mCurrent);
		imageButton.setImageBitmap(bitmap);
		imageButton.setScaleType(ScaleType.FIT_XY); // 拉伸填满按钮
		imageButton.setEnabled(true);
		imageButton.setTag(uri);// 将绝对路径返回进去
		// The add icon moves to the next slot unless the current slot is the last (index 3), so
		// after three photos mCurrent stops at 3.
		if (mCurrent < mImageButtonList.size() - 1) {
			mCurrent++;
			ImageButton nextImageButton = mImageButtonList.get(mCurrent);
			nextImageButton.setImageResource(R.drawable.add_image);
			nextImageButton.setScaleType(ScaleType.CENTER);
			nextImageButton.setEnabled(true);
			nextImageButton.setTag("0");
		}

	}

}

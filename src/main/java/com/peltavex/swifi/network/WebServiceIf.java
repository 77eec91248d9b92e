package com.peltavex.swifi.network;

import android.content.Context;
import android.util.Log;

import com.android.volley.VolleyError;
import com.peltavex.shop.entity.ApplyRefundRequestBody;
import com.peltavex.shop.entity.DeleteReceiverRequestBody;
import com.peltavex.shop.entity.DeliveryCorpCodeRequestBody;
import com.peltavex.shop.entity.GetLimitCountRequestBody;
import com.peltavex.shop.entity.GoodsDetailRequestBody;
import com.peltavex.shop.entity.GoodsOnSaleListRequestBody;
import com.peltavex.shop.entity.LuckDrawListRequestBody;
import com.peltavex.shop.entity.LuckDrawResultRequestBody;
import com.peltavex.shop.entity.MyLuckDrawListRequestBody;
import com.peltavex.shop.entity.MyOrderListRequestBody;
import com.peltavex.shop.entity.MyTicketListRequestBody;
import com.peltavex.shop.entity.OrderDetailRequestBody;
import com.peltavex.shop.entity.OrderOperationRequestBody;
import com.peltavex.shop.entity.OrderPayRequestBody;
import com.peltavex.shop.entity.ReceiverListRequestBody;
import com.peltavex.shop.entity.RefundDetailRequestBody;
import com.peltavex.shop.entity.RefundReasonRequestBody;
import com.peltavex.shop.entity.SavaReceiverRequestBody;
import com.peltavex.shop.entity.SubmitOrderRequestBody;
import com.peltavex.shop.entity.UserGroupRequestBody;
import com.peltavex.swifi.model.AppDetailRequestBody;
import com.peltavex.swifi.model.AppListRequestBody;
import com.peltavex.swifi.model.BindRequestBody;
import com.peltavex.swifi.model.CloseFreeWifiRequestBody;
import com.peltavex.swifi.model.CollectRequestBody;
import com.peltavex.swifi.model.GalleryRequestBody;
import com.peltavex.swifi.model.GetCollectRequestBody;
import com.peltavex.swifi.model.GetShareInfoRequestBody;
import com.peltavex.swifi.model.LoginRequestBody;
import com.peltavex.swifi.model.LotteryDetailRequestBody;
import com.peltavex.swifi.model.LotteryListRequestBody;
import com.peltavex.swifi.model.OpenFreeWifiRequestBody;
import com.peltavex.swifi.model.RegistRequestBody;
import com.peltavex.swifi.model.RequestBody;
import com.peltavex.swifi.model.RequestObject;
import com.peltavex.swifi.model.SetTagsRequestBody;
import com.peltavex.swifi.model.StatisticsRequestBody;
import com.peltavex.swifi.model.SubmitAppDownLogRequestBody;
import com.peltavex.swifi.model.SuggestListRequestBody;
import com.peltavex.swifi.model.SuggestRequestBody;
import com.peltavex.swifi.model.TnvitationCodeRequestBody;
import com.peltavex.swifi.model.UpdatePhoneRequestBody;
import com.peltavex.swifi.model.UpdatePwdRequestBody;
import com.peltavex.swifi.model.UserInfo;
import com.peltavex.swifi.model.VerifyCodeRequestBody;
import com.peltavex.swifi.model.WifiUseInfoRequestBody;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * 描述:接口列表，通过调用excuteRequest发起网络请求
 */
public class WebServiceIf {
	
	public interface IResponseCallback {
		public void onResponse(String response) throws JSONException;
		
		public void onErrorResponse(VolleyError error);
	}

	/**
	 * 登录
	 * @param ctx
	 * @param requestBody
	 * @param callbackIf
	 */
	public static void login(Context ctx, LoginRequestBody requestBody, IResponseCallback callbackIf) {
		excuteRequest(ctx, requestBody, "IFAPP0002", "IF00021004", "v1000", callbackIf);
	}
	
	/**
	 * 获取注册验证码
	 * @param ctx
	 * @param requestBody
	 * @param callbackIf
	 */
	public static void getVerifyCode(Context ctx, VerifyCodeRequestBody requestBody, IResponseCallback callbackIf) {
		excuteRequest(ctx, requestBody, "IFAPP0002", "IF00021001", "v1000", callbackIf);
	}
	
	/**
	 * 注册
	 * @param ctx
	 * @param requestBody
	 * @param callbackIf
	 */
	public static void regist(Context ctx, RegistRequestBody requestBody, IResponseCallback callbackIf) {
		excuteRequest(ctx, requestBody, "IFAPP0002", "IF00021002", "v1000", callbackIf);
	}
	
	/**
	 * 重置密码
	 * @param ctx
	 * @param requestBody
	 * @param callbackIf
	 */
	public static void changePsw(Context ctx, RequestBody requestBody, IResponseCallback callbackIf) {
		excuteRequest(ctx, requestBody, "IFAPP0002", "IF00021003", "v1000", callbackIf);
	}
	
	/**
	 * 获取新闻频道
	 * @param ctx
	 * @param requestBody
	 * @param callbackIf
	 */
	public static void getNewsChannels(Context ctx, RequestBody requestBody, IResponseCallback callbackIf) {
		excuteRequest(ctx, requestBody, "IFAPP0002", "IF00021005", "v1000", callbackIf);
	}
	
	/**
	 * 设置新闻频道
	 * @param ctx
	 * @param requestBody
	 * @param callbackIf
	 */
	public static void setNewsChannels(Context ctx, RequestBody requestBody, IResponseCallback callbackIf) {
		Log.i("devlog", "devlog00 setNewsChannels");
		excuteRequest(ctx, requestBody, "IFAPP0002", "IF00021006", "v1000", callbackIf);
	}
	
	/**
	 * 获取新闻列表
	 * @param ctx
	 * @param requestBody
	 * @param callbackIf
	 */
	public static void getNewsList(Context ctx, RequestBody requestBody, IResponseCallback callbackIf) {
		excuteRequest(ctx, requestBody, "IFAPP0004", "IF00041003", "v1000", callbackIf);
	}

	/**
	 * 获取启动页广告
	 * @param ctx
	 * @param callbackIf
	 */
	public static void getLaunchImg(Context ctx, IResponseCallback callbackIf) {
		excuteRequest(ctx, new RequestBody(), "IFAPP0005", "IF00051004", "v1000", callbackIf);
	}

	/**
	 * 获取广告
	 * @param ctx
	 * @param callbackIf
	 */
	public static void getAdv(Context ctx, IResponseCallback callbackIf) {
		excuteRequest(ctx, new RequestBody(), "IFAPP0005", "IF00051005", "v1000", callbackIf);
	}
	
	/**
	 * 获取app列表
	 * @param ctx
	 * @param requestBody
	 * @param callbackIf
	 */
	public static void getAppList(Context ctx, AppListRequestBody requestBody, IResponseCallback callbackIf) {
		excuteRequest(ctx, requestBody, "IFAPP0012", "IF00121001", "v1000", callbackIf);
	}
	
	/**
	 * 获取app详情
	 * @param ctx
	 * @param requestBody
	 * @param callbackIf
	 */
	public static void getAppDetail(Context ctx, AppDetailRequestBody requestBody, IResponseCallback callbackIf) {
		excuteRequest(ctx, requestBody, "IFAPP0012", "IF00121002", "v1000", callbackIf);
	}
	
	/**
	 * 应用下载/安装/卸载日志提交接口
	 * @param ctx
	 * @param requestBody
	 * @param callbackIf
	 */
	public static void submitDownAppLog(Context ctx, SubmitAppDownLogRequestBody requestBody, IResponseCallback callbackIf) {
		excuteRequest(ctx, requestBody, "IFAPP0012", "IF00121003", "v1000", callbackIf);
	}
	
	/**
	 * 获取个人信息
	 * @param ctx
	 * @param callbackIf
	 */
	public static void getUserInfo(Context ctx, IResponseCallback callbackIf) {
		excuteRequest(ctx, new RequestBody(), "IFAPP0002", "IF00021007", "v1000", callbackIf);
	}
	
	/**
	 * 获取邀请码
	 * @param ctx
	 * @param requestBody
	 * @param callbackIf
	 */
	public static void getTnvitationCode(Context ctx,TnvitationCodeRequestBody requestBody, IResponseCallback callbackIf) {
		excuteRequest(ctx, requestBody, "IFAPP0002", "IF00021013", "v1000", callbackIf);
	}
	
	/**
	 * 获取意见反馈列表
	 * @param ctx
	 * @param requestBody
	 * @param callbackIf
	 */
	public static void getSuggestList(Context ctx, SuggestListRequestBody requestBody, IResponseCallback callbackIf) {
		excuteRequest(ctx, requestBody, "IFAPP0002", "IF00021014", "v1000", callbackIf);
	}
	
	/**
	 * 更新个人信息
	 * @param ctx
	 * @param headFile 头像文件，可为null
	 * @param userInfo
	 * @param callbackIf
	 */
	public static void updateUserInfo(Context ctx, File headFile, UserInfo userInfo, IResponseCallback callbackIf) {
		Map<String, File> files = new HashMap<String, File>();
		if (headFile != null) {
			files.put("head", headFile);
		}
		excuteRequest(ctx, files, userInfo, "IFAPP0002", "IF00021008", "v1000", callbackIf);
	}
	
	/**
	 * 提交意见反馈
	 * @param ctx
	 * @param imgs
	 * @param requestBody
	 * @param callbackIf
	 */
	public static void submitSuggest(Context ctx, Map<String, File> imgs, SuggestRequestBody requestBody, IResponseCallback callbackIf) {
		excuteRequest(ctx, imgs, requestBody, "IFAPP0002", "IF00021011", "v1000", callbackIf);
	}
	
	/**
	 * 修改手机号
	 * @param ctx
	 * @param requestBody
	 * @param callbackIf
	 */
	public static void updatePhone(Context ctx, UpdatePhoneRequestBody requestBody, IResponseCallback callbackIf) {
		excuteRequest(ctx, requestBody, "IFAPP0002", "IF00021009", "v1000", callbackIf);
	}
	
	/**
	 * 修改密码
	 * @param ctx
	 * @param requestBody
	 * @param callbackIf
	 */
	public static void updatePwd(Context ctx, UpdatePwdRequestBody requestBody, IResponseCallback callbackIf) {
		excuteRequest(ctx, requestBody, "IFAPP0002", "IF00021010", "v1000", callbackIf);
	}

	/**
	 * 获得单个Wifi使用情况
	 * @param ctx
	 * @param requestBody
	 * @param callbackIf
	 */
	public static void wifiUseInfo(Context ctx, WifiUseInfoRequestBody requestBody, IResponseCallback callbackIf) {
		excuteRequest(ctx, requestBody, "IFAPP0016", "IF00161001", "v1000", callbackIf);
	}

	/**
	 * 获得当前所连上过的WiFi统计信息(同时获得当前的WiFi是否打开和自动接入状态)
	 * @param ctx
	 * @param callbackIf
	 */
	public static void totalWifiUseInfo(Context ctx, IResponseCallback callbackIf) {
		excuteRequest(ctx, new RequestBody(), "IFAPP0016", "IF00161004", "v1000", callbackIf);
	}

	/**
	 * 一元购公网WiFi免费打开接口
	 * @param ctx
	 * @param requestBody
	 * @param callbackIf
	 */
	public static void openFreeWifi(Context ctx, OpenFreeWifiRequestBody requestBody, IResponseCallback callbackIf) {
		excuteRequest(ctx, requestBody, "IFAPP0016", "IF00161002", "v1000", callbackIf);
	}
	
	/**
	 * 一元购公网WiFi权限关闭接口
	 * @param ctx
	 * @param requestBody
	 * @param callbackIf
	 */
	public static void closeFreeWifi(Context ctx, CloseFreeWifiRequestBody requestBody, IResponseCallback callbackIf) {
		excuteRequest(ctx, requestBody, "IFAPP0016", "IF00161003", "v1000", callbackIf);
	}

	public static void getTopicList(Context ctx, RequestBody requestBody, IResponseCallback callbackIf) {
		excuteRequest(ctx, requestBody, "IFAPP0004", "IF00041001", "v1000", callbackIf);
	}
	/**
	 * 获得当前最新版本信息版本维护接口
	 * @param ctx
	 * @param callbackIf
	 */
	public static void getVersionInfo(Context ctx, IResponseCallback callbackIf) {
		excuteRequest(ctx, new RequestBody(), "IFAPP0008", "IF00081001", "v1000", callbackIf);
	}
	
	/**
	 * 获取图片新闻
	 * @param ctx
	 * @param requestBody
	 * @param callbackIf
	 */
	public static void getGallery(Context ctx, GalleryRequestBody requestBody, IResponseCallback callbackIf) {
		excuteRequest(ctx, requestBody, "IFAPP0004", "IF00041002", "v1000", callbackIf);
	}
	
	/**
	 * 收藏
	 * @param ctx
	 * @param requestBody
	 * @param callbackIf
	 */
	public static void collect(Context ctx, CollectRequestBody requestBody, IResponseCallback callbackIf) {
		excuteRequest(ctx, requestBody, "IFAPP0002", "IF00021015", "v1000", callbackIf);
	}
	
	/**
	 * 获取收藏
	 * @param ctx
	 * @param requestBody
	 * @param callbackIf
	 */
	public static void getCollect(Context ctx, GetCollectRequestBody requestBody, IResponseCallback callbackIf) {
		excuteRequest(ctx, requestBody, "IFAPP0002", "IF00021016", "v1000", callbackIf);
	}
	
	/**
	 * 获取分享信息
	 * @param ctx
	 * @param requestBody
	 * @param callbackIf
	 */
	public static void getShare(Context ctx, GetShareInfoRequestBody requestBody, IResponseCallback callbackIf) {
		excuteRequest(ctx, requestBody, "IFAPP0004", "IF00041004", "v1000", callbackIf);
	}

	/**
	 * 绑定到服务器
	 * @param ctx
	 * @param requestBody
	 * @param callbackIf
	 */
	public static void bindToServer(Context ctx, BindRequestBody requestBody, IResponseCallback callbackIf) {
		excuteRequest(ctx, requestBody,"IFAPP0015", "IF00151001", "v1000", callbackIf);
	}
	
	/**
	 * 获取标签
	 * @param ctx
	 * @param requestBody
	 * @param callbackIf
	 */
	public static void getTags(Context ctx, SetTagsRequestBody requestBody, IResponseCallback callbackIf) {
		excuteRequest(ctx, requestBody, "IFAPP0002", "IF00021012", "v1000", callbackIf);
	}
	
	/**
	 * 获取中奖信息列表
	 * @param ctx
	 * @param requestBody
	 * @param callbackIf
	 */
	public static void getLotteryList(Context ctx, LotteryListRequestBody requestBody, IResponseCallback callbackIf) {
		excuteRequest(ctx, requestBody, "IFAPP0004", "IF00041005", "v1000", callbackIf);
	}
	
	/**
	 * 获取中奖信息详情
	 * @param ctx
	 * @param requestBody
	 * @param callbackIf
	 */
	public static void getLotteryDetail(Context ctx, LotteryDetailRequestBody requestBody, IResponseCallback callbackIf) {
		excuteRequest(ctx, requestBody, "IFAPP0004", "IF00041006", "v1000", callbackIf);
	}
	
	/**
	 * 提交统计信息
	 * @param ctx
	 * @param requestBody
	 * @param callbackIf
	 */
	public static void submitStatistics(Context ctx, StatisticsRequestBody requestBody, IResponseCallback callbackIf) {
		excuteRequest(ctx, requestBody, "IFAPP0018", "IF00181001", "v1000", callbackIf);
	}
	
	/**
	 * 获取抽奖列表
	 * @param ctx
	 * @param requestBody
	 * @param callbackIf
	 */
	public static void getLuckDrawList(Context ctx, LuckDrawListRequestBody requestBody, IResponseCallback callbackIf) {
		excuteRequest(ctx, requestBody, "IFAPP0017", "IF00171002", "v1000", callbackIf);
	}
	
	/**
	 * 获取上架中商品列表
	 * @param ctx
	 * @param requestBody
	 * @param callbackIf
	 */
	public static void getGoodsOnSaleList(Context ctx, GoodsOnSaleListRequestBody requestBody, IResponseCallback callbackIf) {
		excuteRequest(ctx, requestBody, "IFAPP0017", "IF00171001", "v1000", callbackIf);
	}
	
	/**
	 * 获取收货人列表
	 * @param ctx
	 * @param requestBody
	 * @param callbackIf
	 */
	public static void getReceiverList(Context ctx, ReceiverListRequestBody requestBody, IResponseCallback callbackIf) {
		excuteRequest(ctx, requestBody, "IFAPP0017", "IF00171009", "v1000", callbackIf);
	}
	
	/**
	 * 获取我的抽奖列表
	 * @param ctx
	 * @param requestBody
	 * @param callbackIf
	 */
	public static void getMyLuckDrawList(Context ctx, MyLuckDrawListRequestBody requestBody, IResponseCallback callbackIf) {
		excuteRequest(ctx, requestBody, "IFAPP0017", "IF00171007", "v1000", callbackIf);
	}
	
	/**
	 * 获取账户
	 * @param ctx
	 * @param requestBody
	 * @param callbackIf
	 */
	public static void getMyAccountList(Context ctx, RequestBody requestBody, IResponseCallback callbackIf) {
		excuteRequest(ctx, requestBody, "IFAPP0017", "IF00171020", "v1000", callbackIf);
	}
	
	/**
	 * 获取我的订单列表
	 * @param ctx
	 * @param requestBody
	 * @param callbackIf
	 */
	public static void getMyOrderList(Context ctx, MyOrderListRequestBody requestBody, IResponseCallback callbackIf) {
		excuteRequest(ctx, requestBody, "IFAPP0017", "IF00171005", "v1000", callbackIf);
	}
	
	/**
	 * 获取我的抵用券列表
	 * @param ctx
	 * @param requestBody
	 * @param callbackIf
	 */
	public static void getMyTicketList(Context ctx, MyTicketListRequestBody requestBody, IResponseCallback callbackIf) {
		excuteRequest(ctx, requestBody, "IFAPP0017", "IF00171006", "v1000", callbackIf);
	}
	
	/**
	 * 获取商品详情
	 * @param ctx
	 * @param requestBody
	 * @param callbackIf
	 */
	public static void getGoodsDetail(Context ctx, GoodsDetailRequestBody requestBody, IResponseCallback callbackIf) {
		excuteRequest(ctx, requestBody, "IFAPP0017", "IF00171017", "v1000", callbackIf);
	}

	/**
	 * 订单操作
	 * @param ctx
	 * @param requestBody
	 * @param callbackIf
	 */
	public static void orderOperation(Context ctx, OrderOperationRequestBody requestBody, IResponseCallback callbackIf) {
		excuteRequest(ctx, requestBody, "IFAPP0017", "IF00171003", "v1000", callbackIf);
	}
	
	/**
	 * 订单支付
	 * @param ctx
	 * @param requestBody
	 * @param callbackIf
	 */
	public static void orderPay(Context ctx, OrderPayRequestBody requestBody, IResponseCallback callbackIf) {
		excuteRequest(ctx, requestBody, "IFAPP0017", "IF00171004", "v1000", callbackIf);
	}
	
	/**
	 * 订单支付(支付宝/微信)
	 * @param ctx
	 * @param requestBody
	 * @param callbackIf
	 */
	public static void payByAliAndWeix(Context ctx, OrderPayRequestBody requestBody, IResponseCallback callbackIf) {
		excuteRequest(ctx, requestBody, "IFAPP0017", "IF00171023", "v1000", callbackIf);
	}
	
	/**
	 * 获取抽奖结果
	 * @param ctx
	 * @param requestBody
	 * @param callbackIf
	 */
	public static void luckDrawResult(Context ctx, LuckDrawResultRequestBody requestBody, IResponseCallback callbackIf) {
		excuteRequest(ctx, requestBody, "IFAPP0017", "IF00171008", "v1000", callbackIf);
	}
	
	/**
	 * 保存收货人信息
	 * @param ctx
	 * @param requestBody
	 * @param callbackIf
	 */
	public static void savaReceiver(Context ctx, SavaReceiverRequestBody requestBody, IResponseCallback callbackIf) {
		excuteRequest(ctx, requestBody, "IFAPP0017", "IF00171010", "v1000", callbackIf);
	}
	
	/**
	 * 删除收货人信息
	 * @param ctx
	 * @param requestBody
	 * @param callbackIf
	 */
	public static void deleteReceiver(Context ctx, DeleteReceiverRequestBody requestBody, IResponseCallback callbackIf) {
		excuteRequest(ctx, requestBody, "IFAPP0017", "IF00171011", "v1000", callbackIf);
	}
	
	/**
	 * 获取订单详情
	 * @param ctx
	 * @param requestBody
	 * @param callbackIf
	 */
	public static void orderDetail(Context ctx, OrderDetailRequestBody requestBody, IResponseCallback callbackIf) {
		excuteRequest(ctx, requestBody, "IFAPP0017", "IF00171012", "v1000", callbackIf);
	}
	
	/**
	 * 申请退款
	 * @param ctx
	 * @param requestBody
	 * @param callbackIf
	 */
	public static void applyRefund(Context ctx, ApplyRefundRequestBody requestBody, IResponseCallback callbackIf) {
		excuteRequest(ctx, requestBody, "IFAPP0017", "IF00171013", "v1000", callbackIf);
	}
	
	/**
	 * 申请退货
	 * @param ctx
	 * @param imgs
	 * @param requestBody
	 * @param callbackIf
	 */
	public static void applyReship(Context ctx, Map<String, File> imgs, ApplyRefundRequestBody requestBody, IResponseCallback callbackIf) {
		excuteRequest(ctx, imgs, requestBody, "IFAPP0017", "IF00171024", "v1000", callbackIf);
	}
	
	/**
	 * 获取退款原因
	 * @param ctx
	 * @param requestBody
	 * @param callbackIf
	 */
	public static void refundReason(Context ctx, RefundReasonRequestBody requestBody, IResponseCallback callbackIf) {
		excuteRequest(ctx, requestBody, "IFAPP0017", "IF00171014", "v1000", callbackIf);
	}
	
	/**
	 * 申请退款/退货详情
	 * @param ctx
	 * @param requestBody
	 * @param callbackIf
	 */
	public static void refundDetail(Context ctx, RefundDetailRequestBody requestBody, IResponseCallback callbackIf) {
		excuteRequest(ctx, requestBody, "IFAPP0017", "IF00171015", "v1000", callbackIf);
	}
	
	/**
	 * 提交订单
	 * @param ctx
	 * @param requestBody
	 * @param callbackIf
	 */
	public static void submitOrder(Context ctx, SubmitOrderRequestBody requestBody, IResponseCallback callbackIf) {
		excuteRequest(ctx, requestBody, "IFAPP0017", "IF00171018", "v1000", callbackIf);
	}
	
	/**
	 * 获取物流列表
	 * @param ctx
	 * @param requestBody
	 * @param callbackIf
	 */
	public static void deliveryCorpList(Context ctx, RequestBody requestBody, IResponseCallback callbackIf) {
		excuteRequest(ctx, requestBody, "IFAPP0017", "IF00171016", "v1000", callbackIf);
	}
	
	/**
	 * 获取物流快递code
	 * @param ctx
	 * @param requestBody
	 * @param callbackIf
	 */
	public static void deliveryCorpCode(Context ctx, DeliveryCorpCodeRequestBody requestBody, IResponseCallback callbackIf) {
		excuteRequest(ctx, requestBody, "IFAPP0017", "IF00171025", "v1000", callbackIf);
	}
	
	/**
	 * 获取限购数量
	 * @param ctx
	 * @param requestBody
	 * @param callbackIf
	 */
	public static void getLimitCount(Context ctx, GetLimitCountRequestBody requestBody, IResponseCallback callbackIf) {
		excuteRequest(ctx, requestBody, "IFAPP0017", "IF00171021", "v1000", callbackIf);
	}
	
	/**
	 * 获取支付配置
	 * @param ctx
	 * @param requestBody
	 * @param callbackIf
	 */
	public static void getPaymentConfig(Context ctx, RequestBody requestBody, IResponseCallback callbackIf) {
		excuteRequest(ctx, requestBody, "IFAPP0017", "IF00171019", "v1000", callbackIf);
	}
	/**
	 * 获取用户组
	 * @param ctx
	 * @param requestBody
	 * @param callbackIf
	 */
	public static void getUserGroup(Context ctx, UserGroupRequestBody requestBody, IResponseCallback callbackIf) {
		excuteRequest(ctx, requestBody, "IFAPP0002", "IF00021017", "v1000", callbackIf);
	}
		
	
	/**
	 * 执行请求(上传文件)
	 * @param ctx
	 * @param files 要上传的文件
	 * @param requestBody
	 * @param rId
	 * @param ifName
	 * @param tVer
	 * @param callbackIf 回调
	 */
	public static void excuteRequest(Context ctx, Map<String, File> files, RequestBody requestBody, String rId, String ifName, String tVer, IResponseCallback callbackIf) {
		RequestObject requestObj = new RequestObject(ctx, rId, ifName, tVer);
		requestObj.data.body = requestBody;
		VolleyRequest.excuteMultiPart(ctx, "http://filerecsys.service.example:8000/filerecsysif/interfaceCall.if", files, requestObj, callbackIf);
	}
	
	/**
	 * 执行请求
	 * @param ctx
	 * @param requestBody
	 * @param rId
	 * @param ifName
	 * @param tVer
	 * @param callbackIf 回调
	 */
	public static void excuteRequest(Context ctx, RequestBody requestBody, String rId, String ifName, String tVer, IResponseCallback callbackIf) {
		RequestObject requestObj = new RequestObject(ctx, rId, ifName, tVer);
		requestObj.data.body = requestBody;
		VolleyRequest.excuteString(ctx, "http://transferconfig.service.example:8000/transferconfigif/interfaceCall", requestObj, callbackIf);
	}
	
}

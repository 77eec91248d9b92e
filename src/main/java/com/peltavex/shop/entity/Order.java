package com.peltavex.shop.entity;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 订单详情信息
 *
 */
public class Order implements Serializable {

    /** 订单编号 */
    public String order_sn;
    /** 物流公司名称 */
    public String delivery_corp_name;
    /** 物流公司logo */
    public String delivery_corp_logo;
    /** 订单状态 */
    public String order_status;
    /** 商品数量 */
    public int quantity;
    /** 状态接口编号 */
    public String status_num;
    /** 商品总价 */
    public BigDecimal total_product_price;
    /** 支付总价 */
    public BigDecimal total_account;
    /** 物流单号 */
    public String delivery_sn;
    /** 订单时间 */
    public String orderTime;
    /** 订单收货人姓名 */
    public String ship_name;
    /** 订单收货地址 */
    public String address;
    /** 联系电话 */
    public String mobile;
    /** 配送方式名称 */
    public String delivery_type_name;
    /** 配送方式编号 */
    public String delivery_type_number;
    /** 订单用户留言 */
    public String remarks;
    /** 商品名称 */
    public String goods_name;
    /** 商品主图地址 */
    public String goods_img_url;
    /** 商品型号 */
    public String specification;
    /** 营销方式 **/
    public int promotion_number;
    /** 在线状态 1：在线 0：离线 **/
    public int order_online_state;
}

package com.peltavex.shop.entity;

/**
 * 支付方式配置实体
 */
public class PaymentConfig {
    /** 支付编号 **/
    public String payment_config_number;
    /** 支付名称 **/
    public String payment_config_name;
    /** 支付Logo **/
    public String payment_logo;
    /** 支付描述 **/
    public String description;
    /** 选中标识 **/
    public boolean isSelected;
}

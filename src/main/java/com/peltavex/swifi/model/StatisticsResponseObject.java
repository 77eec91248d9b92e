package com.peltavex.swifi.model;

/**
 * 统计数据上传返回，只有 header
 */
public class StatisticsResponseObject extends BaseResponseObject {
}

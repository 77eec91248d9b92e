/*
 * Response wrapping the details of a single lottery entry.
 */
package com.peltavex.swifi.model;

/**
 * 中奖信息详情返回
 */
public class LotteryDetailResponseObject extends BaseResponseObject {
    public Body body;

    public static class Body {
        public LotteryInfo lotteryInfo;
    }
}

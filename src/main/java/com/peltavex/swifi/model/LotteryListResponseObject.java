/*
 * Response holding the user's lottery entries and a count of them.
 */
package com.peltavex.swifi.model;

import java.util.ArrayList;

/**
 * 我的抽奖列表返回
 */
public class LotteryListResponseObject extends BaseResponseObject {
    public LotteryListResponseBody body;

    public static class LotteryListResponseBody {
        public ArrayList<LotteryInfo> myLotteryList;
        public int myLotteryCount;
    }
}

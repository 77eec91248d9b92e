/*
 * One lottery entry as public text fields. Title, prize class and participant count also have
 * getters; the other fields are read directly.
 */
package com.peltavex.swifi.model;

/**
 * 我的抽奖列表中的一项
 */
public class LotteryInfo {
    public String id;
    /** 奖品id，详情页用 */
    public String prizeId;
    public String type;
    public String title;
    /** 奖品等级 */
    public String prizeClass;
    /** 参与人数 */
    public String personCount;
    /** 奖品说明（详情） */
    public String description;

    public String getTitle() {
        return title;
    }

    public String getPrizeClass() {
        return prizeClass;
    }

    public String getPersonCount() {
        return personCount;
    }
}

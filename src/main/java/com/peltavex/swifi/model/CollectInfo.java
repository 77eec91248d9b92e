/*
 * A favourite as public fields; only mainType also has a getter.
 */
package com.peltavex.swifi.model;

/**
 * 收藏条目（collectCache 表的一行）
 */
public class CollectInfo {
    public String mainType;
    public String subType;
    public String id;
    public String title;
    public String url;

    public String getMainType() {
        return mainType;
    }
}

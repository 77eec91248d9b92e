/*
 * App list response: one list of apps, their total, and for a topic its header image and summary.
 */
package com.peltavex.swifi.model;

import java.util.ArrayList;

/**
 * 应用列表（频道或专题）返回
 */
public class AppListResponseObject extends BaseResponseObject {
    public Body body;

    public static class Body {
        public ArrayList<DownloadAppInfo> list;
        /** 应用总数 */
        public int total;
        /** 专题头图与导语 */
        public String imgUrl;
        public String summary;
    }
}

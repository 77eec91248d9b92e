/*
 * App detail response: the app itself plus a list of recommended apps.
 */
package com.peltavex.swifi.model;

import java.util.List;

/**
 * 应用详情返回
 */
public class AppDetailResponseObject extends BaseResponseObject {
    public Body body;

    public static class Body {
        public DownloadAppInfo appInfo;
        public List<DownloadAppInfo> recommendList;
    }
}

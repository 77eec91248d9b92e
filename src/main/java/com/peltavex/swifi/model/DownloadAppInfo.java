/*
 * One app as the server sends it, plus local download fields. status, progress, proSize, saveFile
 * and isHistory have the same names as columns of the appDownlog table.
 */
package com.peltavex.swifi.model;

import java.util.ArrayList;

/**
 * 应用信息：服务器返回的应用字段，加上本地的下载状态（status 1 未下载、2 下载中、3 暂停、4 已完成、5 已安装）
 */
public class DownloadAppInfo {
    public String id;
    public String name;
    public String icon;
    public String desc;
    /** 大小，如 "12.5MB" */
    public String size;
    /** 版本号（整数文本） */
    public String verCode;
    /** 包名 */
    public String pck;
    /** 下载地址 */
    public String url;
    public String downloadCount;
    /** 详情：介绍、作者、日期、版本名、类型、截图 */
    public String des;
    public String author;
    public String date;
    public String verName;
    public String type;
    public ArrayList<String> img;
    /** 本地下载状态 */
    public int status;
    public int progress;
    public long proSize;
    public String saveFile;
    public int isHistory;
}

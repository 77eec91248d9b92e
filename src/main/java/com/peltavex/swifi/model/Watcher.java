package com.peltavex.swifi.model;

/**
 * 下载进度观察者
 */
public interface Watcher {
    /** 下载开始：刷新并在有下载时持续刷新 */
    void updateProgress();

    /** 刷新一次 */
    void updateOnce();
}

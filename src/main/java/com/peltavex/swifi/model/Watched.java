/*
 * Subject that registers watchers by int key and notifies them.
 */
package com.peltavex.swifi.model;

/**
 * 被观察者：按 key 登记观察者并通知它们
 */
public interface Watched {
    void addWatcher(int key, Watcher watcher);

    void removeWatcher(int key);

    void notifyProgress();

    void notifyOnce();
}

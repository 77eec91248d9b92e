/*
 * Keeps one process-wide registry of open activities keyed by their simple class name.
 */
package com.peltavex.swifi;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * 记录打开中的Activity，以类名为键
 */
public class AppManager {
	private static AppManager sInstance;

	private final Map<String, Activity> mActivityMap = new HashMap<String, Activity>();

	public static synchronized AppManager getInstance() {
		if (sInstance == null) {
			sInstance = new AppManager();
		}
		return sInstance;
	}

	public void addActivity(Activity activity) {
		// A second instance of the same class replaces the first under the same key.
		mActivityMap.put(activity.getClass().getSimpleName(), activity);
	}

	/** 只移除登记的同一个实例 **/
	public void removeActivity(Activity activity) {
		String key = activity.getClass().getSimpleName();
		// Compares references, so an older instance that finishes late cannot remove the newer one
		// registered under its key.
		if (mActivityMap.get(key) == activity) {
			mActivityMap.remove(key);
		}
	}

	public Map<String, Activity> getActivityMap() {
		// Returns the map itself, so changes made by a caller change the registry.
		return mActivityMap;
	}
}

/*
 * Static wrappers over one private preferences file named by PREFS_NAME: each getter reopens it
 * through getPrefs and supplies a default, and each setter writes a single key and commits before
 * returning.
 */
package com.peltavex.swifi.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * 应用设置的读写
 */
public class SharedPreferencesInfo {
	public static final String PREFS_NAME = "swifi";

	private static SharedPreferences getPrefs(Context ctx) {
		// MODE_PRIVATE limits the file to this app.
		return ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/** 没有保存时返回"" **/
	public static String getTagString(Context ctx, String key) {
		return getPrefs(ctx).getString(key, "");
	}

	public static void saveTagString(Context ctx, String key, String value) {
		// commit() writes synchronously on the calling thread, so the value is stored by the time
		// the method returns.
		getPrefs(ctx).edit().putString(key, value).commit();
	}

	public static boolean getTagBoolean(Context ctx, String key, boolean defValue) {
		return getPrefs(ctx).getBoolean(key, defValue);
	}

	public static void saveTagBoolean(Context ctx, String key, boolean value) {
		getPrefs(ctx).edit().putBoolean(key, value).commit();
	}

	public static long getTagLong(Context ctx, String key) {
		// A key that was never saved reads as 0.
		return getPrefs(ctx).getLong(key, 0);
	}

	public static void saveTagLong(Context ctx, String key, long value) {
		getPrefs(ctx).edit().putLong(key, value).commit();
	}

	public static void saveTagInt(Context ctx, String key, int value) {
		getPrefs(ctx).edit().putInt(key, value).commit();
	}

	public static void removeData(Context ctx, String key) {
		// Removing a key that is not there still commits and changes nothing.
		getPrefs(ctx).edit().remove(key).commit();
	}

	/** 没有保存时返回空集合 **/
	public static Set<String> getTagSet(Context ctx, String key) {
		return getPrefs(ctx).getStringSet(key, new HashSet<String>());
	}

	public static void setTagSet(Context ctx, String key, Set<String> value) {
		getPrefs(ctx).edit().putStringSet(key, value).commit();
	}
}

/*
 * Converts dp to pixels, reads the default display's size in pixels for an activity, and tells
 * whether a package is installed at or above a given version.
 */
package com.peltavex.swifi.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸及已安装应用的查询
 */
public class AppUtil {
	public static int dp2px(Context ctx, float dp) {
		// Adding 0.5 before the cast rounds to the nearest pixel: 3 dp at density 1.5 is 4.5, plus
		// 0.5 is 5.0, which casts to 5.
		return (int) (dp * ctx.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int getScreenW(Activity activity) {
		return getMetrics(activity).widthPixels;
	}

	public static int getScreenH(Activity activity) {
		return getMetrics(activity).heightPixels;
	}

	private static DisplayMetrics getMetrics(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm;
	}

	/** 是否已安装该包的verCode或更高版本 **/
	public static boolean isInstalled(Context ctx, String packageName, int verCode) {
		try {
			PackageInfo info = ctx.getPackageManager().getPackageInfo(packageName, 0);
			return info.versionCode >= verCode;
		} catch (PackageManager.NameNotFoundException e) {
			// A package that is not installed gives false.
			return false;
		}
	}
}

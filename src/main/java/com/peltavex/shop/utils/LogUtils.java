/*
 * Writes every debug, info and error message to Logcat and, while the shared mIsWriteToFile flag
 * is set, also appends it with a timestamp to a text file named after the tag on external storage.
 * Each level has a String overload and a string-resource overload, and the resource overload
 * resolves the text through the Context first. Every overload writes to the file through
 * writeToFile.
 */
package com.peltavex.shop.utils;

import android.content.Context;
import android.os.Environment;
import android.text.format.DateFormat;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.util.Date;

public class LogUtils {

	/**
	 * This flag is public and static, so flipping it anywhere turns file output on or off for all
	 * later calls.
	 */
	public static boolean mIsWriteToFile = true;

	public static void d(Context context, String TAG, String msg) {
		Log.d(TAG, msg);
		if (mIsWriteToFile) {
			writeToFile(context, TAG, msg);
		}
	}

	public static void d(Context context, String TAG, int StringId) {
		String msg = context.getString(StringId);
		Log.d(TAG, msg);
		if (mIsWriteToFile) {
			writeToFile(context, TAG, msg);
		}
	}

	public static void i(Context context, String TAG, String msg) {
		Log.i(TAG, msg);
		if (mIsWriteToFile) {
			writeToFile(context, TAG, msg);
		}
	}

	public static void i(Context context, String TAG, int StringId) {
		String msg = context.getString(StringId);
		Log.i(TAG, msg);
		if (mIsWriteToFile) {
			writeToFile(context, TAG, msg);
		}
	}

	public static void e(Context context, String TAG, String msg) {
		Log.e(TAG, msg);
		if (mIsWriteToFile) {
			writeToFile(context, TAG, msg);
		}
	}

	public static void e(Context context, String TAG, int StringId) {
		String msg = context.getString(StringId);
		Log.e(TAG, msg);
		if (mIsWriteToFile) {
			writeToFile(context, TAG, msg);
		}
	}

	/**
	 * Any failure, including a missing directory or storage that cannot be written, is caught and
	 * printed here, so a logging call never throws to its caller.
	 */
	public static void writeToFile(Context context, String TAG, String msg) {
		try {
			String curTime = DateFormat.format("yyyy-MM-dd hh-mm-ss", new Date()).toString();
			String path = Environment.getExternalStorageDirectory().getPath();
			// All tags share the HeiKuai folder, and each tag gets its own file, for example TAG
			// "Pay" writes to HeiKuai/Pay.txt.
			File saveFile = new File(path + "/" + "HeiKuai" + "/" + TAG + ".txt");
			if (!saveFile.exists()) {
				saveFile.createNewFile();
			}
			// Opening in append mode keeps earlier lines, and the writer is opened and closed
			// again on every message.
			FileWriter writer = new FileWriter(saveFile, true);
			writer.write(curTime + "  " + msg + "\n");
			writer.close();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}

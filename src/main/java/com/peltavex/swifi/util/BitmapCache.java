/*
 * Keeps decoded bitmaps in memory for Volley's ImageLoader in one process-wide LRU cache, keyed by
 * the string the loader passes.
 */
package com.peltavex.swifi.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Volley图片内存缓存
 */
public class BitmapCache implements ImageLoader.ImageCache {
	private static BitmapCache sInstance;

	private final LruCache<String, Bitmap> mCache;

	private BitmapCache() {
		// The limit is one eighth of the heap maximum in bytes, so a 64 MB heap gives 8 MB. sizeOf
		// measures each bitmap in bytes to match that limit.
		int maxSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		mCache = new LruCache<String, Bitmap>(maxSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount();
			}
		};
	}

	public static synchronized BitmapCache getInstance(Context ctx) {
		if (sInstance == null) {
			sInstance = new BitmapCache();
		}
		return sInstance;
	}

	@Override
	public Bitmap getBitmap(String url) {
		return mCache.get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		mCache.put(url, bitmap);
	}
}

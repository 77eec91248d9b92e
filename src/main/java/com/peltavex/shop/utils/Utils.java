package com.peltavex.shop.utils;

import android.graphics.Bitmap;

import com.peltavex.swifi.util.ImageLoader;

/**
 * Small helpers of the shop screens.
 */
public class Utils {

    /** Decodes the picture at the local path, sampled down to about size x size pixels. */
    public static Bitmap decodeBitmap(String path, int size) {
        return ImageLoader.decodeSampledBitmapFromPath(path, size, size);
    }
}

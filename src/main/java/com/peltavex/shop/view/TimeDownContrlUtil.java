/*
 * Holds one static, public HashMap from string keys to ProductDetailActivity instances, shared by
 * every caller.
 */
package com.peltavex.shop.view;

import java.util.HashMap;
import java.util.Map;

/**
 * 倒计时控制类
 * @ClassName: TimeDownContrlUtil
 *
 */
public class TimeDownContrlUtil {
    public static Map<String, ProductDetailActivity> productTimeDown = new HashMap<String, ProductDetailActivity>();
}

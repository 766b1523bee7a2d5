/*
 * Static helpers for short toasts and for throttling repeated clicks by the time since the last
 * call.
 */
package com.mall.wine.ui.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 公共工具类
 */
public class CommonUtil {
    private static long lastClickTime;

    public static void showToast(int resId, Context context) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(String msg, Context context) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    // 一秒内的再次点击视为快速双击
    public static synchronized boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        // lastClickTime is updated even on a fast click, so clicks 800 ms apart keep reporting
        // fast. The first call compares against 0 and returns false.
        boolean fast = time - lastClickTime < 1000;
        lastClickTime = time;
        return fast;
    }
}

/*
 * Returns a new ImageFetcher on each call, each with its own memory cache and unsaved set.
 */
package com.mall.wine.bitmapUtil;

import android.content.Context;

/**
 * 图片加载工具入口
 */
public class Utils {
    public static ImageFetcher getImageFetcher(Context context) {
        return new ImageFetcher(context);
    }
}

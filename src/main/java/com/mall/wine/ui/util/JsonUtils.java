/*
 * Parses JSON into a given class with one Gson instance reused across calls. Empty input and parse
 * errors both map to null.
 */
package com.mall.wine.ui.util;

import android.text.TextUtils;

import com.google.gson.Gson;

/**
 * JSON解析工具类
 */
public class JsonUtils {
    private static final Gson gson = new Gson();

    // 空文本或无法解析时返回null
    public static <T> T fromJson(String json, Class<T> cls) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return gson.fromJson(json, cls);
        } catch (Exception e) {
            return null;
        }
    }
}

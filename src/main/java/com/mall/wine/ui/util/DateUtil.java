/*
 * Converts date strings between patterns with SimpleDateFormat, creating a new formatter on each
 * call in the default locale.
 */
package com.mall.wine.ui.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期格式工具类
 */
public class DateUtil {
    // 无法解析时原样返回
    public static String getNewFormatDateString(String date, String fromPattern, String toPattern) {
        try {
            // Any failure, including a null input or an invalid pattern, is caught and returns the
            // input unchanged.
            Date d = new SimpleDateFormat(fromPattern).parse(date);
            return formatDate2String(d, toPattern);
        } catch (Exception e) {
            return date;
        }
    }

    public static String formatDate2String(Date date, String pattern) {
        // A fresh formatter per call means no SimpleDateFormat instance is shared between threads.
        return new SimpleDateFormat(pattern).format(date);
    }
}

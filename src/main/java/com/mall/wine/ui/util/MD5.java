/*
 * Hashes a string's UTF-8 bytes with MD5 and returns the digest as lowercase hex.
 */
package com.mall.wine.ui.util;

import java.security.MessageDigest;

/**
 * MD5摘要工具类
 */
public class MD5 {
    // 返回32位小写十六进制摘要
    public static String computeOnce(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff turns the signed byte into 0 to 255, so %02x prints exactly
                // two digits. For example, byte -1 becomes 255, printed as "ff", and 16 bytes give
                // 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // Checked exceptions from the algorithm lookup or the encoding are rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }
}

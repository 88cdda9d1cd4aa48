/*
 * Small string helpers for empty checks, zero padding and case-insensitive keyword search.
 */
package com.fr.gather_1.util;

/**
 * 字符串、数字格式化
 */
public class NumberFormatUtils {

    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }

    /**
     * 左侧补零到指定位数，超出位数时不截断（如 padZero(5, 2) = "05"）
     */
    public static String padZero(int value, int width) {
        // Zeros are added only while the text is shorter than width, so padZero(123, 2) stays
        // "123".
        StringBuilder sb = new StringBuilder(String.valueOf(value));
        while (sb.length() < width) {
            sb.insert(0, '0');
        }
        return sb.toString();
    }

    /**
     * 是否包含关键字（不区分大小写），文本为空时不包含
     */
    public static boolean containsKeyword(String text, String keyword) {
        if (text == null || keyword == null) {
            return false;
        }
        // Both strings are lowercased with the same locale. An empty keyword matches any non-null
        // text.
        return text.toLowerCase(Constants.LOCALE).contains(keyword.toLowerCase(Constants.LOCALE));
    }
}

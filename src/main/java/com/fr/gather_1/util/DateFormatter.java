/*
 * Formats and converts date strings with SimpleDateFormat in Constants.LOCALE, building a new
 * formatter on every call.
 */
package com.fr.gather_1.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期格式化
 */
public class DateFormatter {

    /**
     * @return 当前日期时间，格式 yyyyMMddHHmmss
     */
    public static String getCurrentDateTime() {
        // Gives 14 digits: a 4-digit year, then two digits each for month, day, hour, minute and
        // second.
        return format(new Date(), "yyyyMMddHHmmss");
    }

    public static String format(Date date, String pattern) {
        // Because a new formatter is created per call, no formatter state is shared between
        // callers.
        return new SimpleDateFormat(pattern, Constants.LOCALE).format(date);
    }

    /**
     * 将日期字符串从一种格式转换为另一种格式。值为空或无法解析时返回null。
     */
    public static String convert(String value, String fromPattern, String toPattern) {
        if (value == null || value.length() == 0) {
            return null;
        }
        SimpleDateFormat from = new SimpleDateFormat(fromPattern, Constants.LOCALE);
        // With strict parsing, a field out of range such as month 13 throws, and convert returns
        // null instead of rolling the value over.
        from.setLenient(false);
        try {
            return format(from.parse(value), toPattern);
        } catch (ParseException e) {
            return null;
        }
    }
}

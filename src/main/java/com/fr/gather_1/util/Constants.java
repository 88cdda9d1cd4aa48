package com.fr.gather_1.util;

import java.util.Locale;

/**
 * 常量
 */
public class Constants {

    /** 日期格式化等使用的区域 */
    public static final Locale LOCALE = Locale.SIMPLIFIED_CHINESE;
}

/*
 * Converts dp values to pixels using the screen density.
 */
package com.fr.gather_1.util;

import android.content.Context;

/**
 * dp与px的转换
 */
public class DensityUtil {

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // The sign-matched 0.5 rounds half away from zero: at density 1.5, 3dp gives 5 and -3dp
        // gives -5.
        return (int) (dpValue * scale + (dpValue < 0 ? -0.5f : 0.5f));
    }
}

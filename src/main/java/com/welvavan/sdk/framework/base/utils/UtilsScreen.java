/*
 * Converts dips to pixels by screen density, rounded to nearest: 10 dip at density 1.5 gives 15.
 */
package com.welvavan.sdk.framework.base.utils;

import android.content.Context;

public class UtilsScreen {

    public static int dipToPx(Context context, float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}

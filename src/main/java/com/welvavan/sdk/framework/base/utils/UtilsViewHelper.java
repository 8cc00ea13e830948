package com.welvavan.sdk.framework.base.utils;

import android.os.SystemClock;
import android.view.View;

public class UtilsViewHelper {
    /**
     * A second tap sooner than this after the last one that was passed on is ignored.
     */
    private static final long MIN_CLICK_INTERVAL = 500;

    public static void setSingleOnClickListener(View view, final View.OnClickListener listener) {
        view.setOnClickListener(new View.OnClickListener() {
            // Starting at minus the interval lets the first tap through even when elapsedRealtime
            // is still under 500.
            private long mLastClickTime = -MIN_CLICK_INTERVAL;

            @Override
            public void onClick(View v) {
                // elapsedRealtime ignores changes to the wall clock, so the gap holds when the
                // user resets the time.
                long now = SystemClock.elapsedRealtime();
                if (now - mLastClickTime >= MIN_CLICK_INTERVAL) {
                    mLastClickTime = now;
                    listener.onClick(v);
                }
            }
        });
    }
}

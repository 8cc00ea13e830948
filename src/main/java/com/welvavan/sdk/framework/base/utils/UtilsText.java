package com.welvavan.sdk.framework.base.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Times are milliseconds since the epoch.
 */
public class UtilsText {
    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    /**
     * The date, with the year only when it is not this year.
     */
    public static String smartTime(long time) {
        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(time);
        // Both years are read in the default time zone.
        boolean thisYear = date.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR);
        return format(thisYear ? "MM月dd日" : "yyyy年MM月dd日", time);
    }

    /**
     * How long until the target time, in its largest whole unit: days, hours or minutes.
     */
    public static String targetTillTimeFormat(long targetTime) {
        // A target already past counts as zero left and shows "1分钟", as does anything under a
        // minute.
        long left = Math.max(0, targetTime - System.currentTimeMillis());
        if (left >= DAY) {
            // Whole units round down: 1 day and 23 hours shows "1天".
            return left / DAY + "天";
        } else if (left >= HOUR) {
            return left / HOUR + "小时";
        }
        return Math.max(1, left / MINUTE) + "分钟";
    }

    /**
     * How long ago the time was; a month or more back gives the date.
     */
    public static String getTimeAgo(long time) {
        // A future time gives a negative gap, which shows "刚刚".
        long ago = System.currentTimeMillis() - time;
        if (ago < MINUTE) {
            return "刚刚";
        } else if (ago < HOUR) {
            return ago / MINUTE + "分钟前";
        } else if (ago < DAY) {
            return ago / HOUR + "小时前";
        } else if (ago < 30 * DAY) {
            return ago / DAY + "天前";
        }
        return format("yyyy-MM-dd", time);
    }

    /**
     * Date first, then the time of day.
     */
    public static String getDateFormatFirstText(long time) {
        return format("yyyy-MM-dd HH:mm", time);
    }

    private static String format(String pattern, long time) {
        // A new formatter is made per call because a shared SimpleDateFormat is not thread-safe.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
    }
}

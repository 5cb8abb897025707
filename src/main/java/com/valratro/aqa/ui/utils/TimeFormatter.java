package com.valratro.aqa.ui.utils;

import android.content.Context;

import com.valratro.aqa.R;

/**
 * Formats durations for display.
 */
public class TimeFormatter {

    private static final int HOUR = 60 * 60;

    private static final int DAY = 24 * HOUR;

    /**
     * Returns a response time rounded to whole minutes (at least one), hours from an hour on, or
     * days from a day on, e.g. "5 min", "3 h", "2 d".
     */
    public static String formatResponseTime(Context context, int seconds) {
        if (seconds < HOUR) {
            // Rounds to the nearest minute, never below 1. For example, 20 s gives 1, 90 s gives 2
            // and 3599 s gives 60.
            return context.getString(R.string.responseTime_minutes, Math.max(1, (seconds + 30) / 60));
        }
        if (seconds < DAY) {
            // Rounds to the nearest hour: 5400 s gives 2 and 86399 s gives 24.
            return context.getString(R.string.responseTime_hours, (seconds + HOUR / 2) / HOUR);
        }
        return context.getString(R.string.responseTime_days, (seconds + DAY / 2) / DAY);
    }
}

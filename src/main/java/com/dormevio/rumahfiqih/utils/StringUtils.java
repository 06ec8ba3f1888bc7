package com.dormevio.rumahfiqih.utils;

import android.content.Context;
import android.text.format.DateUtils;

public class StringUtils {
    /**
     * Formats a dateline given in Unix seconds as a date in the device's locale.
     */
    public static String formatDate(Context context, long dateline) {
        return DateUtils.formatDateTime(context, dateline * 1000L,
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
    }
}

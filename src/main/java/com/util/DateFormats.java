/*
 * Shared formatters: month-day-year with and without 24-hour time, and whole numbers grouped by
 * thousands, so 1234567 prints as 1,234,567 in an English locale.
 */
package com.util;

import android.annotation.SuppressLint;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

@SuppressLint("SimpleDateFormat")
public class DateFormats {
    /*
     * Shared date/time/number formats.
     */
    public static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat(
            "MM-dd-yyyy HH:mm");
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat(
            "MM-dd-yyyy");
    public static final DecimalFormat numberFormat = new DecimalFormat("#,###");
}

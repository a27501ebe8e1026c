/*
 * Gives the current time cut down to the precision a date pattern keeps, as a millisecond
 * timestamp string.
 */
package com.bralevex.tcbox.flashdrawer.dialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    /**
     * 当前时间按 pattern 取整后的时间戳（毫秒）
     */
    public static String dateToStamp(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
        try {
            // Formatting and then parsing drops every field the pattern lacks, so with
            // "yyyy-MM-dd" the result is midnight today in the default time zone.
            return String.valueOf(format.parse(format.format(new Date())).getTime());
        } catch (ParseException e) {
            // If the parse fails, the plain current time is returned without any cutting down.
            return String.valueOf(System.currentTimeMillis());
        }
    }
}

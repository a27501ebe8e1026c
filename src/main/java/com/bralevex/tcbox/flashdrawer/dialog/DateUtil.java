package com.bralevex.tcbox.flashdrawer.dialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    /**
     * 当前时间按 pattern 格式化的时间戳
     */
    public static String dateToStamp(String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date());
    }
}

/*
 * Returns dates around today as strings in one shared pattern. It covers the first and last day of
 * last month and of this month, Monday and Sunday of the current week (Monday first), yesterday,
 * and now; getLastYear instead returns a Date one year back. Each method starts from a fresh
 * calendar at the current time and shifts or sets fields before formatting.
 */
package com.bralevex.tcbox.flashdrawer.widget.util;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * 日期处理工具
 */
public class DateUtils2 {
    @SuppressLint("SimpleDateFormat")
    public static SimpleDateFormat format = new SimpleDateFormat("yyyy年M月d日");
    private static String lastMonthFirstDay;
    private static String lastMonthLastDay;

    public static String getbehandFirstTime() {
        Calendar cal_1 = Calendar.getInstance();//获取当前日期
        // Stepping back a month before setting day 1 works from any start day. From 31 March the
        // add clamps to 28 or 29 February, and day 1 then gives 1 February.
        cal_1.add(Calendar.MONTH, -1);
        cal_1.set(Calendar.DAY_OF_MONTH, 1);//设置为1号,即上月第一天
        lastMonthFirstDay = format.format(cal_1.getTime());
        return lastMonthFirstDay;
    }

    public static String getbehandEndTime() {
        Calendar cale = Calendar.getInstance();
        // Calendar is lenient by default, so day 0 rolls back to the last day of the previous
        // month. For example, March 0 becomes 28 or 29 February.
        cale.set(Calendar.DAY_OF_MONTH, 0);//设置为0号,即上月最后一天
        lastMonthLastDay = format.format(cale.getTime());
        return lastMonthLastDay;
    }

    public static String getThisFirstTime() {
        Calendar cal_1 = Calendar.getInstance();//获取当前日期
        cal_1.add(Calendar.MONTH, 0);
        cal_1.set(Calendar.DAY_OF_MONTH, 1);//设置为1号,当前日期既为本月第一天
        return format.format(cal_1.getTime());
    }

    public static String getThisEndTime() {
        Calendar cale = Calendar.getInstance();
        // getActualMaximum gives this month's length, 28 to 31, so leap years come out right.
        cale.set(Calendar.DAY_OF_MONTH, cale.getActualMaximum(Calendar.DAY_OF_MONTH));//设置为本月最后一天
        return format.format(cale.getTime());
    }

    public static String getMonday() {
        int mondayPlus = getMondayOffset();
        GregorianCalendar currentDate = new GregorianCalendar();
        currentDate.add(GregorianCalendar.DATE, mondayPlus);
        Date monday = currentDate.getTime();
        return format.format(monday);
    }

    /**
     * 获得星期一的偏移量
     * 注意：中国习惯以星期一为每星期的第一天
     *
     * @return 偏移量
     */
    private static int getMondayOffset() {
        Calendar cal = Calendar.getInstance();
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday. After the subtraction, Monday is 1
        // and Sunday is 0.
        int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
        dayOfWeek -= 1;//从星期一算起
        if (dayOfWeek == 0) {
            return -6; // 星期天是本周最后一天
        }
        if (dayOfWeek == 1) {
            return 0;
        } else {
            // Number of days back to Monday. On a Wednesday, 4 − 1 = 3, so this returns −2.
            return 1 - dayOfWeek;
        }
    }

    /**
     * 获取当前星期的星期天
     */
    public static String getSunday() {
        int mondayPlus = getMondayOffset();
        GregorianCalendar currentDate = new GregorianCalendar();
        // Monday's offset plus six lands on the Sunday that ends the same week. On a Sunday this
        // is −6 + 6 = 0, which is today.
        currentDate.add(GregorianCalendar.DATE, mondayPlus + 6);
        Date monday = currentDate.getTime();
        return format.format(monday);
    }

    /**
     * 获取昨天的日期
     */
    public static String getYesterday() {
        GregorianCalendar currentDate = new GregorianCalendar();
        currentDate.add(GregorianCalendar.DATE, -1);
        return formatDate(currentDate.getTime());
    }

    /**
     * 获取一年前的日期
     */
    public static Date getLastYear() {
        GregorianCalendar currentDate = new GregorianCalendar();
        // From 29 February, adding −1 year gives 28 February, because the calendar clamps the day.
        currentDate.add(GregorianCalendar.YEAR, -1);
        return currentDate.getTime();
    }

    /**
     * 获取当前的时间
     */
    public static String getNow() {
        Date today = new Date();
        return format.format(today);
    }

    /**
     * 格式化日期
     */
    public static String formatDate(Date date) {
        return format.format(date);
    }
}

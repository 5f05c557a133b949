/*
 * Date, duration and weekday formatting helpers built on SimpleDateFormat, plus a dp-to-pixel
 * conversion. Every method creates its own formatter per call, so no SimpleDateFormat state is
 * shared across threads. The parsing helpers return an empty string instead of throwing when input
 * is blank, too short or unparseable. Durations are split into hours, minutes and seconds by
 * integer division.
 */
package com.dramerix.camadvisor.util;

import com.dramerix.camadvisor.CamAdvisorApp;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating, e.g. 10 dp at density 2.75
     * gives 27.5 + 0.5 = 28.
     */
    public static int dpToPx(float dp) {
        float density =  CamAdvisorApp.getInstance().getResources().getDisplayMetrics().density;

        return (int) (dp * density + 0.5f);
    }

    /**
     * Current day as yyyy-MM-dd in the device's default time zone.
     */
    public static String getToday() {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        return df.format(new Date(System.currentTimeMillis()));

    }

    public static String formatDate(Date date, String pattern) {
        SimpleDateFormat formatter = new SimpleDateFormat(pattern);
        return formatter.format(date);
    }

    // Date string "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd" in the given pattern; "" if it cannot be parsed
    public static String formatDate(String date, String pattern) {
        if (StringUtils.isBlank(date)) {
            return "";
        }
        // The longer pattern is tried first because the date-only pattern would also parse the
        // leading part of a full timestamp and silently drop its time.
        String[] formats = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"};
        for (String format : formats) {
            try {
                return formatDate(new SimpleDateFormat(format).parse(date), pattern);
            } catch (ParseException e) {
                // try the next format
            }
        }
        return "";
    }

    // Seconds as HH:mm:ss
    public static String formatDuration(long sec) {
        long second = 0;
        long minute = 0;
        long hour = 0;

        // Example: 3725 s gives hour 1, leaves 125 s, then minute 2 and second 5, printed as
        // 01:02:05; hours of 100 or more print unpadded.
        if (sec >= 3600) {
            hour = sec / 3600;
        }

        sec = sec - hour * 3600;
        minute = sec / 60;
        second = sec - minute * 60;

        return (hour < 10 ? "0"+hour : hour) + ":" + (minute < 10 ? "0" + minute : minute) + ":"
                + (second < 10 ? "0" + second : second);

    }
    // Seconds as Chinese hours/minutes/seconds, leading zero parts omitted
    public static String formatDurationCn(long sec) {
        long second = 0;
        long minute = 0;
        long hour = 0;

        if (sec >= 3600) {
            hour = sec / 3600;
        }

        sec = sec - hour * 3600;
        minute = sec / 60;
        second = sec - minute * 60;

        // A part is shown once any larger part is non-zero, e.g. 65 gives 1分5秒, 3600 gives 1小时0分0秒
        // and 0 gives an empty string.
        return (hour > 0 ? hour + "小时" : "") + (hour > 0 || minute > 0 ? minute + "分" : "")
                + (hour > 0 || minute > 0 || second > 0 ? second + "秒" : "");

    }

    // Time only for today, month and day within this year, full date otherwise
    public static String formatDisplayDate(String orignalDate) {
        SimpleDateFormat formatterOriginal = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        try {
            Date newDate = formatterOriginal.parse(orignalDate);
            Date currentDate = new Date();
            // Input must match yyyy-MM-dd HH:mm; a null or unparseable value is caught and yields
            // an empty string. Year, month and day are compared through Date getters in the
            // default time zone.
            if (newDate.getYear() != currentDate.getYear()) {
                return new SimpleDateFormat("yyyy年MM月dd日").format(newDate);
            } else if (newDate.getMonth() != currentDate.getMonth() || newDate.getDate() != currentDate.getDate()) {
                return new SimpleDateFormat("MM月dd日").format(newDate);
            } else {
                return new SimpleDateFormat("HH:mm").format(newDate);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String reformatDate(String orignalDate, String newFormat) {

        // Strings shorter than 10 characters cannot hold a full date and are rejected; a date-only
        // value still fails the time-bearing pattern below and yields an empty string.
        if (StringUtils.isBlank(orignalDate) || orignalDate.length() < 10) {
            return "";
        }
        SimpleDateFormat formatterNew = new SimpleDateFormat(newFormat);
        SimpleDateFormat formatterOld = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date oDate = formatterOld.parse(orignalDate);
            return formatterNew.format(oDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String reformatDateWithPattern(String orignalDate, String originalFormat, String newFormat) {

        // Same length guard as reformatDate, applied whatever originalFormat is, so values shorter
        // than 10 characters never reach parsing.
        if (StringUtils.isBlank(orignalDate) || orignalDate.length() < 10) {
            return "";
        }
        SimpleDateFormat formatterNew = new SimpleDateFormat(newFormat);
        SimpleDateFormat formatterOld = new SimpleDateFormat(originalFormat);

        try {
            Date oDate = formatterOld.parse(orignalDate);
            return formatterNew.format(oDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
    /**
     * Calendar numbers the week from 1 for Sunday to 7 for Saturday, which the chain maps to short
     * Chinese names; a parse failure returns an empty string.
     */
    public static String getWeekdayShortName(String dateStr,String oFormat) {
        String week = "";
        SimpleDateFormat sdf =     new SimpleDateFormat(oFormat);
        Calendar calendar =     Calendar.getInstance();
        try {
            calendar.setTime(sdf.parse(dateStr));
        } catch (ParseException e) {
            e.printStackTrace();
            return week;
        }
        int i = calendar.get(Calendar.DAY_OF_WEEK);
        if (i == 1) {
            week =  "周日";
        } else if (i == 2) {
            week =  "周一";
        } else if (i == 3) {
            week =  "周二";
        } else if (i == 4) {
            week =  "周三";
        } else if (i == 5) {
            week =  "周四";
        } else if (i == 6) {
            week =  "周五";
        } else if (i == 7) {
            week =  "周六";
        }
        return week;
    }
    /**
     * Same mapping as getWeekdayShortName, with the full Chinese weekday names.
     */
    public static String getWeekdayName(String dateStr,String oFormat) {
        String week = "";
        SimpleDateFormat sdf =     new SimpleDateFormat(oFormat);
        Calendar calendar =     Calendar.getInstance();
        try {
            calendar.setTime(sdf.parse(dateStr));
        } catch (ParseException e) {
            e.printStackTrace();
            return week;
        }
        int i = calendar.get(Calendar.DAY_OF_WEEK);
        if (i == 1) {
            week =  "星期日";
        } else if (i == 2) {
            week =  "星期一";
        } else if (i == 3) {
            week =  "星期二";
        } else if (i == 4) {
            week =  "星期三";
        } else if (i == 5) {
            week =  "星期四";
        } else if (i == 6) {
            week =  "星期五";
        } else if (i == 7) {
            week =  "星期六";
        }
        return week;
    }
}

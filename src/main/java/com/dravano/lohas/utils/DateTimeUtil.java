/*
 * Parses, converts and formats date strings, and computes day differences and weekdays. Every
 * formatter is a fresh Locale.CHINA SimpleDateFormat, so no formatter instance is shared between
 * calls. Every parse goes through tryParse, which tries a list of patterns in order with strict
 * checking and returns the first that parses. When all patterns fail it throws
 * IllegalArgumentException, except in timeStamp2Date, which returns its input instead.
 */
package com.dravano.lohas.utils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 日期工具。界面上用两种日期字符串：
 * 接口和页面之间传递用 "yyyy-MM-dd"（FORMAT_DATE），日历页内部和显示用 "yyyy年MM月dd日"（FORMAT_CH，
 * 月日可以不补零，如 "2024年3月5日"）。星期写作 "周一"…"周日"。
 * 解析不了的日期字符串抛出 IllegalArgumentException。
 */
public class DateTimeUtil {

    public static final String FORMAT_DATE = "yyyy-MM-dd";
    public static final String FORMAT_CH = "yyyy年MM月dd日";
    public static final String FORMAT_MONTH_DAY_CH = "MM月dd日";
    public static final String FORMAT_COMPACT = "yyyyMMdd";

    private static final String[] WEEK_NAMES = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
    /**
     * The exact length of a UTC day, used only to turn UTC midnights into day numbers.
     */
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    /**
     * 当前时间。
     */
    public static Date gainCurrentDate() {
        return new Date();
    }

    /**
     * 加上若干小时（可为小数或负数），如 addDateTime(今天, 24) 为明天此刻。
     */
    public static Date addDateTime(Date date, double hours) {
        // Math.round keeps fractional hours to the nearest millisecond, so 1.5 hours adds
        // 5,400,000 ms.
        return new Date(date.getTime() + Math.round(hours * 60 * 60 * 1000));
    }

    /**
     * 按 format 格式化，如 formatDateTime(d, "yyyy-MM-dd")。
     */
    public static String formatDateTime(Date date, String format) {
        return newFormat(format).format(date);
    }

    /**
     * 按 format 格式化（同 formatDateTime）。
     */
    public static String anyDateToStr(Date date, String format) {
        return newFormat(format).format(date);
    }

    /**
     * 把 fromFormat 格式的字符串转成 toFormat 格式，如
     * anyStrToStr("2024-03-05", "yyyy-MM-dd", "yyyy年MM月dd日") 得 "2024年03月05日"。
     */
    public static String anyStrToStr(String str, String fromFormat, String toFormat) {
        return newFormat(toFormat).format(parse(str, fromFormat));
    }

    /**
     * "yyyy-MM-dd" 转为 Date（当天 0 点）。
     */
    public static Date parseDate(String str) {
        return parse(str, FORMAT_DATE, FORMAT_CH);
    }

    /**
     * "yyyy年MM月dd日" 转为 "yyyy-MM-dd"，如 "2024年3月5日" 得 "2024-03-05"。
     */
    public static String strTostr(String chDate) {
        // Tries the Chinese pattern first and falls back to yyyy-MM-dd, so a string that is
        // already in that form passes through unchanged.
        return newFormat(FORMAT_DATE).format(parse(chDate, FORMAT_CH, FORMAT_DATE));
    }

    /**
     * "yyyy-MM-dd" 转为 "yyyy年MM月dd日"，如 "2024-03-05" 得 "2024年03月05日"。
     */
    public static String strTostr2(String date) {
        // Falls back to the Chinese pattern, so unpadded Chinese input comes back zero-padded.
        return newFormat(FORMAT_CH).format(parse(date, FORMAT_DATE, FORMAT_CH));
    }

    /**
     * 只有月日的中文日期，如 "03月05日"。
     */
    public static String dateToStrCH(Date date) {
        return newFormat(FORMAT_MONTH_DAY_CH).format(date);
    }

    /**
     * 今天，"yyyyMMdd"，如 "20240305"。
     */
    public static String getCurrentMonth() {
        return newFormat(FORMAT_COMPACT).format(gainCurrentDate());
    }

    /**
     * 今天，"yyyy年MM月dd日"，如 "2024年03月05日"。
     */
    public static String getCurrentMonthCH() {
        return newFormat(FORMAT_CH).format(gainCurrentDate());
    }

    /**
     * "yyyy年MM月dd日" 加上若干天，结果为 "yyyy年MM月dd日"（补零），如
     * addDate("2024年2月28日", 2) 得 "2024年03月01日"。
     */
    public static String addDate(String chDate, int days) {
        Calendar c = Calendar.getInstance();
        // Calendar.add carries into the month and year, so the last day of a year plus 1 gives the
        // first day of the next year; negative days go backwards.
        c.setTime(parse(chDate, FORMAT_CH, FORMAT_DATE));
        c.add(Calendar.DAY_OF_MONTH, days);
        return newFormat(FORMAT_CH).format(c.getTime());
    }

    /**
     * 某年某月（1-12）的天数，如 getMonthLastDay(2024, 2) 得 29。
     */
    public static int getMonthLastDay(int year, int month) {
        Calendar c = Calendar.getInstance();
        // clear drops the current time fields so that only the year, month and day set here count.
        // The month is shifted to Calendar's zero-based form.
        c.clear();
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, month - 1);
        c.set(Calendar.DAY_OF_MONTH, 1);
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * 两个 "yyyy年MM月dd日" 日期相差的天数 end - start，如
     * ("2024年03月07日", "2024年03月05日") 得 2。也认得 "yyyy-MM-dd"。
     */
    public static long getTwoDayInterval(String end, String start) {
        // Both sides become local calendar day numbers first, so daylight-saving shifts do not
        // change the count. An end date earlier than the start gives a negative result.
        return toDayNumber(parse(end, FORMAT_CH, FORMAT_DATE)) - toDayNumber(parse(start, FORMAT_CH, FORMAT_DATE));
    }

    /**
     * 两个 "yyyy-MM-dd" 日期相差的天数 end - start，如
     * ("2024-03-07", "2024-03-05") 得 2。也认得 "yyyy年MM月dd日"。
     */
    public static long getTwoDayIntervalBy(String end, String start) {
        return toDayNumber(parse(end, FORMAT_DATE, FORMAT_CH)) - toDayNumber(parse(start, FORMAT_DATE, FORMAT_CH));
    }

    /**
     * "yyyy年MM月dd日" 是星期几，如 "周二"。
     */
    public static String CHGetWeek(String chDate) {
        return dateInWeek(parse(chDate, FORMAT_CH, FORMAT_DATE));
    }

    /**
     * format 格式的日期是星期几，如 GetWeek("2024-03-05", "yyyy-MM-dd") 得 "周二"。
     */
    public static String GetWeek(String date, String format) {
        return dateInWeek(parse(date, format));
    }

    /**
     * 星期几，如 "周二"。
     */
    public static String dateInWeek(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes
        // WEEK_NAMES; Tuesday is 3, which gives index 2, "周二".
        return WEEK_NAMES[c.get(Calendar.DAY_OF_WEEK) - 1];
    }

    /**
     * 时间戳转为 format 格式。10 位及以下按秒，更长按毫秒；不是数字但本身是日期字符串时按 format 重排，
     * 都不是时原样返回。
     */
    public static String timeStamp2Date(String timeStamp, String format) {
        if (timeStamp == null) {
            return "";
        }
        String s = timeStamp.trim();
        // Accepts an optional sign and decimal part; the fraction is cut off, not rounded.
        if (s.matches("-?\\d+(\\.\\d+)?")) {
            String digits = s.contains(".") ? s.substring(0, s.indexOf('.')) : s;
            long value = Long.parseLong(digits);
            // Length is counted without the sign. "1234567890" has 10 digits and is read as
            // seconds, becoming 1234567890000 ms, while a 13-digit value is taken as milliseconds
            // already.
            long millis = digits.replace("-", "").length() <= 10 ? value * 1000 : value;
            return newFormat(format).format(new Date(millis));
        }
        // Non-numeric input is tried as a full date-time, then as either date form. Anything else
        // comes back exactly as given, untrimmed.
        Date date = tryParse(s, "yyyy-MM-dd HH:mm:ss", FORMAT_DATE, FORMAT_CH);
        return date == null ? timeStamp : newFormat(format).format(date);
    }

    private static SimpleDateFormat newFormat(String format) {
        // Locale.CHINA fixes the locale used for formatting and parsing, whatever the device
        // locale is.
        return new SimpleDateFormat(format, Locale.CHINA);
    }

    /**
     * 依次用各格式解析（严格校验月日范围），都不行时抛出 IllegalArgumentException。
     */
    private static Date parse(String str, String... formats) {
        Date date = tryParse(str, formats);
        if (date == null) {
            throw new IllegalArgumentException("无法识别的日期：" + str);
        }
        return date;
    }

    private static Date tryParse(String str, String... formats) {
        if (str == null) {
            return null;
        }
        String s = str.trim();
        for (String format : formats) {
            SimpleDateFormat sdf = newFormat(format);
            // Strict mode rejects out-of-range fields such as month 13 or day 32 instead of
            // rolling them into the next month.
            sdf.setLenient(false);
            ParsePosition pos = new ParsePosition(0);
            Date date = sdf.parse(s, pos);
            // Parsing with a ParsePosition returns null on failure rather than throwing. Text
            // after a match is not checked, so the first pattern that parses a prefix wins.
            if (date != null && pos.getErrorIndex() < 0) {
                return date;
            }
        }
        return null;
    }

    /**
     * 把日期（按本地时区的年月日）换算成从 1970-01-01 起的天数，用来算相差几天，不受夏令时影响。
     */
    private static long toDayNumber(Date date) {
        Calendar local = Calendar.getInstance();
        local.setTime(date);
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utc.clear();
        // Copies only the local year, month and day onto a cleared UTC calendar, dropping both the
        // time and the device's offset.
        utc.set(local.get(Calendar.YEAR), local.get(Calendar.MONTH), local.get(Calendar.DAY_OF_MONTH));
        // UTC 零点正好是整天数的毫秒，整除即可
        return utc.getTimeInMillis() / DAY_MILLIS;
    }
}

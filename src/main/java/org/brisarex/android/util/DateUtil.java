/*
 * Converts between date strings, Date, Calendar and millisecond or second counts, and builds
 * display text such as relative ages, Chinese-labelled timestamps, week numbers within a date
 * range and red-highlighted regex matches. Most conversions create a new SimpleDateFormat on each
 * call. The relative-age path instead reuses per-thread formatters held in two ThreadLocal fields,
 * because a SimpleDateFormat keeps mutable parse state. The str2Date, str2Calendar and date2Str
 * overloads all pass through the two-argument versions, which fall back to yyyy-MM-dd HH:mm:ss
 * when the pattern is null or empty. Parse failures are printed and become null, 0, "" or the
 * unchanged input, depending on the method.
 */
package org.brisarex.android.util;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @Description:日期格式工具类
 */
public class DateUtil {
    /**
     * Default full-timestamp pattern; only the per-thread dateFormater reads this constant, while
     * the other methods spell out the same literal.
     */
    public static final String FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * Full-timestamp parser used by toDate; initialValue gives each thread its own instance on
     * first get(), so concurrent callers never share one SimpleDateFormat.
     */
    private static final ThreadLocal<SimpleDateFormat> dateFormater = new ThreadLocal<SimpleDateFormat>() {
        public SimpleDateFormat initialValue() {
            return new SimpleDateFormat(FORMAT);
        }
    };

    /**
     * Per-thread day-only formatter, used by GetTime2Now to test whether two instants fall on the
     * same local calendar day and to print dates older than ten days.
     */
    private static final ThreadLocal<SimpleDateFormat> dateFormater2 = new ThreadLocal<SimpleDateFormat>() {
        public SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd");
        }
    };

    /**
     * 返回时间和当前时间的差
     *
     * @param date 某一时间
     */
    public static String GetTime2Now(String date) {
        // Input must match yyyy-MM-dd HH:mm:ss; text that fails to parse yields "Unknown".
        Date d = toDate(date);
        if (d == null)
            return "Unknown";
        Calendar cal = Calendar.getInstance();
        // Same local day as now: report whole elapsed hours, or whole minutes when under an hour.
        // For example, 09:10 seen at 11:05 is 115 minutes, giving 1 hour ago; 11:04:30 seen at
        // 11:05 is 0 minutes, raised to 1 by Math.max.
        if (dateFormater2.get().format(cal.getTime()).equals(dateFormater2.get().format(d))) {
            int h = (int) ((cal.getTimeInMillis() - d.getTime()) / (1000 * 3600));
            if (h == 0) {
                return Math.max((cal.getTimeInMillis() - d.getTime()) / (60 * 1000), 1) + "分钟前";
            } else {
                return h + "小时前";
            }
        } else {
            // Both day numbers count whole 24-hour periods since the epoch, so d2 is the number of
            // UTC day boundaries crossed, not the number of local calendar days.
            long hstime = d.getTime() / (24 * 60 * 60 * 1000);
            int d2 = (int) (cal.getTimeInMillis() / (24 * 60 * 60 * 1000) - hstime);
            int h;
            String result = "";
            // d2 of 0 can still occur when both instants share a UTC day but not a local day, so
            // case 0 repeats the hour and minute logic. A d2 of 1 or 2 gives yesterday or the day
            // before, 3 to 10 gives N days ago, and over 10 prints yyyy-MM-dd. A negative d2,
            // meaning a later day than now, leaves result as "".
            switch (d2) {
                case 0:
                    h = (int) ((cal.getTimeInMillis() - d.getTime()) / (1000 * 3600));
                    if (h == 0) {
                        return Math.max((cal.getTimeInMillis() - d.getTime()) / (60 * 1000), 1) + "分钟前";
                    } else {
                        return h + "小时前";
                    }
                case 1:
                    return "昨天";

                case 2:
                    return "前天";
                default:
                    if (d2 > 2 && d2 <= 10) {
                        result = d2 + "天前";
                    } else if (d2 > 10) {
                        result = dateFormater2.get().format(d);
                    }
                    break;
            }
            return result;
        }
    }

    /**
     * 六分钟延时
     *
     * @param time
     */
    public static String addTimeDate(String time) {
         // Parses HH:mm onto the epoch day, adds 6 minutes and reformats only the time, so the
         // hour wraps at midnight: 23:58 becomes 00:04. Unparseable text is returned unchanged.
         DateFormat dft =new SimpleDateFormat("HH:mm");
            Date addDate;

            try {
                addDate = dft.parse(time);

                Calendar cd = Calendar.getInstance();
                cd.setTime(addDate);

                // 加N分钟
                cd.add(Calendar.MINUTE, 6);

                return dft.format(cd.getTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return time;
    }

    /**
     * Works like addTimeDate but subtracts 5 minutes, wrapping back past midnight: 00:03 becomes
     * 23:58. Unparseable text is returned unchanged.
     */
    public static String cutTimeDate(String time) {
        DateFormat dft = new SimpleDateFormat("HH:mm");
        Date addDate;
        try {
            addDate = dft.parse(time);
            Calendar cd = Calendar.getInstance();
            cd.setTime(addDate);
            // minute 分钟减去N
            cd.add(Calendar.MINUTE, -5);
            return dft.format(cd.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }

    /**
     * 将Calendar类型转化为字符串
     */
    public static String date2Str(Calendar c) {
        return date2Str(c, null);
    }

    public static String displayDate(Context context, String date) {
        // Expects at least three dash-separated numbers, otherwise parseInt or the array index
        // throws. Leading zeros are dropped from year and month, and the day is padded to two
        // digits: month 03 and day 5 come out as 3 and 05.
        int year = Integer.parseInt(date.split("-")[0]);
        int month = Integer.parseInt(date.split("-")[1]);
        int day = Integer.parseInt(date.split("-")[2]);

        if (day < 10) {
            return year + "-" + month + "-" + "0" + day;
        }

        return year + "-" + month + "-" + day;
    }

    public static String displayDateAndWeekly(Context context, String date, String start, String end) {
        int year = Integer.parseInt(date.split("-")[0]);
        int month = Integer.parseInt(date.split("-")[1]);
        int day = Integer.parseInt(date.split("-")[2]);

        // getWeekly returns 0 when the date is outside the start–end range or does not parse; only
        // then is the day zero-padded through displayDate, and inside the range all numbers are
        // printed unpadded.
        if (getWeekly(start, end, date) == 0) {
            return displayDate(context, date);
        }

        return year + "-" + month + "-" + day;
    }

    /**
     * 得到当前时间的字符串形式
     */
    public static String getCurDateStr() {
        Calendar mCal = Calendar.getInstance();
        Date date = new Date();
        mCal.setTime(date);
        // Fields are not zero-padded, and the month is shifted up from Calendar's zero-based
        // value: month index 2, day 5 and 9:07:03 produce "-3-5-9:7:3" after the year.
        String year = mCal.get(Calendar.YEAR)
                + "-"
                + (mCal.get(Calendar.MONTH) + 1)
                + "-"
                + mCal.get(Calendar.DAY_OF_MONTH)
                + "-"
                + mCal.get(Calendar.HOUR_OF_DAY)
                + ":"
                + mCal.get(Calendar.MINUTE)
                + ":"
                + mCal.get(Calendar.SECOND);
        return year;
    }

    public static String getCurrentDate() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();

        return format.format(date);
    }

    /**
     * 将毫秒转化为可用的日期
     *
     * @param time
     */
    public static String getDay(long time) {
        // format(Object) takes the long as a Number of epoch milliseconds and renders it in the
        // default time zone.
        SimpleDateFormat forDay = new SimpleDateFormat("yyyy-MM-dd");
        return forDay.format(time);
    }

    public static Long getMillisecond(String startAt) {
        // Epoch milliseconds for a yyyy-MM-dd HH:mm:ss string; text that fails to parse leaves 0.
        long l = 0;
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            l = format.parse(startAt).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return l;
    }

    /**
     * yyyy-MM-dd-HH-mm-ss
     */
    public static String getMillon(long l) {
        SimpleDateFormat forDay = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        return forDay.format(l);
    }

    /**
     * SMillon:yyyy-MM-dd-HH-mm-ss-SSS
     */
    public static String getSMillon(long l) {
        SimpleDateFormat forDay = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS");
        return forDay.format(l);
    }

    /**
     * 获取指定时间在时间范围内是第几周，不在范围内返回0
     *
     * @param StartDate 当前范围开始时间
     * @param endDate   当前范围结束时间
     * @param nowDate   制定时间
     */
    public static int getWeekly(String StartDate, String endDate, String nowDate) {
        int weekly = 0;

        // Empty start or end strings are replaced by built-in default bounds before any parsing.
        if ("".equals(StartDate)) {
            StartDate = "2014-09-01";
        }

        if ("".equals(endDate)) {
            endDate = "2015-02-01";
        }

        Calendar c = Calendar.getInstance();
        // Weeks start on Monday, so WEEK_OF_YEAR below counts Monday-based weeks; the minimal days
        // in the first week stay at the locale default.
        c.setFirstDayOfWeek(Calendar.MONDAY);

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();

        // If StartDate fails to parse, date keeps the current time, so the start week becomes the
        // current week.
        try {
            date = format.parse(StartDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        c.setTime(date);
        int StartDateWeeklyOfYear = c.get(Calendar.WEEK_OF_YEAR);


        try {
            // Round-tripping through str2Date and date2Str normalises nowDate to zero-padded
            // yyyy-MM-dd, which lets the string comparisons below line up. An empty or unparseable
            // nowDate makes both helpers return null and format.parse(null) throw, and the catch
            // then returns 0.
            nowDate = date2Str(str2Date(nowDate, "yyyy-MM-dd"), "yyyy-MM-dd");

            date = format.parse(nowDate);

        } catch (Exception e) {
            // A nowDate that is not a date is outside the range.
            e.printStackTrace();
            return 0;
        }
        c.setTime(date);
        int nowDateOfWeeklyOfYear = c.get(Calendar.WEEK_OF_YEAR);
        // Week count of the start year, needed when the range crosses into the next year and week
        // numbers restart.
        int week = getWeeksOfYear(Integer.parseInt(StartDate.substring(0, 4)));

        // 匹配时间范围
        if (nowDate.compareTo(StartDate) >= 0 && nowDate.compareTo(endDate) <= 0) {
            if (nowDateOfWeeklyOfYear > StartDateWeeklyOfYear) {

                // Same year: start week 36 with current week 38 gives 38 - 36 + 1 = 3.
                weekly = nowDateOfWeeklyOfYear - StartDateWeeklyOfYear + 1;
            } else if (nowDateOfWeeklyOfYear == StartDateWeeklyOfYear) {
                weekly = 1;
            } else {
                // A smaller week number means the year has turned: with 53 weeks in the start
                // year, start week 36 and current week 2 give 53 - 36 + 2 = 19.
                weekly = week - StartDateWeeklyOfYear + nowDateOfWeeklyOfYear;
            }
        } else {
            weekly = 0;
        }

        return weekly;
    }

    /**
     * 获得指定年份的星期数
     *
     * @param year
     */
    public static int getWeeksOfYear(int year) {
        // Gregorian leap rule: divisible by 400, or by 4 but not by 100. The result is days/7
        // rounded up, so 365 gives 52 remainder 1 and 366 gives 52 remainder 2, both 53; every
        // year yields 53.
        boolean leap = false;
        int ext = 0;
        int result = 0;
        if (year % 400 == 0) {
            leap = true;
        } else if ((year % 4 == 0) && (year % 100 != 0)) {
            leap = true;
        }
        if (leap) {
            ext = 366;
        } else {
            ext = 365;
        }
        result = ext / 7;

        return result + (ext % 7 > 0 ? 1 : 0);
    }

    /**
     * 把毫秒数按指定格式转为字符串
     */
    public static String long2Date(Long seconds, String format) {
        Date myDate;
        // The value is used directly as epoch milliseconds; strLong2Str multiplies seconds by 1000
        // before calling here, and a null Long throws on unboxing.
        myDate = new Date(seconds);

        SimpleDateFormat sdf = new SimpleDateFormat(format);
        String dateString = sdf.format(myDate);
        return dateString;
    }

    /**
     * Default-zone date as year年MM月dd日, with the year padded to four digits and month and day to
     * two; the following variants extend this same prefix.
     */
    public static String millisecond2GBKTimeWithDay(Long cur_millisecond) {
        Calendar mCal = Calendar.getInstance();
        mCal.setTimeInMillis(cur_millisecond);
        String year = String.format("%04d", mCal.get(Calendar.YEAR)) + "年"
                + String.format("%02d", mCal.get(Calendar.MONTH) + 1) + "月"
                + String.format("%02d", (mCal.get(Calendar.DAY_OF_MONTH)))
                + "日";
        return year;
    }

    /**
     * Adds the two-digit hour followed by 时 after a space.
     */
    public static String millisecond2GBKTimeWithHour(Long cur_millisecond) {
        Calendar mCal = Calendar.getInstance();
        mCal.setTimeInMillis(cur_millisecond);
        String year = String.format("%04d", mCal.get(Calendar.YEAR)) + "年"
                + String.format("%02d", mCal.get(Calendar.MONTH) + 1) + "月"
                + String.format("%02d", (mCal.get(Calendar.DAY_OF_MONTH)))
                + "日 "
                + String.format("%02d", mCal.get(Calendar.HOUR_OF_DAY)) + "时";
        return year;
    }

    /**
     * Adds a space and HH:mm:ss.SSS, with milliseconds padded to three digits.
     */
    public static String millisecond2GBKTimeWithMSecond(Long cur_millisecond) {
        Calendar mCal = Calendar.getInstance();
        mCal.setTimeInMillis(cur_millisecond);
        String year = String.format("%04d", mCal.get(Calendar.YEAR)) + "年"
                + String.format("%02d", mCal.get(Calendar.MONTH) + 1) + "月"
                + String.format("%02d", (mCal.get(Calendar.DAY_OF_MONTH)))
                + "日 "
                + String.format("%02d", mCal.get(Calendar.HOUR_OF_DAY)) + ":"
                + String.format("%02d", mCal.get(Calendar.MINUTE)) + ":"
                + String.format("%02d", mCal.get(Calendar.SECOND)) + "."
                + String.format("%03d", mCal.get(Calendar.MILLISECOND));
        return year;
    }

    /**
     * Adds a space and HH:mm.
     */
    public static String millisecond2GBKTimeWithMinute(Long cur_millisecond) {
        Calendar mCal = Calendar.getInstance();
        mCal.setTimeInMillis(cur_millisecond);
        String year = String.format("%04d", mCal.get(Calendar.YEAR)) + "年"
                + String.format("%02d", mCal.get(Calendar.MONTH) + 1) + "月"
                + String.format("%02d", (mCal.get(Calendar.DAY_OF_MONTH)))
                + "日 "
                + String.format("%02d", mCal.get(Calendar.HOUR_OF_DAY)) + ":"
                + String.format("%02d", mCal.get(Calendar.MINUTE));
        return year;
    }

    /**
     * Adds a space and HH:mm:ss.
     */
    public static String millisecond2GBKTimeWithSencond(Long cur_millisecond) {
        Calendar mCal = Calendar.getInstance();
        mCal.setTimeInMillis(cur_millisecond);
        String year = String.format("%04d", mCal.get(Calendar.YEAR)) + "年"
                + String.format("%02d", mCal.get(Calendar.MONTH) + 1) + "月"
                + String.format("%02d", (mCal.get(Calendar.DAY_OF_MONTH)))
                + "日 "
                + String.format("%02d", mCal.get(Calendar.HOUR_OF_DAY)) + ":"
                + String.format("%02d", mCal.get(Calendar.MINUTE)) + ":"
                + String.format("%02d", mCal.get(Calendar.SECOND));
        return year;
    }

    /**
     * 将秒数转化为字符串时间 HH:mm:ss
     *
     * @param millis 秒数
     */
    public static String second2Time(Long millis) {
        // The argument holds seconds: 3725 gives m 62, s 5, h 1, then m 2, so the result is
        // 01:02:05. Hours are not wrapped at 24, so 360000 gives 100:00:00.
        long m = millis / 60;
        long s = millis % 60;
        long h = m / 60;
        m = m % 60;
        String S = "";
        if (h < 10) {
            S += "0" + h;
        } else {
            S += "" + h;
        }
        String M = "";
        if (m < 10) {
            M += "0" + m;
        } else {
            M += "" + m;
        }
        String s1 = "";
        if (s < 10) {
            s1 += "0" + s;
        } else {
            s1 += "" + s;
        }
        if (h == 0) {
            return "00:" + M + ":" + s1;
        } else {
            return S + ":" + M + ":" + s1;
        }
    }

    /**
     * 给定内容设置高亮
     *
     * @param c 被设置高亮内容
     * @param r 哪一段高亮
     */
    public static SpannableString setHighLight(String c, String r) {
        SpannableString spannableString = new SpannableString(c);
        // r is compiled as a regular expression, not literal text, so characters such as . or (
        // act as regex syntax, and an invalid pattern throws PatternSyntaxException.
        Pattern pattern = Pattern.compile(r);
        Matcher matcher = pattern.matcher(spannableString);
        while (matcher.find()) {
            //即高亮的内容
            int start = matcher.start();
            int end = matcher.end();
            // Each non-overlapping match gets its own red span; EXCLUSIVE_EXCLUSIVE keeps the
            // colour from extending onto text later inserted at either edge.
            spannableString.setSpan(new ForegroundColorSpan(Color.RED), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    /**
     * 将字符串转化为Calendar类型
     */
    public static Calendar str2Calendar(String date) {
        return str2Calendar(date, null);
    }

    /**
     * 将字符串类型的日期转化为Date类型
     *
     * @param sdate
     */
    public static Date str2Date(String sdate) {
        return str2Date(sdate, null);
    }

    /**
     * 将字符串类型的日期格式为long类型 :yyyy-MM-dd HH:mm
     *
     * @param date
     * @param patter
     * @return 13位 长度10
     */
    public static long str2Long(String date, String patter) {
        long result = 0;
        // DateFormat.parse(String) may stop before the end of the text, so trailing characters
        // after the pattern are ignored.
        SimpleDateFormat format = new SimpleDateFormat(patter);

        try {
            // Whole seconds: 1,700,000,000,123 ms gives 1,700,000,000. A parse failure returns 0.
            result = format.parse(date).getTime() / 1000;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 把 yyyy-MM-dd HH:mm:ss 格式的日期字符串转换成 yyyy-MM-dd-HH-mm-ss 格式
     *
     * @param str
     */
    public static String strDate2FormatStrDate(String str) {
        if (str == null || str.length() == 0) {
            return null;
        }
        String formatStr = "";
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // The parse only validates the input; the result is cut from the original text by
            // position, so the date must occupy characters 0–9 and the time 11–18. For example,
            // yyyy-MM-dd 08:05:09 becomes yyyy-MM-dd-08-05-09, and any failure logs an error and
            // returns "".
            f.parse(str);
            String f1 = str.substring(0, 10);
            String[] f2 = str.substring(11, 19).split(":");
            formatStr = f1 + "-" + f2[0] + "-" + f2[1] + "-" + f2[2];
        } catch (Exception e) {
            Log.e("strDate2FormatStrDate", "时间格式错误");
            e.printStackTrace();
        }
        return formatStr;
    }

    /**
     * 把时间字符串转成制定格式<br>
     * patten 如：yyyy-MM-dd HH:mm
     */
    public static String strDate2FormatStrDate(String str, String pattern) {

        if (str == null || str.length() == 0) {
            return null;
        }
        if (pattern == null || pattern.length() == 0) {
            pattern = "yyyy-MM-dd HH:mm:ss";
        }
        String formatStr = "";

        try {
            // The legacy Date(String) constructor decides what input is accepted, with this
            // class's dashes read as slashes; the pattern shapes only the output. Failure returns "".
            Date date = new Date(str.replace('-', '/'));

            formatStr = new SimpleDateFormat(pattern).format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return formatStr;
    }

    /**
     * 把秒数字符串转换成日期
     *
     * @param str
     * @return String
     */
    public static String strLong2Str(String str, String pattern) {

        // str holds epoch seconds as text, scaled by 1000 to the milliseconds long2Date expects;
        // non-numeric text throws NumberFormatException to the caller.
        return long2Date(Long.parseLong(str) * 1000L, pattern);
    }

    /**
     * 按 yyyy-MM-dd HH:mm:ss 解析日期，失败返回null
     */
    private static Date toDate(String sdate) {
        try {
            // Only ParseException is caught here; it becomes null, which GetTime2Now turns into
            // "Unknown".
            return dateFormater.get().parse(sdate);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * 得到系统当前日期String<br>
     * sformat: yyyy-MM-dd HH:mm:ss
     *
     * @return String
     */
    public static String getCurDateStr(String sformat) {
        Calendar c = Calendar.getInstance();
        // A null or empty sformat falls back to yyyy-MM-dd HH:mm:ss inside date2Str.
        return date2Str(c, sformat);
    }

    /**
     * 将日历转化为字符类型日期
     */
    public static String date2Str(Calendar c, String patton) {
        if (c == null) {
            return null;
        }
        return date2Str(c.getTime(), patton);
    }

    /**
     * 将字符串转化为Calendar类型
     */
    public static Calendar str2Calendar(String date, String patton) {
        // Returns null whenever str2Date does; otherwise it returns a default-zone Calendar set to
        // the parsed instant.
        Date myDate = str2Date(date, patton);
        if (myDate == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(myDate);
        return calendar;
    }

    /**
     * 将字符串转化为Date类型
     */
    public static Date str2Date(String sdate, String patton) {
        Date result = null;
        if (sdate == null || sdate.length() == 0) {
            return null;
        }
        if (patton == null || patton.length() == 0) {
            patton = "yyyy-MM-dd HH:mm:ss";
        }
        try {
            // A new lenient SimpleDateFormat is built on each call; any exception, including
            // IllegalArgumentException from an invalid pattern, is printed and leaves result null.
            result = new SimpleDateFormat(patton).parse(sdate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 将日期转化为默认类型的日期<br>
     * 默认日期格式：yyyy-MM-dd HH:mm:ss
     */
    public static String date2Str(Date date) {
        return date2Str(date, null);
    }

    /**
     * 将日期转化为可以自定制格式日期 示例： patton:yyyy-MM-dd HH:mm:ss
     */
    public static String date2Str(Date date, String patton) {
        if (date == null) {
            return null;
        }
        if (patton == null || patton.length() == 0) {
            patton = "yyyy-MM-dd HH:mm:ss";
        }
        // Unlike str2Date, nothing is caught here, so an invalid pattern throws to the caller.
        return new SimpleDateFormat(patton).format(date);
    }

}

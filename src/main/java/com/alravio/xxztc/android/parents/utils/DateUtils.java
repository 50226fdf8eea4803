/*
 * Formats server timestamps for various screens with SimpleDateFormat in Locale.CHINA. The
 * relative formats compare the date with the current day. daysBeforeToday() zeroes the time of day
 * on both dates and counts whole days between them, and isThisYear() compares calendar years, both
 * in the device's default time zone. Every method takes seconds except getFormatTime, which takes
 * milliseconds.
 */
package com.alravio.xxztc.android.parents.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化工具
 * 
 * 服务器下发的时间是秒（Unix时间戳），只有聊天消息的时间是毫秒。
 */
public class DateUtils {

	/**
	 * 聊天界面消息上方显示的时间
	 * 
	 * @param time 毫秒
	 * @return 今天“14:05”，昨天“昨天 14:05”，今年“3月8日 14:05”，更早“2014年3月8日 14:05”
	 */
	public static String getFormatTime(long time) {
		Date date = new Date(time);
		// A future date gives a negative count and falls through to the year checks, so tomorrow
		// shows in the month-day form.
		int days = daysBeforeToday(date);
		if (days == 0) {
			return format(date, "HH:mm");
		} else if (days == 1) {
			return "昨天 " + format(date, "HH:mm");
		} else if (isThisYear(date)) {
			return format(date, "M月d日 HH:mm");
		} else {
			return format(date, "yyyy年M月d日 HH:mm");
		}
	}

	/**
	 * 列表中（班级消息、会话、成绩单、作业回复）显示的时间
	 * 
	 * @param time 秒
	 * @return 今天“14:05”，昨天“昨天 14:05”，今年“03-08 14:05”，更早“2014-03-08”
	 */
	public static String getClassFormatTime(long time) {
		// Seconds are multiplied by 1000 in long arithmetic, so current timestamps do not
		// overflow.
		Date date = new Date(time * 1000);
		int days = daysBeforeToday(date);
		if (days == 0) {
			return format(date, "HH:mm");
		} else if (days == 1) {
			return "昨天 " + format(date, "HH:mm");
		} else if (isThisYear(date)) {
			return format(date, "MM-dd HH:mm");
		} else {
			return format(date, "yyyy-MM-dd");
		}
	}

	/**
	 * 详情页（通知、投票、问卷及其回复）显示的完整时间
	 * 
	 * @param time 秒
	 * @return 例如“2014-03-08 14:05”
	 */
	public static String getClassInfoFormatTime(long time) {
		return format(new Date(time * 1000), "yyyy-MM-dd HH:mm");
	}

	/**
	 * 作业列表的标题：作业布置的日期和星期
	 * 
	 * @param time 秒
	 * @return 例如“03月08日 星期六”
	 */
	public static String getClassWorkTime(long time) {
		// EEEE with Locale.CHINA produces the full Chinese weekday name.
		return format(new Date(time * 1000), "MM月dd日 EEEE");
	}

	/**
	 * 收藏列表显示的收藏时间
	 * 
	 * @param time 秒
	 * @return 例如“2014-03-08”
	 */
	public static String getCollectionFormatTime(long time) {
		return format(new Date(time * 1000), "yyyy-MM-dd");
	}

	/**
	 * 把秒数字符串按指定格式转换
	 * 
	 * @param time 秒，例如 "1394258700"
	 * @param pattern SimpleDateFormat格式，例如 "yyyy.MM.dd"
	 * @return 例如“2014.03.08”
	 */
	public static String convertTimeFormat(String time, String pattern) {
		// trim allows surrounding spaces, and a non-numeric string throws NumberFormatException to
		// the caller.
		long seconds = Long.parseLong(time.trim());
		return format(new Date(seconds * 1000), pattern);
	}

	/**
	 * 两个时间相差的秒数
	 * 
	 * @return end 比 start 晚多少秒，end 早于 start 时为负数
	 */
	public static long between_seconds(Date start, Date end) {
		// Integer division truncates toward zero: 1999 ms gives 1, and -1999 ms gives -1.
		return (end.getTime() - start.getTime()) / 1000;
	}

	private static String format(Date date, String pattern) {
		// A new formatter is made on each call because SimpleDateFormat is not thread-safe and
		// these methods are static.
		SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.CHINA);
		return sdf.format(date);
	}

	/**
	 * date 在今天之前几天：今天为0，昨天为1，将来为负数
	 */
	private static int daysBeforeToday(Date date) {
		Calendar today = Calendar.getInstance();
		clearTime(today);
		Calendar day = Calendar.getInstance();
		day.setTime(date);
		clearTime(day);
		// Example: a time of 23:59 yesterday, read just after midnight, clears to yesterday's
		// midnight, so diff is 86,400,000 ms and the result is 1.
		long diff = today.getTimeInMillis() - day.getTimeInMillis();
		// 按四舍五入计算，夏令时切换的那天也不会差一天
		return (int) Math.round(diff / (24.0 * 60 * 60 * 1000));
	}

	private static boolean isThisYear(Date date) {
		Calendar now = Calendar.getInstance();
		Calendar day = Calendar.getInstance();
		day.setTime(date);
		// Compared with the current year, so from January 1st a date from last December shows the
		// full-year format.
		return now.get(Calendar.YEAR) == day.get(Calendar.YEAR);
	}

	private static void clearTime(Calendar calendar) {
		// HOUR_OF_DAY rather than HOUR, so afternoon times also clear to midnight.
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
	}
}

/*
 * Static helpers that convert between server date-time strings, Date objects, milliseconds and
 * numbers. Each call builds its own SimpleDateFormat. A parse failure falls back to -1, 0 or the
 * input instead of throwing.
 */
package com.mivatia.jljy.tools;

import android.view.View;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 字符串、日期与时长的转换。服务端时间格式为 yyyy-MM-dd HH:mm:ss。
 */
public class StringTools {

	private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";

	/**
	 * 距今的小时数（带小数）；时间在将来为负数，无法解析时返回 -1
	 */
	public static float calHour(String dateTime) {
		try {
			long millis = new SimpleDateFormat(DATE_TIME).parse(dateTime).getTime();
			// The elapsed milliseconds are divided by 3,600,000 in float, so a time 90 minutes ago
			// gives 1.5.
			return (System.currentTimeMillis() - millis) / (1000f * 60 * 60);
		} catch (ParseException e) {
			e.printStackTrace();
			return -1;
		}
	}

	/**
	 * 日期时间转为 yyyy-MM-dd，无法解析时原样返回
	 */
	public static String formatDateTimeData(String dateTime) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try {
			// parse reads only the leading date and ignores the time that follows, so a yyyy-MM-dd
			// HH:mm:ss value comes back as just its yyyy-MM-dd part.
			return sdf.format(sdf.parse(dateTime));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return dateTime;
	}

	/**
	 * 毫秒转为 x天x小时x分x秒
	 */
	public static String formatDuring(long mss) {
		long days = mss / (1000 * 60 * 60 * 24);
		// Each unit is the remainder below the next larger unit, so 90,061,000 ms gives 1天1小时1分1秒.
		long hours = (mss % (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
		long minutes = (mss % (1000 * 60 * 60)) / (1000 * 60);
		long seconds = (mss % (1000 * 60)) / 1000;
		return days + "天" + hours + "小时" + minutes + "分" + seconds + "秒";
	}

	/**
	 * 倒计时：显示 view，时、分、秒各占两位（时为总小时数）
	 */
	public static void formatDuring(long mss, View view, TextView hour,
			TextView min, TextView sec) {
		// Hours are not wrapped at a day here, so 90,061,000 ms shows 25, 01 and 01; more than 99
		// hours takes more than two digits.
		long hours = mss / (1000 * 60 * 60);
		long minutes = (mss % (1000 * 60 * 60)) / (1000 * 60);
		long seconds = (mss % (1000 * 60)) / 1000;
		view.setVisibility(View.VISIBLE);
		hour.setText(String.format("%02d", hours));
		min.setText(String.format("%02d", minutes));
		sec.setText(String.format("%02d", seconds));
	}

	/**
	 * 毫秒转为时间
	 */
	public static Date getDateTime(long millis) {
		return new Date(millis);
	}

	/**
	 * 时间转为 yyyy-MM-dd HH:mm:ss
	 */
	public static String makeDateTime(Date date) {
		return new SimpleDateFormat(DATE_TIME).format(date);
	}

	/**
	 * yyyy-MM-dd HH:mm:ss 转为毫秒，无法解析时返回 0
	 */
	public static long getSpecilMillis(String dateTime) {
		try {
			return new SimpleDateFormat(DATE_TIME).parse(dateTime).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * 字符串转 float，非数字为 0
	 */
	public static float str2Float(String str) {
		try {
			// A null string throws at trim and, like any non-number, is caught and gives 0.
			return Float.parseFloat(str.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * 字符串转 int，非数字为 0
	 */
	public static int str2Integer(String str) {
		try {
			return Integer.parseInt(str.trim());
		} catch (Exception e) {
			return 0;
		}
	}
}

/*
 * Turns "yyy-MM-dd HH:mm:ss" strings and millisecond timestamps into relative Chinese labels such
 * as just now, minutes, hours or days ago, or into shorter date and time strings. The string
 * overloads parse with the shared dateFormat. They then either reformat the result or pass its
 * millisecond value to the long overload.
 */
package com.liu.mframe.helps;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateHelper {

	/**
	 * Three y letters still print the full year, e.g. 2024, and parse a four-digit year as
	 * written.
	 */
	public final static SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyy-MM-dd HH:mm:ss");
	public final static SimpleDateFormat ymdDateFormat = new SimpleDateFormat(
			"yyy-MM-dd");
	public final static SimpleDateFormat hmDateFormat = new SimpleDateFormat(
			"HH:mm");

	// yyy-MM-dd HH:mm:ss格式转化为几分钟前，几小时前这种形式
	public static String dayToNow(String time) {
		String timeDesc = "";
		if (time != null && !time.equals("")) {
			long stime = 0;
			try {
				Date date = dateFormat.parse(time);
				stime = date.getTime();
			} catch (ParseException e) {
				// An unparsable string is treated as the current moment, so it yields "刚刚".
				stime = System.currentTimeMillis();
			}
			timeDesc = dayToNow(stime);
		}
		return timeDesc;
	}

	// 时间戳转化为几分钟前，几小时前这种形式
	public static String dayToNow(long time) {
		String timeDesc = "";
		Calendar cal = Calendar.getInstance();
		long now = cal.getTimeInMillis();
		// Whole minutes, truncated: 59 min 59 s gives 59, and a future time gives a negative value
		// that falls into "刚刚".
		long diffM = (now - time) / (60 * 1000);
		long diffH;
		long diffD;
		if (diffM < 60) {
			if (diffM < 1) {
				timeDesc = "刚刚";
			} else {
				timeDesc = diffM + "分钟前";
			}
		} else {
			// Example: 1500 minutes gives diffH 25 and diffD 1, so "1天前". Four days or more switch
			// to month-day with no year.
			diffH = diffM / 60;
			if (diffH < 24) {
				timeDesc = diffH + "小时前";
			} else {
				diffD = diffH / 24;
				if (diffD < 4) {
					timeDesc = diffD + "天前";
				} else {
					Date date = new Date(time);
					SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
					timeDesc = sdf.format(date);
				}
			}
		}
		return timeDesc;
	}

	public static String formatDate(long time) {
		Date date = new Date(time);
		return dateFormat.format(date);
	}


	public static String formatDate(String time) {
		String formattime = "";
		// Null or empty input returns an empty string, and so does unparsable text below.
		if (TextUtils.isEmpty(time)) {
			return formattime;
		}
		try {
			Date date = dateFormat.parse(time);

			formattime = ymdDateFormat.format(date);

		} catch (ParseException e) {
		}

		return formattime;
	}
	
	public static String getTime(String time){
		String formatTime = "";
		try {
			Date date = dateFormat.parse(time);
			formatTime = hmDateFormat.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return formatTime;
	}
}

/*
 * Formats dates as text through shared static SimpleDateFormat instances and gives the current
 * Unix time in seconds.
 */
package com.mimevan.androidbase.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {
	// 小写mm表示的是分钟，yyyy-mm-dd是错误的（非单例）
	// 大写MM表示月份
	// 大写HH表示24小时 小写hh表示12小时
	// 注意:12小时制HH:mm:ss a ----> 07:37:15 PM
	public final static SimpleDateFormat dateTimeFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	private final static SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd");
	private final static SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyyMMdd");
	private final static SimpleDateFormat dateFormat3= new SimpleDateFormat("yyyy-MM");

	/**
	 * 将日期格式转换为类似"2013-04-10 17:00:00"
	 */
	public static String format(Date date) {
		// A null date yields null instead of throwing.
		if (date == null) 
			return null;
		return dateTimeFormat.format(date);
	}

	/***
	 * 得到当前系统时间并装饰
	 */
	public static String formatNow() {
		return DateUtils.format(new Date());
	}
	
	/**
	 * 返回系统时间的时间戳
	 * @return
	 */
	public static String currentTimestamp() {
		// Integer division drops the milliseconds, e.g. 1234567 ms gives "1234".
		long timeStamp = System.currentTimeMillis() / 1000;
		return Long.toString(timeStamp);
	}
}

/*
 * String helpers for null-tolerant checks and query-string parsing. parseQuery and
 * parseQueryWithDelimiter both take the text after the first delimiter match through
 * extractQueryString, split it on & and each pair on =, and collect the pairs in a HashMap.
 */
package com.mimevan.androidbase.util;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字符串操作工具包
 */
public class StringUtils {

	/**
	 * 使用map存放query后的内容，利用'&'相连，k=v的形式；如果url='?k='，则map的key='k',value=""
	 * 
	 * @param url
	 * @return HashMap map
	 */
	public static Map<String, String> parseQuery(String url) {
		Map<String, String> map = new HashMap<String, String>();
		String queryString = extractQueryString(url, null);
		if (queryString == null) {
			return map;
		}
		// Example: a?x=1&y=&&z gives x=1, y="" and z=""; the empty piece between && is skipped, in
		// k=a=b only a is kept, and a later duplicate key overwrites an earlier one.
		String[] params = queryString.split("[&]");
		for (String param : params) {
			String[] keyAndValue = param.split("[=]");
			if (keyAndValue.length > 1) {
				map.put(keyAndValue[0], keyAndValue[1]);
			} else if (!"".equals(keyAndValue[0])) {
				map.put(keyAndValue[0], "");
			}
		}
		return map;
	}

	/**
	 * 判断字符串是否为null、空字符串或只含空白字符
	 * 
	 * @param s
	 * @return
	 */
	public static boolean isBlank(String s) {
		// Blank means null, empty, or nothing left after trimming or after removeWhitespace.
		if (s == null || "".equals(s)) {
			return true;
		}
		// 去除首位空字符
		if ("".equals(s.trim())) {
			return true;
		}
		// 去除所有空字符串
		String s1 = removeWhitespace(s);
		// This step also catches text made only of the two-character sequences backslash-r or
		// backslash-n, which removeWhitespace strips too.
		if ("".equals(s1)) {
			return true;
		}
		return false;
	}

	/**
	 * 判断字符串是否有效
	 * 
	 * @param s
	 * @return true：表示有效；false:表示无效
	 */
	public static boolean isValid(String s) {
		// null
		if (s == null) {
			return false;
		}
		// 空字符串
		if ("".equals(s) || "".equals(s.trim())) {
			return false;
		}
		// null字符串
		if ("NULL".equals(s.toUpperCase(Locale.CHINA))) {
			// The text null in any letter case counts as invalid, e.g. "Null".
			return false;
		}

		return true;
	}

	/**
	 * 去除字符串中的空格、回车、换行符、制表符
	 * 
	 * @param str
	 * @return
	 */
	public static String removeWhitespace(String str) {
		String dest = "";
		if (str != null) {
			// The regex removes whitespace runs, tabs, and the literal two-character sequences
			// backslash-r and backslash-n; a null input gives an empty string.
			Pattern p = Pattern.compile("\\s*|\t|\\\\r|\\\\n");
			Matcher m = p.matcher(str);
			dest = m.replaceAll("");
		}
		return dest;
	}

	/**
	 * 判断字符串是否包含指定字符串
	 * 
	 * @param s
	 * @param substr
	 * @return
	 */
	public static boolean contains(String s, String substr) {
		boolean bool = false;
		if ((s != null) && (substr != null)) {
			// Both must be non-null; an empty substr is found in any non-null s.
			bool = (s.indexOf(substr) >= 0);
		}
		return bool;
	}

	/**
	 * 比较两个字符串即使为两个null，或者去除首尾空字符后也认为是equals的
	 * 
	 * @param s1
	 * @param s2
	 * @return
	 */
	public static boolean equalsTrimmed(String s1, String s2) {
		boolean bool = false;
		// Two nulls are equal; one null never equals a non-null.
		if ((s1 == null) && (s2 == null)) {
			bool = true;
		} else {
			if ((s1 != null) && (s2 != null)) {
				bool = s1.trim().equals(s2.trim());
			}
		}
		return bool;
	}

	private static String extractQueryString(String url, String delimiter) {
		if (delimiter == null) {
			delimiter = "[?]";
		}
		// url must not be null. Only the part between the first and second delimiter match is
		// returned, e.g. a?b=1?c=2 yields b=1; if the url lacks the delimiter or nothing follows
		// it, null comes back.
		String[] s = url.split(delimiter);
		if (!(url.length() > 1 && s.length > 1 && s[1] != null)) {
			return null;
		}
		return s[1];
	}

	/**
	 * 自定义字符串切割标志位，利用map存放query后的内容，使用'&'分开，'='相连 如果url='?k='，则map的key='k',value=""
	 * 
	 * @param url
	 * @param delimiter
	 * @return HashMap map
	 */
	public static Map<String, String> parseQueryWithDelimiter(String url, String delimiter) {
		Map<String, String> map = new HashMap<String, String>();
		// delimiter is a regular expression, so characters such as ? or | need escaping or
		// brackets, as the default [?] has.
		String queryString = extractQueryString(url, delimiter);
		if (queryString == null) {
			return map;
		}
		String[] params = queryString.split("[&]");
		for (String param : params) {
			String[] keyAndValue = param.split("[=]");
			// Same pair rules as parseQuery: a missing value becomes "" and an empty key is
			// dropped.
			if (keyAndValue.length > 1) {
				map.put(keyAndValue[0], keyAndValue[1]);
			} else if (!"".equals(keyAndValue[0])) {
				map.put(keyAndValue[0], "");
			}
		}
		return map;
	}
}

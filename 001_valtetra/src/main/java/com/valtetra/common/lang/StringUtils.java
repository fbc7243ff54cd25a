/*
 * Adds small helpers to commons-lang3 StringUtils: a membership test, comma split, uncapitalize,
 * camel case and abbreviation.
 */
package com.valtetra.common.lang;

/**
 * 字符串工具类，在 commons-lang3 的基础上增加项目用到的方法
 */
public class StringUtils extends org.apache.commons.lang3.StringUtils {

	/**
	 * 字符串是否等于数组中的任一个
	 */
	public static boolean inString(String str, String... strs) {
		// A null str or a null array gives false, and a null element never matches.
		if (str != null && strs != null) {
			for (String s : strs) {
				if (str.equals(s)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 按逗号分隔
	 */
	public static String[] splitComma(String str) {
		return split(str, ',');
	}

	/**
	 * 首字母小写
	 */
	public static String uncap(String str) {
		return uncapitalize(str);
	}

	/**
	 * 下划线命名转为驼峰命名，如 user_name 转为 userName
	 */
	public static String camelCase(String str) {
		if (str == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(str.length());
		boolean upper = false;
		// The input is lowercased first, so "USER_NAME" gives "userName"; repeated underscores act
		// as one, and a trailing one is dropped.
		for (char c : str.toLowerCase().toCharArray()) {
			if (c == '_') {
				upper = true;
			} else {
				sb.append(upper ? Character.toUpperCase(c) : c);
				upper = false;
			}
		}
		return sb.toString();
	}

	/**
	 * 缩略字符串，超过长度部分以“...”代替
	 */
	public static String abbr(String str, int length) {
		// length counts only the kept characters, so the result can be length + 3 characters long.
		return str == null || str.length() <= length ? str : str.substring(0, length) + "...";
	}

}

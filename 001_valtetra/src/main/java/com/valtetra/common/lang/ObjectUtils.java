/*
 * Lenient conversions from any object to String, Boolean, Integer and Long that never throw on bad
 * text.
 */
package com.valtetra.common.lang;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.math.NumberUtils;

/**
 * 对象类型转换工具
 */
public class ObjectUtils {

	/**
	 * 转为字符串，null 转为空字符串
	 */
	public static String toString(Object val) {
		return val == null ? "" : val.toString();
	}

	/**
	 * 转为布尔值，支持 true/yes/on/y/t/1，其它为 false
	 */
	public static Boolean toBoolean(Object val) {
		if (val instanceof Boolean) {
			return (Boolean) val;
		}
		String s = toString(val).trim();
		return "1".equals(s) || BooleanUtils.toBoolean(s);
	}

	/**
	 * 转为整数，无法转换时为 0
	 */
	public static Integer toInteger(Object val) {
		// Goes through toLong and then narrows, so "3.7" gives 3 and values outside int range
		// wrap: 4294967297 becomes 1.
		return toLong(val).intValue();
	}

	/**
	 * 转为长整数，无法转换时为 0
	 */
	public static Long toLong(Object val) {
		if (val instanceof Number) {
			return ((Number) val).longValue();
		}
		String s = toString(val).trim();
		// Hex text such as 0x10 also parses, giving 16.
		return NumberUtils.isCreatable(s) ? NumberUtils.createNumber(s).longValue() : 0L;
	}

}

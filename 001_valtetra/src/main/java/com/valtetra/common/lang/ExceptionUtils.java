/*
 * Helpers that turn exceptions into unchecked ones or into stack-trace text.
 */
package com.valtetra.common.lang;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 异常工具类
 */
public class ExceptionUtils {

	/**
	 * 将受检异常转为非受检异常
	 */
	public static RuntimeException unchecked(Exception e) {
		// Returns rather than throws, so callers write throw ExceptionUtils.unchecked(e); runtime
		// exceptions pass through unwrapped.
		return e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException(e);
	}

	/**
	 * 异常栈转为字符串
	 */
	public static String getStackTraceAsString(Throwable e) {
		if (e == null) {
			return "";
		}
		StringWriter writer = new StringWriter();
		e.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}

}

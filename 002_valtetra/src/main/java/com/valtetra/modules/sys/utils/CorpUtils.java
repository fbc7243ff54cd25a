/*
 * Reads the corp code of UserUtils.getUser(), which is an empty User when nobody is logged in.
 */
package com.valtetra.modules.sys.utils;

/**
 * 租户工具类
 */
public class CorpUtils {

	/**
	 * 当前用户的租户代码
	 */
	public static String getCurrentCorpCode() {
		return UserUtils.getUser().getCorpCode_();
	}
}

/*
 * Returns the lowercase hex MD5 of a string's UTF-8 bytes, unsalted and in one round; null input
 * throws.
 */
package com.valtetra.common.codec;

import java.nio.charset.StandardCharsets;

/**
 * MD5 摘要工具
 */
public class Md5Utils {

	/**
	 * 字符串（UTF-8）的 MD5，十六进制
	 */
	public static String md5(String input) {
		return EncodeUtils.encodeHex(DigestUtils.digest(input.getBytes(StandardCharsets.UTF_8), "MD5", null, 1));
	}

}

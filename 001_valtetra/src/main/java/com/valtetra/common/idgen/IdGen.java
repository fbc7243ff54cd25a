/*
 * Produces identifiers: random UUIDs without dashes, and random Base62 strings drawn from one
 * shared SecureRandom.
 */
package com.valtetra.common.idgen;

import java.security.SecureRandom;
import java.util.UUID;

/**
 * 唯一编号生成
 */
public class IdGen {

	private static final char[] BASE62 = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz".toCharArray();
	private static final SecureRandom RANDOM = new SecureRandom();

	/**
	 * 唯一编号（32 位十六进制 UUID）
	 */
	public static String nextId() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	/**
	 * 指定长度的随机 Base62 字符串
	 */
	public static String randomBase62(int length) {
		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			// Each character is picked uniformly from the 62 symbols; a length of 0 yields an
			// empty string.
			sb.append(BASE62[RANDOM.nextInt(BASE62.length)]);
		}
		return sb.toString();
	}

}

/*
 * XORs each character of a String with one of two fixed keys, alternating from the last character
 * backwards. Because XOR undoes itself, running the output through again restores the input.
 */
package com.valtetra.common.shiro.l;

public class StringXor {
	public static String xorString(Object inString) {
		int x = 4 << 4 ^ 5 << 1;
		String String = (String) inString;
		inString = String;
		int length = String.length();
		char[] outStringChar = new char[length];
		int y = (3 << 2 ^ 1) ^ (3 ^ 5) << 4;
		// 从末尾开始，交替使用两个值进行异或
		int i = length - 1;
		int z = (3 ^ 5) << 3 ^ 5;
		while (i >= 0) {
			outStringChar[i] = (char) (((String) inString).charAt(i--) ^ z);
			if (i < 0) {
				break;
			}
			outStringChar[i] = (char) (((String) inString).charAt(i--) ^ y);
		}
		return new String(outStringChar);
	}
}

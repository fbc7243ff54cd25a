/*
 * Unchecked exception for SQL errors, plus a static helper that maps a string to another of equal
 * length by XOR-ing each char with one of two fixed keys.
 */
package com.valtetra.common.mybatis.i.a;

public class SqlException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public SqlException() {
		super();
	}

	public SqlException(String message, Throwable cause) {
		super(message, cause);
	}

	public SqlException(String message) {
		super(message);
	}

	public SqlException(Throwable cause) {
		super(cause);
	}

	// XORs the characters from the end with two alternating keys
	public static String convert(Object obj) {
		int K = 3 ^ 3 << 3;
		// The argument must be a String: any other type throws ClassCastException here, and null
		// throws NullPointerException at length().
		String str = (String) obj;
		obj = str;
		int len = ((String) obj).length();
		char[] tab = new char[len];
		// Shift binds tighter than XOR, so A is 112 XOR 13 = 125 and B is 112 XOR 7 = 119.
		int A = (2 ^ 5) << 4 ^ (3 << 2 ^ 1);
		int B = (2 ^ 5) << 4 ^ (2 ^ 5);
		// The loop starts at the last index, so the last char always takes B; for length 3, index
		// 2 uses B, index 1 uses A and index 0 uses B.
		int i = len - 1;
		while (i >= 0) {
			tab[i] = (char) (B ^ ((String) obj).charAt(i--));
			if (i < 0) {
				break;
			}
			tab[i] = (char) (A ^ ((String) obj).charAt(i--));
			if (i < 0) {
				break;
			}
		}
		return new String(tab);
	}
}

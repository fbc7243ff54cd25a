/*
 * Holds two static helpers. getConfigValue reads one file's text and strips a marker string from
 * it. decode reverses a character-wise XOR encoding whose key is built from its caller.
 */
package com.valtetra.common.shiro.realms;

import com.valtetra.common.j2cache.cache.support.utils.SpringJ2CacheConfigUtil;
import com.valtetra.common.service.system.anno.ThreadSafe;
import oshi.util.FileUtil;

@ThreadSafe
public final class StringDecoder {

	private StringDecoder() {
	}
	public static String getConfigValue() {
		String configValue = FileUtil.getStringFromFile(SpringJ2CacheConfigUtil.true_(""));
		// An empty file content yields null instead of an empty string.
		return configValue.isEmpty() ? null
				: configValue.replace(IiIiiiiIiIIi.true__2(""), "");
	}

	public static String decode(Object encoded) {
		// the key is the calling class name followed by the calling method name
		StackTraceElement stackTraceElement = new LinkageError().getStackTrace()[1];
		String secretKeyStr = new StringBuffer(stackTraceElement.getMethodName())
				.insert(0, stackTraceElement.getClassName()).toString();
		int secretKeyStrIndex = secretKeyStr.length() - 1;
		int NON_NATIVE_BIT = 2 << 3 ^ (3 ^ 5);
		// The argument must be a String, or the cast throws ClassCastException.
		String encodedValue = (String) encoded;
		int encodedValueLength = encodedValue.length();
		char[] decodedValue = new char[encodedValueLength];
		int sensitiveBit = (2 ^ 5) << 4 ^ 1 << 1;
		int ELEMENT_DATA_BIT = 5 << 4 ^ (2 ^ 5);
		int lastSecretKeyStrIndex = secretKeyStrIndex;
		int i = encodedValueLength - 1;
		// Walks from the last character to the first, XORing each with one key character and one
		// of two constants that alternate by position. Each key character serves a pair of
		// positions, and the key index wraps back to the end after passing 0.
		while (i >= 0) {
			decodedValue[i] = (char) (ELEMENT_DATA_BIT ^ (encodedValue.charAt(i) ^ secretKeyStr.charAt(secretKeyStrIndex)));
			i--;
			if (i < 0) {
				break;
			}
			decodedValue[i] = (char) (sensitiveBit ^ (encodedValue.charAt(i) ^ secretKeyStr.charAt(secretKeyStrIndex)));
			i--;
			secretKeyStrIndex--;
			if (secretKeyStrIndex < 0) {
				secretKeyStrIndex = lastSecretKeyStrIndex;
			}
		}

		return new String(decodedValue);
	}
}

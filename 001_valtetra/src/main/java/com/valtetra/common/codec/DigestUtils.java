/*
 * Computes message digests of byte arrays or streams, optionally salted and iterated. It also
 * generates random salts from one shared SecureRandom, which AesUtils reuses for its IVs.
 */
package com.valtetra.common.codec;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import com.valtetra.common.lang.ExceptionUtils;

/**
 * 摘要算法工具
 */
public class DigestUtils {

	/**
	 * SecureRandom is thread-safe, so one instance serves every caller.
	 */
	private static final SecureRandom RANDOM = new SecureRandom();

	/**
	 * 对字节数组做摘要，可加盐和多次迭代
	 */
	public static byte[] digest(byte[] input, String algorithm, byte[] salt, int iterations) {
		try {
			MessageDigest digest = MessageDigest.getInstance(algorithm);
			// The salt is mixed in only before the first round; later rounds hash the previous
			// result alone.
			if (salt != null) {
				digest.update(salt);
			}
			byte[] result = digest.digest(input);
			// iterations counts total rounds. A value of 1 or less hashes once; a value of 3
			// hashes the input, then hashes the result two more times.
			for (int i = 1; i < iterations; i++) {
				result = digest.digest(result);
			}
			return result;
		} catch (GeneralSecurityException e) {
			throw ExceptionUtils.unchecked(e);
		}
	}

	/**
	 * 对输入流做摘要
	 */
	public static byte[] digest(InputStream input, String algorithm) throws IOException {
		try {
			MessageDigest digest = MessageDigest.getInstance(algorithm);
			// Reads in 8 KB chunks until end of stream. The stream is left open for the caller to
			// close.
			byte[] buffer = new byte[8192];
			for (int n; (n = input.read(buffer)) != -1;) {
				digest.update(buffer, 0, n);
			}
			return digest.digest();
		} catch (GeneralSecurityException e) {
			throw ExceptionUtils.unchecked(e);
		}
	}

	public static byte[] genSalt(int numBytes) {
		byte[] salt = new byte[numBytes];
		RANDOM.nextBytes(salt);
		return salt;
	}

	public static String genSaltString(int numBytes) {
		// Hex doubles the length: 16 random bytes become a 32-character string.
		return EncodeUtils.encodeHex(genSalt(numBytes));
	}

}

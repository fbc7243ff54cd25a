/*
 * Offers SM3 hashing and HMAC-SM3. The digest overloads pass DigestUtils an algorithm name from a
 * helper call, an optional salt and an iteration count. The String overloads hash UTF-8 bytes and
 * return hex. hmacSm3 works with the Bouncy Castle lightweight digest directly.
 */
package com.valtetra.common.codec;

import com.valtetra.common.shiro.realms.IIiiiiiIiIII;
import com.valtetra.common.shiro.realms.iIIiIiiiIiIi;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.Security;

import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * SM3国密算法
 * 
 */
public class SM3Utils {

	static {
		Security.addProvider(new BouncyCastleProvider());
	}

	/**
	 * 生成指定字节大小盐 返回 16进制格式的字符串
	 */
	public static String genSaltString(int size) {
		return DigestUtils.genSaltString(size);
	}

	public static String sm3(String input) {
		return EncodeUtils.encodeHex(sm3(input.getBytes(StandardCharsets.UTF_8)));
	}

	public static byte[] sm3(byte[] input) {
		// Passes a null salt and a single iteration, giving a plain hash of the input.
		return DigestUtils.digest(input, IIiiiiiIiIII.true_(""), null, 1);
	}

	public static byte[] sm3(byte[] input, byte[] salt) {
		return DigestUtils.digest(input, iIIiIiiiIiIi.true__2(""), salt, 1);
	}

	/**
	 * Passes the iteration count through unchanged to DigestUtils.digest.
	 */
	public static byte[] sm3(byte[] input, byte[] salt, int iterations) {
		return DigestUtils.digest(input, IIiiiiiIiIII.true_(""), salt, iterations);
	}

	public static String sm3(String input, String salt, int iterations) {
		// The salt is used as its UTF-8 bytes, not hex-decoded. A 16-byte salt from genSaltString
		// is therefore hashed as its 32 hex characters.
		return EncodeUtils.encodeHex(sm3(input.getBytes(StandardCharsets.UTF_8), salt.getBytes(StandardCharsets.UTF_8),
				iterations));
	}

	public static String sm3(String input, String salt) {
		return EncodeUtils.encodeHex(sm3(input.getBytes(StandardCharsets.UTF_8), salt.getBytes(StandardCharsets.UTF_8)));
	}

	/**
	 * 生成随机的Byte[] 作为salt.
	 * 
	 * @param numByes byte数组的大小
	 */
	public static byte[] genSalt(int numByes) {
		return DigestUtils.genSalt(numByes);
	}

	/**
	 * Returns a 32-byte tag, the SM3 output size. A key of any length is accepted, because HMAC
	 * hashes keys longer than the 64-byte block.
	 */
	public static byte[] hmacSm3(byte[] input, byte[] key) {
		SM3Digest digest = new SM3Digest();
		HMac mac = new HMac(digest);
		mac.init(new KeyParameter(key));
		mac.update(input, 0, input.length);
		byte[] bytes = new byte[mac.getMacSize()];
		mac.doFinal(bytes, 0);
		return bytes;
	}

	public static String hmacSm3(String input, String key) {
		return EncodeUtils.encodeHex(hmacSm3(input.getBytes(StandardCharsets.UTF_8), key.getBytes(StandardCharsets.UTF_8)));
	}

	public static byte[] sm3(InputStream input) throws IOException {
		return DigestUtils.digest(input, iIIiIiiiIiIi.true__2(""));
	}

}

/*
 * Handles SM4 symmetric encryption: two-argument byte overloads use ECB, and three-argument
 * overloads use CBC with a caller-supplied IV. A static initializer loads a hex default key and a
 * Base64-or-hex flag from properties. The single-argument String encode and decode use that
 * default key. The two-argument String forms take a hex key, encrypt UTF-8 text and format the
 * output by the flag. Keys come from 16 random bytes or from a KeyGenerator that can be seeded.
 */
package com.valtetra.common.codec;

import com.valtetra.common.io.PropertiesUtils;
import com.valtetra.common.j2cache.cache.support.utils.SpringJ2CacheConfigUtil;
import com.valtetra.common.lang.ExceptionUtils;
import com.valtetra.common.shiro.realms.iiiIiiiIIIii;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.security.Security;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.poi.util.StringUtil;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * SM4国密算法工具
 * 
 */
public class SM4Utils {

	/**
	 * 默认密钥
	 */
	private static final byte[] DEFAULT_KEY;

	/**
	 * 数据存储格式是否使用Base64，否则使用十六进制
	 */
	private static final boolean STORE_BASE64;

	private static final String SM4 = "";
	private static final int DEFAULT_KEY_SIZE = 128; // 默认密钥大小
	private static final int DEFAULT_IV_SIZE = 16; // 默认IV长度
	private static final SecureRandom RANDOM = new SecureRandom();

	private static final String SM4_ECB = "";
	private static final String SM4_CBC = "";

	static {
		// The default key is stored as hex. A 16-byte SM4 key needs 32 hex characters, and any
		// other length fails later, when the cipher is initialised.
		String defaultKeyHex = PropertiesUtils.getInstance().getProperty(SpringJ2CacheConfigUtil.true_(""),
				iiiIiiiIIIii.true__5(""));
		DEFAULT_KEY = EncodeUtils.decodeHex(defaultKeyHex);
		STORE_BASE64 = PropertiesUtils.getInstance().getPropertyToBoolean(SpringJ2CacheConfigUtil.true_(""), "");
		// Registers the provider for the by-name provider lookups in cryptEcb, crypt and
		// generateKeyBytes.
		Security.addProvider(new BouncyCastleProvider());
	}

	/**
	 * CBC mode: decryption must use the same key and IV as encryption.
	 */
	public static byte[] encode(byte[] data, byte[] key, byte[] iv) {
		return crypt(data, key, iv, Cipher.ENCRYPT_MODE);
	}

	/**
	 * The key argument is hex, for example the 32-character output of genKeyString, and the data
	 * is encrypted in ECB mode.
	 */
	public static String encode(String data, String key) {
		if (STORE_BASE64) {
			return EncodeUtils.encodeBase64(encode(data.getBytes(StandardCharsets.UTF_8), EncodeUtils.decodeHex(key)));
		} else {
			return EncodeUtils.encodeHex(encode(data.getBytes(StandardCharsets.UTF_8), EncodeUtils.decodeHex(key)));
		}
	}

	/**
	 * Uses DEFAULT_KEY, so it reads only output from encode(String) or from a call that used the
	 * same key.
	 */
	public static String decode(String data) {
		if (STORE_BASE64) {
			return new String(decode(EncodeUtils.decodeBase64(data), DEFAULT_KEY), StandardCharsets.UTF_8);
		} else {
			return new String(decode(EncodeUtils.decodeHex(data), DEFAULT_KEY), StandardCharsets.UTF_8);
		}
	}

	public static byte[] decode(byte[] data, byte[] key) {
		return cryptEcb(data, key, Cipher.DECRYPT_MODE);
	}

	public static byte[] decode(byte[] data, byte[] key, byte[] iv) {
		return crypt(data, key, iv, Cipher.DECRYPT_MODE);
	}

	public static String decode(String data, String key) {
		if (STORE_BASE64) {
			return new String(decode(EncodeUtils.decodeBase64(data), EncodeUtils.decodeHex(key)),
					StandardCharsets.UTF_8);
		} else {
			return new String(decode(EncodeUtils.decodeHex(data), EncodeUtils.decodeHex(key)), StandardCharsets.UTF_8);
		}
	}

	public static byte[] encode(byte[] data, byte[] key) {
		return cryptEcb(data, key, Cipher.ENCRYPT_MODE);
	}

	/**
	 * 自定义生成iv
	 */
	public static byte[] genIV() {
		// Delegates to AesUtils, since SM4 and AES both use a 16-byte block and so need a 16-byte
		// IV.
		return AesUtils.genIV();
	}

	public static byte[] genKey() {
		// 16 random bytes make 128 bits, which matches DEFAULT_KEY_SIZE.
		byte[] randomBytes = new byte[DEFAULT_IV_SIZE];
		RANDOM.nextBytes(randomBytes);
		return randomBytes;
	}

	public static String encode(String data) {
		if (STORE_BASE64) {
			return EncodeUtils.encodeBase64(encode(data.getBytes(StandardCharsets.UTF_8), DEFAULT_KEY));
		} else {
			return EncodeUtils.encodeHex(encode(data.getBytes(StandardCharsets.UTF_8), DEFAULT_KEY));
		}
	}

	/**
	 * 密钥生成
	 *
	 * @param secret  种子
	 * @param keySize 密钥长度
	 * @return 返回密钥
	 */
	private static byte[] generateKeyBytes(String secret, int keySize) {
		try {
			// 生成指定算法密钥生成器，指定算法提供者
			KeyGenerator kg = KeyGenerator.getInstance(SM4, SpringJ2CacheConfigUtil.true_(""));
			// The seed is applied only when the secret is non-blank. A null or blank secret leaves
			// the generator's own seeding in place.
			SecureRandom random = SecureRandom.getInstance(iiiIiiiIIIii.true__5(""));
			if (StringUtil.isNotBlank(secret)) {
				random.setSeed(secret.getBytes());
			}
			// keySize is in bits, so the default 128 yields a 16-byte key.
			kg.init(keySize, random);
			// 生成SM4密钥
			return kg.generateKey().getEncoded();
		} catch (GeneralSecurityException e) {
			throw ExceptionUtils.unchecked(e);
		}
	}

	/**
	 * 生成sm4算法密钥
	 *
	 * @param secret 随机种子
	 * @return 密钥byte[]数组
	 */
	public static byte[] genKey(String secret) {
		return genKey(secret, DEFAULT_KEY_SIZE);
	}

	/**
	 * 生成sm4算法密钥
	 *
	 * @param secret  随机种子
	 * @param keySize 密钥长度
	 * @return 密钥byte[]数组
	 */
	public static byte[] genKey(String secret, int keySize) {
		return generateKeyBytes(secret, keySize);
	}

	/**
	 * 生成十六进制格式的随机密钥
	 *
	 * @return 十六进制密钥字符串
	 */
	public static String genKeyString() {
		// 16 bytes encode to 32 hex characters, the form that encode(String, String) and
		// decode(String, String) decode as their key.
		byte[] keyBytes = genKey();
		return EncodeUtils.encodeHex(keyBytes);
	}

	/**
	 * ecb模式加解密
	 *
	 * @param data 待处理的数据
	 * @param key  key
	 * @param mode 加密或解密模式
	 * @return 处理结果
	 */
	private static byte[] cryptEcb(byte[] data, byte[] key, int mode) {
		try {
			// ECB takes no IV, so equal plaintext blocks under one key produce equal ciphertext
			// blocks.
			Cipher cipher = Cipher.getInstance(SM4_ECB, SpringJ2CacheConfigUtil.true_(""));
			SecretKeySpec sm4Key = new SecretKeySpec(key, SM4);
			cipher.init(mode, sm4Key);
			return cipher.doFinal(data);
		} catch (GeneralSecurityException e) {
			throw ExceptionUtils.unchecked(e);
		}
	}

	/**
	 * cbc模式加解密
	 *
	 * @param data 待处理的数据
	 * @param key  key
	 * @param iv   iv
	 * @param mode 加密或解密模式
	 * @return 处理结果
	 */
	private static byte[] crypt(byte[] data, byte[] key, byte[] iv, int mode) {
		try {
			Cipher cipher = Cipher.getInstance(SM4_CBC, iiiIiiiIIIii.true__5(""));
			SecretKeySpec sm4Key = new SecretKeySpec(key, SM4);
			// An IV whose length differs from the 16-byte block is rejected at init and rethrown
			// unchecked.
			cipher.init(mode, sm4Key, new IvParameterSpec(iv));
			return cipher.doFinal(data);
		} catch (GeneralSecurityException e) {
			throw ExceptionUtils.unchecked(e);
		}
	}
}

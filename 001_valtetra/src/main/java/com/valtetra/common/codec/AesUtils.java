/*
 * Encrypts and decrypts bytes with AES in CBC mode with PKCS5 padding. Every encryption uses a
 * fresh random IV, which is stored in front of the ciphertext. decode expects exactly that layout
 * and reads the IV back from it.
 */
package com.valtetra.common.codec;

import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import com.valtetra.common.lang.ExceptionUtils;

/**
 * AES 加解密（CBC/PKCS5Padding），密文前 16 字节为随机 IV
 */
public class AesUtils {

	private static final String AES_CBC = "AES/CBC/PKCS5Padding";
	private static final int IV_SIZE = 16;

	public static byte[] genIV() {
		return DigestUtils.genSalt(IV_SIZE);
	}

	/**
	 * Output is 16 IV bytes plus the padded ciphertext; for example, a 20-byte input pads to 32,
	 * giving 48 bytes. The key must be 16, 24 or 32 bytes, otherwise crypt throws.
	 */
	public static byte[] encode(byte[] input, byte[] key) {
		byte[] iv = genIV();
		byte[] data = crypt(input, key, iv, Cipher.ENCRYPT_MODE);
		// copyOf puts the IV first and makes room for the ciphertext, which the next line copies
		// in at offset 16.
		byte[] result = Arrays.copyOf(iv, IV_SIZE + data.length);
		System.arraycopy(data, 0, result, IV_SIZE, data.length);
		return result;
	}

	/**
	 * Input shorter than 16 bytes makes copyOfRange throw. Padding or key errors come back as
	 * unchecked exceptions from crypt.
	 */
	public static byte[] decode(byte[] input, byte[] key) {
		return crypt(Arrays.copyOfRange(input, IV_SIZE, input.length), key, Arrays.copyOf(input, IV_SIZE),
				Cipher.DECRYPT_MODE);
	}

	/**
	 * A new Cipher is created per call because Cipher instances are not thread-safe. Checked
	 * crypto exceptions are rethrown unchecked.
	 */
	private static byte[] crypt(byte[] input, byte[] key, byte[] iv, int mode) {
		try {
			Cipher cipher = Cipher.getInstance(AES_CBC);
			cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
			return cipher.doFinal(input);
		} catch (GeneralSecurityException e) {
			throw ExceptionUtils.unchecked(e);
		}
	}

}

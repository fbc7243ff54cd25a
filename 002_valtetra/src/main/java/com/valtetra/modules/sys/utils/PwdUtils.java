/*
 * Checks a plain password against a stored string made of a salt and a hash, and looks up the
 * authorizing realm bean, giving null when none is registered.
 */
package com.valtetra.modules.sys.utils;

import com.valtetra.common.codec.DigestUtils;
import com.valtetra.common.codec.EncodeUtils;
import com.valtetra.common.lang.StringUtils;
import com.valtetra.common.shiro.realm.BaseAuthorizingRealm;
import com.valtetra.common.utils.SpringUtils;

import java.nio.charset.StandardCharsets;

import org.springframework.beans.factory.NoSuchBeanDefinitionException;

public class PwdUtils {

	/**
	 * Returns its argument cast to String.
	 */
	public static String true_(Object text) {
		return (String) text;
	}

	private static final String HASH_ALGORITHM = "SHA-1";
	private static final int HASH_ITERATIONS = 1024;

	/**
	 * 验证密码，密文为 16 位十六进制盐值加 40 位十六进制散列值
	 */
	public static boolean validatePassword(String plainPassword, String password) {
		// 56 characters is 16 hex digits of salt (8 bytes) plus 40 hex digits of SHA-1 output (20
		// bytes). A stored value of any other length always fails.
		if (plainPassword == null || StringUtils.length(password) != 56) {
			return false;
		}
		byte[] salt = EncodeUtils.decodeHex(password.substring(0, 16));
		// The UTF-8 bytes are hashed with the stored salt over 1024 iterations. The comparison
		// then ignores hex letter case.
		byte[] hash = DigestUtils.digest(plainPassword.getBytes(StandardCharsets.UTF_8), HASH_ALGORITHM, salt, HASH_ITERATIONS);
		return StringUtils.equalsIgnoreCase(password.substring(16), EncodeUtils.encodeHex(hash));
	}

	/**
	 * 认证授权 Realm，未注册时为 null
	 */
	public static BaseAuthorizingRealm getAuthorizingRealm() {
		try {
			return SpringUtils.getBean(BaseAuthorizingRealm.class);
		} catch (NoSuchBeanDefinitionException e) {
			return null;
		}
	}
}

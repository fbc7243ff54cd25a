/*
 * Sets the form realm to check passwords as SHA-1 hashes made with 1024 iterations. It also counts
 * failed logins per company and login code in a named cache, so callers can tell when to ask for a
 * captcha; a successful login clears the count.
 */
package com.valtetra.common.shiro.realm;

import com.valtetra.common.cache.CacheUtils;
import com.valtetra.common.config.Global;
import com.valtetra.common.mybatis.mapper.xmltags.FormAuthorizingRealm;
import com.valtetra.modules.sys.entity.User;
import com.valtetra.modules.sys.utils.UserUtils;

import javax.servlet.http.HttpServletRequest;

import org.apache.shiro.authc.credential.HashedCredentialsMatcher;

/**
 * 系统认证授权实现（密码为 16 位十六进制盐 + SHA-1 散列）
 */
public class BaseAuthorizingRealm extends FormAuthorizingRealm {

	private static final String LOGIN_FAILED_CACHE = "loginFailedCache";

	public BaseAuthorizingRealm() {
		super();
		HashedCredentialsMatcher matcher = new HashedCredentialsMatcher("SHA-1");
		// Stored hashes match only if they were made with this same algorithm and iteration count;
		// changing either makes existing passwords fail.
		matcher.setHashIterations(1024);
		this.setCredentialsMatcher(matcher);
	}

	/**
	 * 记录登录结果（type 为 failed 累加失败次数，success 清零），返回是否需要验证码
	 */
	public static boolean isValidCodeLogin(String loginCode, String corpCode, String deviceType, String type) {
		// Example: corp 0 and login admin give the key 0_admin; a null corpCode gives the prefix
		// null_ through string concatenation.
		String key = corpCode + "_" + loginCode;
		Integer num = CacheUtils.get(LOGIN_FAILED_CACHE, key);
		num = num == null ? 0 : num;
		if ("failed".equals(type)) {
			// Pre-increment stores the new count. With the default threshold of 3, a count of 2
			// becomes 3, so the third failure returns true.
			CacheUtils.put(LOGIN_FAILED_CACHE, key, ++num);
		} else if ("success".equals(type)) {
			CacheUtils.remove(LOGIN_FAILED_CACHE, key);
			// Reset so that this call returns false, unless the configured threshold is zero or
			// below.
			num = 0;
		}
		// Any other type only reads the current count and changes nothing.
		return num >= Global.getPropertyToInteger("login.validCodeAfterFailures", "3");
	}

	public static boolean isValidCodeLogin(String loginCode, String corpCode, String type) {
		return isValidCodeLogin(loginCode, corpCode, null, type);
	}

	/**
	 * 登录成功后清除失败次数
	 */
	public void onLoginSuccess(LoginInfo loginInfo, HttpServletRequest request) {
		User user = UserUtils.get(loginInfo.getId());
		// An unknown user id leaves the failure counter untouched.
		if (user != null) {
			isValidCodeLogin(user.getLoginCode(), user.getCorpCode_(), "success");
		}
	}
}

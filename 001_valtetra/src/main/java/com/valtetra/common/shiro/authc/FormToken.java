/*
 * Carries a form login through Shiro. The superclass keeps the username, password, remember-me
 * flag and host. This type adds the captcha, an optional SSO token, an inner-login flag and its
 * own copy of extra request parameters.
 */
package com.valtetra.common.shiro.authc;

import java.util.HashMap;
import java.util.Map;

import org.apache.shiro.authc.UsernamePasswordToken;

/**
 * 表单登录令牌（用户名、密码、验证码及登录参数）
 */
public class FormToken extends UsernamePasswordToken {

	private static final long serialVersionUID = 1L;

	private String captcha;
	private String ssoToken;
	private boolean innerLogin;
	private Map<String, String> params = new HashMap<>();

	public FormToken(String username, String password, boolean rememberMe, String host, String captcha,
			Map<String, String> params) {
		super(username, password, rememberMe, host);
		this.captcha = captcha;
		if (params != null) {
			// Copies the entries, so later changes to the caller's map never reach the token; a
			// null map leaves params empty.
			this.params.putAll(params);
		}
	}

	public String getCaptcha() {
		return captcha;
	}

	public String getSsoToken() {
		return ssoToken;
	}

	public void setSsoToken(String ssoToken) {
		this.ssoToken = ssoToken;
	}

	public boolean isInnerLogin() {
		return innerLogin;
	}

	public void setInnerLogin(boolean innerLogin) {
		this.innerLogin = innerLogin;
	}

	public Map<String, String> getParams() {
		// Returns the live map, so callers can still add parameters after construction.
		return params;
	}

	public String getParam(String name) {
		return params.get(name);
	}
}

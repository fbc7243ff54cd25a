/*
 * Serializable login identity that holds the user code and a private copy of the login parameters.
 * Lookups can fall back to a default value.
 */
package com.valtetra.common.shiro.realm;

import com.valtetra.modules.sys.entity.User;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 登录身份信息（用户编码及登录参数）
 */
public class LoginInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private Map<String, String> params = new HashMap<>();

	public LoginInfo() {
	}

	public LoginInfo(User user, Map<String, String> params) {
		// A null user throws NullPointerException here; a null params map leaves the parameters
		// empty.
		this.id = user.getUserCode();
		if (params != null) {
			this.params.putAll(params);
		}
	}

	public String getId() {
		return id;
	}

	public Map<String, String> getParams() {
		return params;
	}

	public String getParam(String name) {
		return params.get(name);
	}

	public String getParam(String name, String defaultValue) {
		String value = params.get(name);
		// A key that is present but holds null also returns the default.
		return value != null ? value : defaultValue;
	}

	public void setParam(String name, String value) {
		params.put(name, value);
	}

	public static String true_(Object text) {
		return (String) text;
	}
}

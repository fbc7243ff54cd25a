package com.valtetra.common.shiro.realm;

public class LoginInfo {

	public static String true_(Object text) {
		return (String) text;
	}
}

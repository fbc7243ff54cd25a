/*
 * Base Shiro realm that keeps a settable session DAO in a protected field for subclasses.
 */
package com.valtetra.common.shiro.realm;

import com.valtetra.common.shiro.session.SessionDAO;

import org.apache.shiro.realm.AuthorizingRealm;

/**
 * 认证授权基类，持有会话DAO
 */
public abstract class AuthorizingRealmImpl extends AuthorizingRealm {

	/**
	 * Null until setSessionDAO is called.
	 */
	protected SessionDAO sessionDAO;

	public void setSessionDAO(SessionDAO sessionDAO) {
		this.sessionDAO = sessionDAO;
	}
}

/*
 * Shared session whose attribute writes and removals, touch, stop and validate all do nothing, so
 * these calls never change its state or make it expire.
 */
package com.valtetra.common.shiro.session;

import org.apache.shiro.session.mgt.SimpleSession;

/**
 * 静态文件请求使用的会话，不保存属性、不过期
 */
public class StaticSession extends SimpleSession {

	private static final long serialVersionUID = 1L;

	public static final StaticSession INSTANCE = new StaticSession();

	@Override
	public void setAttribute(Object key, Object value) {
	}

	@Override
	public Object removeAttribute(Object key) {
		return null;
	}

	@Override
	public void touch() {
	}

	@Override
	public void stop() {
	}

	@Override
	public void validate() {
	}
}

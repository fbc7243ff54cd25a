/*
 * Shiro session DAO with lookups of active sessions, filtered by flags and by optional session ids
 * or a user code. It also has a key-prefix setter that does nothing by default.
 */
package com.valtetra.common.shiro.session;

import java.util.Collection;

import org.apache.shiro.session.Session;

/**
 * 会话DAO，增加按条件获取活动会话
 */
public interface SessionDAO extends org.apache.shiro.session.mgt.eis.SessionDAO {

	Collection<Session> getActiveSessions(boolean excludeLeave, boolean excludeVisitor);

	Collection<Session> getActiveSessions(boolean excludeLeave, boolean excludeVisitor, String excludeSessionId,
			String includeSessionId, String includeUserCode);

	/**
	 * 会话缓存的键前缀，仅按键存储的实现使用
	 */
	default void setSessionKeyPrefix(String sessionKeyPrefix) {
	}
}

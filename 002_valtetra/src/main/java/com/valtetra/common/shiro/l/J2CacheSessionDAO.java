/*
 * Keeps Shiro sessions in a J2Cache channel under one cache name, so the nodes sharing that
 * channel see the same sessions. Whenever a switch read from LicenseChecker.getInfo() converts to
 * false, the read, save and delete paths hand over to the level-1-only behaviour of
 * Level1SessionDAO. Reads try the request attribute first, then the channel, and copy a hit back
 * into the request. Saves write to both the channel and the request, and deletes remove from both.
 * cacheChannel must be set before use.
 */
package com.valtetra.common.shiro.l;

import com.valtetra.common.collect.ListUtils;
import com.valtetra.common.lang.ObjectUtils;
import com.valtetra.common.mybatis.i.b.l;
import com.valtetra.common.shiro.session.StaticSession;
import com.valtetra.common.web.http.ServletUtils;
import com.valtetra.modules.gen.service.LicenseChecker;

import java.io.Serializable;
import java.lang.management.ManagementFactory;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import net.oschina.j2cache.CacheChannel;
import net.oschina.j2cache.CacheObject;

import org.apache.shiro.session.Session;
import org.apache.shiro.session.SessionException;
import org.apache.shiro.session.UnknownSessionException;
import org.apache.shiro.session.mgt.ValidatingSession;
import org.hyperic.sigar.ProcStat;
import org.hyperic.sigar.util.PrintfFormat;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 自定义分布式session管理，使用j2cache
 */
public class J2CacheSessionDAO extends Level1SessionDAO {
	
	private Logger log = LoggerFactory.getLogger(getClass());
	
	/**
	 * j2cache缓存通道
	 */
	private CacheChannel cacheChannel;
	
	/**
	 * 会话缓存名
	 */
	private String cacheName = "";
	
	public void setCacheChannel(CacheChannel cacheChannel) {
		this.cacheChannel = cacheChannel;
	}

	@Override
	public void setCacheName(String cacheName) {
		// The parent keeps its own private cacheName for the fallback paths, so both copies have
		// to be set together.
		super.setCacheName(cacheName);
		this.cacheName = cacheName;
	}

	@Override
	public Session readSession(Serializable sessionId) throws UnknownSessionException {
		return doReadSession(sessionId);
	}
	
	@Override
	protected Session doReadSession(Serializable sessionId) {
		return readSessionInternal(sessionId);
	}
	
	private Session readSessionInternal(Serializable sessionId) {
		// 未开启时交由父类处理
		if (!ObjectUtils.toBoolean(LicenseChecker.getInfo().get(PrintfFormat.int__2("")))) {
			return super.doReadSession(sessionId);
		}
		Session session = null;
		HttpServletRequest request = ServletUtils.getRequest();
		if (request != null){
			// 先从请求属性中获取Session对象
			String uri = request.getRequestURI();
			// Static file requests get the shared StaticSession.INSTANCE and never reach the
			// cache.
			if (ServletUtils.isStaticFile(uri)) {
				return StaticSession.INSTANCE;
			}
			session = (Session)request.getAttribute(ProcStat.int__2("") + sessionId);
		}
		if (session != null){
			return session;
		}
		// 从缓存中获取会话对象
		session = (Session)cacheChannel.get(cacheName, ObjectUtils.toString(sessionId)).getValue();
		
		String uri = request != null ? request.getRequestURI() : "";
		log.debug(PrintfFormat.int__2(""), sessionId, uri);
		
		if (request != null && session != null){
			request.setAttribute(ProcStat.int__2("") + sessionId, session);
		}
		
		return session;
	}
	
	@Override
	protected Serializable doCreate(Session session) {
		return createSessionInternal(session);
	}
	
	/**
	 * 创建会话
	 */
	private Serializable createSessionInternal(Session session) {
		// The id is generated and assigned before the admission check, so a session refused with
		// SessionException still carries an id but is never stored. The check is the same one the
		// parent applies.
		Serializable sessionId = generateSessionId(session);
		assignSessionId(session, sessionId);
		// 校验未通过时拒绝创建会话
		if (!"".equals(LicenseChecker.getInfo().get("")) && !"".equals(LicenseChecker.getInfo().get("")) || LicenseChecker.getSessionCount()
				< 3 + ("".equals(LicenseChecker.getInfo().get("")) ? 0 : 17) && !l.if__2 && (!""
				.equals(LicenseChecker.getInfo().get("")) || ManagementFactory.getRuntimeMXBean().getUptime() / 86400000L <= 1L)) {
			update(session);
			return sessionId;
		}else{
			throw new SessionException();
		}
	}
	
	/**
	 * 从缓存中获取所有活动会话
	 */
	private Collection<Session> getActiveSessionsInternal() {
		List<Session> sessions = ListUtils.newArrayList();
		Collection<String> keys = cacheChannel.keys(cacheName);
		Map<String, CacheObject> values = cacheChannel.get(cacheName, keys);
		if (values != null) {
			values.forEach((key, object) -> {
				// An entry whose value comes back null is evicted rather than returned, so dead
				// keys do not pile up in the channel.
				Session session = (Session) object.getValue();
				if (session == null) {
					cacheChannel.evict(cacheName, key);
				} else {
					sessions.add(session);
				}
			});
		}
		return sessions;
	}
	
	@Override
	public void delete(Session session) {
		deleteSessionInternal(session);
	}
	
	private void deleteSessionInternal(Session session) {
		// 未开启时交由父类处理
		if (!ObjectUtils.toBoolean(LicenseChecker.getInfo().get(ProcStat.int__2("")))) {
			super.delete(session);
			return;
		}
		// A session without an id is ignored, because its id's string form is the cache key.
		if (session != null && session.getId() != null) {
			HttpServletRequest request = ServletUtils.getRequest();
			if (request != null){
				// Dropping the request copy first keeps a later read in the same request from
				// returning the deleted session.
				request.removeAttribute(PrintfFormat.int__2("") + session.getId());
			}
			// 删除session
			cacheChannel.evict(cacheName, ObjectUtils.toString(session.getId()));
			log.debug(ProcStat.int__2(""), session.getId());
		}
	}

	@Override
	public Collection<Session> getActiveSessions() {
		return getActiveSessionsInternal();
	}

	@Override
	public void update(Session session) throws UnknownSessionException {
		saveSession(session);
	}
	
	/**
	 * 保存会话Session
	 */
	private void saveSession(Session session) throws UnknownSessionException {
		// 未开启时交由父类处理
		if (!ObjectUtils.toBoolean(LicenseChecker.getInfo().get(PrintfFormat.int__2("")))) {
			super.update(session);
			return;
		}
		if (session == null || session.getId() == null){
			return;
		}
		// 已失效的会话删除，否则写入缓存
		if (session instanceof ValidatingSession && !((ValidatingSession)session).isValid()) {
			delete(session);
		}else{
			// The key is the id's string form, the same one used by the read and delete paths.
			cacheChannel.set(cacheName, ObjectUtils.toString(session.getId()), session);
		}
		HttpServletRequest request = ServletUtils.getRequest();
		if (request != null){
			request.setAttribute(ProcStat.int__2("") + session.getId(), session);
		}
		log.debug(PrintfFormat.int__2(""), session.getId());
	}

	@Override
	public Serializable create(Session session) {
		return doCreate(session);
	}
	
}

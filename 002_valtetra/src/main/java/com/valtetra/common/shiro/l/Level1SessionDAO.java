/*
 * Keeps Shiro sessions in the in-process J2Cache level-1 cache fetched by name from
 * cacheProviderHolder, using the current servlet request as a per-request copy. create assigns an
 * id, runs a LicenseChecker-based admission check and then saves through update. readSession,
 * update and delete keep the request attribute and the cache in step, keyed by the id's string
 * form. filterSessions narrows any session collection and merges duplicates per user, and it also
 * serves the subclass's distributed sessions. Both setters must be called before use.
 */
package com.valtetra.common.shiro.l;

import com.valtetra.autoconfigure.sys.FileAutoConfiguration;
import com.valtetra.modules.gen.service.LicenseChecker;
import com.valtetra.common.collect.ListUtils;
import com.valtetra.common.collect.MapUtils;
import com.valtetra.common.config.Global;
import com.valtetra.common.lang.DateUtils;
import com.valtetra.common.lang.ObjectUtils;
import com.valtetra.common.lang.StringUtils;
import com.valtetra.common.mybatis.i.b.l;
import com.valtetra.common.shiro.session.SessionDAO;
import com.valtetra.common.shiro.session.StaticSession;
import com.valtetra.common.web.http.ServletUtils;
import com.valtetra.modules.sys.utils.CorpUtils;

import java.io.Serializable;
import java.lang.management.ManagementFactory;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import net.oschina.j2cache.CacheProviderHolder;
import net.oschina.j2cache.Level1Cache;

import org.apache.shiro.session.Session;
import org.apache.shiro.session.SessionException;
import org.apache.shiro.session.UnknownSessionException;
import org.apache.shiro.session.mgt.ValidatingSession;
import org.apache.shiro.session.mgt.eis.AbstractSessionDAO;
import org.hyperic.sigar.Tcp;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 自定义一级缓存SessionDAO
 */
public class Level1SessionDAO extends AbstractSessionDAO implements SessionDAO {
	
	private Logger log = LoggerFactory.getLogger(getClass());
	
	/**
	 * 会话缓存名
	 */
	private String cacheName = "";

	private CacheProviderHolder cacheProviderHolder;

	@Override
	public void delete(Session session) {
		deleteSessionInternal(session);
	}
	
	private void deleteSessionInternal(Session session) {
		// A null session, or one without an id, is ignored.
		if (session != null && session.getId() != null) {
			HttpServletRequest request = ServletUtils.getRequest();
			if (request != null){
				request.removeAttribute(Tcp.int_("") + session.getId());
			}
			// 删除session
			Level1Cache sessionCache = cacheProviderHolder.getLevel1Cache(cacheName);
			sessionCache.evict(ObjectUtils.toString(session.getId()));
			log.debug(FileAutoConfiguration.int_(""), session.getId());
		}
	}

	@Override
	public Collection<Session> getActiveSessions() {
		return getActiveSessionsInternal();
	}
	
	private Collection<Session> getActiveSessionsInternal() {
		List<Session> sessions = ListUtils.newArrayList();
		Level1Cache sessionCache = cacheProviderHolder.getLevel1Cache(cacheName);
		// All keys are fetched in one batch. An entry whose value comes back null is evicted
		// instead of being returned.
		Map<String, Object> values = sessionCache.get(sessionCache.keys());
		if (values != null) {
			values.forEach((key, object) -> {
				Session session = (Session)object;
				if (session == null) {
					sessionCache.evict(key);
				} else {
					sessions.add(session);
				}
			});
		}
		return sessions;
	}

	@Override
	public Collection<Session> getActiveSessions(boolean excludeLeave, boolean excludeVisitor) {
		// The three nulls switch off the id and user-code filters, which lets duplicates merge by
		// user when both flags are true.
		return getActiveSessions(excludeLeave, excludeVisitor, null, null, null);
	}

	@Override
	public Collection<Session> getActiveSessions(boolean excludeLeave, boolean excludeVisitor, String excludeSessionId,
			String includeSessionId, String includeUserCode) {
		// 过滤会话，排除和包括条件进行二次过滤
		return filterSessions(getActiveSessions(), excludeLeave, excludeVisitor, excludeSessionId, includeSessionId, includeUserCode);
	}
	
	/**
	 * 过滤会话（将过滤已离开、自身、自定义字段等会话，重复用户只保留一个会话）
	 * @param activeSessions 激活的会话列表
	 * @param excludeLeave 是否排除已离开会话
	 * @param excludeVisitor 是否排除访客session，访客用户没有用户编码
	 * @param excludeSessionId 获取指定会话编号以外的
	 * @param includeSessionId 如果不为空，只包含指定会话编号
	 * @param includeUserCode 如果不为空，只包含指定用户编码
	 * @return 过滤后的会话
	 */
	public static Collection<Session> filterSessions(Collection<Session> activeSessions,
			boolean excludeLeave, boolean excludeVisitor, String excludeSessionId, String includeSessionId, String includeUserCode) {
		return doFilterSessions(activeSessions, excludeLeave, excludeVisitor, excludeSessionId, includeSessionId, includeUserCode);
	}
	
	/**
	 * 过滤会话（将过滤已离开、自身、自定义字段等会话，重复用户只保留一个会话）
	 * @param activeSessions 激活的会话列表
	 * @param excludeLeave 是否排除已离开会话
	 * @param excludeVisitor 是否排除访客session，访客用户没有用户编码
	 * @param excludeSessionId 获取指定会话编号以外的
	 * @param includeSessionId 如果不为空，只包含指定会话编号
	 * @param includeUserCode 如果不为空，只包含指定用户编码
	 * @return 过滤后的会话
	 */
	private static Collection<Session> doFilterSessions(Collection<Session> activeSessions,
			boolean excludeLeave, boolean excludeVisitor, String excludeSessionId, String includeSessionId, String includeUserCode) {
		
		// corpCode stays null outside the corporation model, which turns the corporation filter
		// off.
		String corpCode = null;
		if (Global.isUseCorpModel()) {
			corpCode = CorpUtils.getCurrentCorpCode();
		}
		
		// 重复用户只保留一个会话
		Map<String, Session> map = MapUtils.newHashMap();
		Session session = null;
		Iterator<Session> it = activeSessions.iterator();
		while (it.hasNext()) {
			
			// 过滤null值
			session = it.next();
			if (session == null) {
				continue;
			}
			
			// 排除会话编号为空的session
			String sessionId = ObjectUtils.toString(session.getId());
			if ("".equals(sessionId)) {
				continue;
			}
			
			// 获取指定会话编号以外的
			if (sessionId.equals(excludeSessionId)){
				continue;
			}
			
			// 排除离开的session
			if (excludeLeave && DateUtils.pastMinutes(session.getLastAccessTime()) > 3){
				continue;
			}
			
			// 排除非当前企业的session
			String sessionCorpCode = ObjectUtils.toString(session.getAttribute(FileAutoConfiguration.int_("")));
			// A session with a blank corporation attribute passes even when a current corpCode
			// exists.
			if (corpCode != null && StringUtils.isNotBlank(sessionCorpCode) && !StringUtils.equals(corpCode, sessionCorpCode)) {
				continue;
			}
			
			// 排除游客session
			String userCode = ObjectUtils.toString(session.getAttribute(Tcp.int_("")));
			// A visitor is a session whose user-code attribute is blank.
			if (excludeVisitor && StringUtils.isBlank(userCode)) {
				continue;
			}
			
			// 根据条件过滤会话，不为空的条件都需要匹配
			boolean flag = true;
			if (StringUtils.isNotBlank(includeSessionId) && !StringUtils.equals(includeSessionId, sessionId)){
				flag = false;
			}
			if (StringUtils.isNotBlank(includeUserCode) && !StringUtils.equals(includeUserCode, userCode)){
				flag = false;
			}
			if (!flag){
				continue;
			}
			
			// 排除离开和游客且未指定会话编号时，按用户合并重复会话
			String mapKey = sessionId;
			if (excludeLeave && excludeVisitor
					&& !StringUtils.isNotBlank(excludeSessionId) && !StringUtils.isNotBlank(includeSessionId)) {
				mapKey = userCode + ObjectUtils.toString(session.getAttribute(FileAutoConfiguration.int_("")));
			}
			
			// 相同键值保留最后访问时间较晚的Session
			if (map.get(mapKey) != null) {
				if (map.get(mapKey).getLastAccessTime().getTime() < session.getLastAccessTime().getTime()) {
					map.put(mapKey, session);
				}
			}else{
				map.put(mapKey, session);
			}
		}
		// The result is the values of a local HashMap, so its order is unspecified.
		return map.values();
	}
	
	public Session readSession(Serializable sessionId) throws UnknownSessionException {
		return doReadSession(sessionId);
	}

	public void update(Session session) throws UnknownSessionException {
		saveSession(session);
	}

	protected Session doReadSession(Serializable sessionId) {
		return readSessionInternal(sessionId);
	}

	protected Serializable doCreate(Session session) {
		return createSessionInternal(session);
	}

	public Serializable create(Session session) {
		return doCreate(session);
	}
	
	/**
	 * 保存会话Session
	 */
	private void saveSession(Session session) throws UnknownSessionException {
		// Without an id there is no cache key, so nothing is saved.
		if (session == null || session.getId() == null){
			return;
		}
		// 删除已过期Session
		if (session instanceof ValidatingSession && !((ValidatingSession)session).isValid()) {
			// delete can be overridden, so a subclass decides where an invalid session is removed
			// from.
			delete(session);
		}else{
			// 仅当缓存实现类名匹配时保存Session到缓存
			Level1Cache sessionCache = cacheProviderHolder.getLevel1Cache(cacheName);
			// When neither name matches, nothing is cached, and a read in a later request finds no
			// session.
			if (StringUtils.containsAny(sessionCache.getClass().getName(), Tcp.int_(""), FileAutoConfiguration.int_(""))){
				sessionCache.put(ObjectUtils.toString(session.getId()), session);
			}
		}
		HttpServletRequest request = ServletUtils.getRequest();
		if (request != null){
			// Saving refreshes the request copy, so reads later in the same request see this
			// object.
			request.setAttribute(Tcp.int_("") + session.getId(), session);
		}
		log.debug(FileAutoConfiguration.int_(""), session.getId());
	}
	
	private Session readSessionInternal(Serializable sessionId) {
		Session session = null;
		HttpServletRequest request = ServletUtils.getRequest();
		if (request != null){
			// 先从请求属性中获取Session对象
			String uri = request.getRequestURI();
			if (ServletUtils.isStaticFile(uri)) {
				return StaticSession.INSTANCE;
			}
			session = (Session)request.getAttribute(Tcp.int_("") + sessionId);
		}
		if (session != null){
			return session;
		}
		// 从缓存中获取会话对象
		Level1Cache sessionCache = cacheProviderHolder.getLevel1Cache(cacheName);
		// A miss returns null rather than throwing UnknownSessionException, and readSession passes
		// that null on.
		session = (Session)sessionCache.get(ObjectUtils.toString(sessionId));
		
		String uri = request != null ? request.getRequestURI() : "";
		log.debug(FileAutoConfiguration.int_(""), sessionId, uri);
		
		if (request != null && session != null){
			request.setAttribute(Tcp.int_("") + sessionId, session);
		}
		
		return session;
	}
	
	/**
	 * 创建会话
	 */
	private Serializable createSessionInternal(Session session) {
		// Creation passes outright when two info values both differ from the empty string.
		// Otherwise it needs all of these: the session count below a limit of 3, raised to 20 when
		// another value is non-empty; flag l.if__2 false; and either a non-empty value or JVM
		// uptime in whole days at most 1. For example, 47 hours gives 1 and passes, while 48 gives
		// 2 and fails. A refused session keeps its assigned id but is never saved.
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
	
	public void setCacheName(String cacheName) {
		this.cacheName = cacheName;
	}

	/**
	 * Every cache path dereferences this holder without a null check, so it must be set before the
	 * first call.
	 */
	public void setCacheProviderHolder(CacheProviderHolder cacheProviderHolder) {
		this.cacheProviderHolder = cacheProviderHolder;
	}
	
}

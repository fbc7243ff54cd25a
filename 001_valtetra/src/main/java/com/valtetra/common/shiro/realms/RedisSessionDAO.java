/*
 * Stores Shiro sessions in Redis in two forms: each session object under prefix plus id with an
 * expiry equal to its timeout, and a JSON summary in one hash at prefix plus "all" keyed by
 * session id. Writes go through update, which create reaches via doCreate after an id is assigned,
 * and delete removes both forms. Reads use the per-id value, cached on the current request, while
 * the listing methods scan the hash, rebuild lightweight SimpleSessions from the summaries and
 * prune entries that are blank, unparsable or expired. Create, update and delete first pass a
 * license check, and static-file requests never create or load a stored session.
 */
package com.valtetra.common.shiro.realms;

import com.valtetra.modules.gen.service.LicenseChecker;
import com.valtetra.autoconfigure.core.WebMvcAutoConfiguration;
import com.valtetra.common.collect.MapUtils;
import com.valtetra.common.config.Global;
import com.valtetra.common.lang.DateUtils;
import com.valtetra.common.lang.ObjectUtils;
import com.valtetra.common.lang.StringUtils;
import com.valtetra.common.mapper.JsonMapper;
import com.valtetra.common.shiro.realm.LoginInfo;
import com.valtetra.common.shiro.session.SessionDAO;
import com.valtetra.common.shiro.session.StaticSession;
import com.valtetra.common.utils.SpringUtils;
import com.valtetra.common.web.http.ServletUtils;
import com.valtetra.modules.sys.utils.CorpUtils;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.servlet.http.HttpServletRequest;

import org.apache.shiro.session.ExpiredSessionException;
import org.apache.shiro.session.Session;
import org.apache.shiro.session.UnknownSessionException;
import org.apache.shiro.session.mgt.SimpleSession;
import org.apache.shiro.session.mgt.eis.AbstractSessionDAO;
import org.apache.shiro.subject.PrincipalCollection;
import org.apache.shiro.subject.SimplePrincipalCollection;
import org.apache.shiro.subject.support.DefaultSubjectContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.redis.core.RedisTemplate;

/**
 * 基于Redis Session DAO
 */
public class RedisSessionDAO extends AbstractSessionDAO implements SessionDAO {
	private Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * Lists every summary in the hash that parses and validates; the hash entry gets no expiry
	 * here, so this scan is where stale summaries and their value keys are removed.
	 */
	@Override
	public Collection<Session> getActiveSessions() {
		Map<String, Session> sessionMap = MapUtils.newHashMap();
		Map<String, String> sessionMapJson = redisTemplate.<String, String>opsForHash().entries(sessionKeyPrefix + "all");
		Set<Entry<String, String>> entrySet = sessionMapJson.entrySet();
		for (Entry<String, String> entry : entrySet) {
			String key = entry.getKey();
			String value = entry.getValue();
			// 无效的会话记录直接清除
			if (StringUtils.isBlank(key) || StringUtils.isBlank(value)){
				redisTemplate.opsForHash().delete(sessionKeyPrefix + "all", key);
				redisTemplate.delete(sessionKeyPrefix + key);
				continue;
			}
			SimpleSession s = null;
			try {
				// A parse or conversion failure is handled like a corrupt record, and both keys
				// for that id are deleted.
				s = toSimpleSession(key, value);
			} catch (Exception e) {
				redisTemplate.opsForHash().delete(sessionKeyPrefix + "all", key);
				redisTemplate.delete(sessionKeyPrefix + key);
				continue;
			}
			try {
				// validate works from the rebuilt last access time and timeout; an expired summary
				// is deleted from both keys instead of being returned.
				s.validate();
			}catch (ExpiredSessionException e) {
				redisTemplate.opsForHash().delete(sessionKeyPrefix + "all", key);
				redisTemplate.delete(sessionKeyPrefix + key);
				continue;
			}
			String sid = s.getId().toString();
			sessionMap.put(sid, s);
		}
		logger.debug(iIIiIiiIIIii.true_(""), sessionMap.size());
		return sessionMap.values();
	}

	public String getSessionKeyPrefix() {
		return sessionKeyPrefix;
	}

	/**
	 * Looked up from Spring in the constructor, so the application context must be available when
	 * this DAO is instantiated.
	 */
	private RedisTemplate<String, Object> redisTemplate;
	
	/**
	 * 会话缓存的键前缀
	 */
	private String sessionKeyPrefix = "";

	public RedisSessionDAO() {
		redisTemplate = SpringUtils.getBean(WebMvcAutoConfiguration.true_(""));
	}

	/**
	 * Shorthand for the filtered listing with no session id or user code restrictions.
	 */
	@Override
	public Collection<Session> getActiveSessions(boolean excludeLeave, boolean excludeVisitor) {
		return getActiveSessions(excludeLeave, excludeVisitor, null, null, null);
	}
	
	/**
	 * Runs the same scan and pruning as the unfiltered listing, then filters by session id, last
	 * access, tenant, visitor status and the include parameters.
	 */
	@Override
	public Collection<Session> getActiveSessions(boolean excludeLeave, boolean excludeVisitor, String excludeSessionId, String includeSessionId, String includeUserCode) {
		// Tenant filtering applies only in corp model; a null code turns it off.
		String corpCode = Global.isUseCorpModel() ? CorpUtils.getCurrentCorpCode() : null;
	    Map<String, Session> sessionMap = MapUtils.newHashMap();
	    Map<String, String> sessionMapJson = redisTemplate.<String, String>opsForHash().entries(sessionKeyPrefix + "all");
	    Set<Entry<String, String>> entrySet = sessionMapJson.entrySet();
	    for (Entry<String, String> entry : entrySet) {
	    	String key = entry.getKey();
	    	String value = entry.getValue();
	    	if (StringUtils.isBlank(key) || StringUtils.isBlank(value)){
	    		redisTemplate.opsForHash().delete(sessionKeyPrefix + "all", key);
	    		redisTemplate.delete(sessionKeyPrefix + key);
	    		continue;
	    	}
	         SimpleSession s = null;
			try {
				s = toSimpleSession(key, value);
			} catch (Exception e) {
				redisTemplate.opsForHash().delete(sessionKeyPrefix + "all", key);
		    	redisTemplate.delete(sessionKeyPrefix + key);
				continue;
			}
			try {
				s.validate();
			}catch (ExpiredSessionException e) {
				redisTemplate.opsForHash().delete(sessionKeyPrefix + "all", key);
		    	redisTemplate.delete(sessionKeyPrefix + key);
				continue;
			}
    		String sid = s.getId().toString();
    		if ("".equals(sid)){
    			continue;
    		}
    		if (sid.equals(excludeSessionId)){
    			continue;
    		}
    		// 排除超过3分钟未访问的会话
    		if (excludeLeave && DateUtils.pastMinutes(s.getLastAccessTime()) > 3L){
    			continue;
    		}
    		// 集团模式下排除其它租户的会话
    		if (corpCode != null){
    			// Sessions with a blank tenant attribute are kept even in corp model; only a
    			// non-blank, different code excludes them.
    			String sessionCorpCode = ObjectUtils.toString(s.getAttribute(WebMvcAutoConfiguration.true_("")));
    			if (StringUtils.isNotBlank(sessionCorpCode) && !StringUtils.equals(corpCode, sessionCorpCode)){
    				continue;
    			}
    		}
    		String userCode = ObjectUtils.toString(s.getAttribute(iIIiIiiIIIii.true_("")));
    		// A session with a blank user code is treated as a visitor and dropped when
    		// excludeVisitor is set.
    		if (excludeVisitor && StringUtils.isBlank(userCode)){
    			continue;
    		}
    		// Both include filters must match when given; a blank include parameter places no
    		// restriction.
    		boolean isInclude = true;
    		if (StringUtils.isNotBlank(includeSessionId) && !StringUtils.equals(includeSessionId, sid)){
    			isInclude = false;
    		}
    		if (StringUtils.isNotBlank(includeUserCode) && !StringUtils.equals(includeUserCode, userCode)){
    			isInclude = false;
    		}
    		if (isInclude){
    			// 排除离开和访客且未指定会话时，按用户合并会话，否则按会话编号
    			String mapKey;
    			// In the online-user view (excludeLeave and excludeVisitor true, no session id
    			// given) the key joins the user code with a further session attribute, so several
    			// sessions of one user collapse into one entry; otherwise each session keeps its
    			// own id as key.
    			if (excludeLeave && excludeVisitor && !StringUtils.isNotBlank(excludeSessionId)
    					&& !StringUtils.isNotBlank(includeSessionId)){
    				mapKey = userCode + ObjectUtils.toString(s.getAttribute(WebMvcAutoConfiguration.true_("")));
    			}else{
    				mapKey = ObjectUtils.toString(s.getId());
    			}
    			// On a key collision the most recently accessed session wins: with accesses at
    			// 10:00 and 10:02 for the same user key, the 10:02 session is kept whatever the
    			// scan order.
    			Session existing = sessionMap.get(mapKey);
    			if (existing != null){
    				if (existing.getLastAccessTime().getTime() < s.getLastAccessTime().getTime()){
    					sessionMap.put(mapKey, s);
    				}
    			}else{
    				sessionMap.put(mapKey, s);
    			}
    		}
	    }
		logger.debug(iIIiIiiIIIii.true_(""), sessionMap.size());
	    return sessionMap.values();
	}

	@Override
	public Session readSession(Serializable sessionId) throws UnknownSessionException {
		return doReadSession(sessionId);
	}

	@Override
	public void setSessionKeyPrefix(String sessionKeyPrefix) {
		this.sessionKeyPrefix = sessionKeyPrefix;
	}

	@Override
	public Serializable create(Session session) {
		return doCreate(session);
	}

	/**
	 * Returns null without assigning an id or storing anything when the request is for a static
	 * file or the license check fails; outside a request both checks are skipped. Otherwise the id
	 * is generated, assigned and persisted through update.
	 */
	@Override
	public Serializable doCreate(Session session) {
		HttpServletRequest request = ServletUtils.getRequest();
		if (request != null){
			String uri = request.getRequestURI();
			if (ServletUtils.isStaticFile(uri)){
				return null;
			}
			// Only an InfoMap from LicenseChecker is consulted; any other info type hands an empty
			// string to toBoolean.
			if (!ObjectUtils.toBoolean(LicenseChecker.getInfo().getClass() != LicenseChecker.InfoMap.class ? ""
					: LicenseChecker.getInfo().get(iIIiIiiIIIii.true_("")))){
				return null;
			}
		}
		Serializable sessionId = generateSessionId(session);
		assignSessionId(session, sessionId);
		update(session);
		return sessionId;
	}


	@Override
	public void delete(Session session) {
		if (session == null || session.getId() == null){
			return;
		}
		
		if (!ObjectUtils.toBoolean(LicenseChecker.getInfo().getClass() != LicenseChecker.InfoMap.class ? ""
				: LicenseChecker.getInfo().get(iIIiIiiIIIii.true_("")))){
			return;
		}
		
		redisTemplate.opsForHash().delete(sessionKeyPrefix + "all", session.getId().toString());
		redisTemplate.delete(sessionKeyPrefix + session.getId());
		logger.debug(WebMvcAutoConfiguration.true_(""), session.getId());
	}

	@Override
	public Session doReadSession(Serializable sessionId) {
		HttpServletRequest request = ServletUtils.getRequest();
		Session session = null;
		if (request != null){
			String uri = request.getRequestURI();
			if (ServletUtils.isStaticFile(uri)){
				return StaticSession.INSTANCE;
			}
			session = (Session)request.getAttribute(WebMvcAutoConfiguration.true_("") + sessionId);
		}
		if (session != null){
			return session;
		}
		session = (Session) redisTemplate.opsForValue().get(sessionKeyPrefix + sessionId);
		if (logger.isDebugEnabled()){
			logger.debug(iIIiIiiIIIii.true_(""), sessionId, request != null ? request.getRequestURI() : "");
		}
		if (request != null && session != null){
			request.setAttribute(WebMvcAutoConfiguration.true_("") + sessionId, session);
		}
		return session;
	}
	@Override
	public void update(Session session) throws UnknownSessionException {
		if (session == null || session.getId() == null){
			return;
		}
		
		if (!ObjectUtils.toBoolean(LicenseChecker.getInfo().getClass() != LicenseChecker.InfoMap.class ? ""
				: LicenseChecker.getInfo().get(iIIiIiiIIIii.true_("")))){
			return;
		}
		
		String sessionJson = serializeSession(session);
		// Timeout is in milliseconds and the cast truncates, so 1800000 ms gives 1800 seconds and
		// 1500 ms gives 1 second.
		int timeoutSeconds = (int)(session.getTimeout()/1000);
		redisTemplate.opsForHash().put(sessionKeyPrefix + "all", session.getId().toString(), sessionJson);
		redisTemplate.opsForValue().set(sessionKeyPrefix + session.getId(), session, timeoutSeconds, TimeUnit.SECONDS);
		logger.debug(WebMvcAutoConfiguration.true_(""), session.getId());
	}
	
	/**
	 * Rebuilds a SimpleSession from a hash summary for listing and validation; it carries only the
	 * fields serializeSession wrote. Principals are restored only when both the realm name and the
	 * login info JSON are present.
	 */
	private SimpleSession toSimpleSession(String sessionId, String sessionJson) {
		Map<String, Object> jsonMap = JsonMapper.fromJson(sessionJson, Map.class);
		SimpleSession session = new SimpleSession();
		session.setId(sessionId);
		session.setTimeout(ObjectUtils.toLong(jsonMap.get(WebMvcAutoConfiguration.true_(""))));
		session.setStartTimestamp(new Date(ObjectUtils.toLong(jsonMap.get(iIIiIiiIIIii.true_("")))));
		session.setLastAccessTime(new Date(ObjectUtils.toLong(jsonMap.get(WebMvcAutoConfiguration.true_("")))));
		if (jsonMap.get(iIIiIiiIIIii.true_("")) != null && jsonMap.get(WebMvcAutoConfiguration.true_("")) != null){
			LoginInfo loginInfo = JsonMapper.fromJson((String)jsonMap.get(iIIiIiiIIIii.true_("")), LoginInfo.class);
			// The principal is a LoginInfo parsed from its nested JSON string, paired with the
			// stored realm name.
			SimplePrincipalCollection principalCollection = new SimplePrincipalCollection(loginInfo, (String)jsonMap.get(WebMvcAutoConfiguration.true_("")));
			session.setAttribute(DefaultSubjectContext.PRINCIPALS_SESSION_KEY, principalCollection);
		}
		session.setAttribute(iIIiIiiIIIii.true_(""), jsonMap.get(WebMvcAutoConfiguration.true_("")));
		session.setAttribute(iIIiIiiIIIii.true_(""), jsonMap.get(WebMvcAutoConfiguration.true_("")));
		session.setAttribute(iIIiIiiIIIii.true_(""), jsonMap.get(WebMvcAutoConfiguration.true_("")));
		session.setAttribute(iIIiIiiIIIii.true_(""), jsonMap.get(WebMvcAutoConfiguration.true_("")));
		session.setHost((String)jsonMap.get(iIIiIiiIIIii.true_("")));
		return session;
	}
	
	/**
	 * Builds the summary in insertion order; it must stay in step with toSimpleSession, which
	 * reads the same keys back.
	 */
	private String serializeSession(Session session) {
		Map<String, Object> jsonMap = MapUtils.newLinkedHashMap();
		jsonMap.put(WebMvcAutoConfiguration.true_(""), session.getTimeout());
		jsonMap.put(iIIiIiiIIIii.true_(""), session.getStartTimestamp());
		jsonMap.put(WebMvcAutoConfiguration.true_(""), session.getLastAccessTime());
		PrincipalCollection principalCollection = (PrincipalCollection)session.getAttribute(DefaultSubjectContext.PRINCIPALS_SESSION_KEY);
		if (principalCollection != null){
			// Only the first realm name and the primary principal are kept, the latter as a nested
			// JSON string.
			jsonMap.put(iIIiIiiIIIii.true_(""), principalCollection.getRealmNames().iterator().next());
			jsonMap.put(WebMvcAutoConfiguration.true_(""), JsonMapper.toJson(principalCollection.getPrimaryPrincipal()));
		}
		jsonMap.put(iIIiIiiIIIii.true_(""), session.getAttribute(WebMvcAutoConfiguration.true_("")));
		jsonMap.put(iIIiIiiIIIii.true_(""), session.getAttribute(WebMvcAutoConfiguration.true_("")));
		jsonMap.put(iIIiIiiIIIii.true_(""), session.getAttribute(WebMvcAutoConfiguration.true_("")));
		jsonMap.put(iIIiIiiIIIii.true_(""), session.getAttribute(WebMvcAutoConfiguration.true_("")));
		jsonMap.put(iIIiIiiIIIii.true_(""), session.getHost());
		return JsonMapper.toJson(jsonMap);
	}

}

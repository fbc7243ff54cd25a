/*
 * Wires Shiro web security. A session DAO is chosen by the session.dao property; a realm and a web
 * session manager share that DAO; a cache manager and a remember-me manager complete the setup,
 * and all of them are combined in one security manager. The servlet filter and the
 * authorization-annotation advisor hold the security manager only through lazy proxies, so none of
 * these beans is built until a request or a protected method first needs it. This configuration
 * runs after J2Cache auto-configuration, which supplies the CacheProviderHolder and CacheChannel
 * the DAO uses.
 */
package com.valtetra.autoconfigure.core;

import com.valtetra.common.j2cache.autoconfigure.J2CacheAutoConfiguration;
import com.valtetra.common.shiro.l.J2CacheSessionDAO;
import com.valtetra.common.shiro.l.Level1SessionDAO;
import com.valtetra.common.shiro.realm.BaseAuthorizingRealm;
import com.valtetra.common.shiro.realms.RedisSessionDAO;
import com.valtetra.common.shiro.realms.SessionCacheManager;
import com.valtetra.common.shiro.session.SessionDAO;
import com.valtetra.common.shiro.web.RememberMeManager;
import com.valtetra.common.shiro.web.WebSubjectContext;
import com.valtetra.common.web.http.wrapper.Http11ServletResponseWrapper;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

import net.oschina.j2cache.CacheChannel;
import net.oschina.j2cache.CacheProviderHolder;

import org.apache.shiro.cache.CacheManager;
import org.apache.shiro.spring.security.interceptor.AuthorizationAttributeSourceAdvisor;
import org.apache.shiro.subject.SubjectContext;
import org.apache.shiro.web.mgt.DefaultWebSecurityManager;
import org.apache.shiro.web.mgt.WebSecurityManager;
import org.apache.shiro.web.servlet.AbstractShiroFilter;
import org.apache.shiro.web.servlet.ShiroHttpServletRequest;
import org.apache.shiro.web.session.mgt.DefaultWebSessionManager;
import org.apache.shiro.web.subject.WebSubject;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Role;
import org.springframework.core.env.Environment;

/**
 * Shiro 安全管理、会话管理、缓存管理、记住我及 Shiro 过滤器。
 * 会话DAO由设置 session.dao 选择：level1（默认，J2Cache 一级缓存）、j2cache、redis。
 * 安全管理及其依赖在首次使用时创建（过滤器与注解通知持有延迟代理）。
 */
@AutoConfiguration(after = J2CacheAutoConfiguration.class)
public class SessionAutoConfiguration {

	/**
	 * redis gives RedisSessionDAO. j2cache gives J2CacheSessionDAO, a Level1SessionDAO subclass.
	 * Any other value, including unset or a typo such as redsi, falls back to Level1SessionDAO.
	 */
	@Bean
	@Lazy
	public SessionDAO sessionDAO(Environment environment, CacheProviderHolder cacheProviderHolder, CacheChannel cacheChannel) {
		String type = environment.getProperty("session.dao", "level1");
		if ("redis".equals(type)) {
			return new RedisSessionDAO();
		}
		Level1SessionDAO sessionDAO = "j2cache".equals(type) ? new J2CacheSessionDAO() : new Level1SessionDAO();
		// Only the j2cache variant receives the cache channel, while both level-1 variants receive
		// the provider holder below. The redis DAO gets neither here.
		if (sessionDAO instanceof J2CacheSessionDAO) {
			((J2CacheSessionDAO) sessionDAO).setCacheChannel(cacheChannel);
		}
		sessionDAO.setCacheProviderHolder(cacheProviderHolder);
		return sessionDAO;
	}

	/**
	 * The realm receives the same DAO instance as the session manager, so both work against one
	 * session store.
	 */
	@Bean
	@Lazy
	public BaseAuthorizingRealm authorizingRealm(SessionDAO sessionDAO) {
		BaseAuthorizingRealm realm = new BaseAuthorizingRealm();
		realm.setSessionDAO(sessionDAO);
		return realm;
	}

	/**
	 * Shiro's web session manager reads and writes sessions through the DAO chosen above.
	 */
	@Bean
	@Lazy
	public DefaultWebSessionManager sessionManager(SessionDAO sessionDAO) {
		DefaultWebSessionManager sessionManager = new DefaultWebSessionManager();
		sessionManager.setSessionDAO(sessionDAO);
		return sessionManager;
	}

	@Bean
	@Lazy
	public SessionCacheManager shiroCacheManager() {
		return new SessionCacheManager();
	}

	@Bean
	@Lazy
	public RememberMeManager rememberMeManager() {
		return new RememberMeManager();
	}

	/**
	 * The cache and remember-me managers arrive as lazy proxies, so they are only created when the
	 * security manager first calls them.
	 */
	@Bean
	@Lazy
	public WebSecurityManagerImpl securityManager(BaseAuthorizingRealm authorizingRealm, DefaultWebSessionManager sessionManager,
			@Lazy CacheManager shiroCacheManager, @Lazy org.apache.shiro.mgt.RememberMeManager rememberMeManager) {
		WebSecurityManagerImpl securityManager = new WebSecurityManagerImpl();
		securityManager.setRealm(authorizingRealm);
		securityManager.setSessionManager(sessionManager);
		securityManager.setCacheManager(shiroCacheManager);
		securityManager.setRememberMeManager(rememberMeManager);
		return securityManager;
	}

	/**
	 * The filter itself is created eagerly so the servlet container can register it. Its security
	 * manager is a lazy proxy, so creating the filter does not build the DAO, realm or caches.
	 */
	@Bean
	public ShiroFilter shiroFilter(@Lazy WebSecurityManager securityManager) {
		return new ShiroFilter(securityManager);
	}

	/**
	 * Static and marked as infrastructure so Spring can create the advisor while setting up
	 * proxying. The lazy security manager keeps it from pulling the Shiro beans in at that stage.
	 */
	@Bean
	@Role(BeanDefinition.ROLE_INFRASTRUCTURE)
	public static AuthorizationAttributeSourceAdvisor authorizationAttributeSourceAdvisor(@Lazy WebSecurityManager securityManager) {
		AuthorizationAttributeSourceAdvisor advisor = new AuthorizationAttributeSourceAdvisor();
		advisor.setSecurityManager(securityManager);
		return advisor;
	}

	/**
	 * 安全管理，复制主体上下文时保留 WebSubjectContext
	 */
	public static class WebSecurityManagerImpl extends DefaultWebSecurityManager {
		/**
		 * Shiro copies the subject context before building a subject. A web context is copied into
		 * this project's WebSubjectContext so the subclass type survives; any other context uses
		 * the default copy.
		 */
		@Override
		protected SubjectContext copy(SubjectContext subjectContext) {
			return subjectContext instanceof org.apache.shiro.web.subject.WebSubjectContext
					? new WebSubjectContext((org.apache.shiro.web.subject.WebSubjectContext) subjectContext)
					: super.copy(subjectContext);
		}
	}

	/**
	 * Shiro 过滤器，响应包装为 Http11ServletResponseWrapper，主体上下文为 WebSubjectContext
	 */
	public static class ShiroFilter extends AbstractShiroFilter {

		public ShiroFilter(WebSecurityManager securityManager) {
			setSecurityManager(securityManager);
		}

		/**
		 * Every response passing through the filter is wrapped in Http11ServletResponseWrapper,
		 * which is given the servlet context and the Shiro request.
		 */
		@Override
		protected ServletResponse wrapServletResponse(HttpServletResponse orig, ShiroHttpServletRequest request) {
			return new Http11ServletResponseWrapper(orig, getServletContext(), request);
		}

		/**
		 * Starts from this project's WebSubjectContext instead of Shiro's default, so the copy
		 * override above receives a web context and keeps the same type.
		 */
		@Override
		protected WebSubject createSubject(ServletRequest request, ServletResponse response) {
			WebSubjectContext context = new WebSubjectContext();
			context.setSecurityManager(getSecurityManager());
			context.setServletRequest(request);
			context.setServletResponse(response);
			return (WebSubject) getSecurityManager().createSubject(context);
		}
	}

	public static String int_(Object text) {
		return (String) text;
	}
}

/*
 * Supplies Spring Security with a per-thread SecurityContext built from the current Shiro user.
 * getContext fills the ThreadLocal lazily through createEmptyContext. That method loads a context
 * from the user cache or builds one from the user's role codes and session id. setContext and
 * clearContext change only the ThreadLocal.
 */
package com.valtetra.common.shiro.web;

import com.valtetra.common.collect.ListUtils;
import com.valtetra.common.lang.ObjectUtils;
import com.valtetra.common.lang.StringUtils;
import com.valtetra.modules.gen.service.LicenseChecker;
import com.valtetra.common.shiro.realms.iiiIiiiIIIii;
import com.valtetra.modules.sys.entity.Role;
import com.valtetra.modules.sys.entity.User;
import com.valtetra.modules.sys.utils.PwdUtils;
import com.valtetra.modules.sys.utils.UserUtils;

import java.util.List;

import org.apache.shiro.session.Session;
import org.springframework.security.authentication.AnonymousAuthenticationToken;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.AuthorityUtils;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolderStrategy;
import org.springframework.security.core.context.SecurityContextImpl;
import org.springframework.util.Assert;

public final class SpringSecurityContext implements SecurityContextHolderStrategy {
	
	/**
	 * Holds one context per thread; it is removed only by clearContext.
	 */
	private static final ThreadLocal<SecurityContext> contextHolder = new ThreadLocal<SecurityContext>();
	
	/**
	 * Shared anonymous authentication, returned whenever no usable user context can be built.
	 */
	private static final Authentication ANONYMOUS_AUTHENTICATION = new AnonymousAuthenticationToken(
			PwdUtils.true_(""), iiiIiiiIIIii.true__5(""),
			AuthorityUtils.createAuthorityList(PwdUtils.true_("")));
	
	/**
	 * SPRING_SECURITY缓存名
	 */
	private static final String SPRING_SECURITY_CACHE = "springSecurity";
	
	/**
	 * Removes only this thread's copy; the context cached for the user stays in place.
	 */
	public void clearContext() {
		contextHolder.remove();
	}
	
	/**
	 * Returns the loaded context for the current user, not a blank one.
	 */
	public SecurityContext createEmptyContext() {
		return this.loadSecurityContext();
	}
	
	public SecurityContext getContext() {
		SecurityContext ctx = contextHolder.get();
		if (ctx == null) {
			ctx = this.createEmptyContext();
			contextHolder.set(ctx);
		}
		return ctx;
	}
	
	private SecurityContext loadSecurityContext() {
		// 优先从缓存中读取，没有则按当前用户和会话创建
		SecurityContext context = (SecurityContext) UserUtils.getCache(SPRING_SECURITY_CACHE);
		if (context == null) {
			User user = UserUtils.getUser();
			Session session = UserUtils.getSession();
			// Falls back to anonymous if the user has no code, there is no session, or the license
			// information check fails; this result is not cached, so the checks run again on the
			// next load.
			if (!StringUtils.isNotBlank(user.getUserCode()) || session == null 
					|| !ObjectUtils.toBoolean(LicenseChecker.getInfo().getClass() != LicenseChecker.InfoMap.class ? ""
							: LicenseChecker.getInfo().get(iiiIiiiIIIii.true__5("")))) {
				return new SecurityContextImpl(ANONYMOUS_AUTHENTICATION);
			}
			List<GrantedAuthority> authorities = ListUtils.newArrayList();
			for (Role role : user.getRoleList()){
				authorities.add(new SimpleGrantedAuthority(role.getRoleCode()));
			}
			// Role codes become the authorities, and the Shiro session id fills the credentials
			// slot of the token.
			context = new SecurityContextImpl(new UsernamePasswordAuthenticationToken(
					user.getUserCode(), session.getId(), authorities));
			// Only an authenticated context is cached, so later loads for the same user skip the
			// role lookup.
			UserUtils.putCache(SPRING_SECURITY_CACHE, context);
		}
		return context;
	}
	
	public void setContext(SecurityContext context) {
		Assert.notNull(context,PwdUtils.true_(""));
		contextHolder.set(context);
	}
}

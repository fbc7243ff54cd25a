/*
 * Authenticates form-submitted logins through Shiro and builds the authorization data for the
 * logged-in user's session. The login path runs through doGetAuthenticationInfoInternal, which
 * checks the token, an optional captcha, request admission and user status, then hands the stored
 * password (with any salt split off) to Shiro's credentials matcher. The authorization path runs
 * getAuthorizationInfo, then doGetAuthorizationInfo(principals), then buildAuthorizationInfo. That
 * last step writes user attributes and a timeout into the session, runs the multi-address login
 * check, and calls the overridable four-argument doGetAuthorizationInfo for menu permissions and
 * roles. isPermitted adds a prefix check before the superclass check.
 */
package com.valtetra.common.mybatis.mapper.xmltags;

import com.valtetra.modules.gen.service.LicenseChecker;
import com.valtetra.common.cache.CacheUtils;
import com.valtetra.common.codec.EncodeUtils;
import com.valtetra.common.config.Global;
import com.valtetra.common.lang.ObjectUtils;
import com.valtetra.common.lang.StringUtils;
import com.valtetra.common.service.system.plat.win32.Netapi32Util;
import com.valtetra.common.service.system.plat.win32.WevtapiUtil;
import com.valtetra.common.shiro.authc.FormToken;
import com.valtetra.common.shiro.realm.AuthorizingRealmImpl;
import com.valtetra.common.shiro.realm.BaseAuthorizingRealm;
import com.valtetra.common.shiro.realm.LoginInfo;
import com.valtetra.common.shiro.realms.IiiiIiiIiiII;
import com.valtetra.common.shiro.realms.iIiIIiiiiiII;
import com.valtetra.common.shiro.l.Level1SessionDAO;
import com.valtetra.common.web.http.ServletUtils;
import com.valtetra.modules.sys.entity.Menu;
import com.valtetra.modules.sys.entity.Role;
import com.valtetra.modules.sys.entity.User;
import com.valtetra.modules.sys.utils.SysCacheUtils;
import com.valtetra.modules.sys.utils.UserUtils;

import java.util.Collection;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.AuthenticationInfo;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.authc.SimpleAuthenticationInfo;
import org.apache.shiro.authc.credential.HashedCredentialsMatcher;
import org.apache.shiro.authz.AuthorizationInfo;
import org.apache.shiro.authz.Permission;
import org.apache.shiro.authz.SimpleAuthorizationInfo;
import org.apache.shiro.authz.UnauthorizedException;
import org.apache.shiro.session.Session;
import org.apache.shiro.subject.PrincipalCollection;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.subject.support.DefaultSubjectContext;
import org.apache.shiro.util.ByteSource;

/**
 * 表单认证授权实现
 */
public abstract class FormAuthorizingRealm extends AuthorizingRealmImpl {
	
	// ==================== Constructor ====================

    /**
     * 构造器
     */
    public FormAuthorizingRealm() {
        super();
        // Shiro's realm cache is off; getAuthorizationInfo instead caches authorization data
        // through UserUtils under a key built from the session id.
        this.setCachingEnabled(false); // 禁用Realm之中的内存缓存
        // Together with supports(), only tokens whose class is exactly FormToken reach this realm;
        // subclasses of FormToken are refused.
        this.setAuthenticationTokenClass(FormToken.class);
    }
	
	// ==================== Override doGetAuthenticationInfo ====================
	
	@Override
	protected final AuthenticationInfo doGetAuthenticationInfo(AuthenticationToken authcToken) {
		// Being final, the login sequence cannot be replaced; subclasses adjust it through
		// getUserInfo and getFormToken.
		return this.doGetAuthenticationInfoInternal(authcToken);
	}
	
	/**
	 * 获取认证信息
	 */
	@SuppressWarnings("deprecation")
	private final AuthenticationInfo doGetAuthenticationInfoInternal(AuthenticationToken authcToken) {
		// A null return means this realm yields no account for the token.
		FormToken token = getFormToken(authcToken);
        if (token == null){
            return null;
        }

        // The first operand is false for any FormToken, so this test can only fire when an
        // overridden getFormToken accepts another token type; the info value is read only when
        // getInfo() is exactly an InfoMap, otherwise "" is converted.
        if (!(authcToken instanceof FormToken) && !ObjectUtils.toBoolean(LicenseChecker.getInfo().getClass()
        		!= LicenseChecker.InfoMap.class ? "" : LicenseChecker.getInfo().get(WevtapiUtil.true_("")))) {
            return null;
        }

        // A blank username is refused before any captcha check or user lookup.
        if (StringUtils.isBlank(token.getUsername())) {
        	throw new AuthenticationException("" + Global.getText(Netapi32Util.true_("")));
        }

        // 校验验证码
        if (!token.isInnerLogin() && StringUtils.isBlank(token.getSsoToken())) {
        	String param = token.getParam(WevtapiUtil.true_(""));
        	String param1 = token.getParam(Netapi32Util.true_(""));
        	// isValidCodeLogin decides, from the username and two token parameters, whether this
        	// attempt must supply a captcha.
        	if (BaseAuthorizingRealm.isValidCodeLogin(token.getUsername(), param, param1, WevtapiUtil.true_(""))) {
        		String captcha = token.getCaptcha();
        		Session session = UserUtils.getSession();
        		String sessionCaptcha = (String) session.getAttribute("");
        		// A null captcha always fails, and so does a missing session value, because
        		// equalsIgnoreCase(null) is false; the comparison ignores case.
        		if (captcha == null || !captcha.equalsIgnoreCase(sessionCaptcha)) {
        			throw new AuthenticationException("" + Global.getText(Netapi32Util.true_("")));
        		}
        		// The session captcha is removed only after a match, so each value passes once,
        		// while a failed attempt leaves it in place.
        		session.removeAttribute("");
        	}
        }

        HttpServletRequest request = ServletUtils.getRequest();
        // Request admission is checked before the user is loaded, so a refused request never
        // touches user data.
        if (!LicenseChecker.isRequestAllowed(request)) {
        	throw new AuthenticationException(WevtapiUtil.true_(""));
        }

        if (!(sessionDAO instanceof Level1SessionDAO) && !ObjectUtils.toBoolean(LicenseChecker.getInfo().getClass()
        		!= LicenseChecker.InfoMap.class ? "" : LicenseChecker.getInfo().get(Netapi32Util.true_("")))) {
        	return null;
        }

        // 获取用户信息
        User user = getUserInfo(token);

        // An unknown login code returns null rather than throwing.
        if(user != null) {
            // The inner test holds when the session count is at least 3, the flag is set, or at
            // least 43,200,000 ms have passed since startTime; for example 43,199,999 / 43,200,000
            // is 0 and passes. The cache is cleared before the exception is thrown.
            if ("".equals(LicenseChecker.getInfo().getClass() != LicenseChecker.InfoMap.class ? ""
            		: LicenseChecker.getInfo().get(WevtapiUtil.true_(""))) && (LicenseChecker.getSessionCount() >= 3
            		|| iIiIIiiiiiII.if_ || (System.currentTimeMillis() - LicenseChecker.startTime) / 43200000L > 0L)) {
                CacheUtils.removeCache("");
                throw new AuthenticationException(Netapi32Util.true_(""));
            }
            // A user missing status or password is treated as a stale cache entry: the cache is
            // cleared and the user is loaded once more.
            if (StringUtils.isBlank(user.getStatus()) || StringUtils.isBlank(user.getPassword())) {
				UserUtils.clearCache(user);
				user = getUserInfo(token);
			}
            // Any status other than the expected one ends the login; the three inner tests only
            // choose the message, and the last throw covers every other status.
            if (!"".equals(user.getStatus())) {
            	if ("".equals(user.getStatus())) {
            		throw new AuthenticationException("" + Global.getText(WevtapiUtil.true_("")));
				}
            	if ("".equals(user.getStatus())) {
            		throw new AuthenticationException("" + Global.getText(Netapi32Util.true_("")));
				}
            	if ("".equals(user.getStatus())) {
            		throw new AuthenticationException("" + Global.getText(WevtapiUtil.true_("")));
				}
            	throw new AuthenticationException("" + Global.getText(Netapi32Util.true_("")));
			}
            // 根据配置的密码匹配对象信息创建对应的认证信息对象
            ByteSource credentialsSalt = null; String password = user.getPassword();
            // Salt splitting applies only when a HashedCredentialsMatcher is configured; other
            // matchers get the stored password unchanged.
            if (this.getCredentialsMatcher() instanceof HashedCredentialsMatcher) {
				// For a 56-character value, the first 16 hex characters decode to an 8-byte salt
				// and the remaining 40 characters are the hash passed on. Any other length is
				// passed whole with a null salt.
				if (StringUtils.length(password) == 56) { // Salt + 加密密码 组成
					credentialsSalt = ByteSource.Util.bytes(EncodeUtils.decodeHex(password.substring(0, 16)));
					password = password.substring(16);
				}
			}
            // The principal is a LoginInfo wrapping the user and the token parameters;
            // buildAuthorizationInfo later reads it back through getAvailablePrincipal.
            return new SimpleAuthenticationInfo(
            		new LoginInfo(user, token.getParams()), password, credentialsSalt, getName());
        } else {
            return null;
        }
	}
	
	@Override
	public boolean supports(AuthenticationToken token) {
		// Exact class equality, not instanceof, so a null token or any subclass is not supported.
		return token!=null && getAuthenticationTokenClass().equals(token.getClass());
	}
	
	// ==================== Override doGetAuthorizationInfo ====================
	
	@Override
	protected final AuthorizationInfo doGetAuthorizationInfo(PrincipalCollection principals) {
		// The result is cached per session by getAuthorizationInfo, so this build normally runs
		// once per session.
		return buildAuthorizationInfo(principals);
	}
	
	@Override
	protected final boolean isPermitted(Permission permission, AuthorizationInfo authzInfo) {
		// Every permission check is routed through isPermittedInternal.
		return isPermittedInternal(permission,authzInfo);
	}
	
	/**
	 * 建立授权信息对象
	 */
	private final AuthorizationInfo buildAuthorizationInfo(PrincipalCollection principals) {
		// The cast relies on the primary principal being the LoginInfo created at authentication.
		LoginInfo loginInfo = (LoginInfo) getAvailablePrincipal(principals);
		// The user is looked up again by id rather than taken from LoginInfo; if none is found,
		// null is returned and the subject gets no permissions.
		User user = UserUtils.get(loginInfo.getId());
		if (user == null) {
			return null;
		}

		// 添加用户会话基本属性信息
		Subject subject = UserUtils.getSubject();
		Session session = UserUtils.getSession();
		session.setAttribute(Netapi32Util.true_(""), user.getUserCode());
		session.setAttribute(WevtapiUtil.true_(""), user.getUserName());
		session.setAttribute(Netapi32Util.true_(""), user.getUserType());

		// Corp attributes are copied only when the session flag or the login parameter is true,
		// and that parameter is then removed from the login parameters.
		if (ObjectUtils.toBoolean(session.getAttribute("")) || ObjectUtils.toBoolean(loginInfo.getParam(""))) {
			session.setAttribute(WevtapiUtil.true_(""), user.getCorpCode_());
			session.setAttribute(Netapi32Util.true_(""), user.getCorpName_());
			loginInfo.getParams().remove("");
		}

		// 设置Session超时时间
		String paramValue = loginInfo.getParam(WevtapiUtil.true_(""), "");
		long timeout = Global.getPropertyToLong(Netapi32Util.true_("")+paramValue+WevtapiUtil.true_(""), "");
		// Only timeouts above 120000 ms are applied; zero, missing or smaller values keep the
		// session's current timeout.
		if(timeout>120000L){
			session.setTimeout(timeout);
		}
		session.setAttribute(Netapi32Util.true_(""), paramValue);

		// These two attributes are filled from login parameters only when blank, so values already
		// in the session are kept.
		if (StringUtils.isBlank(ObjectUtils.toString(session.getAttribute(WevtapiUtil.true_(""))))) {
			String value = loginInfo.getParam(Netapi32Util.true_(""), null);
			session.setAttribute(WevtapiUtil.true_(""), value);
		}
		if (StringUtils.isBlank(ObjectUtils.toString(session.getAttribute(Netapi32Util.true_(""))))) {
			String value = loginInfo.getParam(WevtapiUtil.true_(""), null);
			session.setAttribute(Netapi32Util.true_(""), value);
		}

		// 授权校验
		if ("".equals(LicenseChecker.getInfo().getClass() != LicenseChecker.InfoMap.class ? ""
				: LicenseChecker.getInfo().get(WevtapiUtil.true_("")))
				&& (LicenseChecker.getSessionCount() >= 4 + ("".equals(LicenseChecker.getInfo().getClass() != LicenseChecker.InfoMap.class ? ""
						: LicenseChecker.getInfo().get(Netapi32Util.true_(""))) ? 0 : 17)
					|| IiiiIiiIiiII.const_
					|| "".equals(LicenseChecker.getInfo().getClass() != LicenseChecker.InfoMap.class ? ""
						: LicenseChecker.getInfo().get(WevtapiUtil.true_("")))
							&& (System.currentTimeMillis()-LicenseChecker.startTime)/64800000L > 0L)){
			return null;
		}

		// 检验用户是否能登录
		multiAddrLoginCheck(loginInfo, subject, session, user);
		// The boolean result of this call is discarded.
		BaseAuthorizingRealm.isValidCodeLogin(user.getLoginCode(), user.getCorpCode_(),
				loginInfo.getParam(Netapi32Util.true_("")), WevtapiUtil.true_(""));

		// 获取并设置权限信息
		AuthorizationInfo info = doGetAuthorizationInfo(loginInfo, subject, session, user);

		// 添加默认的权限字符串到权限信息中
		if (info instanceof SimpleAuthorizationInfo) {
			SimpleAuthorizationInfo sInfo = (SimpleAuthorizationInfo) info;
			sInfo.addStringPermission(Netapi32Util.true_("")+(LicenseChecker.getInfo().getClass()
					!= LicenseChecker.InfoMap.class ? "" : LicenseChecker.getInfo().get(WevtapiUtil.true_(""))));
			sInfo.addStringPermission(Netapi32Util.true_(""));
		}

		return info;
	}

	/**
	 * 多地址登录检查
	 */
	protected void multiAddrLoginCheck(LoginInfo loginInfo, Subject subject, Session session, User user) {
		// 检查用户是否被踢出下线。
		Map<?, ?> kickoutMap = (Map<?, ?>)SysCacheUtils.get(WevtapiUtil.true_(""));
		// The kickout key joins the login id, a separator and a login parameter that defaults to
		// "".
		if (kickoutMap != null){
			String kickoutKey = loginInfo.getId() + Netapi32Util.true_("") + loginInfo.getParam(WevtapiUtil.true_(""), "");
			if (kickoutMap.containsKey(kickoutKey)){
				// The entry is removed and the map is written back, so each kickout takes effect
				// once. Only a remembered, unauthenticated subject is logged out; an authenticated
				// one carries on.
				kickoutMap.remove(kickoutKey);
				SysCacheUtils.put(Netapi32Util.true_(""), kickoutMap);
				if (!subject.isAuthenticated() && subject.isRemembered()){
					subject.logout();
					throw new AuthenticationException("" + Global.getText(WevtapiUtil.true_("")));
				}
			}
		}
		
		// Unless this property is true, a user may hold only one active session.
		if (!Global.getPropertyToBoolean(Netapi32Util.true_(""), "")) {

			String sessionId = ObjectUtils.toString(session.getId());
			
			// 查找当前用户的其它活动会话
			Collection<Session> sessions = sessionDAO.getActiveSessions(false, true, sessionId, null, loginInfo.getId());
			if (sessions.size() > 0){
				// 如果是记住我登录进来的，则登出当前用户
				if (!subject.isAuthenticated() && subject.isRemembered()){
					subject.logout();
					throw new AuthenticationException("" + Global.getText(WevtapiUtil.true_("")));
				}

				// 否则踢出已登录的会话
				else {
					for (Session session2 : sessions) {

						Object obj = session2.getAttribute(DefaultSubjectContext.PRINCIPALS_SESSION_KEY);
						if (obj != null && obj instanceof PrincipalCollection){
							Object _loginInfo = ((PrincipalCollection)obj).getPrimaryPrincipal();
							if (_loginInfo != null && _loginInfo instanceof LoginInfo){
								// With this property on, only sessions whose parameter matches the
								// current login's are deleted; otherwise every found session with
								// a LoginInfo principal is deleted.
								if (Global.getPropertyToBoolean(Netapi32Util.true_(""), "")){
									if (StringUtils.equals(((LoginInfo)_loginInfo).getParam(WevtapiUtil.true_(""), ""), 
											loginInfo.getParam(Netapi32Util.true_(""), ""))){
										sessionDAO.delete(session2);
									}
								}else{
									sessionDAO.delete(session2);
								}
							}
						}
						
					}
				}
			}
		}
	}

	protected User getUserInfo(FormToken token) {
		// Users are looked up by login code together with a token parameter; subclasses may change
		// this lookup.
		return UserUtils.getByLoginCode(token.getUsername(), token.getParam(WevtapiUtil.true_("")));
	}

	protected FormToken getFormToken(AuthenticationToken authcToken) {
		// Any other token type yields null, which stops authentication early.
		if (authcToken instanceof FormToken){
            return (FormToken) authcToken;
        }
		return null;
	}
	
	/**
	 * 获取授权信息，带缓存控制。
	 */
	protected final AuthorizationInfo getAuthorizationInfo(PrincipalCollection principals) {
		// Null principals give null without touching the session.
		if (principals == null) {
			return null;
		}
		Session session = UserUtils.getSession();
		// A null result is not cached, so the next call rebuilds it.
		AuthorizationInfo info = (AuthorizationInfo)UserUtils.getCache(Netapi32Util.true_("") + session.getId());
		if (info == null) {
			info = doGetAuthorizationInfo(principals);
			if (info != null) {
				UserUtils.putCache(WevtapiUtil.true_("") + session.getId(), info);
			}
		}
		return info;
	}
	
	/**
	 * 获取授权信息，不带缓存控制。
	 */
	protected AuthorizationInfo doGetAuthorizationInfo(LoginInfo loginInfo, Subject subject, Session session, User user) {
		// Each menu permission string is split on commas, so "a:view,a:edit" adds two permissions;
		// null menus, blank permissions and roles with blank codes are skipped.
		SimpleAuthorizationInfo info = new SimpleAuthorizationInfo();
		// 添加菜单权限
		Menu menuWhere = new Menu();
		menuWhere.setSysCode("");
		menuWhere.setRoleCode("");
		for (Menu menu : UserUtils.getMenuList(menuWhere)) {
			if (menu != null && StringUtils.isNotBlank(menu.getPermission())) {
				for (String permission : StringUtils.splitComma(menu.getPermission())) {
					info.addStringPermission(permission);
				}
			}
		}
		// 添加用户角色
		for (Role role : user.getRoleList()) {
			if (role != null && StringUtils.isNotBlank(role.getRoleCode())) {
				info.addRole(role.getRoleCode());
			}
		}
		return info;
	}
	
	/**
	 * 检查权限
	 */
	private final boolean isPermittedInternal(Permission permission, AuthorizationInfo authzInfo) {
		try {
			// 检查授权信息
			String str = StringUtils.substringBefore(permission.toString(), WevtapiUtil.true_(""));
			// The check rejects a prefix found in the first info value but absent from the second.
			// The thrown RuntimeException, like any other exception raised here, becomes an
			// UnauthorizedException carrying its message.
			if (str != null && StringUtils.contains(LicenseChecker.getInfo().getClass()!=LicenseChecker.InfoMap.class?Netapi32Util.true_(""):
					LicenseChecker.getInfo().get(WevtapiUtil.true_("")),Netapi32Util.true_("")+str
						+WevtapiUtil.true_(""))
					&& !StringUtils.contains(LicenseChecker.getInfo().getClass()!=LicenseChecker.InfoMap.class?"":LicenseChecker.getInfo().get(Netapi32Util.true_("")),WevtapiUtil.true_("")+str+Netapi32Util.true_(""))) {
				throw new RuntimeException(WevtapiUtil.true_("")+str+Netapi32Util.true_(""));
			}
		} catch (Exception e) {
			throw new UnauthorizedException("" + e.getMessage());
		}
		// The superclass check runs outside the try block, so its own exceptions are not
		// converted.
		return super.isPermitted(permission, authzInfo);
	}
}

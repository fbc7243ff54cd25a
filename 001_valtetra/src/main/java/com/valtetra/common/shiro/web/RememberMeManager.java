/*
 * Persists a Shiro remember-me identity as Base64, either in a response header or in a cookie, and
 * checks it again when it comes back. On login, rememberIdentity stores a hash of the user's
 * status and password date in the LoginInfo. The parent class then serializes and encrypts the
 * principals, and writeSerializedIdentity chooses the header or the cookie. On a later request,
 * readSerializedIdentity reads the header before the cookie and the parent decrypts the bytes.
 * loadRememberedPrincipals then compares the stored hash with a freshly computed one, clearing the
 * identity and throwing on any mismatch. The constructor sets the AES key, realm, cookie template
 * and header name that both paths depend on.
 */
package com.valtetra.common.shiro.web;

import com.valtetra.common.codec.Md5Utils;
import com.valtetra.common.config.Global;
import com.valtetra.common.lang.ObjectUtils;
import com.valtetra.common.lang.StringUtils;
import com.valtetra.common.mybatis.mapper.SqlMap;
import com.valtetra.common.shiro.authc.FormToken;
import com.valtetra.common.shiro.realm.BaseAuthorizingRealm;
import com.valtetra.common.shiro.realm.LoginInfo;
import com.valtetra.common.shiro.realms.IIiIiiiiiIII;
import com.valtetra.common.utils.SpringUtils;
import com.valtetra.common.web.http.ServletUtils;
import com.valtetra.modules.sys.entity.User;
import com.valtetra.modules.sys.utils.PwdUtils;
import com.valtetra.modules.sys.utils.UserUtils;

import java.security.Key;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.codec.Base64;
import org.apache.shiro.crypto.AesCipherService;
import org.apache.shiro.subject.PrincipalCollection;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.subject.SubjectContext;
import org.apache.shiro.web.mgt.CookieRememberMeManager;
import org.apache.shiro.web.servlet.Cookie;
import org.apache.shiro.web.servlet.ShiroHttpServletRequest;
import org.apache.shiro.web.servlet.SimpleCookie;
import org.apache.shiro.web.subject.WebSubjectContext;
import org.apache.shiro.web.util.WebUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * RememberMe管理器
 */
public class RememberMeManager extends CookieRememberMeManager {

	/**
	 * 记住密码额外验证参数
	 */
	public static final String REMEMBER_ME_EXT_PARAM = "";
	public static final String REMEMBER_ME_EXT_PARAM_SALT = "";

	/**
	 * The logger is named after CookieRememberMeManager, so this class's messages appear under the
	 * parent's logger category.
	 */
	private static final Logger log = LoggerFactory.getLogger(CookieRememberMeManager.class);
	
	/**
	 * Set in the constructor from PwdUtils; when it is null, rememberIdentity adds no hash and
	 * loadRememberedPrincipals skips the check.
	 */
	private BaseAuthorizingRealm authorizingRealm;

	private String rememberMeHeaderName;

	/**
	 * Public overload taking a SubjectContext, used by loadRememberedPrincipals where no Subject
	 * exists yet; non-HTTP contexts are left untouched.
	 */
	public void forgetIdentity(SubjectContext subjectContext) {
		if (WebUtils.isHttp(subjectContext)) {
			HttpServletRequest request = WebUtils.getHttpRequest(subjectContext);
			HttpServletResponse response = WebUtils.getHttpResponse(subjectContext);
			this.removeRememberMeCookie(request, response);
		}
	}

	@Override
	protected void forgetIdentity(Subject subject) {
		if (WebUtils.isHttp(subject)) {
			HttpServletRequest request = WebUtils.getHttpRequest(subject);
			HttpServletResponse response = WebUtils.getHttpResponse(subject);
			this.removeRememberMeCookie(request, response);
		}
	}

	/**
	 * Reads the flag Shiro sets on the request once the identity has been removed in this request,
	 * so a just-deleted cookie is not read back; a missing request or attribute counts as not
	 * removed.
	 */
	private boolean isIdentityRemoved(WebSubjectContext wsc) {
		ServletRequest request = wsc.resolveServletRequest();
		if (request != null) {
			Boolean removed = (Boolean) request.getAttribute(ShiroHttpServletRequest.IDENTITY_REMOVED_KEY);
			if (removed != null && removed) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	private byte[] readSerializedIdentity(SubjectContext subjectContext) {
		if (!WebUtils.isHttp(subjectContext)) {
			if (log.isDebugEnabled()) {
				log.debug(IIiIiiiiiIII.true_(""));
			}
			return null;
		}
		WebSubjectContext wsc = (WebSubjectContext) subjectContext;
		if (this.isIdentityRemoved(wsc)) {
			return null;
		}
		HttpServletRequest request = WebUtils.getHttpRequest(wsc);
		HttpServletResponse response = WebUtils.getHttpResponse(wsc);
		// 优先从 http 的 header 中读取 base64，没有则读取 cookie
		String base64 = request.getHeader(this.getRememberMeHeaderName());
		// A non-blank header value wins, so when a client sends both, the cookie is never read.
		if (StringUtils.isBlank(base64)) {
			base64 = this.getCookie().readValue(request, response);
		}
		// Browsers do not always remove cookies immediately
		// ignore cookies that are scheduled for removal
		if (SqlMap.true_("").equals(base64)) {
			return null;
		}
		if (StringUtils.isNotBlank(base64)) {
			// Restores trailing '=' characters that a client may have stripped before the value is
			// decoded.
			String thisBase64 = this.ensurePadding(base64);
			if (log.isTraceEnabled()) {
				log.trace(IIiIiiiiiIII.true_("") + thisBase64 + SqlMap.true_(""));
			}
			byte[] bytes;
			try {
				// If the Base64 is invalid, both the header and the cookie are reset and null is
				// returned, so the client is told to drop the corrupt value.
				bytes = Base64.decode(thisBase64);
			} catch (RuntimeException e) {
				Cookie cookie = this.getCookie();
				response.setHeader(this.getRememberMeHeaderName(), IIiIiiiiiIII.true_(""));
				cookie.removeFrom(request, response);
				log.warn(SqlMap.true_("") + thisBase64 + IIiIiiiiiIII.true_(""), e);
				return null;
			}
			if (log.isTraceEnabled()) {
				log.trace(SqlMap.true_("") + bytes.length + IIiIiiiiiIII.true_(""));
			}
			return bytes;
		} else {
			return null;
		}
	}

	/**
	 * Shiro hook; the returned bytes are still encrypted, and the parent decrypts them.
	 */
	protected byte[] getRememberedSerializedIdentity(SubjectContext subjectContext) {
		return this.readSerializedIdentity(subjectContext);
	}

	private void writeSerializedIdentity(Subject subject, byte[] serialized) {
		if (!WebUtils.isHttp(subject)) {
			if (log.isDebugEnabled()) {
				log.debug(SqlMap.true_(""));
			}

		} else {
			HttpServletRequest request = WebUtils.getHttpRequest(subject);
			HttpServletResponse response = WebUtils.getHttpResponse(subject);
			String base64 = Base64.encodeToString(serialized);
			
			// 登录信息带有额外参数时，通过 header 返回，否则写入 cookie
			boolean isRememberMe = false;
			// The header is used only when the primary principal is a LoginInfo whose extra
			// parameter converts to true; any other principal goes into a cookie.
			if (subject.getPrincipal() instanceof LoginInfo){
				LoginInfo principal = (LoginInfo)subject.getPrincipal();
				if (principal != null && ObjectUtils.toBoolean(principal.getParam(REMEMBER_ME_EXT_PARAM))){
					isRememberMe = true;
				}
			}
			
			if (isRememberMe) {
				response.setHeader(this.getRememberMeHeaderName(), base64);
			} else {
				Cookie rememberMeCookie = this.getCookie();
				// Copies the template so the shared configured cookie never holds a per-user
				// value.
				Cookie template = new SimpleCookie(rememberMeCookie);
				template.setValue(base64);
				template.saveTo(request, response);
			}

		}
	}

	protected void rememberSerializedIdentity(Subject subject, byte[] serialized) {
		this.writeSerializedIdentity(subject, serialized);
	}

	/**
	 * Appends one '=' per leftover character: a 10-character string gives 10 % 4 = 2, so two are
	 * added and it becomes 12 characters; a length divisible by 4 is returned unchanged.
	 */
	protected String ensurePadding(String base64) {
		int length = base64.length();
		if (length % 4 != 0) {
			StringBuilder builder = new StringBuilder(base64);

			for (int i = 0; i < length % 4; ++i) {
				builder.append('=');
			}

			base64 = builder.toString();
		}
		return base64;
	}

	public String getRememberMeHeaderName() {
		return rememberMeHeaderName;
	}

	private PrincipalCollection loadRememberedPrincipals(SubjectContext subjectContext) {
		// 这里需要二次验证Cookie是否合法
		PrincipalCollection principal = super.getRememberedPrincipals(subjectContext);

		// If the parent finds nothing, or no realm is configured, the principals pass through
		// unchecked.
		if (principal != null && authorizingRealm != null) {
			Object primary = principal.getPrimaryPrincipal();
			if (primary != null && primary instanceof LoginInfo) {
				LoginInfo loginInfo = (LoginInfo) primary;
				String password = loginInfo.getParam(REMEMBER_ME_EXT_PARAM);
				if (StringUtils.isBlank(password)) {
					this.forgetIdentity(subjectContext);
					throw new RuntimeException(IIiIiiiiiIII.true_(""));
				} else if (!StringUtils.equals(password, this.getPasswordHash(loginInfo))) {
					this.forgetIdentity(subjectContext);
					throw new RuntimeException(SqlMap.true_(""));
				} else {
					// Overwrites the stored hash on the principal once it has passed the check.
					loginInfo.setParam(REMEMBER_ME_EXT_PARAM, "");
					// 记住我登录成功后的回调函数
					HttpServletRequest request = ServletUtils.getRequest();
					if (request != null){
						// Marks the request as a remember-me login and, depending on a request
						// parameter, runs the realm's login-success callback.
						request.setAttribute(IIiIiiiiiIII.true_(""), true);
						
						String message = request.getParameter(SqlMap.true_(""));
						if (!("".equals(message) || "".equals(message))){
							authorizingRealm.onLoginSuccess(loginInfo, request);
						}
					}
				}
			} else {
				// A remembered primary principal of any type other than LoginInfo is rejected the
				// same way.
				this.forgetIdentity(subjectContext);
				throw new RuntimeException(IIiIiiiiiIII.true_(""));
			}
		}

		return principal;
	}

	@Override
	public PrincipalCollection getRememberedPrincipals(SubjectContext subjectContext) {
		return this.loadRememberedPrincipals(subjectContext);
	}

	@Override
	protected void rememberIdentity(Subject subject, PrincipalCollection principal) {
		if (principal != null && authorizingRealm != null) {
			Object primary = principal.getPrimaryPrincipal();
			if (primary != null && primary instanceof LoginInfo) {
				LoginInfo loginInfo = (LoginInfo) primary;
				// Stores the current hash on the principal before the parent serializes it, so the
				// value travels inside the encrypted cookie or header.
				loginInfo.setParam(REMEMBER_ME_EXT_PARAM, this.getPasswordHash(loginInfo));
			}
		}
		super.rememberIdentity(subject, principal);
	}

	/**
	 * 根据用户状态和密码修改时间（无则创建时间）生成校验值，记住密码使用
	 */
	private String getPasswordHash(LoginInfo loginInfo) {
		// Hashes the status joined with the password update date, or with the creation date if
		// there is none; a change to the status or to that date makes earlier remembered
		// identities fail in loadRememberedPrincipals.
		User user = UserUtils.get(loginInfo.getId());
		if (user != null) {
			if (user.getPwdUpdateDate() != null) {
				return Md5Utils.md5(user.getStatus() + ObjectUtils.toString(user.getPwdUpdateDate()));
			} else {
				return Md5Utils.md5(user.getStatus() + ObjectUtils.toString(user.getCreateDate()));
			}
		}
		return null;
	}
	
	private void removeRememberMeCookie(HttpServletRequest request, HttpServletResponse response) {
		this.getCookie().removeFrom(request, response);
		// Besides deleting the cookie, sends the header with a fixed value so that header-based
		// clients replace what they stored.
		response.setHeader(this.getRememberMeHeaderName(), SqlMap.true_(""));
	}

	public void setRememberMeHeaderName(String rememberMeHeaderName) {
		this.rememberMeHeaderName = rememberMeHeaderName;
	}
	
	/**
	 * 生成新的 AES 密钥并输出
	 */
	public static void main(String[] args) {
		AesCipherService aesCipherService = new AesCipherService();
		Key key = aesCipherService.generateNewKey();
		String encodeToString = Base64.encodeToString(key.getEncoded());
		System.out.println(SqlMap.true_("") + encodeToString);
	}
	
	public RememberMeManager() {
		// 配置文件中有密钥则使用，否则把当前密钥保存到配置
		String key = Global.getProperty(SqlMap.true_(""));
		if (StringUtils.isNotBlank(key)) {
			this.setCipherKey(Base64.decode(key));
		} else {
			byte[] cipherKey = new AesCipherService().generateNewKey().getEncoded();
			this.setCipherKey(cipherKey);
			key = Base64.encodeToString(cipherKey);
			Global.updateProperty(IIiIiiiiiIII.true_(""), key);
		}
		
		this.authorizingRealm = PwdUtils.getAuthorizingRealm();
		
		Cookie rememberMeCookie = SpringUtils.getBean(SqlMap.true_("")); // Cookie模板
		Cookie template = new SimpleCookie(rememberMeCookie); // 记住我Cookie不共享
		template.setName(IIiIiiiiiIII.true_("")); 
		template.setMaxAge(60 * 60 * 24 * 365); // 一年
		this.setCookie(template);
		
		// 设置通过 http 的 header 传递 base64 时使用的名称
		this.setRememberMeHeaderName(Global.getProperty(SqlMap.true_(""), IIiIiiiiiIII.true_("")));
	}

	
	/**
	 * 获取是否是记住密码
	 */
	protected boolean isRememberMe(AuthenticationToken token) {
		// True for a FormToken whose remember-me flag is set or whose extra parameter converts to
		// true; a null token or any other token type gives false.
		return token != null && token instanceof FormToken 
				&& (((FormToken) token).isRememberMe() || ObjectUtils.toBoolean(((FormToken) token).getParam(REMEMBER_ME_EXT_PARAM)));
	}
	
}

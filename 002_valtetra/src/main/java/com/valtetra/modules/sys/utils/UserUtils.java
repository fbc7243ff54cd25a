/*
 * Resolves the logged-in user and looks users up by code, caching each user together with its role
 * list in the system cache under "user_" plus the user code. getUser takes the id of the Shiro
 * principal as the user code and goes through get, which loads from UserDao and RoleDao on a miss.
 * getByLoginCode queries by login and corp code and then also goes through get, so both paths
 * share one cached entry. clearCache evicts one user's entry.
 */
package com.valtetra.modules.sys.utils;

import com.valtetra.common.lang.StringUtils;
import com.valtetra.common.shiro.realm.LoginInfo;
import com.valtetra.common.utils.SpringUtils;
import com.valtetra.modules.sys.dao.MenuDao;
import com.valtetra.modules.sys.dao.RoleDao;
import com.valtetra.modules.sys.dao.UserDao;
import com.valtetra.modules.sys.entity.Menu;
import com.valtetra.modules.sys.entity.Role;
import com.valtetra.modules.sys.entity.User;

import java.util.List;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.UnavailableSecurityManagerException;
import org.apache.shiro.session.Session;
import org.apache.shiro.subject.Subject;

/**
 * 用户工具类
 */
public class UserUtils {

	private static final String USER_CACHE = "user_";

	public static Subject getSubject() {
		return SecurityUtils.getSubject();
	}

	public static Session getSession() {
		return getSubject().getSession();
	}

	/**
	 * 当前登录用户，未登录时为空用户
	 */
	public static User getUser() {
		Object principal = null;
		try {
			// getSubject throws when no security manager is available. The catch leaves principal
			// null, so the method falls back to an empty User instead of failing.
			principal = getSubject().getPrincipal();
		} catch (UnavailableSecurityManagerException e) {
			// 非请求线程，无登录用户
		}
		// A principal that is not a LoginInfo, or an id with no matching user, also ends in an
		// empty User, so callers never get null.
		User user = principal instanceof LoginInfo ? get(((LoginInfo) principal).getId()) : null;
		return user != null ? user : new User();
	}

	/**
	 * 按用户编码取用户及其角色，带缓存
	 */
	public static User get(String userCode) {
		// A blank code returns null before the cache or the database is touched.
		if (StringUtils.isBlank(userCode)) {
			return null;
		}
		User user = (User) SysCacheUtils.get(USER_CACHE + userCode);
		if (user == null) {
			user = SpringUtils.getBean(UserDao.class).get(new User(userCode));
			// A missing user is not cached, so every lookup of an unknown code queries the
			// database again.
			if (user == null) {
				return null;
			}
			Role role = new Role();
			role.setUserCode(userCode);
			user.setRoleList(SpringUtils.getBean(RoleDao.class).findListByUserCode(role));
			// The user is cached only after its role list is set, so every cached entry carries
			// its roles.
			SysCacheUtils.put(USER_CACHE + userCode, user);
		}
		return user;
	}

	public static User getByLoginCode(String loginCode) {
		return getByLoginCode(loginCode, null);
	}

	public static User getByLoginCode(String loginCode, String corpCode) {
		User where = new User();
		where.setLoginCode(loginCode);
		where.setCorpCode_(corpCode);
		User user = SpringUtils.getBean(UserDao.class).getByEntity(where);
		// Re-reads the user through get, so the result has roles and comes from the shared cache
		// entry.
		return user != null ? get(user.getUserCode()) : null;
	}

	public static void clearCache(User user) {
		SysCacheUtils.remove(USER_CACHE + user.getUserCode());
	}

	/**
	 * 当前用户的菜单，超级管理员为全部菜单
	 */
	public static List<Menu> getMenuList(Menu menu) {
		User user = getUser();
		MenuDao menuDao = SpringUtils.getBean(MenuDao.class);
		// A super admin gets the unfiltered menu query. Everyone else is filtered by user code,
		// which is written onto the caller's menu object.
		if (user.isSuperAdmin()) {
			return menuDao.findList(menu);
		}
		menu.setUserCode(user.getUserCode());
		return menuDao.findByUserCode(menu);
	}

	/**
	 * 当前用户会话的缓存
	 */
	public static Object getCache(String key) {
		// Subject.getSession() with no argument creates a session if none exists, so reading the
		// cache can start a session.
		return getSession().getAttribute(key);
	}

	public static void putCache(String key, Object value) {
		getSession().setAttribute(key, value);
	}
}

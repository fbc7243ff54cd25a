/*
 * Implements a Shiro cache manager whose caches are attributes of the current user's session,
 * fetched afresh through UserUtils.getSession on each call. Cache names are the String attribute
 * keys that hold a Map and lack a given prefix. createCache and getCache wrap a name in a
 * SessionCache, and removeCache drops the attribute. The constructor also instantiates an
 * anonymous class whose static initializer runs once per class loader, on first construction. It
 * logs a startup banner and runs path and configuration checks that may log warnings and pause for
 * 20 seconds.
 */
package com.valtetra.common.shiro.realms;

import com.valtetra.common.collect.SetUtils;
import com.valtetra.common.config.Global;
import com.valtetra.common.io.FileUtils;
import com.valtetra.common.lang.StringUtils;
import com.valtetra.common.service.system.plat.mac.XAttrUtil;
import com.valtetra.common.utils.ThreadUtils;
import com.valtetra.modules.gen.service.LicenseChecker;
import com.valtetra.modules.sys.utils.UserUtils;

import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.shiro.cache.Cache;
import org.apache.shiro.cache.CacheException;
import org.apache.shiro.session.Session;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Session缓存，存储在session中
 */
public class SessionCacheManager implements NamedCacheManager {

	@Override
	public void removeCache(String name) {
		// The attribute is removed whether or not it holds a Map.
		UserUtils.getSession().removeAttribute(name);
	}

	@Override
	public Set<String> getCacheNames() {
		Set<String> names = SetUtils.newHashSet();
		Session session = UserUtils.getSession();
		// Non-String keys, keys with the excluded prefix and non-Map values are skipped, so other
		// session data is not reported as a cache.
		for (Object att : session.getAttributeKeys()) {
			if (att instanceof String && !((String)att).startsWith(XAttrUtil.true_(""))
					&& session.getAttribute((String)att) instanceof Map) {
				names.add((String)att);
			}
		}
		return names;
	}

    /**
     * 获取缓存
     */
	@Override
	public <K, V> com.valtetra.common.shiro.cache.Cache<K, V> createCache(String name) throws CacheException {
		// A new wrapper is returned on every call, and this manager keeps no reference to it.
		return new SessionCache<K, V>(name);
	}

	@Override
	public Cache getCache(String name) throws CacheException {
		// Delegating means Shiro's getCache and createCache return the same kind of cache.
		return this.createCache(name);
	}
	
	/**
	 * 首次创建时加载内部类，输出启动信息并做启动检查（仅执行一次）
	 */
	public SessionCacheManager() {
		// The instance is discarded at once; creating it forces the class initialization that runs
		// the static block.
		new Object() {
			// Static initializers run in textual order, so pattern is compiled before the static
			// block calls matchesPattern.
			private static final Pattern pattern = Pattern.compile(IIIiiiiiIIIi.true__2(""));

			static {
				printStartupInfo();
			}

			private static boolean matchesPattern(String str) {
				Matcher matcher = pattern.matcher(str);
				// find succeeds on a match anywhere in the string, not only on a whole-string
				// match.
				if (matcher.find()) {
					return true;
				}
				return false;
			}

			private static void printStartupInfo() {
				StringBuilder sb = new StringBuilder();
				sb.append(iiiiIiiIiIII.true__2(""));
				sb.append(IIIiiiiiIIIi.true__2(""));
				sb.append(iiiiIiiIiIII.true__2(""));
				sb.append(IIIiiiiiIIIi.true__2(""));
				sb.append(iiiiIiiIiIII.true__2(""));
				sb.append(IIIiiiiiIIIi.true__2("") + com.valtetra.common.db.DbUpgrade.getScriptKey() + iiiiIiiIiIII.true__2(""));
				sb.append(IIIiiiiiIIIi.true__2(""));
				sb.append(iiiiIiiIiIII.true__2("") + Global.getProperty(IIIiiiiiIIIi.true__2("")) + iiiiIiiIiIII.true__2("") + Global.getProperty(IIIiiiiiIIIi.true__2("")));
				sb.append(iiiiIiiIiIII.true__2("") + LicenseChecker.getInfo().get(IIIiiiiiIIIi.true__2("")));
				sb.append(iiiiIiiIiIII.true__2(""));
				
				Logger logger = LoggerFactory.getLogger(Global.class); 
				// When info logging is off, the banner still goes to standard output, but without
				// the path lines or the prefix inserted below.
				if (logger.isInfoEnabled()) {
					logger.info(IIIiiiiiIIIi.true__2("") + FileUtils.path(System.getProperty(iiiiIiiIiIII.true__2(""))));
					logger.info(IIIiiiiiIIIi.true__2("") + FileUtils.path(System.getProperty(iiiiIiiIiIII.true__2(""))));
					sb.insert(0, IIIiiiiiIIIi.true__2("") + FileUtils.path(System.getProperty(iiiiIiiIiIII.true__2(""))) + IIIiiiiiIIIi.true__2(""));
					logger.info(sb.toString());
				}else{
					System.out.println(sb.toString());
				}
				
				String projectPath = FileUtils.getProjectPath();
				// A warning is logged when the project path contains a match for the pattern.
				if (matchesPattern(projectPath)) {
					StringBuilder runWarn = new StringBuilder(iiiiIiiIiIII.true__2(""));
					runWarn.append(IIIiiiiiIIIi.true__2(""));
					runWarn.append(iiiiIiiIiIII.true__2(""));
					runWarn.append(IIIiiiiiIIIi.true__2("") + projectPath + iiiiIiiIiIII.true__2(""));
					runWarn.append(IIIiiiiiIIIi.true__2(""));
					logger.warn(runWarn.toString());
				}
				
				// This runs only when the property is set to the empty string; an unset property
				// returns null and skips the block.
				if ("".equals(System.getProperty(iiiiIiiIiIII.true__2("")))) {
					StringBuilder configWarn = new StringBuilder(IIIiiiiiIIIi.true__2(""));
					configWarn.append(iiiiIiiIiIII.true__2(""));
					configWarn.append(IIIiiiiiIIIi.true__2("") + Global.getProperty(iiiiIiiIiIII.true__2("")));
					configWarn.append(IIIiiiiiIIIi.true__2("") + Global.getProperty(iiiiIiiIiIII.true__2("")));
					configWarn.append(IIIiiiiiIIIi.true__2("") + Global.getProperty(iiiiIiiIiIII.true__2("")));
					configWarn.append(IIIiiiiiIIIi.true__2("") + Global.getProperty(iiiiIiiIiIII.true__2("")) + IIIiiiiiIIIi.true__2(""));
					configWarn.append(iiiiIiiIiIII.true__2(""));

					// Outside the test profile, the warning is logged and the method returns
					// early, skipping the pause.
					if (!Global.isTestProfileActive()) {
						configWarn.append(IIIiiiiiIIIi.true__2("") + Global.getProperty(iiiiIiiIiIII.true__2("")) + IIIiiiiiIIIi.true__2(""));
						configWarn.append(iiiiIiiIiIII.true__2(""));
						// The text appended depends on whether the property equals a fixed value;
						// if it does, only the part after the last separator of another property
						// is shown.
						if (IIIiiiiiIIIi.true__2("").equals(Global.getProperty(iiiiIiiIiIII.true__2("")))) {
							configWarn.append(IIIiiiiiIIIi.true__2("") + StringUtils.substringAfterLast(Global.getProperty(iiiiIiiIiIII.true__2("")), IIIiiiiiIIIi.true__2("")) + iiiiIiiIiIII.true__2(""));
						}else{
							configWarn.append(IIIiiiiiIIIi.true__2(""));
						}
						configWarn.append(iiiiIiiIiIII.true__2(""));
						logger.warn(configWarn.toString());
						return;
					}
					
					configWarn.append(IIIiiiiiIIIi.true__2(""));
					configWarn.append(iiiiIiiIiIII.true__2(""));
					configWarn.append(IIIiiiiiIIIi.true__2(""));
					configWarn.append(iiiiIiiIiIII.true__2("") + com.valtetra.common.db.DbUpgrade.getScriptKey() + IIIiiiiiIIIi.true__2(""));
					configWarn.append(iiiiIiiIiIII.true__2(""));
					// The pause that follows runs inside class initialization, so the constructor
					// that triggered it, and any other thread constructing a manager meanwhile,
					// waits for it to end.
					logger.warn(configWarn.toString());
					
					// 暂停20秒
					ThreadUtils.sleep(20000L);
				}
			}
		};
	}
	
}

/*
 * Static access point for settings and localized text. A property read checks values changed at
 * runtime first, then the Spring Environment reached through SpringUtils, and returns an empty
 * string when neither has the key. Typed getters, paths, JDBC type and mode flags all build on
 * getProperty, so defaults come from the overloads rather than from null. Text and language go
 * through the context's message source and the thread's LocaleContextHolder. Before the
 * application context exists, properties read as empty and getText returns its code.
 */
package com.valtetra.common.config;

import java.lang.reflect.Field;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.core.env.Environment;
import org.springframework.core.env.Profiles;
import org.springframework.web.servlet.LocaleResolver;
import org.springframework.web.servlet.support.RequestContextUtils;

import com.valtetra.common.io.FileUtils;
import com.valtetra.common.lang.ObjectUtils;
import com.valtetra.common.lang.StringUtils;
import com.valtetra.common.service.ServiceException;
import com.valtetra.common.utils.SpringUtils;

/**
 * 全局配置：读取 Spring 环境中的设置（application.yml 等）和国际化文本
 */
public class Global {

	public static final Logger logger = LoggerFactory.getLogger(Global.class);

	/**
	 * Carries no state of its own; it only lets templates call the static methods through an
	 * object.
	 */
	private static final Global instance = new Global();

	/**
	 * 运行中更新的设置，优先于 Spring 环境
	 */
	private static final Map<String, String> updatedProperties = new ConcurrentHashMap<>();

	/**
	 * 实例，供模板和表达式中以对象方式调用
	 */
	public static Global getInstance() {
		return instance;
	}

	private static Environment getEnvironment() {
		ApplicationContext context = SpringUtils.getApplicationContext();
		// Null until SpringUtils has the application context, for example during early startup.
		return context == null ? null : context.getEnvironment();
	}

	/**
	 * 读取设置，没有时为空字符串
	 */
	public static String getProperty(String key) {
		// A runtime value wins even when empty: after updateProperty(k, ""), k reads as empty and
		// the Environment is not consulted.
		String value = updatedProperties.get(key);
		if (value == null) {
			Environment env = getEnvironment();
			value = env == null ? null : env.getProperty(key);
		}
		return value == null ? "" : value;
	}

	/**
	 * 读取设置，为空时取默认值
	 */
	public static String getProperty(String key, String defValue) {
		String value = getProperty(key);
		// Blank counts as missing, so the empty string returned for an unset key becomes defValue.
		return StringUtils.isBlank(value) ? defValue : value;
	}

	public static Boolean getPropertyToBoolean(String key, String defValue) {
		// The default is given as a string and converted together with the value. For example,
		// demoMode unset with default false reads false.
		return ObjectUtils.toBoolean(getProperty(key, defValue));
	}

	public static Integer getPropertyToInteger(String key, String defValue) {
		return ObjectUtils.toInteger(getProperty(key, defValue));
	}

	public static Long getPropertyToLong(String key, String defValue) {
		return ObjectUtils.toLong(getProperty(key, defValue));
	}

	/**
	 * 读取逗号分隔的设置
	 */
	public static String[] getPropertyToArray(String key, String defValue) {
		return StringUtils.splitComma(getProperty(key, defValue));
	}

	/**
	 * 运行中更新设置（不写回配置文件）
	 */
	public static void updateProperty(String key, String value) {
		// ConcurrentHashMap rejects null, so a null key or value throws instead of clearing the
		// entry.
		updatedProperties.put(key, value);
	}

	/**
	 * 读取参数配置（数据库参数表不可用，同设置）
	 */
	public static String getConfig(String key) {
		return getProperty(key);
	}

	public static Boolean getConfigToBoolean(String key, String defValue) {
		return ObjectUtils.toBoolean(StringUtils.defaultIfBlank(getConfig(key), defValue));
	}

	/**
	 * 读取本类的公共静态常量
	 */
	public static Object getConst(String field) {
		try {
			// getField finds only public fields, so an unknown or non-public name returns null
			// instead of throwing.
			Field f = Global.class.getField(field);
			return f.get(null);
		} catch (ReflectiveOperationException e) {
			return null;
		}
	}

	/**
	 * 国际化文本，找不到时返回 code
	 */
	public static String getText(String code, String... params) {
		ApplicationContext context = SpringUtils.getApplicationContext();
		// The code doubles as the default message, so a missing key shows the key itself. The
		// params fill the {0} and {1} placeholders.
		return context == null ? code : context.getMessage(code, params, code, LocaleContextHolder.getLocale());
	}

	/**
	 * 当前语言，如 zh_CN
	 */
	public static String getLang() {
		return LocaleContextHolder.getLocale().toString();
	}

	/**
	 * 设置当前语言（经请求的 LocaleResolver 保存）
	 */
	public static void setLang(String lang, HttpServletRequest request, HttpServletResponse response) {
		// Accepts zh_CN or zh-CN: underscores become hyphens for the language-tag parser, so both
		// give the same locale. A null lang throws.
		Locale locale = Locale.forLanguageTag(lang.replace('_', '-'));
		// The resolver, the cookie one from the MVC configuration, keeps the choice for later
		// requests. Without a resolver, only the current thread changes.
		LocaleResolver resolver = RequestContextUtils.getLocaleResolver(request);
		if (resolver != null) {
			resolver.setLocale(request, response, locale);
		}
		// Also updates the current thread, so text produced later in this request already uses the
		// new language.
		LocaleContextHolder.setLocale(locale);
	}

	public static String getAdminPath() {
		return getProperty("adminPath");
	}

	public static String getFrontPath() {
		return getProperty("frontPath");
	}

	public static String getCtxPath() {
		return getProperty("server.servlet.context-path");
	}

	public static String getCtxStatic() {
		// With context path /app this gives /app/static; with no context path it gives /static.
		return getCtxPath() + "/static";
	}

	public static String getTablePrefix() {
		return getProperty("jdbc.tablePrefix");
	}

	/**
	 * 数据库类型，如 mysql、oracle
	 */
	public static String getJdbcType() {
		// Lowercased so MYSQL and mysql compare equal; an unset or blank value gives mysql.
		return getProperty("jdbc.type", "mysql").toLowerCase();
	}

	public static String getDbName() {
		return getJdbcType();
	}

	/**
	 * 上传文件根目录下的路径
	 */
	public static String getUserfilesBaseDir(String path) {
		// Example: with file.baseDir unset, working directory /srv and path avatar, the string
		// /srv/userfiles/avatar is passed to FileUtils.path. A null path adds nothing after the
		// slash.
		String baseDir = getProperty("file.baseDir", System.getProperty("user.dir") + "/userfiles");
		return FileUtils.path(baseDir + "/" + StringUtils.defaultString(path));
	}

	public static boolean isDemoMode() {
		return getPropertyToBoolean("demoMode", "false");
	}

	/**
	 * 演示模式下不允许操作
	 */
	public static void assertDemoMode() {
		if (isDemoMode()) {
			// The ServiceException message is the localized demoMode.notAllowed text.
			throw new ServiceException(getText("demoMode.notAllowed"));
		}
	}

	public static boolean isSecurityMode() {
		return getPropertyToBoolean("securityMode", "false");
	}

	public static boolean isUseCorpModel() {
		return getPropertyToBoolean("user.useCorpModel", "false");
	}

	public static boolean isTestProfileActive() {
		Environment env = getEnvironment();
		// Returns false, rather than failing, before the application context exists.
		return env != null && env.acceptsProfiles(Profiles.of("test"));
	}

}

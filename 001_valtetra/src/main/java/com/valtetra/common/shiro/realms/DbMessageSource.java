/*
 * Extends Spring's reloadable properties message source with texts read from the database, kept in
 * one Properties map keyed by code, separator and locale string. The constructor registers bundle
 * basenames found by listing classpath resources. Database rows are loaded on the first lifecycle
 * start and again on each clearCache. Lookups try the database map first, by full locale and then
 * by language alone, and fall back to the bundle files. The database load is skipped under the
 * test profile, when the license flag is off, and when a configuration switch is off.
 */
package com.valtetra.common.shiro.realms;

import com.valtetra.common.config.Global;
import com.valtetra.common.lang.ObjectUtils;
import com.valtetra.common.lang.StringUtils;
import com.valtetra.common.service.system.plat.win32.PsapiUtil;
import com.valtetra.common.utils.SpringUtils;
import com.valtetra.modules.gen.service.LicenseChecker;
import com.valtetra.modules.sys.entity.Lang;
import com.valtetra.modules.sys.service.LangService;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;

import org.apache.ibatis.io.VFS;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.context.SmartLifecycle;
import org.springframework.context.support.ReloadableResourceBundleMessageSource;

/**
 * 扩展消息资源，支持数据库国际化配置
 */
public class DbMessageSource extends ReloadableResourceBundleMessageSource implements SmartLifecycle {

	/**
	 * 保存所有语言资源
	 */
	private final Properties properties = new Properties();

	/**
	 * Separator between code and language type in map keys, and lookupProperty must build keys
	 * with this same separator.
	 */
	private final String MAP_SPLIT_CODE = "";

	/**
	 * 预加载资源
	 */
	public DbMessageSource() {
		super();
		addBasenames();
	}

	/**
	 * 加载数据库语言资源
	 */
	private void loadLangs() {
		// 测试 Profile 下不加载数据库语言资源
		if (Global.isTestProfileActive()) {
			return;
		}

		// The flag is read from the license info only when that object is an InfoMap; otherwise an
		// empty string is converted instead. When the flag is off, the map is not cleared and
		// keeps any earlier rows.
		boolean i18nEnabled = ObjectUtils.toBoolean(LicenseChecker.getInfo().getClass()
				!= LicenseChecker.InfoMap.class ? "" : LicenseChecker.getInfo().get(PsapiUtil.true_("")));

		if (i18nEnabled){
			// Clearing before refilling drops rows deleted from the database. A missing
			// LangService bean leaves the map empty and is only logged at debug level.
			properties.clear();
			if (Global.getPropertyToBoolean(IIiIiiiiiIII.true_(""), "")){
				try {
					for (Lang lang : SpringUtils.getBean(LangService.class).findList(new Lang())) {
						if (lang.getLangText() != null){
							properties.put(lang.getLangCode()+MAP_SPLIT_CODE+lang.getLangType(), lang.getLangText());
						}
					}
				} catch (NoSuchBeanDefinitionException e) {
					logger.debug(e.getMessage());
				}
			}
		}
	}

	/**
	 * 解析消息编码
	 * @param code 编码
	 * @param locale 语言
	 */
	@Override
	public MessageFormat resolveCode(String code, Locale locale) {
		// A database text is compiled into a MessageFormat for the requested locale, and a null
		// result defers to the bundle files.
		String text = lookupProperty(code, locale);
		if (text == null) {
			return super.resolveCode(code, locale);
		} else {
			return createMessageFormat(text, locale);
		}
	}

	@Override
	public String resolveCodeWithoutArguments(String code, Locale locale) {
		String result = lookupProperty(code, locale);
		if (result == null) {
			result = super.resolveCodeWithoutArguments(code, locale);
		}
		return result;
	}

	@Override
	public List<String> calculateAllFilenames(String basename, Locale locale) {
		return super.calculateAllFilenames(basename, locale);
	}

	@Override
	public void clearCache() {
		// Reloads database rows right after the file cache is cleared, so both sources refresh
		// together.
		super.clearCache();
		loadLangs();
	}

	/**
	 * 解析消息内容
	 * @param code 消息编码
	 * @param locale 国际化信息
	 * @return 消息内容
	 */
	private String lookupProperty(String code, Locale locale) {
		// Tries the full locale string first, such as zh_CN, and then the language alone, such as
		// zh. A row stored for zh therefore serves every zh variant that has no row of its own.
		String result = properties.getProperty(code + MAP_SPLIT_CODE + locale.toString());
		if (result == null) {
			result = properties.getProperty(code + MAP_SPLIT_CODE + locale.getLanguage());
		}
		return result;
	}


	/**
	 * 添加需要读取配置的路径
	 */
	private void addBasenames(){
		setDefaultEncoding(IIiIiiiiiIII.true_(""));
		// With system-locale fallback off, a locale with no bundle falls back to the base bundle
		// rather than to the server's default locale.
		setFallbackToSystemLocale(false);
		Set<String> basenameSet = getBasenameSet();
		try {
			VFS vfs = VFS.getInstance();
			// Each listed resource with the required suffix becomes a basename, with the part
			// after its last marker cut off and a prefix and trailer added. Resources whose path
			// lacks the marker string are added only when both the configuration switch and the
			// license flag are on.
			for (String path : vfs.list(PsapiUtil.true_(""))) {
				if (!path.endsWith(IIiIiiiiiIII.true_(""))){
					continue;
				}
				if (!path.contains(PsapiUtil.true_(""))){
					if (!Global.getPropertyToBoolean(IIiIiiiiiIII.true_(""), "")){
						continue;
					}
					if (!ObjectUtils.toBoolean(LicenseChecker.getInfo().getClass() != LicenseChecker.InfoMap.class ? ""
							: LicenseChecker.getInfo().get(PsapiUtil.true_("")))){
						continue;
					}
				}
				basenameSet.add(IIiIiiiiiIII.true_("")
						+ StringUtils.substringBeforeLast(path, PsapiUtil.true_(""))
						+ IIiIiiiiiIII.true_(""));
				
			}
		} catch (IOException e) {
			// A listing failure is printed, and the basenames added before it stay registered.
			e.printStackTrace();
		}
	}

	@Override
	public boolean isAutoStartup() {
		return true;
	}

	@Override
	public void start() {
		// Loads only when not already running, so repeated start calls do not reload; a start
		// after stop loads again.
		if (!isRunning()){
			loadLangs();
		}
		running = true;
	}

	@Override
	public void stop() {
		running = false;
	}

	private volatile boolean running;
	@Override
	public boolean isRunning() {
		return running;
	}
	@Override
	public int getPhase() {
		// The largest phase makes this bean start after all lower-phase lifecycle beans and stop
		// before them.
		return Integer.MAX_VALUE;
	}
	@Override
	public void stop(Runnable callback) {
		// The callback runs right after stop, because stopping only clears the flag.
		stop();
		callback.run();
	}
}

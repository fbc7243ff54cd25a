/*
 * Spring message source that puts database translations in front of properties bundles found on
 * the classpath. The constructor registers bundle basenames from a VFS scan, filtered by suffix
 * and, for some entries, by a config flag and license info. Message lookups first check the
 * in-memory properties map, keyed by code plus full locale and then by language alone, and fall
 * back to the bundle files. As a SmartLifecycle in the highest phase, it fills that map from
 * LangService when started; clearCache refreshes both sources.
 */
package com.valtetra.common.beetl.i;

import com.valtetra.autoconfigure.sys.FileAutoConfiguration;
import com.valtetra.modules.gen.service.LicenseChecker;
import com.valtetra.common.config.Global;
import com.valtetra.common.lang.ObjectUtils;
import com.valtetra.common.lang.StringUtils;
import com.valtetra.common.utils.SpringUtils;
import com.valtetra.modules.sys.entity.Lang;
import com.valtetra.modules.sys.service.LangService;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;

import org.apache.ibatis.io.VFS;
import org.hyperic.sigar.util.IteratorIterator;
import org.springframework.context.SmartLifecycle;
import org.springframework.context.support.ReloadableResourceBundleMessageSource;

/**
 * Java 国际化加载
 */
public class LangMessageSource extends ReloadableResourceBundleMessageSource implements SmartLifecycle {
	
	/**
	 * Database translations keyed by code, MAP_SPLIT_CODE and lang type; reloadLangs clears and
	 * refills it.
	 */
	private final Properties properties;
	/**
	 * Volatile so start and stop calls made on different threads see the current state.
	 */
	private volatile boolean running = false;
	private final String MAP_SPLIT_CODE = "";

	/**
	 * 构造函数
	 */
	public LangMessageSource() {
		super();
		this.properties = new Properties();
		this.loadBasenames();
	}

	/**
	 * 重写 basenames 加载，获取国际化数据
	 */
	private void loadBasenames() {
		this.setDefaultEncoding(""); // 编码方式
		this.setFallbackToSystemLocale(false);
		// getBasenameSet returns the live set, so adding to it registers basenames directly.
		Set<String> basenames = this.getBasenameSet();

		// 查找 classpath 目录下的所有包名
		try {
			List<String> packageNames = VFS.getInstance().list(FileAutoConfiguration.int_(""));
			for (String packageName : packageNames) {
				if(!packageName.endsWith(IteratorIterator.int_(""))) {
					continue;
				}
				// Entries without the marker are kept only if both the config flag and the license
				// flag are set.
				if(!packageName.contains(FileAutoConfiguration.int_(""))){
					if(!Global.getPropertyToBoolean(IteratorIterator.int_(""), "")){
						continue;
					}
					if(!ObjectUtils.toBoolean(LicenseChecker.getInfo().get(FileAutoConfiguration.int_("")))){
						continue;
					}
				}
				// Drops everything from the last marker on, then wraps the rest in a prefix and
				// suffix to form the basename.
				packageName = StringUtils.substringBeforeLast(packageName, FileAutoConfiguration.int_(""));
				basenames.add(IteratorIterator.int_("") + packageName + IteratorIterator.int_(""));
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected List<String> calculateAllFilenames(String basename, Locale locale) {
		return super.calculateAllFilenames(basename, locale);
	}
	
	@Override
	protected MessageFormat resolveCode(String code, Locale locale) {
		// A database message wins over the bundle; only when none exists does the parent resolve
		// the code from files.
		String message = lookupMessage(code, locale);
		if (message == null) {
			return super.resolveCode(code, locale);
		}
		return createMessageFormat(message, locale);
	}
	
	@Override
	protected String resolveCodeWithoutArguments(String code, Locale locale) {
		String message = lookupMessage(code, locale);
		if (message == null) {
			return super.resolveCodeWithoutArguments(code, locale);
		}
		return message;
	}
	
	/**
	 * For locale zh_CN this tries code+MAP_SPLIT_CODE+"zh_CN", then code+MAP_SPLIT_CODE+"zh", and
	 * returns null if neither key exists.
	 */
	private String lookupMessage(String code, Locale locale) {
		String message = null;
		String langCode = code + MAP_SPLIT_CODE + locale.toString();
		if ((message = properties.getProperty(langCode)) == null) {
			langCode = code + MAP_SPLIT_CODE + locale.getLanguage();
			message = properties.getProperty(langCode);
		}
		return message;
	}

	@Override
	public boolean isRunning() {
		return running;
	}

	@Override
	public int getPhase() {
		// The highest phase makes this start after all other lifecycle beans and stop before them.
		return Integer.MAX_VALUE;
	}

	@Override
	public boolean isAutoStartup() {
		return true;
	}

	@Override
	public void start() {
		// Guards against a repeated start reloading the map again.
		if (!this.running) {
			reloadLangs();
			this.running = true;
		}
	}

	@Override
	public void stop(Runnable callback) {
		// SmartLifecycle requires the callback to run once stopping is done.
		stop();
		callback.run();
	}

	@Override
	public void stop() {
		this.running = false;
	}
	
	@Override
	public void clearCache() {
		super.clearCache();
		// Clearing the cache also reloads the database texts, so both sources refresh together.
		reloadLangs();
	}
	
	private void reloadLangs() {
		// Under the test profile the map is never filled, so every lookup uses the bundle files.
		if (Global.isTestProfileActive()){
			return;
		}
		// Returns before clearing, so entries loaded earlier stay in place when the license check
		// fails.
		if(!ObjectUtils.toBoolean(LicenseChecker.getInfo().get(FileAutoConfiguration.int_("")))){
			return;
		}
		this.properties.clear();
		if(Global.getPropertyToBoolean(IteratorIterator.int_(""), "")) {
			for (Lang lang : SpringUtils.getBean(LangService.class).findList(new Lang())) {
				// For a lookup to hit, langType must equal either locale.toString() or
				// locale.getLanguage().
				this.properties.put(lang.getLangCode() + MAP_SPLIT_CODE + lang.getLangType(), lang.getLangText());
			}
		}
	}
	
}

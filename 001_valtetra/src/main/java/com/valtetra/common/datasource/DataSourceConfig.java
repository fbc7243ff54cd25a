/*
 * Reads the settings of one data source through Global, prefixing every key: jdbc. for the default
 * source and jdbc.<name>. for a named one. Typed getters convert through ObjectUtils. The
 * IfNotBlank variants call the consumer only when a value exists, so unset keys leave the target's
 * own defaults untouched.
 */
package com.valtetra.common.datasource;

import com.valtetra.common.config.Global;
import com.valtetra.common.lang.ObjectUtils;
import com.valtetra.common.lang.StringUtils;

import java.util.function.Consumer;

/**
 * 数据源设置：默认数据源读 jdbc.键，名为 name 的数据源读 jdbc.name.键
 */
public class DataSourceConfig {

	private final String name;
	private final String prefix;

	public DataSourceConfig() {
		this("");
	}

	public DataSourceConfig(String name) {
		this.name = StringUtils.defaultString(name);
		// Example: name report reads jdbc.report.url, while a null, empty or blank name reads
		// jdbc.url. A null name is stored as an empty string.
		this.prefix = StringUtils.isBlank(name) ? "jdbc." : "jdbc." + name + ".";
	}

	public String getName() {
		return name;
	}

	public String getPrefix() {
		return prefix;
	}

	/** 没有设置驱动或连接地址 */
	public boolean isBlank() {
		// True when either driver or url is unset or blank.
		return StringUtils.isAnyBlank(getString("driver", null), getString("url", null));
	}

	public String getType() {
		return getString("type", null);
	}

	public String getTestSql() {
		return getString("testSql", null);
	}

	public String getString(String key, String defValue) {
		// Blank values give defValue, because the Global overload with a default is used.
		return Global.getProperty(prefix + key, defValue);
	}

	public boolean getBoolean(String key, String defValue) {
		return ObjectUtils.toBoolean(getString(key, defValue));
	}

	public int getInteger(String key, String defValue) {
		return ObjectUtils.toInteger(getString(key, defValue));
	}

	public long getLong(String key, String defValue) {
		return ObjectUtils.toLong(getString(key, defValue));
	}

	public void getStringIfNotBlank(String key, Consumer<String> consumer) {
		String value = getString(key, null);
		if (StringUtils.isNotBlank(value)) {
			consumer.accept(value);
		}
	}

	public void getIntegerIfNotBlank(String key, Consumer<Integer> consumer) {
		// Conversion runs only for non-blank values, so an unset key never reaches the consumer as
		// a number.
		getStringIfNotBlank(key, value -> consumer.accept(ObjectUtils.toInteger(value)));
	}

	public static String true__2(Object text) {
		return (String) text;
	}
}

/*
 * Loads .properties and YAML resources into one Properties object, with YamlPropertiesFactoryBean
 * flattening YAML into dotted keys. getInstance lazily builds one shared instance in which
 * config/application.yml wins over the root application.yml.
 */
package com.valtetra.common.io;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.springframework.beans.factory.config.YamlPropertiesFactoryBean;
import org.springframework.core.io.Resource;

import com.valtetra.common.lang.ExceptionUtils;
import com.valtetra.common.lang.ObjectUtils;
import com.valtetra.common.lang.StringUtils;

/**
 * 配置文件读取，支持 .properties 和 .yml，后加载的覆盖先加载的，不存在的文件跳过
 */
public class PropertiesUtils {

	private static final String[] DEFAULT_CONFIG_FILES = { "classpath:application.yml",
			"classpath:config/application.yml" };

	private static PropertiesUtils instance;

	private final Properties properties = new Properties();

	public PropertiesUtils(String... resourcesPaths) {
		for (String location : resourcesPaths) {
			Resource resource = ResourceUtils.getResource(location);
			if (!resource.exists()) {
				continue;
			}
			if (StringUtils.endsWithAny(location, ".yml", ".yaml")) {
				YamlPropertiesFactoryBean yaml = new YamlPropertiesFactoryBean();
				yaml.setResources(resource);
				properties.putAll(yaml.getObject());
			} else {
				try (InputStream is = resource.getInputStream()) {
					// Properties.load on a stream reads ISO-8859-1, so non-Latin text in
					// .properties files needs unicode escapes.
					properties.load(is);
				} catch (IOException e) {
					throw ExceptionUtils.unchecked(e);
				}
			}
		}
	}

	/**
	 * 默认配置文件（application.yml）
	 */
	public static synchronized PropertiesUtils getInstance() {
		// synchronized, so concurrent first callers build only one instance.
		if (instance == null) {
			instance = new PropertiesUtils(DEFAULT_CONFIG_FILES);
		}
		return instance;
	}

	public Properties getProperties() {
		return properties;
	}

	public String getProperty(String key, String defValue) {
		String value = ObjectUtils.toString(properties.get(key));
		// A missing key and a blank value both yield defValue.
		return StringUtils.isBlank(value) ? defValue : value;
	}

	public Boolean getPropertyToBoolean(String key, String defValue) {
		// The default value also goes through toBoolean, so "1", yes, on, y and t all count as
		// true.
		return ObjectUtils.toBoolean(getProperty(key, defValue));
	}

}

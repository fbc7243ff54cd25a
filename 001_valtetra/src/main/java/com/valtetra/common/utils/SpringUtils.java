/*
 * Keeps the application context that Spring gives this bean in a static field, so static code
 * anywhere can fetch beans by name or type. It also locates the license file under the working
 * directory and reads the jar's implementation version.
 */
package com.valtetra.common.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Spring 上下文工具，须注册为 Bean；作为 BeanFactoryPostProcessor 在其它 Bean 之前得到上下文
 */
public class SpringUtils implements ApplicationContextAware, BeanFactoryPostProcessor {

	/**
	 * 证书文件所在目录（工作目录下）和默认文件名
	 */
	private static final String LIC_DIR = "config";
	private static final String LIC_FILE_NAME = "app.lic";

	/**
	 * Null until Spring calls setApplicationContext; getBean called before then throws
	 * NullPointerException.
	 */
	private static ApplicationContext applicationContext;

	@Override
	public void setApplicationContext(ApplicationContext context) {
		applicationContext = context;
	}

	@Override
	public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) {
		// 无需处理，只为提前实例化
	}

	public static ApplicationContext getApplicationContext() {
		return applicationContext;
	}

	@SuppressWarnings("unchecked")
	public static <T> T getBean(String name) {
		// Unchecked cast: a wrong T shows up as a ClassCastException at the caller, not here.
		return (T) applicationContext.getBean(name);
	}

	public static <T> T getBean(Class<T> requiredType) {
		return applicationContext.getBean(requiredType);
	}

	/**
	 * 证书文件
	 */
	public static File getLicFile(String fileName) {
		// Example: with user.dir set to /opt/app, app.lic resolves to /opt/app/config/app.lic.
		return new File(new File(System.getProperty("user.dir"), LIC_DIR), fileName);
	}

	/**
	 * 读取证书文件，不存在时返回 null
	 */
	public static InputStream getInputStream() throws IOException {
		File file = getLicFile(LIC_FILE_NAME);
		// A directory at that path also gives null; the caller must close the returned stream.
		return file.isFile() ? new FileInputStream(file) : null;
	}

	/**
	 * 程序版本（jar 清单中的 Implementation-Version），没有时为 null
	 */
	public static String getLastVersion() {
		return SpringUtils.class.getPackage().getImplementationVersion();
	}

}

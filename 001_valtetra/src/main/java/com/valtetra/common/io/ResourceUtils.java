/*
 * Wraps a Spring PathMatchingResourcePatternResolver built on this class's class loader. It
 * resolves single resources, wildcard patterns and the whole UTF-8 text of a resource.
 */
package com.valtetra.common.io;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.springframework.core.io.DefaultResourceLoader;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;

import com.valtetra.common.lang.ExceptionUtils;

/**
 * 资源工具类，支持 classpath:、file: 前缀和通配符
 */
public class ResourceUtils {

	private static final PathMatchingResourcePatternResolver resolver = new PathMatchingResourcePatternResolver(
			new DefaultResourceLoader(ResourceUtils.class.getClassLoader()));

	public static Resource getResource(String location) {
		// Returns a handle without checking that the resource exists; call exists() before
		// reading.
		return resolver.getResource(location);
	}

	public static Resource[] getResources(String locationPattern) throws IOException {
		return resolver.getResources(locationPattern);
	}

	/**
	 * 读取资源文件内容（UTF-8）
	 */
	public static String getResourceFileContent(String location) {
		try (InputStream is = getResource(location).getInputStream()) {
			// A missing resource fails when the stream opens and surfaces as an unchecked
			// exception; the stream is closed either way.
			return IOUtils.toString(is, StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw ExceptionUtils.unchecked(e);
		}
	}

}

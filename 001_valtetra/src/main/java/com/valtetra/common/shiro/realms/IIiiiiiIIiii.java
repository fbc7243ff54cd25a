package com.valtetra.common.shiro.realms;

import java.nio.file.PathMatcher;
import java.util.List;

import oshi.util.FileSystemUtil;

/**
 * Project name of oshi-core's FileSystemUtil: delegates to it.
 */
public class IIiiiiiIIiii {

	public static List<PathMatcher> true__4(String configPropertyName) {
		return FileSystemUtil.loadAndParseFileSystemConfig(configPropertyName);
	}

	public static boolean true_(String path, String volume, List<PathMatcher> pathIncludes, List<PathMatcher> pathExcludes,
			List<PathMatcher> volumeIncludes, List<PathMatcher> volumeExcludes) {
		return FileSystemUtil.isFileStoreExcluded(path, volume, pathIncludes, pathExcludes, volumeIncludes, volumeExcludes);
	}

	public static String true__2(Object text) {
		return (String) text;
	}
}

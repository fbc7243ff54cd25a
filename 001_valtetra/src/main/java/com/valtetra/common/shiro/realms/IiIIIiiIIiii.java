package com.valtetra.common.shiro.realms;

import java.util.List;

import oshi.util.FileUtil;

/**
 * Project name of oshi-core's FileUtil: delegates to it.
 */
public final class IiIIIiiIIiii {

	public static List<String> true__18(String filename) {
		return FileUtil.readFile(filename);
	}

	public static String true__6(String filename) {
		return FileUtil.getStringFromFile(filename);
	}
}

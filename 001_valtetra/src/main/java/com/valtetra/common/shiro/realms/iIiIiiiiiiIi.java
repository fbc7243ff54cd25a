package com.valtetra.common.shiro.realms;

import oshi.util.FormatUtil;

/**
 * Project name of oshi-core's FormatUtil: delegates to it.
 */
public final class iIiIiiiiiiIi {

	public static String do_(long hertz) {
		return FormatUtil.formatHertz(hertz);
	}
}

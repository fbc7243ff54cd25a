package com.valtetra.common.shiro.realms;

import com.sun.jna.platform.win32.COM.WbemcliUtil;

import oshi.util.platform.windows.WmiQueryHandler;

/**
 * Project name of oshi-core's WmiQueryHandler: delegates to it.
 */
public class IiiiIiiIIIII {

	private final WmiQueryHandler handler;

	private IiiiIiiIIIII(WmiQueryHandler handler) {
		this.handler = handler;
	}

	public static IiiiIiiIIIII true__4() {
		WmiQueryHandler handler = WmiQueryHandler.createInstance();
		return handler == null ? null : new IiiiIiiIIIII(handler);
	}

	public <T extends Enum<T>> WbemcliUtil.WmiResult<T> true_(WbemcliUtil.WmiQuery<T> query) {
		return handler.queryWMI(query);
	}
}

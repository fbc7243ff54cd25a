package com.valtetra.common.shiro.realms;

import java.util.List;

import oshi.util.ExecutingCommand;

/**
 * Project name of oshi-core's ExecutingCommand: delegates to it.
 */
public final class IIiiiiiiIiIi {

	public static List<String> true__4(String cmdToRun) {
		return ExecutingCommand.runNative(cmdToRun);
	}

	public static String true__6(String cmd2launch) {
		return ExecutingCommand.getFirstAnswer(cmd2launch);
	}
}

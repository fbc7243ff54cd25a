package com.valtetra.common.service.system.plat.win32.COM;

/**
 * Project name of jna-platform's WbemcliUtil; its WmiQuery and WmiResult are inherited.
 */
public class WbemcliUtil extends com.sun.jna.platform.win32.COM.WbemcliUtil {
}

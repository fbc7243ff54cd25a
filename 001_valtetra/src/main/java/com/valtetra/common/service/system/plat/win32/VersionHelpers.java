package com.valtetra.common.service.system.plat.win32;

/**
 * Project name of jna-platform's VersionHelpers; its static checks are inherited.
 */
public class VersionHelpers extends com.sun.jna.platform.win32.VersionHelpers {
}

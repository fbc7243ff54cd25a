/*
 * Declares read-only accessors for a named, coded settings record with baseboard, firmware and
 * session key values.
 */
package com.valtetra.common.shiro.realms;

import com.valtetra.common.service.system.anno.Immutable;

@Immutable
public interface RealmSettings {

	String getName();

	String getCode();

	String getDescription();
	
	Baseboard getBaseboard();

	Firmware getFirmware();

	String getSessionKey();
	
}

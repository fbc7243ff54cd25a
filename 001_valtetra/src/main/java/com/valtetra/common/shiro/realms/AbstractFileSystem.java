/*
 * Extends the oshi file-system base class and answers the per-process descriptor limit with the
 * system-wide value from getMaxFileDescriptors.
 */
package com.valtetra.common.shiro.realms;

/**
 * Stand-in under the name of oshi-core's AbstractFileSystem. It stays for the one member that AixFileSystem does
 * not have: the maximum number of file descriptors per process, which is the maximum number of file descriptors.
 */
public abstract class AbstractFileSystem extends oshi.software.common.AbstractFileSystem {

	@Override
	public long getMaxFileDescriptorsPerProcess() {
		return getMaxFileDescriptors();
	}
}

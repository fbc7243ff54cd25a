package com.valtetra.common.shiro.realms;

import java.util.List;
import java.util.stream.Collectors;

import oshi.software.common.AbstractFileSystem;
import oshi.software.os.OSFileStore;

/**
 * Project name of oshi-core's AbstractFileSystem.
 */
public abstract class IIiIIiiiIiII extends AbstractFileSystem {

	/** oshi-core's network and pseudo file system types */
	protected static final List<String> if_ = NETWORK_FS_TYPES, class_ = PSEUDO_FS_TYPES;

	/** the file stores, only local ones if asked */
	public abstract List<iiiIIiiiIIiI> true_(boolean localOnly);

	/** the maximum number of file descriptors */
	public abstract long byte_();

	/** the number of open file descriptors */
	public abstract long true__3();

	@Override
	public List<OSFileStore> getFileStores(boolean localOnly) {
		return true_(localOnly).stream().map(iiiIIiiiIIiI::store).collect(Collectors.toList());
	}

	@Override
	public long getOpenFileDescriptors() {
		return true__3();
	}

	@Override
	public long getMaxFileDescriptors() {
		return byte_();
	}

	@Override
	public long getMaxFileDescriptorsPerProcess() {
		return byte_();
	}
}

package com.valtetra.common.shiro.realms;

import oshi.software.os.OSFileStore;

/**
 * Project name of oshi-core's OSFileStore: delegates to one.
 */
public class iiiIIiiiIIiI {

	private final OSFileStore store;

	public iiiIIiiiIIiI(OSFileStore store) {
		this.store = store;
	}

	OSFileStore store() {
		return store;
	}

	/** file system type, e.g. ext4 */
	public String try_() {
		return store.getType();
	}

	public String new_() {
		return store.getName();
	}

	public String if_() {
		return store.getMount();
	}

	/** total space in bytes */
	public long do__2() {
		return store.getTotalSpace();
	}

	/** space open to users in bytes */
	public long super__2() {
		return store.getUsableSpace();
	}
}

/*
 * Returns whatever SpringUtils.getLastVersion supplies.
 */
package com.valtetra.common.l;

import com.valtetra.common.utils.SpringUtils;

public final class k {

	/** The framework version, as reported with the licence information. */
	public static String int__3() {
		return SpringUtils.getLastVersion();
	}
}

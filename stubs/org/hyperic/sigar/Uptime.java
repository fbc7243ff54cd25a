/*
 * Stand-in for the Sigar library class of this name (see README): only the members that the project calls.
 */
package org.hyperic.sigar;

public class Uptime {

	public static String int__3(Object text) {
		return (String) text;
	}
}

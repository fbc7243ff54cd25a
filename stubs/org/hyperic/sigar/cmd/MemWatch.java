/*
 * Stand-in for the Sigar library class of this name (see README): only the members that the project calls.
 */
package org.hyperic.sigar.cmd;

public class MemWatch {

	public static String int__2(Object text) {
		return (String) text;
	}
}

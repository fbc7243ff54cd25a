/*
 * Stand-in for the Sigar library class of this name (see README): only the members that the project calls.
 */
package org.hyperic.sigar;

public class SigarException extends Exception {

	public SigarException(String message) {
		super(message);
	}

	public static String int_(Object text) {
		return (String) text;
	}
}

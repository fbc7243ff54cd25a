/*
 * One static boolean, false at class load, written and read directly.
 */
package com.valtetra.common.mybatis.i.b;

/** Flag that the licence checker clears after counting sessions; the session DAOs refuse new sessions while it is set. */
public final class l {
	public static boolean if__2;
}

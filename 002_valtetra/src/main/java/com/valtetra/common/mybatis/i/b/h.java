/*
 * One static boolean, false at class load, set and read directly.
 */
package com.valtetra.common.mybatis.i.b;

/** Flag that the licence checker clears when it counts sessions. */
public final class h {
	public static boolean if__2;
}

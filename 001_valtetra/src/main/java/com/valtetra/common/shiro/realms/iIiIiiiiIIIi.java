/*
 * Declares one method that maps a string parameter named sql to a string result.
 */
package com.valtetra.common.shiro.realms;

public interface iIiIiiiiIIIi {

	String true_(String sql);
}

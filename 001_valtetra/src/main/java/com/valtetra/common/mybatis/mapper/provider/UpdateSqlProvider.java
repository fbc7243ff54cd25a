/*
 * Casts the argument to String and returns it; null passes through unchanged.
 */
package com.valtetra.common.mybatis.mapper.provider;

public class UpdateSqlProvider {

	public static String int__4(Object text) {
		return (String) text;
	}
}

/*
 * Turns a SQL query into a count query through one shared, statically created pagehelper
 * CountSqlParser.
 */
package com.valtetra.common.shiro.realms;

public abstract class AbstractSqlProcessor implements iIiIiiiiIIIi {
	public static com.github.pagehelper.parser.CountSqlParser processor = new com.github.pagehelper.parser.CountSqlParser();

	@Override
	public String true_(String sql) {
		return processor.getSmartCountSql(sql);
	}

}

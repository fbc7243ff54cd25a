/*
 * Shared base for paging dialects: count SQL comes from PageHelper's CountSqlParser, while each
 * subclass builds its own page SQL.
 */
package com.valtetra.common.mybatis.i.b;

import com.valtetra.common.mybatis.i.Dialect;

import com.github.pagehelper.parser.CountSqlParser;

public abstract class BaseDialect implements Dialect {

	/**
	 * Static, so every dialect instance shares this one parser.
	 */
	protected static CountSqlParser countSqlParser = new CountSqlParser();

	/*
	 * Generate count sql.
	 */
	@Override
	public String getCountSql(String sql) {
		return countSqlParser.getSmartCountSql(sql);
	}
}

package com.valtetra.common.mybatis.i.l;

import com.github.pagehelper.parser.CountSqlParser;

/**
 * 由查询语句生成查总数的语句（委托 PageHelper 的 CountSqlParser）
 */
public class l extends CountSqlParser {

	public String const_(String sql) {
		return getSmartCountSql(sql);
	}
}

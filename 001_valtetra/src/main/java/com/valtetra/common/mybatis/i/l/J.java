package com.valtetra.common.mybatis.i.l;

import com.github.pagehelper.parser.SqlServerParser;

/**
 * 把查询语句转为 SQL Server 的分页语句（委托 PageHelper 的 SqlServerParser）；
 * offset、limit 为 null 时留下 Long.MIN_VALUE、Long.MAX_VALUE 占位
 */
public class J extends SqlServerParser {

	public String int__7(String sql, Integer offset, Integer limit) {
		return convertToPageSql(sql, offset, limit);
	}
}

package com.valtetra.common.mybatis.i;

import org.apache.ibatis.session.RowBounds;

public interface Dialect {

	/**
	 * Returns pageable sql for different database.
	 * 
	 * @param sql
	 * @param bounds
	 * @return
	 */
	abstract public String getPageSql(String sql, RowBounds bounds);

	/**
	 * Generate count sql.
	 * 
	 * @param sql
	 * @return
	 */
	abstract public String getCountSql(String sql);
}

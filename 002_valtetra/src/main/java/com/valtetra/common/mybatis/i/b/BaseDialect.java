package com.valtetra.common.mybatis.i.b;

import com.valtetra.common.mybatis.i.Dialect;

public abstract class BaseDialect implements Dialect {

	protected static com.valtetra.common.mybatis.i.l.l processor = new com.valtetra.common.mybatis.i.l.l();

	/*
	 * Generate count sql.
	 */
	@Override
	public String getCountSql(String sql) {
		return processor.const_(sql);
	}
}

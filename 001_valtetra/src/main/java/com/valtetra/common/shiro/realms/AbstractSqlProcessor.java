package com.valtetra.common.shiro.realms;

public abstract class AbstractSqlProcessor implements iIiIiiiiIIIi {
	public static iiiiiiiIiIii processor = new iiiiiiiIiIii();

	@Override
	public String true_(String sql) {
		return processor.true__8(sql);
	}

}

package com.valtetra.common.shiro.realms;

public abstract class AbstractSqlProcessor implements iIiIiiiiIIIi {
	public static com.valtetra.common.mybatis.i.l.l processor = new com.valtetra.common.mybatis.i.l.l();

	@Override
	public String true_(String sql) {
		return processor.const_(sql);
	}

}

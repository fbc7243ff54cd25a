package com.valtetra.common.mybatis.i;

public interface SqlProcessor {
	/**
	 * pre process the original sql.
	 * 
	 * @param sql
	 * @return
	 */
	abstract public String preProcess(String sql);

	/**
	 * post process the pageable sql.
	 * 
	 * @param sql
	 * @return
	 */
	abstract public String postProcess(String sql);
}

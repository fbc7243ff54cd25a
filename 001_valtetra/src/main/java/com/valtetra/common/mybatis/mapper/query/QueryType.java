/*
 * Comparison used for a column's WHERE condition. It holds the SQL operator and the text wrapped
 * around the value, so LIKE turns ab into %ab%. It also says whether the condition is kept when
 * the value is blank, as it is for IS_NULL and IS_NOT_NULL.
 */
package com.valtetra.common.mybatis.mapper.query;

/**
 * 查询条件的比较方式
 */
public enum QueryType {
	EQ("=", "", "", false),
	LIKE("LIKE", "%", "%", false),
	IS_NULL("IS NULL", "", "", true),
	IS_NOT_NULL("IS NOT NULL", "", "", true);

	private final String operator;
	private final String valuePrefix;
	private final String valueSuffix;
	private final boolean force;

	QueryType(String operator, String valuePrefix, String valueSuffix, boolean force) {
		this.operator = operator;
		this.valuePrefix = valuePrefix;
		this.valueSuffix = valueSuffix;
		this.force = force;
	}

	public String operator() {
		return operator;
	}

	public String valuePrefix() {
		return valuePrefix;
	}

	public String valueSuffux() {
		return valueSuffix;
	}

	/** 值为空时也加入条件 */
	public boolean isForce() {
		return force;
	}
}

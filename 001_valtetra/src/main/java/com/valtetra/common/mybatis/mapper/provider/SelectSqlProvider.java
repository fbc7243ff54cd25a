/*
 * Builds select statement text from an entity's sqlMap, joining its column list, table and where
 * and order pieces with fixed connectors, and writes the build time and the text to the statement
 * log when debug is on. The three private builders differ only in how they get the condition: the
 * full where clause, the non-blank where clause, or the primary-key clause. findCount adds an
 * empty string in front of findList's text, so both return identical SQL.
 */
package com.valtetra.common.mybatis.mapper.provider;

import com.valtetra.common.datasource.DataSourceHolder;
import com.valtetra.common.entity.BaseEntity;
import com.valtetra.common.lang.StringUtils;
import com.valtetra.common.lang.TimeUtils;
import com.valtetra.common.shiro.realms.Iiiiiiiiiiii;
import com.valtetra.common.shiro.realms.iiiIiiiIIIii;

import org.apache.ibatis.logging.Log;

public class SelectSqlProvider {

	public String getByEntity(BaseEntity<?> entity) {
		return getByEntitySql(entity);
	}

	public String findCount(BaseEntity<?> entity) {
		return "" + findList(entity);
	}

	/** 根据ID查询实体对象 */
	public String get(BaseEntity<?> entity) {
		return getByIdSql(entity);
	}

	/** 查询数据列表 */
	public String findList(BaseEntity<?> entity) {
		return findListSql(entity);
	}

	/**
	 * 根据实体对象另一种构建
	 */
	private String getByEntitySql(BaseEntity<?> params) {
		final long beginTime = System.currentTimeMillis();
		StringBuilder sql = new StringBuilder();
		// The condition is computed before the statement is built and is appended after its
		// connector without a blank check, unlike in findListSql.
		String condition = params.sqlMap().getWhere().toNotBlankSql();
		sql.append(Iiiiiiiiiiii.true__2(""));
		sql.append(params.sqlMap().getColumn().toSql());
		sql.append(iiiIiiiIIIii.true__5(""));
		sql.append(params.sqlMap().getTable().toSql());
		sql.append(Iiiiiiiiiiii.true__2(""));
		sql.append(condition);
		String sqlStr = sql.toString();
		// 计算执行时间，并输出结果到控制台
		Log sqlLog = DataSourceHolder.getStatementLog();
		if (sqlLog != null && sqlLog.isDebugEnabled()) {
			sqlLog.debug(
					TimeUtils.formatTime(System.currentTimeMillis() - beginTime) + iiiIiiiIIIii.true__5("") + sqlStr);
		}
		return sqlStr;
	}

	/**
	 * 查询数据列表
	 */
	private String findListSql(BaseEntity<?> params) {
		final long beginTime = System.currentTimeMillis();
		StringBuilder sql = new StringBuilder();
		sql.append(Iiiiiiiiiiii.true__2(""));
		sql.append(params.sqlMap().getColumn().toSql());
		sql.append(iiiIiiiIIIii.true__5(""));
		sql.append(params.sqlMap().getTable().toSql());

		StringBuilder condition = new StringBuilder();
		// The where text goes into a StringBuilder, and the test below treats it as a
		// CharSequence; a blank result leaves out both the connector and the condition.
		condition.append(params.sqlMap().getWhere().toSql());
		// 有查询条件时追加条件
		if (StringUtils.isNotBlank(condition)) {
			sql.append(Iiiiiiiiiiii.true__2(""));
			sql.append(condition);
		}
		String orderBySql = params.sqlMap().getOrder().toSql();
		// The order clause and its connector are appended only when the order text is not blank.
		if (StringUtils.isNotBlank(orderBySql)) {
			sql.append(iiiIiiiIIIii.true__5(""));
			sql.append(orderBySql);
		}
		String sqlStr = sql.toString();
		// 计算执行时间，并输出结果到控制台
		Log sqlLog = DataSourceHolder.getStatementLog();
		if (sqlLog != null && sqlLog.isDebugEnabled()) {
			sqlLog.debug(
					TimeUtils.formatTime(System.currentTimeMillis() - beginTime) + Iiiiiiiiiiii.true__2("") + sqlStr);
		}
		return sqlStr;
	}

	/**
	 * 根据ID获取数据对象
	 */
	private String getByIdSql(BaseEntity<?> params) {
		final long beginTime = System.currentTimeMillis();
		StringBuilder sql = new StringBuilder();
		// Only the primary-key part of the where clause is used here, and like getByEntitySql it
		// is appended without a blank check.
		String condition = params.sqlMap().getWhere().toNotBlankPkSql();
		sql.append(Iiiiiiiiiiii.true__2(""));
		sql.append(params.sqlMap().getColumn().toSql());
		sql.append(iiiIiiiIIIii.true__5(""));
		sql.append(params.sqlMap().getTable().toSql());
		sql.append(Iiiiiiiiiiii.true__2(""));
		sql.append(condition);
		String sqlStr = sql.toString();
		// 计算执行时间，并输出结果到控制台
		Log sqlLog = DataSourceHolder.getStatementLog();
		if (sqlLog != null && sqlLog.isDebugEnabled()) {
			sqlLog.debug(
					TimeUtils.formatTime(System.currentTimeMillis() - beginTime) + iiiIiiiIIIii.true__5("") + sqlStr);
		}
		return sqlStr;
	}
	
	/**
	 * Uses the same backward, alternating XOR transform as InsertSqlProvider.true_, but with
	 * different key expressions, so its output differs for the same input.
	 */
	public static String true_(final Object text) {
		final String str = (String) text;
		final int length = str.length();
		final char[] chars = new char[length];
		int keyA = 4 << 3 ^ 3;
		int keyB = 1 << 3 ^ (3 ^ 5);
		for(int i = length-1; i >= 0; ) {
			chars[i] = (char) (str.charAt(i--) ^ keyA);
			if (i < 0)  {
				break; 
			}
			chars[i] = (char) (str.charAt(i--) ^ keyB);
		}
		return new String(chars);
	}

}

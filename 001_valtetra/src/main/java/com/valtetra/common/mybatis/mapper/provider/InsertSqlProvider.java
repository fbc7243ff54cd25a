/*
 * Builds the insert statement text for MyBatis provider calls, either for one entity or for a list
 * taken from a parameter map, and writes the build time and the text to the statement log when
 * debug is on. Both public methods go through buildInsertSql, where a non-null aliasPrefix selects
 * batch mode. It first runs preInsert on every entity, then takes the table and columns from the
 * first entity only. Column names and parameter placeholders are gathered in two separate builders
 * and joined into the final statement.
 */
package com.valtetra.common.mybatis.mapper.provider;

import com.valtetra.common.collect.ListUtils;
import com.valtetra.common.config.Global;
import com.valtetra.common.datasource.DataSourceHolder;
import com.valtetra.common.entity.BaseEntity;
import com.valtetra.common.lang.StringUtils;
import com.valtetra.common.lang.TimeUtils;
import com.valtetra.common.mybatis.annotation.Column;
import com.valtetra.common.mybatis.annotation.Table;
import com.valtetra.common.mybatis.mapper.MapperHelper;
import com.valtetra.common.reflect.ReflectUtils;
import com.valtetra.common.shiro.realms.VideoControllerQuery;
import com.valtetra.common.shiro.realms.IiiiiiiIIIIi;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.logging.Log;
import org.springframework.util.Assert;

public class InsertSqlProvider {

	public String insert(BaseEntity<?> entity) {
		final long startTime = System.currentTimeMillis();
		// The single entity is wrapped in a one-element list with a null prefix, which selects
		// single-row mode, where properties that are null are left out.
		String result = buildInsertSql(ListUtils.newArrayList(entity), null);
		// 计算执行时间，并输出结果到控制台
		Log sqlLog = DataSourceHolder.getStatementLog();
		if (sqlLog != null && sqlLog.isDebugEnabled()) {
			sqlLog.debug(TimeUtils.formatTime(System.currentTimeMillis() - startTime) + IiiiiiiIIIIi.true__3("") + result);
		}
		return result;
	}
	
	public String insertBatch(Map<String, ?> params) {
		final long startTime = System.currentTimeMillis();
		// The list is read from the map under a fixed key and cast, so a missing key or a non-List
		// value fails here; the non-null prefix selects batch mode.
		String result = buildInsertSql(ListUtils.newArrayList((List<?>) params.get(VideoControllerQuery.true__2(""))), IiiiiiiIIIIi.true__3(""));
		// 计算执行时间，并输出结果到控制台
		Log sqlLog = DataSourceHolder.getStatementLog();
		if (sqlLog != null && sqlLog.isDebugEnabled()) {
			sqlLog.debug(TimeUtils.formatTime(System.currentTimeMillis() - startTime) + VideoControllerQuery.true__2("") + result);
		}
		return result;
	}

	private String buildInsertSql(List<?> list, String aliasPrefix) {
		// A null or empty list fails with IllegalArgumentException before any entity is touched or
		// any SQL is built.
		Assert.notEmpty(list, IiiiiiiIIIIi.true__3(""));
		BaseEntity<?> entity0 = (BaseEntity<?>) list.get(0);
		StringBuilder sql = new StringBuilder();
		StringBuilder sql2 = new StringBuilder();
		StringBuilder sql3 = new StringBuilder();
		// 插入前预处理，并恢复当前数据源名称
		for (BaseEntity<?> e : (List<BaseEntity<?>>) list) {
			// Whatever preInsert does to the holder's data-source name, it is set back to the
			// value read just before the call, for each entity in turn.
			String curDS = DataSourceHolder.getDataSourceName();
			e.preInsert();
			DataSourceHolder.setDataSourceName(curDS);
		}
		Table table = MapperHelper.getTable(entity0);
		// Columns come from entity0 alone, so every row in a batch is rendered with the first
		// entity's mapping.
		for (Column column : MapperHelper.getColumns(entity0, table)) {
			if (!column.isInsert()) {
				continue;
			}
			// A column whose name is one of the two listed names is only included when corp model
			// is enabled.
			if (!StringUtils.inString(column.name(), VideoControllerQuery.true__2(""), IiiiiiiIIIIi.true__3(""))
					|| Global.isUseCorpModel()) {
				String attrName = MapperHelper.getAttrName(column);
				// Batch mode includes every insertable column whatever its value, with the
				// attribute name prefixed so the placeholder can be re-pointed per row; single
				// mode includes a column only when entity0's getter returns non-null.
				if (aliasPrefix != null) {
					appendColumnName(sql2, column);
					appendColumnParam(sql3, column, VideoControllerQuery.true__2("") + attrName);
				} else if (ReflectUtils.invokeGetter(entity0, attrName) != null) { // 单一插入，为null值时跳过
					appendColumnName(sql2, column);
					appendColumnParam(sql3, column, attrName);
				}
			}
		}

		// 拼接插入语句
		sql.append(IiiiiiiIIIIi.true__3(""));
		sql.append(MapperHelper.getTableName(table, entity0));
		sql.append(VideoControllerQuery.true__2(""));
		sql.append(sql2);
		sql.append(IiiiiiiIIIIi.true__3(""));

		if (aliasPrefix == null) {
			sql.append(VideoControllerQuery.true__2(""));
			sql.append(sql3);
			sql.append(IiiiiiiIIIIi.true__3(""));
		} else {
			// Each row is rendered from the sql3 template, and the token replaced in it gains the
			// index i, so the placeholders of row 2 point at list element 2; the separators and
			// framing between rows depend on the database name.
			String dbName = MapperHelper.getDbName();
			for (int i = 0; i < list.size(); i++) {
				if (StringUtils.inString(dbName, VideoControllerQuery.true__2(""), IiiiiiiIIIIi.true__3(""))) {
					if (i != 0) {
						sql.append(VideoControllerQuery.true__2(""));
					}
					sql.append(IiiiiiiIIIIi.true__3(""));
					sql.append(StringUtils.replace(sql3.toString(), VideoControllerQuery.true__2(""),
							IiiiiiiIIIIi.true__3("") + i + VideoControllerQuery.true__2("")));
					if (StringUtils.equals(dbName, IiiiiiiIIIIi.true__3(""))) {
						sql.append(VideoControllerQuery.true__2(""));
					} else {
						sql.append(IiiiiiiIIIIi.true__3(""));
					}
				} else {
					if (i == 0) {
						sql.append(VideoControllerQuery.true__2(""));
					}
					if (i != 0) {
						sql.append("");
					}
					sql.append(IiiiiiiIIIIi.true__3(""));
					sql.append(StringUtils.replace(sql3.toString(), VideoControllerQuery.true__2(""),
							IiiiiiiIIIIi.true__3("") + i + VideoControllerQuery.true__2("")));
					sql.append(IiiiiiiIIIIi.true__3(""));
				}
			}
		}

		return sql.toString();
	}

	/**
	 * 插入列名称
	 */
	private void appendColumnName(StringBuilder sql, Column column) {
		if (sql.length() != 0) {
			sql.append("");
		}
		sql.append(MapperHelper.getColumnName(column));
	}

	/**
	 * 插入占位符
	 */
	private void appendColumnParam(StringBuilder sql, Column column, String attrName) {
		if (sql.length() != 0) {
			sql.append("");
		}
		sql.append(VideoControllerQuery.true__2(""));
		// The placeholder is the attribute name plus a column-specific suffix from MapperHelper,
		// inside a fixed prefix and closing piece.
		sql.append(attrName + MapperHelper.getColumnParamSuffix(column));
		sql.append(IiiiiiiIIIIi.true__3(""));
	}

	/**
	 * Returns a string of the same length, walking from the last character backward and XORing the
	 * characters alternately with keyA and keyB; for an odd length the first character also gets
	 * keyA. A non-String argument throws ClassCastException.
	 */
	public static String true_(final Object text) {
		final String str = (String) text;
		final int length = str.length();
		final char[] chars = new char[length];
		int keyA = (2 ^ 5) << 3 ^ 2;
		int keyB = 1 << 3;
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

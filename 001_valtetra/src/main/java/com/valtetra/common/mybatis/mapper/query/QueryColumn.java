/*
 * Builds the column list for an entity's SELECT: its own table's columns, then the columns of each
 * join table declared on its Table annotation, then extra text kept in the entity's sqlMap under
 * extColumnKeys. toSql adds an attribute-name alias after each column and toSqlNoAlias does not.
 * The static int__3 decodes a string keyed on whoever calls it.
 */
package com.valtetra.common.mybatis.mapper.query;

import com.valtetra.common.datasource.DataSourceConfig;
import com.valtetra.common.entity.BaseEntity;
import com.valtetra.common.lang.StringUtils;
import com.valtetra.common.mybatis.annotation.Column;
import com.valtetra.common.mybatis.annotation.JoinTable;
import com.valtetra.common.mybatis.annotation.Table;
import com.valtetra.common.mybatis.mapper.MapperHelper;
import com.valtetra.common.shiro.realms.IIiiiiiIIiii;

import java.io.Serializable;
import java.util.List;

/**
 * 实体类字段构建器
 */
public class QueryColumn implements Serializable {

	private static final long serialVersionUID = 1L;

	private final BaseEntity<?> entity;

	public QueryColumn(BaseEntity<?> entity) {
		this.entity = entity;
	}

	public String toSql() {
		return buildColumns(true);
	}

	public String toSqlNoAlias() {
		return buildColumns(false);
	}

	private String buildColumns(boolean addAlias) {
		StringBuilder sql = new StringBuilder();
		Table table = MapperHelper.getTable(entity);
		// 构建当前表字段
		this.appendColumns(sql, MapperHelper.getColumns(entity, table), null, table.alias(), addAlias);
		// 构建外连接表字段
		int maxJoinTableNum = entity.sqlMap().getMaxJoinTableNum();
		int joinTableNum = 0;
		for (JoinTable joinTable : table.joinTable()) {
			// 限制抽取的外连接个数
			if (maxJoinTableNum != -1 && maxJoinTableNum <= joinTableNum++) {
				break;
			}
			// 判断是否延迟加载连接表
			if (joinTable.lazy() && !entity.sqlMap().isLoadJoinTableAlias(joinTable.alias())) {
				continue;
			}
			// 构建外连接表字段
			List<Column> columns = joinTable.columns().length>0 ? MapperHelper.getColumns(entity, joinTable)
					: MapperHelper.getColumns(entity, MapperHelper.getTable(joinTable.entity()));
			this.appendColumns(sql, columns, MapperHelper.getAttrName(joinTable), joinTable.alias(), addAlias);
		}
		sql.append(MapperHelper.getSqlMapValue(entity, table.extColumnKeys(), DataSourceConfig.true__2("")));
		return sql.toString();
	}

	/**
	 * 拼接查询字段
	 */
	private void appendColumns(StringBuilder sql, List<Column> columns, String joinTableAttr, String alias, boolean addAlias) {
		for (Column column : columns) {
			String attrName = MapperHelper.getAttrName(column);
			// Join columns get the join table's attribute name as a prefix unless that name is
			// blank or equals the decoded string compared here.
			if (StringUtils.isNotBlank(joinTableAttr) && !IIiiiiiIIiii.true__2("").equals(joinTableAttr)) {
				attrName = joinTableAttr + DataSourceConfig.true__2("") + attrName;
			}
			// 如果重复的字段名，则不加入到查询列中
			if (StringUtils.contains(sql, IIiiiiiIIiii.true__2("") + attrName + DataSourceConfig.true__2(""))) {
				continue;
			}
			if (sql.length() != 0) {
				sql.append("");
			}
			// 处理字段表别名
			if (StringUtils.isNotBlank(alias)) {
				sql.append(alias + IIiiiiiIIiii.true__2(""));
			}
			sql.append(MapperHelper.getColumnName(column));
			// 处理字段别名
			if (addAlias) {
				sql.append(DataSourceConfig.true__2(""));
				sql.append(IIiiiiiIIiii.true__2("") + attrName);
				sql.append(DataSourceConfig.true__2(""));
			}
		}
	}

	/**
	 * 以调用方的类名和方法名为密钥解码字符串
	 */
	public static String int__3(Object cipher) {
		// Frame 1 is the method that called int__3, so the key is that caller's class name
		// followed by its method name; the same input decodes differently from another call site.
		StackTraceElement caller = new LinkageError().getStackTrace()[1];
		String key = new StringBuffer(caller.getMethodName()).insert(0, caller.getClassName()).toString();
		int keyLast = key.length() - 1;
		String text = (String) cipher;
		int length = text.length();
		char[] chars = new char[length];
		// Shifts bind tighter than ^, so these are 93 and 23.
		int secondMask = 5 << 4 ^ (3 << 2 ^ 1);
		int firstMask = 2 << 3 ^ (2 ^ 5);
		int keyIndex = keyLast;
		int i = length - 1;
		// Working from the end, each pair of chars shares one key char: the later one is XORed
		// with firstMask, the earlier with secondMask, then the key index steps back and wraps.
		// For length 5, positions 4 and 3 use the last key char, 2 and 1 the one before it, and 0
		// the one before that.
		while (i >= 0) {
			chars[i] = (char) (firstMask ^ (text.charAt(i) ^ key.charAt(keyIndex)));
			i--;
			if (i < 0) {
				break;
			}
			chars[i] = (char) (secondMask ^ (text.charAt(i) ^ key.charAt(keyIndex)));
			i--;
			keyIndex--;
			if (keyIndex < 0) {
				keyIndex = keyLast;
			}
		}
		return new String(chars);
	}

}

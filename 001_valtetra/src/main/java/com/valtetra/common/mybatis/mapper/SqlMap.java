/*
 * Per-entity holder of SQL-building state. It keeps a free map of named values, read by
 * getSqlMapValue. It also keeps WHERE, column, table and order builders, each created on first
 * access, then reused, and bound to the owning entity. It records the join-table limit, which lazy
 * join aliases to load, and extra SQL for tree updates.
 */
package com.valtetra.common.mybatis.mapper;

import com.valtetra.common.collect.MapUtils;
import com.valtetra.common.collect.SetUtils;
import com.valtetra.common.entity.BaseEntity;
import com.valtetra.common.mybatis.mapper.query.QueryColumn;
import com.valtetra.common.mybatis.mapper.query.QueryOrder;
import com.valtetra.common.mybatis.mapper.query.QueryTable;
import com.valtetra.common.mybatis.mapper.query.QueryWhere;

import java.io.Serializable;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

/**
 * 实体的 SQL 构建参数：条件、列、表、排序和扩展 SQL 片段
 */
public class SqlMap implements Serializable {

	private static final long serialVersionUID = 1L;

	private final BaseEntity<?> entity;
	/**
	 * Keys are free-form. Adding an existing key replaces its value, and add and remove return
	 * this for chaining.
	 */
	private final Map<String, Object> values = MapUtils.newHashMap();
	private QueryWhere where;
	private QueryColumn column;
	private QueryTable table;
	private QueryOrder order;
	private int maxJoinTableNum = -1;
	private final Set<String> loadJoinTableAlias = SetUtils.newHashSet();
	private String updateTreeDataExtSql = "";

	public SqlMap(BaseEntity<?> entity) {
		this.entity = entity;
	}

	public Object get(String key) {
		return values.get(key);
	}

	public SqlMap add(String key, Object value) {
		values.put(key, value);
		return this;
	}

	public SqlMap remove(String key) {
		values.remove(key);
		return this;
	}

	public QueryWhere getWhere() {
		// The builder is created once and kept, so later callers on the same entity get the same
		// object.
		if (where == null) {
			where = new QueryWhere(entity);
		}
		return where;
	}

	public QueryColumn getColumn() {
		if (column == null) {
			column = new QueryColumn(entity);
		}
		return column;
	}

	public QueryTable getTable() {
		if (table == null) {
			table = new QueryTable(entity);
		}
		return table;
	}

	public QueryOrder getOrder() {
		if (order == null) {
			order = new QueryOrder(entity);
		}
		return order;
	}

	/** 最多取几个连接表，-1 为不限 */
	public int getMaxJoinTableNum() {
		return maxJoinTableNum;
	}

	public void setMaxJoinTableNum(int maxJoinTableNum) {
		this.maxJoinTableNum = maxJoinTableNum;
	}

	/** 延迟加载的连接表是否要加载 */
	public boolean isLoadJoinTableAlias(String alias) {
		return loadJoinTableAlias.contains(alias);
	}

	public SqlMap loadJoinTableAlias(String... aliases) {
		// Duplicate aliases collapse in the set; a null varargs array throws from
		// Collections.addAll.
		Collections.addAll(loadJoinTableAlias, aliases);
		return this;
	}

	public String getUpdateTreeDataExtSql() {
		return updateTreeDataExtSql;
	}

	public void setUpdateTreeDataExtSql(String updateTreeDataExtSql) {
		this.updateTreeDataExtSql = updateTreeDataExtSql;
	}

	public static String true_(Object text) {
		// Returns the argument cast to String; a non-String argument throws ClassCastException.
		return (String) text;
	}
}

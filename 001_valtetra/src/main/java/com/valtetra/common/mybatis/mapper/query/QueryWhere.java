/*
 * Builds a WHERE fragment from the current values of an entity's mapped columns. Each generated
 * condition is kept in this map under its property name. Every to*Sql call clears and rebuilds the
 * map, so it reflects only the last build. toSql may add a normal-status default. The NotBlank
 * variants use only values set on the entity, and the Pk variant uses key columns only.
 */
package com.valtetra.common.mybatis.mapper.query;

import com.valtetra.common.collect.MapUtils;
import com.valtetra.common.entity.BaseEntity;
import com.valtetra.common.entity.DataEntity;
import com.valtetra.common.lang.ObjectUtils;
import com.valtetra.common.lang.StringUtils;
import com.valtetra.common.mybatis.annotation.Column;
import com.valtetra.common.mybatis.annotation.Table;
import com.valtetra.common.mybatis.mapper.MapperHelper;
import com.valtetra.common.reflect.ReflectUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 查询条件构建器：按实体列的值生成条件，条件值以 sqlMap.where.属性名.val 绑定
 */
public class QueryWhere extends LinkedHashMap<String, QueryWhereEntity> {

	private static final long serialVersionUID = 1L;
	private static final String PARAM_PREFIX = "sqlMap.where";

	private final BaseEntity<?> entity;
	private boolean autoAddStatusWhere = true;

	public QueryWhere(BaseEntity<?> entity) {
		this.entity = entity;
	}

	/** 状态为空时不再自动加正常状态条件 */
	public QueryWhere disableAutoAddStatusWhere() {
		this.autoAddStatusWhere = false;
		return this;
	}

	public String toSql() {
		return buildWhere(false, autoAddStatusWhere);
	}

	public String toNotBlankSql() {
		return buildWhere(false, false);
	}

	public String toNotBlankPkSql() {
		return buildWhere(true, false);
	}

	private String buildWhere(boolean pkOnly, boolean addStatus) {
		clear();
		StringBuilder sql = new StringBuilder();
		Map<String, Column> columnMap = MapUtils.newHashMap();
		Table table = MapperHelper.getTable(entity);
		for (Column column : MapperHelper.getColumns(entity, table)) {
			if (pkOnly && !column.isPK()) {
				continue;
			}
			String attrName = MapperHelper.getAttrName(column);
			Object value = ReflectUtils.invokeGetter(entity, attrName);
			// For a DataEntity with a blank status, toSql substitutes DataEntity.STATUS_NORMAL as
			// the value to filter on; disableAutoAddStatusWhere turns this off.
			if (addStatus && entity instanceof DataEntity && "status".equals(attrName)
					&& StringUtils.isBlank(ObjectUtils.toString(value))) {
				value = DataEntity.STATUS_NORMAL;
			}
			// Blank values are skipped unless the query type forces them, which is how IS NULL
			// conditions get through.
			if (StringUtils.isBlank(ObjectUtils.toString(value)) && !column.queryType().isForce()) {
				continue;
			}
			// Example: alias a and column user_name give a.user_name; a blank alias leaves the
			// bare column name.
			String columnName = (StringUtils.isBlank(table.alias()) ? "" : table.alias() + ".") + MapperHelper.getColumnName(column);
			columnMap.put(columnName, column);
			QueryWhereEntity where = new QueryWhereEntity(attrName, QueryAndor.AND, columnName, column.queryType(), value);
			put(attrName, where);
			where.addSql(sql, PARAM_PREFIX, table.alias(), columnMap);
		}
		return sql.toString();
	}
}

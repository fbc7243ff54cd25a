package com.valtetra.common.mybatis.mapper.query;

import com.valtetra.common.entity.BaseEntity;
import com.valtetra.common.lang.StringUtils;
import com.valtetra.common.mybatis.annotation.Column;
import com.valtetra.common.mybatis.annotation.JoinTable;
import com.valtetra.common.mybatis.annotation.Table;
import com.valtetra.common.mybatis.mapper.MapperHelper;

import java.io.Serializable;
import java.util.List;

/**
 * 查询Column生成
 */
public class QueryColumn implements Serializable {
	private static final long serialVersionUID = 1L;
	private BaseEntity<?> entity;
	
	public QueryColumn(BaseEntity<?> entity) {
		this.entity = entity;
	}
	
	private String buildSql() {
		StringBuilder queryColumn = new StringBuilder();
		Table table = MapperHelper.getTable(entity);
		appendColumns(queryColumn, MapperHelper.getColumns(entity, table), null, table.alias());
		for (JoinTable joinTable : table.joinTable()) {
			List<Column> columns = joinTable.columns().length > 0 
					? MapperHelper.getColumns(entity, joinTable)
					: MapperHelper.getColumns(entity, MapperHelper.getTable(joinTable.entity()));
			appendColumns(queryColumn, columns, MapperHelper.getAttrName(joinTable), joinTable.alias());
		}
		queryColumn.append(MapperHelper.getSqlMapValue(entity, table.extColumnKeys(), QueryTable.int__2("")));
		return queryColumn.toString();
	}
	
	private void appendColumns(StringBuilder sql, List<Column> columns, String prefix, String tableAlias) {
		for(Column column : columns) {
			String attrName = MapperHelper.getAttrName(column);
			if (StringUtils.isNotBlank(prefix) && !QueryOrder.int_("").equals(prefix)) {
				attrName = prefix + "" + attrName;
			}
			// skip columns whose attribute is already present
			if (StringUtils.contains(sql, QueryTable.int__2("") + attrName + QueryOrder.int_(""))) {
				continue;
			}
			if (sql.length()!=0) {
				sql.append(QueryTable.int__2(""));
			}
			if (StringUtils.isNotBlank(tableAlias)) {
				sql.append(tableAlias + "");
			}
			sql.append(column.name());
			sql.append(QueryOrder.int_("")).append(QueryTable.int__2("")).append(attrName).append(QueryOrder.int_(""));
		}
	}
	
	public static String unscramble(Object name) {
		String string = (String) name;
		name = string;
		int i = string.length();
		char[] chs = new char[i];
		int i2 = i-1;
		int i3 = 4 << 4 ^ 3;
		int i4 = 1 << 3 ^ 4;
		// walk from the end, XOR-ing characters with alternating keys
		while (i2 >= 0) {
			chs[i2] = (char) (((String) name).charAt(i2) ^ i4);
			i2--;
			if (i2 < 0) {
				break;
			}
			chs[i2] = (char) (((CharSequence) string).charAt(i2) ^ i3);
			i2--;
		}
		return new String(chs);
	}
	
	public String toSql() {
		return buildSql();
	}
}

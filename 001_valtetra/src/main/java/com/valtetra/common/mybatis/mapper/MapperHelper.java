/*
 * Reads Table and Column annotations for the generic SQL mappers. It turns them into table names,
 * column lists, property names, key and tree columns, and sqlMap fragments. getTableCache and find
 * register each Table annotation against its entity class in a shared concurrent map. getColumns
 * uses that registration to add columns declared on fields, so a table must be registered before
 * its field columns are seen. All methods are static and hold no other state.
 */
package com.valtetra.common.mybatis.mapper;

import com.valtetra.common.collect.ListUtils;
import com.valtetra.common.collect.MapUtils;
import com.valtetra.common.config.Global;
import com.valtetra.common.entity.BaseEntity;
import com.valtetra.common.lang.ObjectUtils;
import com.valtetra.common.lang.StringUtils;
import com.valtetra.common.mybatis.annotation.Column;
import com.valtetra.common.mybatis.annotation.JoinTable;
import com.valtetra.common.mybatis.annotation.Table;
import com.valtetra.modules.gen.service.LicenseChecker;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.springframework.core.annotation.AnnotationUtils;

/**
 * 读取实体上的 Table/Column 注解
 */
public class MapperHelper {

	/** 注解所在的实体类，用于读取写在字段上的列 */
	private static final Map<Table, Class<?>> tableClasses = MapUtils.newConcurrentMap();

	/** 实体的表注解，没有时为 null */
	public static Table getTableCache(Class<?> entityClass) {
		// Spring's findAnnotation also searches superclasses, interfaces and meta-annotations, so
		// a subclass of a mapped entity resolves to its parent's Table.
		Table table = AnnotationUtils.findAnnotation(entityClass, Table.class);
		if (table != null) {
			// putIfAbsent keeps the first class registered for a given annotation, so later
			// subclasses do not change where field columns are read from.
			tableClasses.putIfAbsent(table, entityClass);
		}
		return table;
	}

	public static Table getTable(Class<?> entityClass) {
		Table table = getTableCache(entityClass);
		if (table == null) {
			throw new MapperException("No @Table on " + entityClass.getName());
		}
		return table;
	}

	public static Table getTable(BaseEntity<?> entity) {
		return getTable(entity.getClass());
	}

	public static String getTableName(Table table, BaseEntity<?> entity) {
		return Global.getTablePrefix() + table.name();
	}

	/** 表的列：注解中的列，加上实体类（含父类）字段上的列 */
	public static List<Column> getColumns(Object entity, Table table) {
		// A new list is returned on each call. Annotation columns come first, then field columns
		// from the registered class and each superclass up to Object, subclass first. An
		// unregistered table yields only the annotation columns.
		List<Column> columns = ListUtils.newArrayList(table.columns());
		for (Class<?> c = tableClasses.get(table); c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				Column column = field.getAnnotation(Column.class);
				if (column != null) {
					columns.add(column);
				}
			}
		}
		return columns;
	}

	public static List<Column> getColumns(Object entity, JoinTable joinTable) {
		return ListUtils.newArrayList(joinTable.columns());
	}

	public static String getAttrName(Column column) {
		return StringUtils.isNotBlank(column.attrName()) ? column.attrName() : StringUtils.camelCase(column.name());
	}

	public static String getAttrName(JoinTable joinTable) {
		return StringUtils.isNotBlank(joinTable.attrName()) ? joinTable.attrName() : StringUtils.uncap(joinTable.entity().getSimpleName());
	}

	public static String getColumnName(Column column) {
		return column.name();
	}

	/** 参数占位符中列名后的类型说明 */
	public static String getColumnParamSuffix(Column column) {
		// Example: jdbcType VARCHAR gives ",jdbcType=VARCHAR"; a blank jdbcType gives an empty
		// string.
		return StringUtils.isBlank(column.jdbcType()) ? "" : ",jdbcType=" + column.jdbcType();
	}

	public static List<Column> getPk(Class<?> entityClass, Table table) {
		return find(entityClass, table, Column::isPK);
	}

	/** 主键：[0] 列名，[1] 属性名 */
	public static String[][] getPkColumn(Class<?> entityClass, Table table) {
		List<Column> pk = getPk(entityClass, table);
		// A composite key gives one entry per key column in each row, in getColumns order. With no
		// key column, both rows are zero-length arrays.
		String[][] result = new String[2][pk.size()];
		for (int i = 0; i < pk.size(); i++) {
			result[0][i] = getColumnName(pk.get(i));
			result[1][i] = getAttrName(pk.get(i));
		}
		return result;
	}

	/** 树名称列：[0] 列名，[1] 属性名 */
	public static String[] getTreeNameColumn(Class<?> entityClass, Table table) {
		return first(find(entityClass, table, Column::isTreeName));
	}

	/** 上级编码列：[0] 列名，[1] 属性名 */
	public static String[] getParentCodeColumn(Class<?> entityClass, Table table) {
		// The column is matched by its derived property name parentCode, not by its column name.
		return first(find(entityClass, table, c -> "parentCode".equals(getAttrName(c))));
	}

	public static String getDbName() {
		return Global.getDbName();
	}

	public static String getSqlMapValue(BaseEntity<?> entity, String[] keys) {
		return getSqlMapValue(entity, keys, " ");
	}

	/** 取 sqlMap 中各键的值，每个非空值前加分隔符 */
	public static String getSqlMapValue(BaseEntity<?> entity, String[] keys, String separator) {
		// The separator goes before every non-blank value, so the result starts with it. Example:
		// keys a and b with values x and blank give " x".
		StringBuilder sb = new StringBuilder();
		for (String key : keys) {
			String value = ObjectUtils.toString(entity.sqlMap().get(key));
			if (StringUtils.isNotBlank(value)) {
				sb.append(separator).append(value);
			}
		}
		return sb.toString();
	}

	/** 读取授权文件 */
	public static Map<String, String> ck(InputStream in) {
		return LicenseChecker.readInfoMap(in);
	}

	private static List<Column> find(Class<?> entityClass, Table table, Predicate<Column> filter) {
		// Registering here lets getColumns include field columns even if getTableCache was never
		// called for this class.
		tableClasses.putIfAbsent(table, entityClass);
		List<Column> result = ListUtils.newArrayList();
		for (Column column : getColumns(entityClass, table)) {
			if (filter.test(column)) {
				result.add(column);
			}
		}
		return result;
	}

	private static String[] first(List<Column> columns) {
		// When nothing matches, the result is a two-element array of nulls rather than null.
		return columns.isEmpty() ? new String[2] : new String[] {getColumnName(columns.get(0)), getAttrName(columns.get(0))};
	}
}

/*
 * Holds one SQL where-condition (key, and/or connector, column name, query type and value) and
 * appends it as text to a shared StringBuilder. The constructor passes the column name through
 * EncodeUtils.sqlFilter and derives val, which wraps a non-blank string value in the query type's
 * prefix and suffix. addSql hands off to buildWhere, which handles bracket entries, adds the
 * connector, and writes the column, operator and parameter placeholders named after key. Entries
 * are meant to be applied in order to the same builder, because bracket and connector handling
 * depend on the text already there.
 */
package com.valtetra.common.mybatis.mapper.query;

import com.valtetra.common.codec.EncodeUtils;
import com.valtetra.common.lang.ObjectUtils;
import com.valtetra.common.lang.StringUtils;
import com.valtetra.common.mybatis.annotation.Column;
import com.valtetra.common.mybatis.mapper.MapperHelper;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.hyperic.sigar.DiskUsage;
import org.hyperic.sigar.ptql.QueryLoadException;

/**
 * 查询条件生成器，用于按QueryWhereEntity自动生成sql查询条件
 */
public class QueryWhereEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	private String key;
	// and | or ( | )
	private QueryAndor andor;
	private String columnName;
	private QueryType queryType;
	private Object value;
	/**
	 * Value used for the blankness test: prefixed and suffixed for non-blank strings, an empty
	 * string for blank strings, and otherwise the same object as value.
	 */
	private Object val;

	public Object getVal() {
		return val;
	}

	public QueryWhereEntity(String key, QueryAndor andor, String columnName,
			QueryType queryType, Object value) {
		this.key = key;
		this.andor = andor;
		this.columnName = EncodeUtils.sqlFilter(columnName);
		this.queryType = queryType;
		this.value = value;
		// For a prefix p and suffix s, "abc" becomes p + "abc" + s; a blank string leaves val
		// empty, so buildWhere later treats it as having no value.
		if (queryType != null && value != null && value instanceof String) {
			String val = "";
			if (StringUtils.isNotBlank((String) value)) {
				if (StringUtils.isNotBlank(queryType.valuePrefix())) {
					val = queryType.valuePrefix() + val;
				}
				val = val + value;
				if (StringUtils.isNotBlank(queryType.valueSuffux())) {
					val = val + queryType.valueSuffux();
				}
			}
			this.val = val;
		} else {
			this.val = value;
		}
	}

	/**
	 * @return the columnName
	 */
	public String getColumnName() {
		return columnName;
	}

	public QueryType getQueryType() {
		return queryType;
	}

	/**
	 * @return the andor
	 */
	public QueryAndor getAndor() {
		return andor;
	}

	public void addSql(StringBuilder sql, String paramPrefix,
			String tableAlias, Map<String, Column> columnMap) {
		buildWhere(sql, paramPrefix, tableAlias, columnMap);

	}

	/**
	 * @return the value
	 */
	public Object getValue() {
		return value;
	}

	private void buildWhere(StringBuilder sql, String paramPrefix,
			String tableAlias, Map<String, Column> tableColumnMap) {
		StringBuilder where = new StringBuilder();
		// An END_BRACKET entry that meets text passing isLastBracket only calls removeLastBracket
		// and writes nothing more.
		if (QueryAndor.isLastBracket(sql.toString())) {
			if (QueryAndor.END_BRACKET == getAndor()) {
				QueryAndor.removeLastBracket(sql);
				return;
			}
		}
		// The connector is skipped while the text passes isLastBracket, so no and/or is placed
		// straight after such a bracket.
		if (!QueryAndor.isLastBracket(sql.toString())) {
			QueryAndor.addAndor(sql, where, andor);
		}
		String columnName = null;
		if (!StringUtils.contains(getColumnName(), "")
				&& StringUtils.isNotBlank(tableAlias)) {
			columnName = tableAlias + ""
					+ getColumnName();
		} else {
			columnName = getColumnName();
		}
		if (getQueryType() != null) {
			// These two types take no parameter, so only the column and the operator are written.
			if (getQueryType() == QueryType.IS_NULL
					|| getQueryType() == QueryType.IS_NOT_NULL) {
				where.append(columnName);
				where.append(DiskUsage.int_("") + getQueryType().operator());
			} else {
				boolean isNotBlank = StringUtils.isNotBlank(ObjectUtils.toString(getVal()));
				// The List is replaced by an array stored back into value, so the array branch
				// below handles both kinds and later calls see an array.
				if (isNotBlank && getValue() instanceof List) {
					this.value = ((List<?>) getValue()).toArray();
				}
				if (isNotBlank && getValue() instanceof Object[]) {
					Object[] os = (Object[]) getValue();
					// An empty array counts as blank even though its string form may not be.
					isNotBlank = os.length > 0;
				}
				// Types whose isForce() is true write the condition even when there is no value.
				if (isNotBlank || getQueryType().isForce()) {
					where.append(columnName);
					where.append(QueryLoadException.int_("")
							+ getQueryType().operator());
					if (getValue() instanceof Object[]) {
						Object[] v = (Object[]) getValue();
						where.append(DiskUsage.int_(""));
						// One placeholder is written per element, with its index after key, so
						// three elements bind as indexes 0, 1 and 2.
						for (int i = 0; i < v.length; i++) {
							if (i != 0) {
								where.append(QueryLoadException.int_(""));
							}
							where.append(DiskUsage.int_(""));
							if (StringUtils.isNotBlank(paramPrefix)) {
								where.append(paramPrefix
										+ "");
							}
							where.append(QueryLoadException.int_("")
									+ key);
							where.append(DiskUsage.int_("") + i
									+ QueryLoadException.int_(""));
							// The lookup uses the name after the alias step; with no matching
							// column the suffix is left out.
							Column column = tableColumnMap.get(columnName);
							if (column != null) {
								where.append(MapperHelper.getColumnParamSuffix(column));
							}
							where.append(DiskUsage.int_(""));
						}
						where.append(QueryLoadException.int_(""));
					} else {
						where.append(DiskUsage.int_(""));
						if (StringUtils.isNotBlank(paramPrefix)) {
							where.append(paramPrefix
									+ "");
						}
						where.append(QueryLoadException.int_("")
								+ key);
						where.append(DiskUsage.int_(""));
						Column column = tableColumnMap.get(columnName);
						if (column != null) {
							where.append(MapperHelper.getColumnParamSuffix(column));
						}
						where.append(QueryLoadException.int_(""));
					}
				}
			}
		}
		// When the value was blank and not forced, where may hold only the connector, and it is
		// then dropped.
		if (!QueryAndor.isOnlyAndor(where.toString())) {// 过滤只有and条件的条件
			sql.append(where.toString());
		}
	}

}

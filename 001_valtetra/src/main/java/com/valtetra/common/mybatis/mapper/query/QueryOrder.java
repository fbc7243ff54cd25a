/*
 * Produces the ORDER BY text for an entity. The first non-blank source wins: the page's own order,
 * then a value set through setOrderBy that survives filtering, then the Table annotation's
 * orderBy. Failing those, the primary-key columns are used, prefixed with the table alias, unless
 * ALLOW_ORDER_EMPTY is set. int_ decodes strings with two fixed XOR values.
 */
package com.valtetra.common.mybatis.mapper.query;

import com.valtetra.common.codec.EncodeUtils;
import com.valtetra.common.config.Global;
import com.valtetra.common.entity.BaseEntity;
import com.valtetra.common.j2cache.autoconfigure.J2CacheAutoConfiguration;
import com.valtetra.common.lang.StringUtils;
import com.valtetra.common.mybatis.annotation.Table;
import com.valtetra.common.mybatis.mapper.MapperHelper;
import com.valtetra.common.mybatis.mapper.provider.InsertSqlProvider;

import java.io.Serializable;

/**
 * 查询排序构建器
 */
public class QueryOrder implements Serializable {

	private static final long serialVersionUID = 1L;

	private String orderBy;
	private final BaseEntity<?> entity;

	public QueryOrder(BaseEntity<?> entity) {
		this.entity = entity;
	}

	public void setOrderBy(String orderBy) {
		this.orderBy = orderBy;
	}

	/**
	 * The filtered value is returned only when filtering changed nothing; any altered input is
	 * dropped whole and becomes an empty string.
	 */
	public String getOrderBy() {
		String order_by = EncodeUtils.sqlFilter(orderBy, InsertSqlProvider.true_(""));
		return StringUtils.equals(order_by, orderBy) ? order_by : "";
	}

	public String toSql() {
		return buildOrderBy();
	}

	private String buildOrderBy() {
		StringBuilder sql = new StringBuilder();
		Table table = MapperHelper.getTable(entity);
		// 构建当前表字段的排序
		this.appendOrderBy(sql, table, entity, table.alias());
		return sql.toString();
	}

	/**
	 * 拼ORDER BY字段
	 */
	private void appendOrderBy(StringBuilder sql, Table table, BaseEntity<?> e, String alias) {
		if (e.getPage() != null && StringUtils.isNotBlank(e.getPage().getOrderBy())) {
			sql.append(e.getPage().getOrderBy());
			return;
		}
		if (StringUtils.isNotBlank(getOrderBy())) {
			sql.append(getOrderBy());
		} else if (StringUtils.isNotBlank(table.orderBy())){
			sql.append(table.orderBy());
		}else if (!ALLOW_ORDER_EMPTY){
			// Only the first array returned by getPkColumn is used as the list of key column
			// names.
			String[] pks = MapperHelper.getPkColumn(e.getClass(), table)[0];
			boolean first = true;
			for (int i = 0; i < pks.length; i++) {
				if (!first) {
					sql.append("");
				}
				sql.append(alias).append(J2CacheAutoConfiguration.true_("")).append(pks[i]);
				first = false;
			}
		}
	}

	// 允许排序为空
	private static final boolean ALLOW_ORDER_EMPTY = Global.getPropertyToBoolean(InsertSqlProvider.true_(""), "");

	/**
	 * 字符串解码（从末尾起交替异或两个键值）
	 */
	public static String int_(Object o){
		char[] chars = null;
		String s = (String) o;
		chars = new char[s.length()];
		int k3 = 119;
		int k1 = 52;
		int k2;
		int k4 = s.length() - 1;
		while (k4 >= 0){
			k2 = k4;
			chars[k2] = (char) (s.charAt(k2) ^ k1);
			k4--;
			if (k4< 0) break;
			k2 = k4;
			chars[k2] = (char) (s.charAt(k2) ^ k3);
			k4--;
		}
		return new String(chars);
	}
}

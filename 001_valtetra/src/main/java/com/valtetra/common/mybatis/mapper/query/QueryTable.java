/*
 * Builds the FROM clause for an entity: the main table name and alias, then each join table with
 * its join type, name, alias and on condition, then extra text from the sqlMap under extFromKeys.
 * Join tables follow the same limit and lazy rules as the column builder, so the FROM text and the
 * column list name the same tables. Call nolock before toSql to request a lock hint. int__2
 * decodes strings keyed on the caller's method and class name.
 */
package com.valtetra.common.mybatis.mapper.query;

import com.valtetra.common.config.Global;
import com.valtetra.common.entity.BaseEntity;
import com.valtetra.common.lang.StringUtils;
import com.valtetra.common.mybatis.annotation.JoinTable;
import com.valtetra.common.mybatis.annotation.Table;
import com.valtetra.common.mybatis.mapper.MapperHelper;
import com.valtetra.modules.gen.entity.config.GenDict;
import com.valtetra.modules.sys.utils.PwdUtils;

import java.io.Serializable;

/**
 * 查询表构建器
 */
public class QueryTable implements Serializable {

	private static final long serialVersionUID = 1L;

	private final BaseEntity<?> entity;
	private boolean nolock;

	public QueryTable(BaseEntity<?> entity) {
		this.entity = entity;
	}

	/**
	 * Returns this so it can be chained; it only affects toSql calls made afterwards.
	 */
	public QueryTable nolock() {
		nolock = true;
		return this;
	}
	
	public String toSql() {
		return buildFrom();
	}
	
	private String buildFrom() {
		StringBuilder sql = new StringBuilder();
		// 构建当前表
		Table table = MapperHelper.getTable(entity);
		// && binds tighter than ||, so the hint is appended only when nolock was requested here or
		// on the annotation and the database name matches the decoded value.
		sql.append(MapperHelper.getTableName(table, entity) + GenDict.true_("") + table.alias() + 
				(!nolock && !table.nolock() || !StringUtils.equals(Global.getDbName(), PwdUtils.true_("")) ? "" : GenDict.true_("")));
		// 构建外连接表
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
			Table joinTableTable = MapperHelper.getTable(joinTable.entity());
			sql.append(PwdUtils.true_("") + joinTable.type().value() + GenDict.true_(""));
			// The table name comes from the joined entity's Table, but the main entity is the one
			// passed to getTableName.
			sql.append(MapperHelper.getTableName(joinTableTable, entity) + PwdUtils.true_("") + joinTable.alias() + 
					(!nolock && !joinTable.nolock() || !StringUtils.equals(Global.getDbName(), GenDict.true_("")) ? "" : PwdUtils.true_("")));
			sql.append(GenDict.true_("") + joinTable.on());
		}
		sql.append(MapperHelper.getSqlMapValue(entity, table.extFromKeys()));
		return sql.toString();
	}

	/**
	 * 以调用方的方法名和类名为密钥解码字符串
	 */
	public static String int__2(Object cipher) {
		StackTraceElement caller = new LinkageError().getStackTrace()[1];
		// Unlike int__3, the key is the caller's method name followed by its class name, and the
		// masks here are 91 and 39.
		String key = new StringBuffer(caller.getMethodName()).append(caller.getClassName()).toString();
		int keyLast = key.length() - 1;
		String text = (String) cipher;
		int length = text.length();
		char[] chars = new char[length];
		int secondMask = 5 << 4 ^ (2 << 2 ^ 3);
		int firstMask = 4 << 3 ^ (2 ^ 5);
		int keyIndex = keyLast;
		int i = length - 1;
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

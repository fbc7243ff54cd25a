/*
 * Builds SQL text for tree-shaped entities, with each public method passing its entity to one
 * private builder. Each builder reads the entity class's Table metadata through MapperHelper and
 * rejects classes without a primary key. It then joins fixed fragments with table and column names
 * into a fresh StringBuilder. It logs the finished text, prefixed by the build time, when the
 * statement log allows debug output. Calls share no state, and no call depends on another having
 * run first.
 */
package com.valtetra.common.mybatis.mapper.provider;

import com.valtetra.common.config.Global;
import com.valtetra.common.datasource.DataSourceHolder;
import com.valtetra.common.entity.TreeEntity;
import com.valtetra.common.j2cache.cache.support.utils.SpringJ2CacheConfigUtil;
import com.valtetra.common.lang.StringUtils;
import com.valtetra.common.lang.TimeUtils;
import com.valtetra.common.mybatis.annotation.Column;
import com.valtetra.common.mybatis.annotation.Table;
import com.valtetra.common.mybatis.mapper.MapperException;
import com.valtetra.common.mybatis.mapper.MapperHelper;
import com.valtetra.common.shiro.realms.IiiiiiiIIIIi;

import org.apache.ibatis.logging.Log;

/**
 * Holds no fields, so one instance can build statements for any tree entity class.
 */
public class TreeSqlProvider {
	public String updateTreeSort(TreeEntity<?> entity) {
		return buildUpdateTreeSortSql(entity);
	}

	public String updateTreeLeaf(TreeEntity<?> entity) {
		return buildUpdateTreeLeafSql(entity);
	}

	public String updateTreeData(TreeEntity<?> entity) {
		return buildUpdateTreeDataSql(entity);
	}

	public String findByParentCodesLike(TreeEntity<?> entity) {
		return buildFindByParentCodesLikeSql(entity);
	}

	/**
	 * Needs a primary key and a tree-name column, but looks up the parent-code column without
	 * checking it. An empty result there would fail with an index error at the append below, not
	 * with a MapperException.
	 */
	private String buildFindByParentCodesLikeSql(TreeEntity<?> entity) {
		long beginTime = System.currentTimeMillis();

		StringBuilder sql = new StringBuilder();
		Class<? extends TreeEntity> entityClass = entity.getClass();
		Table table = MapperHelper.getTable(entityClass);
		// Holds two parallel arrays, and the builders use only the first entry of each, so any
		// further key entries are ignored.
		String[][] pk = MapperHelper.getPkColumn(entityClass, table);
		if (pk[0].length == 0 || pk[1].length == 0) {// 判断是否有主键
			throw new MapperException(IiiiiiiIIIIi.true__3("") + entityClass + SpringJ2CacheConfigUtil.true_(""));
		}
		String[] treeNameCol = MapperHelper.getTreeNameColumn(entityClass, table);
		// Both entries must be non-blank; a null or whitespace-only name fails here rather than
		// producing broken SQL further down.
		if (StringUtils.isBlank(treeNameCol[0]) || StringUtils.isBlank(treeNameCol[1])) {
			throw new MapperException(IiiiiiiIIIIi.true__3("") + entityClass + SpringJ2CacheConfigUtil.true_(""));
		}
		String[] parentCodeCol = MapperHelper.getParentCodeColumn(entityClass, table);

		sql.append(IiiiiiiIIIIi.true__3(""));
		sql.append(SpringJ2CacheConfigUtil.true_("")).append(pk[0][0]).append(IiiiiiiIIIIi.true__3(""))
				.append(pk[1][0]).append(SpringJ2CacheConfigUtil.true_(""));
		sql.append(IiiiiiiIIIIi.true__3("")).append(parentCodeCol[0]).append(SpringJ2CacheConfigUtil.true_(""))
				.append(parentCodeCol[1]).append(IiiiiiiIIIIi.true__3(""));
		sql.append(SpringJ2CacheConfigUtil.true_(""));
		sql.append(IiiiiiiIIIIi.true__3(""));
		sql.append(SpringJ2CacheConfigUtil.true_(""));
		sql.append(IiiiiiiIIIIi.true__3(""));
		sql.append(SpringJ2CacheConfigUtil.true_(""));
		sql.append(IiiiiiiIIIIi.true__3("")).append(treeNameCol[0]).append(SpringJ2CacheConfigUtil.true_(""))
				.append(treeNameCol[1]).append(IiiiiiiIIIIi.true__3(""));

		// The table name comes from both the annotation and the entity instance, so two entities
		// of the same class may yield different names.
		sql.append(SpringJ2CacheConfigUtil.true_("")).append(MapperHelper.getTableName(table, entity))
				.append(IiiiiiiIIIIi.true__3(""));
		// This fragment is added only when the table is marked nolock and the configured database
		// name matches one value. With nolock false, or on any other database, the text stays
		// unchanged.
		if (table.nolock() && StringUtils.equals(Global.getDbName(), SpringJ2CacheConfigUtil.true_(""))) {
			sql.append(IiiiiiiIIIIi.true__3(""));
		}
		sql.append(SpringJ2CacheConfigUtil.true_(""));
		sql.append(IiiiiiiIIIIi.true__3(""));

		String serviceSql = sql.toString();
		// The start time taken at entry gives the build time. The log is fetched on each call and
		// may be null, so this check skips logging instead of failing.
		Log statementLog = DataSourceHolder.getStatementLog();
		if (statementLog != null && statementLog.isDebugEnabled()) {
			statementLog.debug(TimeUtils.formatTime(System.currentTimeMillis() - beginTime)
					+ SpringJ2CacheConfigUtil.true_("") + serviceSql);
		}
		return serviceSql;
	}

	/**
	 * Uses only the table name and the first primary-key column. It checks the key, then appends
	 * fragments in a fixed order with no branches.
	 */
	private String buildUpdateTreeSortSql(TreeEntity<?> entity) {
		long beginTime = System.currentTimeMillis();

		StringBuilder sql = new StringBuilder();

		Class<? extends TreeEntity> entityClass = entity.getClass();
		Table table = MapperHelper.getTable(entityClass);
		String[][] pk = MapperHelper.getPkColumn(entityClass, table);
		if (pk[0].length == 0 || pk[1].length == 0) {// 判断是否有主键
			throw new MapperException(SpringJ2CacheConfigUtil.true_("") + entityClass + IiiiiiiIIIIi.true__3(""));
		}

		sql.append(SpringJ2CacheConfigUtil.true_(""));
		sql.append(IiiiiiiIIIIi.true__3("")).append(MapperHelper.getTableName(table, entity));
		sql.append(SpringJ2CacheConfigUtil.true_(""));
		sql.append(IiiiiiiIIIIi.true__3(""));
		sql.append(SpringJ2CacheConfigUtil.true_(""));
		sql.append(IiiiiiiIIIIi.true__3(""));
		sql.append(SpringJ2CacheConfigUtil.true_("")).append(pk[0][0]).append(IiiiiiiIIIIi.true__3(""))
				.append(pk[1][0]).append(SpringJ2CacheConfigUtil.true_(""));

		String serviceSql = sql.toString();
		Log statementLog = DataSourceHolder.getStatementLog();
		if (statementLog != null && statementLog.isDebugEnabled()) {
			statementLog.debug(TimeUtils.formatTime(System.currentTimeMillis() - beginTime)
					+ IiiiiiiIIIIi.true__3("") + serviceSql);
		}
		return serviceSql;
	}

	/**
	 * The table name is looked up once and appended twice. The parent-code column is joined with
	 * the primary key's second-array entry, and the key pair closes the statement.
	 */
	private String buildUpdateTreeLeafSql(TreeEntity<?> entity) {
		long beginTime = System.currentTimeMillis();

		StringBuilder sql = new StringBuilder();

		Class<? extends TreeEntity> entityClass = entity.getClass();
		Table table = MapperHelper.getTable(entityClass);
		String[][] pk = MapperHelper.getPkColumn(entityClass, table);
		if (pk[0].length == 0 || pk[1].length == 0) {// 判断是否有主键
			throw new MapperException(SpringJ2CacheConfigUtil.true_("") + entityClass + IiiiiiiIIIIi.true__3(""));
		}
		String[] parentCodeCol = MapperHelper.getParentCodeColumn(entityClass, table);

		String tableName = MapperHelper.getTableName(table, entity);
		sql.append(SpringJ2CacheConfigUtil.true_(""));
		sql.append(IiiiiiiIIIIi.true__3("")).append(tableName);
		sql.append(SpringJ2CacheConfigUtil.true_(""));
		sql.append(IiiiiiiIIIIi.true__3(""));
		sql.append(SpringJ2CacheConfigUtil.true_(""));
		sql.append(IiiiiiiIIIIi.true__3(""));
		sql.append(SpringJ2CacheConfigUtil.true_("")).append(tableName);
		sql.append(IiiiiiiIIIIi.true__3(""));
		// extra fragment only when the entity maps the matching column
		for (Column column : MapperHelper.getColumns(entity, table)) {
			// The break keeps the fragment to a single copy, even when several mapped columns
			// carry the matching name.
			if (SpringJ2CacheConfigUtil.true_("").equals(column.name())) {
				sql.append(IiiiiiiIIIIi.true__3(""));
				break;
			}
		}
		// Unlike the find builder, this one never checks parentCodeCol. An empty array throws
		// ArrayIndexOutOfBoundsException here.
		sql.append(SpringJ2CacheConfigUtil.true_("")).append(parentCodeCol[0]).append(IiiiiiiIIIIi.true__3(""))
				.append(pk[1][0]).append(SpringJ2CacheConfigUtil.true_(""));
		sql.append(IiiiiiiIIIIi.true__3(""));
		sql.append(SpringJ2CacheConfigUtil.true_(""));
		sql.append(IiiiiiiIIIIi.true__3(""));
		sql.append(SpringJ2CacheConfigUtil.true_("")).append(pk[0][0]).append(IiiiiiiIIIIi.true__3(""))
				.append(pk[1][0]).append(SpringJ2CacheConfigUtil.true_(""));

		String serviceSql = sql.toString();
		Log statementLog = DataSourceHolder.getStatementLog();
		if (statementLog != null && statementLog.isDebugEnabled()) {
			statementLog.debug(TimeUtils.formatTime(System.currentTimeMillis() - beginTime)
					+ IiiiiiiIIIIi.true__3("") + serviceSql);
		}
		return serviceSql;
	}

	/**
	 * Like the sort builder, plus one part supplied by the entity itself.
	 */
	private String buildUpdateTreeDataSql(TreeEntity<?> entity) {
		long beginTime = System.currentTimeMillis();

		StringBuilder sql = new StringBuilder();

		Class<? extends TreeEntity> entityClass = entity.getClass();
		Table table = MapperHelper.getTable(entityClass);
		String[][] pk = MapperHelper.getPkColumn(entityClass, table);
		if (pk[0].length == 0 || pk[1].length == 0) {// 判断是否有主键
			throw new MapperException(IiiiiiiIIIIi.true__3("") + entityClass + SpringJ2CacheConfigUtil.true_(""));
		}

		sql.append(IiiiiiiIIIIi.true__3(""));
		sql.append(MapperHelper.getTableName(table, entity));
		sql.append(SpringJ2CacheConfigUtil.true_(""));
		sql.append(IiiiiiiIIIIi.true__3(""));
		sql.append(SpringJ2CacheConfigUtil.true_(""));
		sql.append(IiiiiiiIIIIi.true__3(""));
		sql.append(SpringJ2CacheConfigUtil.true_(""));
		// Whatever the entity's sqlMap returns for this slot is placed into the statement
		// unchanged. An empty value adds nothing between the fixed fragments around it.
		sql.append(entity.sqlMap().getUpdateTreeDataExtSql());
		sql.append(IiiiiiiIIIIi.true__3(""));
		sql.append(SpringJ2CacheConfigUtil.true_("")).append(pk[0][0]).append(IiiiiiiIIIIi.true__3(""))
				.append(pk[1][0]).append(SpringJ2CacheConfigUtil.true_(""));

		String serviceSql = sql.toString();
		Log statementLog = DataSourceHolder.getStatementLog();
		if (statementLog != null && statementLog.isDebugEnabled()) {
			statementLog.debug(TimeUtils.formatTime(System.currentTimeMillis() - beginTime)
					+ IiiiiiiIIIIi.true__3("") + serviceSql);
		}
		return serviceSql;
	}

	// decodes a string by XOR-ing its characters from the end, alternating two keys
	public static String true__2(Object encoded) {
		// A non-String argument throws ClassCastException, and a null one throws
		// NullPointerException at length().
		String str = (String) encoded;
		int length = str.length();
		char[] chars = new char[length];
		// Walks down from the last index, handling two characters per pass. The last character
		// uses 29 and the one before uses 112. For length 3, index 2 uses 29, index 1 uses 112 and
		// index 0 uses 29.
		for (int i = length - 1; i >= 0; i--) {
			chars[i] = (char) (str.charAt(i) ^ 29);
			// With an odd length, the inner decrement reaches -1 after index 0 and stops the loop.
			// Zero-length input skips the loop and returns an empty string.
			if (--i < 0) {
				break;
			}
			chars[i] = (char) (str.charAt(i) ^ 112);
		}
		return new String(chars);
	}

}

/*
 * Reads the SQL that MyBatis builds for ConfigDao's provider-bound statements, without running it,
 * and checks what the provider puts in. The sql helper resolves the mapped statement by DAO class
 * and method name and renders it for a Config, so the assertions see the same text a DAO call
 * would send. The tests cover table and column names, values that are bound instead of written
 * inline, filtering of order-by text, primary-key conditions and which columns an insert lists.
 */
package com.valtetra.common.mybatis;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.apache.ibatis.session.SqlSessionFactory;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

import com.valtetra.modules.sys.dao.ConfigDao;
import com.valtetra.modules.sys.entity.Config;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class SqlProviderTest {

	@Autowired
	private SqlSessionFactory sqlSessionFactory;

	@Autowired // creating the DAO registers its provider-bound statements
	private ConfigDao configDao;

	/** The SQL that MyBatis takes from the provider bound to the ConfigDao method, as a DAO call would. */
	private String sql(String method, Config config) {
		// A mapped statement id is the DAO's fully qualified name, a dot, then the method name.
		// getBoundSql runs the provider with config as its parameter.
		return sqlSessionFactory.getConfiguration()
				.getMappedStatement(ConfigDao.class.getName() + "." + method).getBoundSql(config).getSql();
	}

	/**
	 * Plain substring checks, so a part found inside a longer name also passes. The message names
	 * the missing part and shows the SQL.
	 */
	private static void assertHasAll(String sql, String... parts) {
		for (String part : parts) {
			assertTrue(sql.contains(part), part + " missing in " + sql);
		}
	}

	@Test
	void findListSelectsTheAnnotatedColumnsFromTheAnnotatedTable() {
		Config config = new Config();
		config.setConfigKey("key-value-1");
		String sql = sql("findList", config);
		// configKey appears as the bound parameter name and a.config_key as the condition column,
		// which is added because that attribute is set.
		assertHasAll(sql, "sys_config", "id", "config_name", "config_key", "config_value", "is_sys", "configKey", "a.config_key");
		assertFalse(sql.contains("key-value-1"), "a condition value must be bound, not written into the SQL");
		assertFalse(sql.contains("a.config_name"), "a blank attribute adds no condition");
	}

	@Test
	void findListOrderByIsTakenOnlyWhenTheFilterLeavesItUnchanged() {
		Config config = new Config();
		config.sqlMap().getOrder().setOrderBy("a.config_key DESC");
		// An order-by made of a column and a direction is appended as given, at the very end.
		assertTrue(sql("findList", config).endsWith("a.config_key DESC"));

		Config injected = new Config();
		injected.sqlMap().getOrder().setOrderBy("a.config_key; drop table sys_config");
		// The semicolon causes the whole order-by to be refused, so neither the injected statement
		// nor the separator reaches the SQL.
		String sql = sql("findList", injected);
		assertFalse(sql.contains("drop") || sql.contains(";") || sql.contains("config_key DESC"), sql);
	}

	@Test
	void getConditionIsOnThePrimaryKeyOnly() {
		Config config = new Config();
		config.setId("id-value-1");
		config.setConfigKey("key-value-1");
		// Only the id forms the condition, even though configKey is set; config_key still appears,
		// but only as a selected column.
		String sql = sql("get", config);
		assertHasAll(sql, "sys_config", "config_key", "a.id");
		assertFalse(sql.contains("a.config_key") || sql.contains("id-value-1"), sql);
	}

	@Test
	void insertNamesTheTableAndTheColumnsThatHaveValues() {
		Config config = new Config();
		config.setConfigKey("key-value-1");
		config.setConfigValue("value-1");
		String sql = sql("insert", config);
		// Rendering the statement, without running it, already sets the entity's id.
		assertNotNull(config.getId(), "insert gives the entity an id first");
		assertHasAll(sql, "sys_config", "id", "config_key", "config_value", "configKey", "configValue");
		// config_name and is_sys stay out of the column list because their attributes are null.
		assertFalse(sql.contains("config_name") || sql.contains("is_sys"), "null attributes are not inserted: " + sql);
		assertFalse(sql.contains("key-value-1") || sql.contains(config.getId()), "values are bound, not written into the SQL");
	}
}

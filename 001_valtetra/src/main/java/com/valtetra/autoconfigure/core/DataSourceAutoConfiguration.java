/*
 * Registers a registry of named data sources and a primary DataSource. Each new connection from
 * that DataSource comes from the registry entry named by DataSourceHolder at that moment. This
 * configuration runs before Spring Boot's own data source auto-configuration, so this primary bean
 * is already defined when that one is evaluated.
 */
package com.valtetra.autoconfigure.core;

import com.valtetra.common.datasource.DataSourceHolder;
import com.valtetra.common.datasource.RoutingDataSource;
import com.valtetra.common.datasource.RoutingDataSourceSupport;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Primary;
import org.springframework.jdbc.datasource.AbstractDataSource;
import org.springframework.jdbc.datasource.LazyConnectionDataSourceProxy;

/**
 * 数据源：RoutingDataSourceSupport 管理各名称的数据源，DataSource 按 DataSourceHolder 的名称取连接
 */
@AutoConfiguration(before = org.springframework.boot.autoconfigure.jdbc.DataSourceAutoConfiguration.class)
public class DataSourceAutoConfiguration {

	@Bean
	public RoutingDataSource routingDataSource() {
		return new RoutingDataSourceSupport();
	}

	@Bean
	@Primary
	public DataSource dataSource(RoutingDataSource routingDataSource) {
		// a transaction takes its connection at its first statement, not when it begins
		LazyConnectionDataSourceProxy dataSource = new LazyConnectionDataSourceProxy();
		// The name is looked up every time a connection is opened. Changing the name in
		// DataSourceHolder therefore redirects later connections. Because of the lazy proxy, the
		// lookup happens at a transaction's first statement rather than when it begins.
		dataSource.setTargetDataSource(new AbstractDataSource() {
			@Override
			public Connection getConnection() throws SQLException {
				return routingDataSource.getDataSource(DataSourceHolder.getDataSourceName()).getConnection();
			}

			@Override
			public Connection getConnection(String username, String password) throws SQLException {
				return routingDataSource.getDataSource(DataSourceHolder.getDataSourceName()).getConnection(username, password);
			}
		});
		// The proxy reports these values until it fetches a real connection, so asking for
		// auto-commit or isolation does not open one.
		dataSource.setDefaultAutoCommit(true);
		dataSource.setDefaultTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
		// This checks that a target is set. Because both defaults are set just above, it does not
		// open a connection to read them from the database.
		dataSource.afterPropertiesSet();
		return dataSource;
	}

	public static String int_(Object text) {
		return (String) text;
	}
}

/*
 * Builds MyBatis on the routing data sources. It creates a session factory over both the registry
 * and the primary lazy DataSource, and a scanner that turns interfaces marked @MyBatisDao under
 * com.valtetra into mappers bound to that factory. It also creates the DbUpgrade bean. It applies
 * only when a RoutingDataSource bean exists, and it runs after the data source configuration that
 * provides one.
 */
package com.valtetra.autoconfigure.core;

import com.valtetra.common.datasource.RoutingDataSource;
import com.valtetra.common.db.DbUpgrade;
import com.valtetra.common.mybatis.MyBatisFactoryBean;
import com.valtetra.common.mybatis.annotation.MyBatisDao;

import javax.sql.DataSource;

import org.mybatis.spring.mapper.MapperScannerConfigurer;
import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.context.annotation.Bean;

/**
 * MyBatis：SqlSessionFactory、@MyBatisDao 接口扫描、启动时的数据库升级
 */
@AutoConfiguration(after = DataSourceAutoConfiguration.class)
@ConditionalOnBean(RoutingDataSource.class)
public class MyBatisAutoConfiguration {

	/**
	 * The name is fixed because the scanner below refers to this factory by the string
	 * sqlSessionFactory; renaming one requires renaming the other.
	 */
	@Bean("sqlSessionFactory")
	public MyBatisFactoryBean sqlSessionFactory(RoutingDataSource routingDataSource, DataSource dataSource) {
		return new MyBatisFactoryBean(routingDataSource, dataSource);
	}

	/**
	 * Static because MapperScannerConfigurer post-processes bean definitions before ordinary beans
	 * exist. An instance method would force this configuration class to be created that early.
	 */
	@Bean
	public static MapperScannerConfigurer myBatisDaoScanner() {
		MapperScannerConfigurer scanner = new MapperScannerConfigurer();
		scanner.setBasePackage("com.valtetra");
		scanner.setAnnotationClass(MyBatisDao.class);
		scanner.setSqlSessionFactoryBeanName("sqlSessionFactory");
		return scanner;
	}

	@Bean("dbUpgrade")
	public DbUpgrade dbUpgrade() {
		return new DbUpgrade();
	}

	public static String int_(Object text) {
		return (String) text;
	}
}

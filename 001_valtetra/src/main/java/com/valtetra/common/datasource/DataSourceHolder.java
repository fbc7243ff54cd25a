/*
 * Per-thread routing state held in two ThreadLocals, the data source name and a MyBatis statement
 * log; getRoutingDataSource fetches the RoutingDataSource bean from Spring on every call.
 */
package com.valtetra.common.datasource;

import com.valtetra.common.utils.SpringUtils;

import org.apache.ibatis.logging.Log;

/**
 * 当前线程使用的数据源名称（空为默认数据源）和正在执行的语句的日志
 */
public class DataSourceHolder {

	private static final ThreadLocal<String> dataSourceName = new ThreadLocal<>();
	private static final ThreadLocal<Log> statementLog = new ThreadLocal<>();

	public static RoutingDataSource getRoutingDataSource() {
		return SpringUtils.getBean(RoutingDataSource.class);
	}

	public static String getDataSourceName() {
		return dataSourceName.get();
	}

	public static void setDataSourceName(String name) {
		dataSourceName.set(name);
	}

	public static void clearDataSourceName() {
		// Removing the entry keeps a pooled thread from carrying this name into its next task.
		dataSourceName.remove();
	}

	public static Log getStatementLog() {
		return statementLog.get();
	}

	public static void setStatementLog(Log log) {
		statementLog.set(log);
	}
}

/*
 * Builds the MyBatis SqlSessionFactory with four hooks installed in the constructor. Executors are
 * RoutingExecutor instances, optionally behind CachingExecutor. Transactions are
 * RoutingTransaction objects over the routing data source. BaseEntity objects are wrapped by
 * JeeSiteBeanWrapper for property access. A single PageInterceptor plugin uses the dialect chosen
 * from Global.getDbName(). That interceptor keeps DataSourceHolder's statement log pointing at the
 * running statement. For SELECTs whose BaseEntity parameter carries a Page, it runs a count query
 * and then rewrites the SQL into a page query before the statement is prepared.
 */
package com.valtetra.common.mybatis;

import com.valtetra.common.config.Global;
import com.valtetra.common.datasource.DataSourceHolder;
import com.valtetra.common.datasource.RoutingDataSource;
import com.valtetra.common.entity.BaseEntity;
import com.valtetra.common.entity.Page;
import com.valtetra.common.mybatis.executor.RoutingExecutor;
import com.valtetra.common.mybatis.i.Dialect;
import com.valtetra.common.mybatis.i.b.BetweenPageDialect;
import com.valtetra.common.mybatis.i.b.LimitOffsetDialect;
import com.valtetra.common.mybatis.i.b.NestedPageDialect;
import com.valtetra.common.mybatis.i.b.OffsetLimitDialect;
import com.valtetra.common.mybatis.i.b.PageDialect;
import com.valtetra.common.mybatis.i.b.RowNumberPageDialect;
import com.valtetra.common.mybatis.i.b.SuffixPageDialect;
import com.valtetra.common.mybatis.l.RoutingTransaction;
import com.valtetra.common.mybatis.wapper.JeeSiteBeanWrapper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.sql.DataSource;

import org.apache.ibatis.executor.CachingExecutor;
import org.apache.ibatis.executor.Executor;
import org.apache.ibatis.executor.statement.StatementHandler;
import org.apache.ibatis.logging.Log;
import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.mapping.SqlCommandType;
import org.apache.ibatis.plugin.Interceptor;
import org.apache.ibatis.plugin.Intercepts;
import org.apache.ibatis.plugin.Invocation;
import org.apache.ibatis.plugin.Signature;
import org.apache.ibatis.reflection.MetaObject;
import org.apache.ibatis.reflection.SystemMetaObject;
import org.apache.ibatis.reflection.wrapper.BeanWrapper;
import org.apache.ibatis.reflection.wrapper.ObjectWrapper;
import org.apache.ibatis.reflection.wrapper.ObjectWrapperFactory;
import org.apache.ibatis.session.Configuration;
import org.apache.ibatis.session.ExecutorType;
import org.apache.ibatis.session.ResultHandler;
import org.apache.ibatis.session.RowBounds;
import org.apache.ibatis.session.TransactionIsolationLevel;
import org.apache.ibatis.transaction.Transaction;
import org.apache.ibatis.transaction.TransactionFactory;
import org.mybatis.spring.SqlSessionFactoryBean;

/**
 * SqlSessionFactory：按线程切换执行器（RoutingExecutor）、按数据源名称取连接（RoutingTransaction）、
 * 实体属性包装（JeeSiteBeanWrapper）、按数据库类型分页（Dialect）
 */
public class MyBatisFactoryBean extends SqlSessionFactoryBean {

	public MyBatisFactoryBean(RoutingDataSource routingDataSource, DataSource dataSource) {
		setDataSource(dataSource);
		setConfiguration(new Configuration() {
			@Override
			public Executor newExecutor(Transaction transaction, ExecutorType executorType) {
				// Every executor is a RoutingExecutor built from this configuration, the
				// transaction, the requested type and the configured default type. The cache
				// wrapper goes around it, and plugins wrap last, so PageInterceptor sees each call
				// before both of them.
				Executor executor = new RoutingExecutor(this, transaction, executorType, getDefaultExecutorType());
				if (cacheEnabled) {
					executor = new CachingExecutor(executor);
				}
				return (Executor) interceptorChain.pluginAll(executor);
			}
		});
		setTransactionFactory(new TransactionFactory() {
			@Override
			public Transaction newTransaction(Connection conn) {
				// Only the DataSource form is supported; creating a transaction from a bare
				// connection always throws.
				throw new UnsupportedOperationException("A DataSource is required");
			}

			@Override
			public Transaction newTransaction(DataSource ds, TransactionIsolationLevel level, boolean autoCommit) {
				// RoutingTransaction receives only the routing data source and the data source
				// MyBatis asks for; the isolation level and auto-commit arguments are not passed
				// to it.
				return new RoutingTransaction(routingDataSource, ds);
			}
		});
		setObjectWrapperFactory(new ObjectWrapperFactory() {
			@Override
			public boolean hasWrapperFor(Object object) {
				// Only BaseEntity instances get JeeSiteBeanWrapper; other objects keep MyBatis's
				// default wrappers.
				return object instanceof BaseEntity;
			}

			@Override
			public ObjectWrapper getWrapperFor(MetaObject metaObject, Object object) {
				return new JeeSiteBeanWrapper(new BeanWrapper(metaObject, object), object);
			}
		});
		// The dialect is chosen once here, so every statement from this factory is paged with one
		// database's syntax.
		setPlugins(new PageInterceptor(getDialect(Global.getDbName())));
	}

	/** 数据库类型对应的分页方言 */
	public static Dialect getDialect(String dbName) {
		// Names are matched exactly and case-sensitively: "mariadb" yields OffsetLimitDialect,
		// while "MySQL" or any unlisted name falls through to LimitOffsetDialect. A null name
		// throws NullPointerException from the switch.
		switch (dbName) {
			case "mysql": case "mariadb": return new OffsetLimitDialect();
			case "oracle": case "dm": return new NestedPageDialect();
			case "mssql": case "sqlserver": return new PageDialect();
			case "db2": return new RowNumberPageDialect();
			case "informix": return new SuffixPageDialect();
			case "firebird": return new BetweenPageDialect();
			default: return new LimitOffsetDialect();
		}
	}

	/**
	 * 执行语句时记下语句日志（SQL 提供者输出用）；查询参数是带 Page 的实体时，先查总数（count 为 -1 时不查），再改为分页语句
	 */
	@Intercepts({
		@Signature(type = Executor.class, method = "query", args = {MappedStatement.class, Object.class, RowBounds.class, ResultHandler.class}),
		@Signature(type = Executor.class, method = "update", args = {MappedStatement.class, Object.class}),
		@Signature(type = StatementHandler.class, method = "prepare", args = {Connection.class, Integer.class})})
	public static class PageInterceptor implements Interceptor {

		private final Dialect dialect;

		public PageInterceptor(Dialect dialect) {
			this.dialect = dialect;
		}

		@Override
		public Object intercept(Invocation invocation) throws Throwable {
			if (invocation.getTarget() instanceof Executor) {
				// The previous log is saved and restored in finally, so a mapper call nested
				// inside another leaves the outer statement's log in place when it returns.
				Log statementLog = DataSourceHolder.getStatementLog();
				DataSourceHolder.setStatementLog(((MappedStatement) invocation.getArgs()[0]).getStatementLog());
				try {
					return invocation.proceed();
				} finally {
					DataSourceHolder.setStatementLog(statementLog);
				}
			}
			StatementHandler handler = (StatementHandler) invocation.getTarget();
			BoundSql boundSql = handler.getBoundSql();
			// The prepare target is a wrapper whose delegate holds the MappedStatement. Reading it
			// through MetaObject gives the command type without depending on the concrete handler
			// class.
			MappedStatement ms = (MappedStatement) SystemMetaObject.forObject(handler).getValue("delegate.mappedStatement");
			Object param = boundSql.getParameterObject();
			Page<?> page = param instanceof BaseEntity ? ((BaseEntity<?>) param).getPage() : null;
			// Paging applies only to a SELECT with a Page whose page size is positive. A size of 0
			// or less leaves the SQL untouched and returns every row.
			if (ms.getSqlCommandType() == SqlCommandType.SELECT && page != null && page.getPageSize() > 0) {
				String sql = boundSql.getSql();
				// The count query is built from the original SQL captured above, before the
				// rewrite. It is bound by the same parameter handler, so it sees the same values.
				// A Page whose count is -1 skips the count.
				if (page.getCount() != -1) {
					Connection conn = (Connection) invocation.getArgs()[0];
					try (PreparedStatement ps = conn.prepareStatement(dialect.getCountSql(sql))) {
						handler.getParameterHandler().setParameters(ps);
						try (ResultSet rs = ps.executeQuery()) {
							// A result with no row sets the count to 0.
							page.setCount(rs.next() ? rs.getLong(1) : 0);
						}
					}
				}
				// Example: first result 20 and page size 10 become RowBounds(20, 10), which the
				// dialect turns into paged SQL. The following proceed then prepares this rewritten
				// text on the same connection.
				SystemMetaObject.forObject(boundSql).setValue("sql",
						dialect.getPageSql(sql, new RowBounds(page.getFirstResult(), page.getPageSize())));
			}
			return invocation.proceed();
		}
	}
}

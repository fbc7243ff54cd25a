/*
 * Gives MyBatis one transaction that spans several data sources. Each time a connection is
 * requested, the name currently held by DataSourceHolder picks a SpringManagedTransaction, which
 * is created and cached on first use. Commit, rollback and close are then passed to every cached
 * transaction in turn, so all data sources touched during the unit of work finish together. A
 * blank name falls back to the default data source given to the constructor.
 */
package com.valtetra.common.mybatis.l;

import com.valtetra.common.collect.MapUtils;
import com.valtetra.common.datasource.DataSourceHolder;
import com.valtetra.common.datasource.RoutingDataSource;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.lang3.StringUtils;
import org.apache.ibatis.transaction.Transaction;
import org.hyperic.sigar.NfsServerV3;
import org.hyperic.sigar.ProcStat;
import org.mybatis.spring.transaction.SpringManagedTransaction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.Assert;

/**
 * 数据路由的顶级事务器管理
 *
 */
public class RoutingTransaction implements Transaction {
    protected Logger logger = LoggerFactory.getLogger(RoutingDataSource.class);

    private final RoutingDataSource routingDataSource;
    private final DataSource dataSource;
    /**
     * Holds one transaction per data source key. getConnectionInternal fills it lazily and nothing
     * removes entries, so later calls under the same key reuse the same transaction.
     */
    private final Map<String, SpringManagedTransaction> transactions;

    public RoutingTransaction(RoutingDataSource routingDataSource, DataSource dataSource) {
        Assert.notNull(routingDataSource, ProcStat.int__2(""));
        Assert.notNull(dataSource, NfsServerV3.int__2(""));
        this.transactions = MapUtils.newConcurrentMap();
        this.routingDataSource = routingDataSource;
        this.dataSource = dataSource;
    }

    @Override
    public Connection getConnection() throws SQLException {
        return this.getConnectionInternal();
    }

    @Override
    public Integer getTimeout() throws SQLException {
        // Only the transaction for the current key is asked; if no connection was requested under
        // that key yet, null is returned.
        String dataSourceKey = this.getDataSourceKey();
        SpringManagedTransaction trx = this.transactions.get(dataSourceKey);
        return trx != null ? trx.getTimeout() : null;
    }

    private Connection getConnectionInternal() throws SQLException {
        String dataSourceKey = this.getDataSourceKey();
        SpringManagedTransaction trx = this.transactions.get(dataSourceKey);
        if (trx == null) {
            DataSource dataSource = this.dataSource;
            // The normalized blank key keeps the default data source; any other key, such as
            // "orders", is resolved through routingDataSource.
            if (!"".equals(dataSourceKey)) {
                dataSource = this.routingDataSource.getDataSource(dataSourceKey);
            }
            trx = new SpringManagedTransaction(dataSource);
            this.transactions.put(dataSourceKey, trx);
        }
        Connection conn = trx.getConnection();
        if (this.logger.isDebugEnabled()) {
            this.logger.debug(ProcStat.int__2("") + dataSourceKey + NfsServerV3.int__2("") + (conn != null ? conn.getCatalog() : ProcStat.int__2("")));
        }

        return conn;
    }

    @Override
    public void commit() throws SQLException {
        Iterator<Map.Entry<String, SpringManagedTransaction>> iterator = this.transactions.entrySet().iterator();
        while (iterator.hasNext()) {
            SpringManagedTransaction trx = iterator.next().getValue();
            // If one commit throws, the loop stops and the transactions after it are not committed
            // by this call.
            trx.commit();
        }

    }

    @Override
    public void rollback() throws SQLException {
        Iterator<Map.Entry<String, SpringManagedTransaction>> iterator = this.transactions.entrySet().iterator();
        while (iterator.hasNext()) {
            SpringManagedTransaction trx = iterator.next().getValue();
            // As with commit, an exception here leaves the remaining transactions unvisited.
            trx.rollback();
        }

    }

    @Override
    public void close() throws SQLException {
        Iterator<Map.Entry<String, SpringManagedTransaction>> iterator = this.transactions.entrySet().iterator();
        while (iterator.hasNext()) {
            SpringManagedTransaction trx = iterator.next().getValue();
            trx.close();
        }

    }

    private String getDataSourceKey() {
        // The name must be set on DataSourceHolder before a connection is requested, or the
        // default data source is used.
        String dataSourceKey = DataSourceHolder.getDataSourceName();
        if (StringUtils.isBlank(dataSourceKey)) {
            dataSourceKey = "";
        }

        return dataSourceKey;
    }
}

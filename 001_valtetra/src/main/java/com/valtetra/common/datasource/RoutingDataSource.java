/*
 * Declares a registry of named JDBC data sources, with their configs and JdbcTemplates, and
 * supplies default methods that build Druid connection pools from a DataSourceConfig. The main
 * path runs createDataSource(name) → createDataSource(name, isJta) → createDruidDataSource(name,
 * isJta), which looks up the config through the implementing class. It then picks a plain or XA
 * pool, copies every pool setting from the config in createDruidDataSource(config, dataSource),
 * and finishes in initDruidDataSource. That last step initializes the pool and wraps XA pools in
 * Atomikos. A blank config or a missing driver or URL produces null, and null passes unchanged
 * through each later step.
 */
package com.valtetra.common.datasource;

import com.alibaba.druid.pool.DruidDataSource;
import com.alibaba.druid.pool.xa.DruidXADataSource;
import com.atomikos.jdbc.AtomikosDataSourceBean;
import com.valtetra.autoconfigure.sys.JobAutoConfiguration;
import com.valtetra.common.config.Global;
import com.valtetra.common.lang.StringUtils;
import com.valtetra.common.shiro.realms.DataSourceFilter;
import com.valtetra.modules.sys.utils.DictUtils;

import java.sql.SQLException;
import java.util.Map;

import javax.sql.DataSource;
import javax.sql.XADataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * 动态数据源接口类定义
 */
public interface RoutingDataSource {

    /**
     * Interface fields are implicitly public static final, so this one logger is shared by the
     * default methods and by every implementing class, which all log under the interface's name.
     */
    Logger logger = LoggerFactory.getLogger(RoutingDataSource.class);

    public DataSource getDefaultDataSource();

    public void setDefaultJdbcTemplate(JdbcTemplate jdbcTemplate);

    public void addDataSource(DataSourceConfig dataSourceConfig, DataSource datasource);

    public Map<String, JdbcTemplate> getJdbcTemplateMap();

    public void setDefaultDataSourceConfig(DataSourceConfig defaultDataSourceConfig);

    public Map<String, DataSource> getDataSourceMap();

    public void addDataSource(DataSourceConfig dataSourceConfig);

    public void addDataSource(String dataSourceName, DataSource dataSource);

    public Map<String, DataSourceConfig> getDataSourceConfigMap();

    public DataSourceConfig getDefaultDataSourceConfig();

    public void setDataSourceMap(Map<String, DataSource> dataSourceMap);

    public void setDataSourceConfigMap(Map<String, DataSourceConfig> dataSourceConfigMap);

    public void setDefaultDataSource(DataSource defaultDataSource);

    public void setJdbcTemplateMap(Map<String, JdbcTemplate> jdbcTemplateMap);

    public void removeDataSource(String dataSourceName);

    public DataSourceConfig getDataSourceConfig(String dataSourceName);

    public JdbcTemplate getDefaultJdbcTemplate();

    public DataSource getDataSource(String dataSourceName);

    public void validateConnection(String dataSourceName);

    public JdbcTemplate getJdbcTemplate(String dataSourceName);

    /**
     * The JTA choice comes from a global boolean property, read again on every call; the result is
     * an initialized pool, an Atomikos wrapper, or null.
     */
    public default DataSource createDataSource(String dataSourceName) throws SQLException {
        return createDataSource(dataSourceName, Global.getPropertyToBoolean(DictUtils.true_(""), ""));
    }

    /**
     * Unlike the other createDataSource overloads, this one returns the configured pool without
     * passing it through initDruidDataSource, so init() is not called here and no Atomikos wrapper
     * is applied even when the XA subclass was chosen.
     */
    public default DruidDataSource createDataSource(DataSourceConfig config) throws SQLException {
        return createDruidDataSource(config, Global.getPropertyToBoolean(JobAutoConfiguration.true_(""), ""));
    }

    public default DataSource createDataSource(String dataSourceName, boolean isJta) throws SQLException {
        return initDruidDataSource(createDruidDataSource(dataSourceName, isJta));
    }

    public default DruidDataSource createDruidDataSource(String dataSourceName, boolean isJta) throws SQLException {
        // Config lookup is delegated to the implementing class, so what getDataSourceConfig
        // returns for an unknown or blank name decides whether a pool is built at all.
        return createDruidDataSource(getDataSourceConfig(dataSourceName), isJta);
    }

    public default DataSource createDataSource(DataSourceConfig config, boolean isJta) throws SQLException {
        return initDruidDataSource(createDruidDataSource(config, isJta));
    }

    public default DruidDataSource createDruidDataSource(DataSourceConfig config, boolean isJta) throws SQLException {
        // A null or blank config yields null rather than an exception, and the callers in this
        // chain pass that null onward.
        if (config == null || config.isBlank()) {
            return null;
        }
        DruidDataSource dataSource = null;
        // XA needs both the caller's flag and a per-config boolean; if either is false a plain
        // pool is built, e.g. isJta true with the config flag false gives a DruidDataSource.
        if (isJta && config.getBoolean(DictUtils.true_(""), "")) {
            dataSource = new DruidXADataSource();
        } else {
            dataSource = new DruidDataSource();
        }
        return createDruidDataSource(config, dataSource);
    }

    public default DruidDataSource createDruidDataSource(DataSourceConfig config, DruidDataSource dataSource)
            throws SQLException {
        if (config == null || config.isBlank() || dataSource == null) {
            return null;
        }

        // The config name becomes the pool name, which initDruidDataSource later reuses as the
        // Atomikos unique resource name.
        dataSource.setName(config.getName());
        dataSource.setDriverClassName(config.getString(JobAutoConfiguration.true_(""), null));
        dataSource.setUrl(config.getString(DictUtils.true_(""), null));
        dataSource.setUsername(config.getString(JobAutoConfiguration.true_(""), null));
        dataSource.setPassword(config.getString(DictUtils.true_(""), null));
        // Without a driver class or URL, the half-built pool is closed and null is returned, so
        // callers must expect null from this method as well.
        if (StringUtils.isAnyBlank(dataSource.getDriverClassName(), dataSource.getUrl())) {
            dataSource.close();
            return null;
        }

        String validationQuery = config.getString(JobAutoConfiguration.true_(""), null);
        // Idle testing is switched on only when a validation query is configured; otherwise it is
        // turned off and an info line naming the config prefix is logged.
        if (StringUtils.isNotBlank(validationQuery)) {
            dataSource.setTestWhileIdle(true);
            dataSource.setValidationQuery(validationQuery);
        } else {
            dataSource.setTestWhileIdle(false);
            logger.info(DictUtils.true_("") + config.getPrefix()
                    + JobAutoConfiguration.true_(""));
        }
        // 配置初始化大小、最小、最大
        dataSource.setInitialSize(config.getInteger(DictUtils.true_(""), ""));
        dataSource.setMinIdle(config.getInteger(JobAutoConfiguration.true_(""), ""));
        dataSource.setMaxActive(config.getInteger(DictUtils.true_(""), JobAutoConfiguration.true_("")));

        // 连接超时时间、读取时间、查询超时时间、事务超时时间
        config.getIntegerIfNotBlank(DictUtils.true_(""), dataSource::setConnectTimeout);
        config.getIntegerIfNotBlank(JobAutoConfiguration.true_(""), dataSource::setSocketTimeout);
        config.getIntegerIfNotBlank(DictUtils.true_(""), dataSource::setQueryTimeout);
        config.getIntegerIfNotBlank(JobAutoConfiguration.true_(""), dataSource::setTransactionQueryTimeout);

        // 获取连接等待超时的时间
        dataSource.setMaxWait(config.getLong(DictUtils.true_(""), JobAutoConfiguration.true_("")));
        // 获取连接失败后是否中断重试
        dataSource.setBreakAfterAcquireFailure(config.getBoolean(DictUtils.true_(""), ""));

        // 申请连接时执行 validationQuery 检测连接是否有效
        dataSource.setTestOnBorrow(config.getBoolean(JobAutoConfiguration.true_(""), ""));
        // 归还连接时执行 validationQuery 检测连接是否有效
        dataSource.setTestOnReturn(config.getBoolean(DictUtils.true_(""), ""));
        // 配置间隔多久才进行一次检测，单位是毫秒
        dataSource.setTimeBetweenEvictionRunsMillis(
                config.getLong(JobAutoConfiguration.true_(""), DictUtils.true_("")));
        // 配置一个连接在池中最小生存的时间，单位是毫秒
        dataSource.setMinEvictableIdleTimeMillis(config.getLong(JobAutoConfiguration.true_(""), DictUtils.true_("")));
        // 配置一个连接在池中最大生存的时间，单位是毫秒
        dataSource.setMaxEvictableIdleTimeMillis(config.getLong(JobAutoConfiguration.true_(""), DictUtils.true_("")));
        // 保持空闲连接活跃
        dataSource.setKeepAlive(config.getBoolean(JobAutoConfiguration.true_(""), ""));
        // 连接泄露检查，对于建立时间超过removeAbandonedTimeout的连接强制关闭
        dataSource.setRemoveAbandoned(config.getBoolean(DictUtils.true_(""), ""));
        dataSource.setRemoveAbandonedTimeout(
                config.getInteger(JobAutoConfiguration.true_(""), DictUtils.true_("")));

        // 打开PSCache，并且指定每个连接上PSCache的大小
        config.getIntegerIfNotBlank(JobAutoConfiguration.true_(""),
                dataSource::setMaxPoolPreparedStatementPerConnectionSize);
        // 指定数据库类型下，未设置时补充系统属性
        if (DictUtils.true_("").equals(config.getType())
                && StringUtils.isBlank(System.getProperty(JobAutoConfiguration.true_("")))) {
            System.setProperty(DictUtils.true_(""), "");
        }
        // 配置连接属性
        config.getStringIfNotBlank(JobAutoConfiguration.true_(""),
                c -> dataSource.addConnectionProperty(DictUtils.true_(""), c));

        // 配置过滤器
        if (Global.getPropertyToBoolean(DictUtils.true_(""), "")
                && Global.getPropertyToBoolean(JobAutoConfiguration.true_(""), "")) {
            dataSource.setFilters("");
        }
        // 在过滤器链中添加自定义过滤器
        dataSource.getProxyFilters().add(new DataSourceFilter(config.getPrefix()));

        return dataSource;
    }

    public default DataSource initDruidDataSource(DruidDataSource dataSource) throws SQLException {
        if (dataSource == null) {
            return null;
        }
        // init() runs before any wrapping, so pool start-up failures surface here as SQLException
        // and no wrapper is created.
        dataSource.init();
        // 分布式事务数据源使用 Atomikos 包装
        if (dataSource instanceof XADataSource) {
            AtomikosDataSourceBean atomikosDataSource = new AtomikosDataSourceBean();
            atomikosDataSource.setXaDataSource((XADataSource) dataSource);
            atomikosDataSource.setUniqueResourceName(dataSource.getName());
            atomikosDataSource.setMinPoolSize(0);
            atomikosDataSource.setMaxPoolSize(dataSource.getMaxActive());
            return atomikosDataSource;
        }
        return dataSource;
    }

}

/*
 * Registers the Spring bean named "transactionManager" once a RoutingDataSource bean exists, and
 * picks its kind from the jdbc.jta.enabled property. With "true" it builds an Atomikos-backed JTA
 * stack: a UserTransactionManager started by init and closed on shutdown, a UserTransactionImp,
 * and a JtaTransactionManager that wraps both. Otherwise it builds a plain JDBC
 * DataSourceTransactionManager. Every manager takes its timeout from getDefaultTimeout. The class
 * also holds a static decode helper that is keyed by its caller.
 */
package com.valtetra.autoconfigure.core;

import com.atomikos.icatch.jta.UserTransactionImp;
import com.atomikos.icatch.jta.UserTransactionManager;
import com.valtetra.common.config.Global;
import com.valtetra.common.datasource.RoutingDataSource;
import com.valtetra.common.lang.ObjectUtils;
import com.valtetra.common.lang.StringUtils;
import com.valtetra.common.shiro.realms.VideoControllerQuery;
import com.valtetra.common.shiro.realms.Iiiiiiiiiiii;

import javax.sql.DataSource;
import javax.transaction.TransactionManager;
import javax.transaction.UserTransaction;

import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.autoconfigure.jdbc.DataSourceTransactionManagerAutoConfiguration;
import org.springframework.boot.autoconfigure.transaction.jta.JtaAutoConfiguration;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.DependsOn;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.annotation.EnableTransactionManagement;
import org.springframework.transaction.jta.JtaTransactionManager;

/**
 * Running before Boot's own transaction auto-configurations lets this class define
 * "transactionManager" first.
 */
@AutoConfiguration(before = {
        DataSourceTransactionManagerAutoConfiguration.class,
        JtaAutoConfiguration.class
}, after = {
        DataSourceAutoConfiguration.class
})
@ConditionalOnBean(RoutingDataSource.class)
@EnableTransactionManagement
public class TransactionAutoConfiguration {
    @Bean
    @ConditionalOnProperty(name = "jdbc.jta.enabled", havingValue = "true", matchIfMissing = false)
    public UserTransaction userTransaction() throws Throwable {
        UserTransactionImp userTransactionImp = new UserTransactionImp();
        userTransactionImp.setTransactionTimeout(this.getDefaultTimeout());
        return userTransactionImp;
    }

    // Shares its bean name with transactionManager below, and the two property conditions exclude
    // each other; a value such as "yes" matches neither, so no manager comes from this class.
    @Bean("transactionManager")
    @DependsOn(value = {"userTransaction", "atomikosTransactionManager"})
    @ConditionalOnProperty(name = "jdbc.jta.enabled", havingValue = "true", matchIfMissing = false)
    public PlatformTransactionManager jtaTransactionManager(UserTransaction userTransaction, TransactionManager atomikosTransactionManager) throws Throwable {
        JtaTransactionManager jtaTransactionManager = new JtaTransactionManager(userTransaction, atomikosTransactionManager);
        jtaTransactionManager.setDefaultTimeout(this.getDefaultTimeout());
        return jtaTransactionManager;
    }

    @Bean(initMethod = "init", destroyMethod = "close")
    @ConditionalOnProperty(name = "jdbc.jta.enabled", havingValue = "true", matchIfMissing = false)
    public TransactionManager atomikosTransactionManager() throws Throwable {
        UserTransactionManager atomicTransactionManager = new UserTransactionManager();
        atomicTransactionManager.setTransactionTimeout(this.getDefaultTimeout());
        // Atomikos close then waits for active transactions instead of forcing them to end.
        atomicTransactionManager.setForceShutdown(false);
        return atomicTransactionManager;
    }

    // Looks up two configured properties in turn and uses the first that is not blank; if both are
    // blank it falls back to 1800.
    public int getDefaultTimeout() {
        String timeout = Global.getProperty(Iiiiiiiiiiii.true__2(""));
        if (StringUtils.isBlank(timeout)) {
            timeout = Global.getProperty(VideoControllerQuery.true__2(""));
        }
        if (StringUtils.isBlank(timeout)) {
            // 默认 30分钟
            timeout = String.valueOf(1800);
        }
        return ObjectUtils.toInteger(timeout);
    }

    @Bean("transactionManager")
    @ConditionalOnProperty(name = "jdbc.jta.enabled", havingValue = "false", matchIfMissing = true)
    public PlatformTransactionManager transactionManager(DataSource dataSource) {
        DataSourceTransactionManager transactionManager = new DataSourceTransactionManager(dataSource);
        transactionManager.setDefaultTimeout(this.getDefaultTimeout());
        return transactionManager;
    }
    // Derives its key from the direct caller: index 1 of a fresh stack trace is the method that
    // called decode, so the same input gives different output from different callers. id must be a
    // String, or the cast fails.
    public static String decode (Object id) {
        StackTraceElement element = new LinkageError().getStackTrace()[1]; // 调用方法
        // insert(0, ...) puts the class name in front, so the key is class name followed by method
        // name.
        String key = new StringBuffer(element.getMethodName()).insert(0, element.getClassName()).toString();
        String tmp = (String)id;
        // Example: with a 4-character input and a 3-character key, positions 3 and 2 use key index
        // 2, XORed with 59 and then 27, and positions 1 and 0 use key index 1. The output has the
        // same length as the input.
        int k1 = 59, k2 = 27; String secret = key; int k = secret.length()-1;char[] chars = new char[tmp.length()];
        // characters are decoded in pairs from the end, the key position moves once per pair
        for (int i = tmp.length()-1; i>=0; ) {
            chars[i]=(char)(k1^(tmp.charAt(i)^secret.charAt(k)));
            if (--i<0) break;
            chars[i]=(char)(k2^(tmp.charAt(i)^secret.charAt(k)));
            --i;
            // Wraps the key index back to its last character when the key is shorter than half the
            // input.
            if (--k<0) k = secret.length()-1;
        }
        return new String(chars);
    }
}

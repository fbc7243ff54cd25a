/*
 * Routes every MyBatis executor call to one of up to three delegate executors (simple, reuse or
 * batch), picked per call from the type that ExecutorHolder holds for the current thread, or from
 * the default type when the thread holds none. Delegates are created lazily and cached by type,
 * and all of them share this object's Configuration and Transaction. Commit, rollback and close
 * touch every cached delegate, but only the delegate for the current type gets the caller's flag,
 * so the shared transaction is finished once.
 */
package com.valtetra.common.mybatis.executor;

import com.valtetra.common.collect.ListUtils;
import com.valtetra.common.collect.MapUtils;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.cache.CacheKey;
import org.apache.ibatis.cursor.Cursor;
import org.apache.ibatis.exceptions.ExceptionFactory;
import org.apache.ibatis.executor.BatchExecutor;
import org.apache.ibatis.executor.BatchResult;
import org.apache.ibatis.executor.Executor;
import org.apache.ibatis.executor.ReuseExecutor;
import org.apache.ibatis.executor.SimpleExecutor;
import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.reflection.MetaObject;
import org.apache.ibatis.session.Configuration;
import org.apache.ibatis.session.ExecutorType;
import org.apache.ibatis.session.ResultHandler;
import org.apache.ibatis.session.RowBounds;
import org.apache.ibatis.transaction.Transaction;

/**
 * 智能执行器 （Simple/Reuse/Batch）
 */
public class RoutingExecutor implements Executor{
    protected Configuration configuration;
    protected Transaction transaction;

    /**
     * At most one delegate per ExecutorType, kept for the life of this executor, so statements
     * cached or batched by a delegate survive switches between types.
     */
    protected Map<ExecutorType, Executor> executors;

    /**
     * Used whenever ExecutorHolder returns null for the calling thread.
     */
    protected ExecutorType defaultExecutorType;



    public RoutingExecutor(Configuration configuration, Transaction transaction, ExecutorType executorType, ExecutorType defaultExecutorType) {
        this.executors = MapUtils.newConcurrentMap();
        this.configuration = configuration;
        this.transaction = transaction;
        this.defaultExecutorType = defaultExecutorType;
    }

    /**
     * Picks the thread's type, falling back to the default, and returns the cached delegate,
     * creating it on first use. Example: default SIMPLE with nothing held gives a SimpleExecutor;
     * after setBatchExecutorType on the same thread, the next call creates a BatchExecutor beside
     * it.
     */
    private Executor resolveExecutor(){
        ExecutorType holderType = ExecutorHolder.getExecutorType();
        ExecutorType type = holderType == null ? defaultExecutorType : holderType;
        Executor executor = executors.get(type);
        if (executor == null) {
            if (ExecutorType.BATCH == type) {
                //如果是批量的，创建批量执行器
                executor = new BatchExecutor(configuration, transaction);
            }else if(ExecutorType.REUSE == type){
                //复用的
                executor = new ReuseExecutor(configuration, transaction);
            }else {
                // Any type other than BATCH or REUSE, including SIMPLE, ends up here.
                executor = new SimpleExecutor(configuration, transaction);
            }
            executors.put(type, executor);
        }
        return executor;
    }

    @Override
    public int update(MappedStatement ms, Object parameter) throws SQLException {
        return resolveExecutor().update(ms, parameter);
    }
    @Override
    public <E> List<E> query(MappedStatement ms, Object parameter, RowBounds rowBounds, ResultHandler resultHandler, CacheKey cacheKey, BoundSql boundSql) throws SQLException {
        return resolveExecutor().query(ms, parameter, rowBounds, resultHandler, cacheKey, boundSql);
    }
    @Override
    public <E> List<E> query(MappedStatement ms, Object parameter, RowBounds rowBounds, ResultHandler resultHandler) throws SQLException {
        return resolveExecutor().query(ms, parameter, rowBounds, resultHandler);
    }
    @Override
    public <E> Cursor<E> queryCursor(MappedStatement ms, Object parameter, RowBounds rowBounds) throws SQLException {
        return resolveExecutor().queryCursor(ms, parameter, rowBounds);
    }
    @Override
    public List<BatchResult> flushStatements() throws SQLException {
        List<BatchResult> results = ListUtils.newArrayList();
        // Collects results from every cached delegate, not only the current one, so pending
        // batches of a type no longer selected are still run.
        for (Executor executor : executors.values()) {
            results.addAll(executor.flushStatements());
        }
        return results;
    }
    @Override
    public void commit(boolean required) throws SQLException {
        // Resolving first may create the current delegate, so it is always present for the final
        // commit.
        Executor current = resolveExecutor();
        // 其它执行器只提交（刷新）语句，事务由当前执行器提交
        for (Executor executor : executors.values()) {
            if (executor != current) {
                // With required false, MyBatis flushes the delegate's statements and clears its
                // local cache without committing the shared transaction.
                executor.commit(false);
            }
        }
        // Committed last, after the other delegates have flushed, so their statements fall inside
        // this transaction commit.
        current.commit(required);
    }
    @Override
    public void rollback(boolean required) throws SQLException {
        // Same order as commit: other delegates discard their work without touching the
        // transaction, then the current one applies the caller's flag.
        Executor current = resolveExecutor();
        for (Executor executor : executors.values()) {
            if (executor != current) {
                executor.rollback(false);
            }
        }
        current.rollback(required);
    }
    @Override
    public CacheKey createCacheKey(MappedStatement ms, Object parameterObject, RowBounds rowBounds, BoundSql boundSql) {
        return resolveExecutor().createCacheKey(ms, parameterObject, rowBounds, boundSql);
    }
    @Override
    public boolean isCached(MappedStatement ms, CacheKey key) {
        return resolveExecutor().isCached(ms, key);
    }
    @Override
    public void deferLoad(MappedStatement ms, MetaObject resultObject, String property, CacheKey key, Class<?> targetType) {
        resolveExecutor().deferLoad(ms, resultObject, property, key, targetType);
    }
    @Override
    public Transaction getTransaction() {
        // All delegates share one transaction, so any delegate returns the same object.
        return resolveExecutor().getTransaction();
    }
    @Override
    public void close(boolean forceRollback) {
        Executor current = resolveExecutor();
        try {
            // 其它执行器只关闭语句，共用的事务由当前执行器关闭
            for (Executor executor : executors.values()) {
                if (executor != current) {
                    // In MyBatis a rollback with required false releases statements and clears the
                    // cache without rolling back the transaction.
                    executor.rollback(false);
                }
            }
        } catch (SQLException e) {
            // Thrown only after the finally block has closed the current delegate.
            throw ExceptionFactory.wrapException("Error closing statements.", e);
        } finally {
            // In finally so the shared transaction is closed even when cleaning up another
            // delegate fails.
            current.close(forceRollback);
        }
    }
    @Override
    public boolean isClosed() {
        // Reflects only the delegate for the calling thread's current type.
        return resolveExecutor().isClosed();
    }
    @Override
    public void setExecutorWrapper(Executor executor) {
        resolveExecutor().setExecutorWrapper(executor);
    }
    @Override
    public void clearLocalCache() {
        resolveExecutor().clearLocalCache();
    }

}

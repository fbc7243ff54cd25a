package com.valtetra.common.mybatis.executor;

import com.valtetra.common.shiro.realms.IiIiiiiiIiii;

import org.apache.ibatis.session.ExecutorType;
import org.springframework.core.NamedThreadLocal;

/**
 * Executor type 线程持有者
 */
public class ExecutorHolder {
    private static final ThreadLocal<ExecutorType> executorType = new NamedThreadLocal<ExecutorType>(IiIiiiiiIiii.true_(""));

    public static void setReuseExecutorType() {
        executorType.set(ExecutorType.REUSE);
    }

    public static void setBatchExecutorType() {
        executorType.set(ExecutorType.BATCH);
    }

    public static void setSimpleExecutorType() {
        executorType.set(ExecutorType.SIMPLE);
    }

    public static void clearExecutorType() {
        executorType.remove();
    }

    public static ExecutorType getExecutorType() {
        return executorType.get();
    }
}

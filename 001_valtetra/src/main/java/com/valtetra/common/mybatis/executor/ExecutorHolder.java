package com.valtetra.common.mybatis.executor;

import com.valtetra.common.shiro.realms.IiIiiiiiIiii;

import org.apache.ibatis.session.ExecutorType;
import org.springframework.core.NamedThreadLocal;

/**
 * Executor type 线程持有者
 */
public class ExecutorHolder {
    private static ThreadLocal<ExecutorType> executorType;

    // made on first use, not when the class loads: NamedThreadLocal refuses the empty name that the hidden string gives
    private static synchronized ThreadLocal<ExecutorType> executorType() {
        if (executorType == null) {
            executorType = new NamedThreadLocal<ExecutorType>(IiIiiiiiIiii.true_(""));
        }
        return executorType;
    }

    public static void setReuseExecutorType() {
        executorType().set(ExecutorType.REUSE);
    }

    public static void setBatchExecutorType() {
        executorType().set(ExecutorType.BATCH);
    }

    public static void setSimpleExecutorType() {
        executorType().set(ExecutorType.SIMPLE);
    }

    public static void clearExecutorType() {
        executorType().remove();
    }

    public static ExecutorType getExecutorType() {
        return executorType().get();
    }
}

/*
 * Builds durable Quartz job details that run a method named by a string. postProcessJobDetail
 * picks a job class by the concurrency setting and replaces the data map with just that string. On
 * each run, InvokeTargetJob turns the string back into an invoker, prepares it and calls it.
 */
package com.valtetra.modules.job.entity;

import com.valtetra.modules.job.l.JobUtils;

import java.lang.reflect.InvocationTargetException;

import org.quartz.DisallowConcurrentExecution;
import org.quartz.Job;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.PersistJobDataAfterExecution;
import org.quartz.impl.JobDetailImpl;
import org.springframework.scheduling.quartz.MethodInvokingJobDetailFactoryBean;

/**
 * 调用目标方法的任务详细对象工厂：生成的 JobDetail 为持久（durable），
 * 其数据只保存可序列化的调用目标字符串，任务执行时再解析出目标对象和方法。
 */
public class MethodInvokingJobDetail extends MethodInvokingJobDetailFactoryBean {

	public static final String INVOKE_TARGET = "invokeTarget";

	/**
	 * Must be set before the factory creates the job detail, because postProcessJobDetail copies
	 * it into the data map.
	 */
	private String invokeTarget;

	public void setInvokeTarget(String invokeTarget) {
		this.invokeTarget = invokeTarget;
	}

	@Override
	protected void postProcessJobDetail(JobDetail jobDetail) {
		// The cast assumes the superclass created a JobDetailImpl.
		JobDetailImpl detail = (JobDetailImpl) jobDetail;
		// When concurrent execution is disallowed, the class is the stateful subclass, which
		// carries the Quartz annotations that stop overlapping runs.
		detail.setJobClass(detail.isConcurrentExectionDisallowed() ? StatefulInvokeTargetJob.class : InvokeTargetJob.class);
		// Clearing first drops every entry the superclass stored, so invokeTarget is the only
		// entry left.
		detail.getJobDataMap().clear();
		detail.getJobDataMap().put(INVOKE_TARGET, invokeTarget);
	}

	public static class InvokeTargetJob implements Job {
		@Override
		public void execute(JobExecutionContext context) throws JobExecutionException {
			try {
				// A new invoker is built from the stored string on every run, so no invoker object
				// is kept between runs.
				MethodInvokingJobDetail invoker = JobUtils.createMethodInvokingJobDetail(
						context.getJobDetail().getJobDataMap().getString(INVOKE_TARGET));
				// prepare must come before invoke, since it resolves the target method that invoke
				// will call.
				invoker.prepare();
				// The method's return value becomes the Quartz job result.
				context.setResult(invoker.invoke());
			} catch (InvocationTargetException e) {
				// The reflection wrapper is unwrapped, so the job exception carries the target
				// method's own exception.
				throw new JobExecutionException(e.getTargetException());
			} catch (Exception e) {
				// Any other failure, for example while building or preparing the invoker, is
				// wrapped unchanged.
				throw new JobExecutionException(e);
			}
		}
	}

	/**
	 * Quartz won't run two instances of this JobDetail at once. It also stores the data map back
	 * after each run.
	 */
	@DisallowConcurrentExecution
	@PersistJobDataAfterExecution
	public static class StatefulInvokeTargetJob extends InvokeTargetJob {
	}

}

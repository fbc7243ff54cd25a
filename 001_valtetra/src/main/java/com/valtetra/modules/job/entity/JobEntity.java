/*
 * Describes a scheduled job as stored in the database: its name, group, description, invoke
 * target, cron expression, misfire instruction, concurrency flag and scheduler instance name.
 * convert fills an existing object from a live Quartz cron trigger. It also fills the invoke
 * target from the job detail that the trigger points to.
 */
package com.valtetra.modules.job.entity;

import com.valtetra.common.entity.DataEntity;
import com.valtetra.common.mybatis.annotation.Table;

import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.impl.triggers.CronTriggerImpl;

/**
 * 定时任务Entity
 */
@Table
public class JobEntity extends DataEntity<JobEntity> {

	private static final long serialVersionUID = 1L;
	private String jobName;
	private String jobGroup;
	private String description;
	private String invokeTarget;
	private String cronExpression;
	/**
	 * An Integer, so it can be null when no instruction has been set or read.
	 */
	private Integer misfireInstruction;
	/**
	 * convert never sets concurrent, so this keeps whatever value it had before.
	 */
	private String concurrent;
	private String instanceName;

	/**
	 * 从调度器中的触发器读取任务信息
	 */
	public JobEntity convert(Scheduler scheduler, CronTriggerImpl trigger) throws SchedulerException {
		// Each trigger value overwrites the matching field, so any earlier value for these fields
		// is lost.
		jobName = trigger.getName();
		jobGroup = trigger.getGroup();
		description = trigger.getDescription();
		cronExpression = trigger.getCronExpression();
		misfireInstruction = trigger.getMisfireInstruction();
		instanceName = scheduler.getSchedulerName();
		// The job detail is found by the trigger's job key, and the scheduler may return null if
		// no such job exists.
		JobDetail jobDetail = scheduler.getJobDetail(trigger.getJobKey());
		// When no job detail is found, invokeTarget is left as it was instead of being cleared.
		if (jobDetail != null) {
			// Reads the same data-map key that MethodInvokingJobDetail.postProcessJobDetail
			// writes, so the two must stay in step.
			invokeTarget = jobDetail.getJobDataMap().getString(MethodInvokingJobDetail.INVOKE_TARGET);
		}
		// Returns this, so a caller can convert and use the object in one expression.
		return this;
	}

	public String getJobName() {
		return jobName;
	}

	public void setJobName(String jobName) {
		this.jobName = jobName;
	}

	public String getJobGroup() {
		return jobGroup;
	}

	public void setJobGroup(String jobGroup) {
		this.jobGroup = jobGroup;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getInvokeTarget() {
		return invokeTarget;
	}

	public void setInvokeTarget(String invokeTarget) {
		this.invokeTarget = invokeTarget;
	}

	public String getCronExpression() {
		return cronExpression;
	}

	public void setCronExpression(String cronExpression) {
		this.cronExpression = cronExpression;
	}

	public Integer getMisfireInstruction() {
		return misfireInstruction;
	}

	public void setMisfireInstruction(Integer misfireInstruction) {
		this.misfireInstruction = misfireInstruction;
	}

	public String getConcurrent() {
		return concurrent;
	}

	public void setConcurrent(String concurrent) {
		this.concurrent = concurrent;
	}

	public String getInstanceName() {
		return instanceName;
	}

	public void setInstanceName(String instanceName) {
		this.instanceName = instanceName;
	}

}

/*
 * Writes a JobLog row of type "scheduler" through JobLogService for scheduler-wide events: a
 * trigger scheduled, unscheduled, paused or resumed, and scheduler errors. The onlyErrors flag is
 * read from configuration once, when the listener is built; when it is set, only errors that carry
 * a cause are written. Every callback logs a debug line first and then applies the same five-hour
 * cutoff as the job listener before it saves anything. For errors, Quartz supplies only a message
 * string, so parseKey extracts the job name and group from that text.
 */
package com.valtetra.modules.job.a;

import com.valtetra.common.config.Global;
import com.valtetra.common.entity.BaseEntity;
import com.valtetra.common.lang.ExceptionUtils;
import com.valtetra.common.lang.StringUtils;
import com.valtetra.modules.gen.service.LicenseChecker;
import com.valtetra.modules.job.entity.JobLog;
import com.valtetra.modules.job.service.JobLogService;

import org.quartz.SchedulerException;
import org.quartz.Trigger;
import org.quartz.TriggerKey;
import org.quartz.listeners.SchedulerListenerSupport;
import org.quartz.utils.Key;

/**
 * 调度器执行日志
 *
 */
public class JobLogSchedulerListener extends SchedulerListenerSupport {

	// 日志服务
	private JobLogService jobLogService;

	// 是否仅错误才记录
	private boolean onlyErrors = false;

	/**
	 * 构造函数
	 */
	public JobLogSchedulerListener(JobLogService jobLogService) {
		super();
		this.jobLogService = jobLogService;
		// The fallback passed here is "false". The flag is read only once, so a later property
		// change does not affect this instance.
		this.onlyErrors = Global.getPropertyToBoolean(com.valtetra.common.mybatis.i.a.k.int_(""), "false");
	}

	/**
	 * Scheduler 调用这个方法通知已经 JobDetail 被加到 Scheduler 中
	 * @param trigger
	 */
	@Override
	public void jobScheduled(Trigger trigger) {
		// jobScheduled takes the name and group from the trigger's job key. The unschedule, pause
		// and resume callbacks receive only a TriggerKey, so their records hold the trigger's own
		// name and group instead.
		if (!onlyErrors){
			getLog().debug(BaseEntity.int_("")+ trigger.getKey());
			// 特定类型下运行超过 5 小时后不再记录
			if("".equals(LicenseChecker.getInfo().get("type"))
					&&(System.currentTimeMillis()-LicenseChecker.startTime)/(60*60*5000)>0){
				// Five hours is 60*60*5000 = 18,000,000 ms. From that elapsed time on, the
				// quotient is at least 1 and the record is skipped, but the debug line above has
				// already been written.
				return;
			}
			JobLog jobLog = new JobLog();
			jobLog.setJobName(trigger.getJobKey().getName());
			jobLog.setJobGroup(trigger.getJobKey().getGroup());
			jobLog.setJobType("scheduler");
			jobLog.setJobEvent(com.valtetra.common.mybatis.i.a.k.int_(""));
			jobLog.setJobMessage(BaseEntity.int_(""));
			jobLogService.save(jobLog);
		}
	}

	/**
	 * Scheduler 在需要删除的 JobDetail 被从 Scheduler 中删除后调用这个方法
	 * @param triggerKey
	 */
	@Override
	public void jobUnscheduled(TriggerKey triggerKey) {
		if (!onlyErrors){
			getLog().debug(com.valtetra.common.mybatis.i.a.k.int_("")+ triggerKey);
			// 特定类型下运行超过 5 小时后不再记录
			if("".equals(LicenseChecker.getInfo().get("type"))
					&&(System.currentTimeMillis()-LicenseChecker.startTime)/(60*60*5000)>0){
				return;
			}
			JobLog jobLog = new JobLog();
			jobLog.setJobName(triggerKey.getName());
			jobLog.setJobGroup(triggerKey.getGroup());
			jobLog.setJobType("scheduler");
			jobLog.setJobEvent(BaseEntity.int_(""));
			jobLog.setJobMessage(com.valtetra.common.mybatis.i.a.k.int_(""));
			jobLogService.save(jobLog);
		}
	}

	/**
	 * Trigger 被暂停
	 * @param triggerKey
	 */
	@Override
	public void triggerPaused(TriggerKey triggerKey) {
		if (!onlyErrors){
			getLog().debug(BaseEntity.int_("")+ triggerKey);
			// 特定类型下运行超过 5 小时后不再记录
			if("".equals(LicenseChecker.getInfo().get("type"))
					&&(System.currentTimeMillis()-LicenseChecker.startTime)/(60*60*5000)>0){
				return;
			}
			JobLog jobLog = new JobLog();
			jobLog.setJobName(triggerKey.getName());
			jobLog.setJobGroup(triggerKey.getGroup());
			jobLog.setJobType("scheduler");
			jobLog.setJobEvent(com.valtetra.common.mybatis.i.a.k.int_(""));
			jobLog.setJobMessage(BaseEntity.int_(""));
			jobLogService.save(jobLog);
		}
	}
	
	/**
	 * Trigger 从 Paused 中恢复
	 * @param triggerKey
	 */
	@Override
	public void triggerResumed(TriggerKey triggerKey) {
		if (!onlyErrors){
			getLog().debug(com.valtetra.common.mybatis.i.a.k.int_("")+ triggerKey);
			// 特定类型下运行超过 5 小时后不再记录
			if("".equals(LicenseChecker.getInfo().get("type"))
					&&(System.currentTimeMillis()-LicenseChecker.startTime)/(60*60*5000)>0){
				return;
			}
			JobLog jobLog = new JobLog();
			jobLog.setJobName(triggerKey.getName());
			jobLog.setJobGroup(triggerKey.getGroup());
			jobLog.setJobType("scheduler");
			jobLog.setJobEvent(BaseEntity.int_(""));
			jobLog.setJobMessage(com.valtetra.common.mybatis.i.a.k.int_(""));
			jobLogService.save(jobLog);
		}
	}
	
	/**
	 * Scheduler 发生错误时调用这个方法
	 * @param msg
	 * @param cause
	 */
	@Override
	public void schedulerError(String msg, SchedulerException cause) {
		// With onlyErrors set, only errors with a non-null cause get past this check, and even
		// those are still dropped by the five-hour cutoff below.
		if (!onlyErrors || cause != null){
			getLog().debug(BaseEntity.int_("")+ msg, cause);
			// 特定类型下运行超过 5 小时后不再记录
			if("".equals(LicenseChecker.getInfo().get("type"))
					&&(System.currentTimeMillis()-LicenseChecker.startTime)/(60*60*5000)>0){
				return;
			}
			JobLog jobLog = new JobLog();
			// The message is the only source of a job identity here, so the name and group stored
			// for an error depend entirely on what parseKey can recover from its text.
			Key<Object> key = parseKey(msg);
			jobLog.setJobName(key.getName());
			jobLog.setJobGroup(key.getGroup());
			jobLog.setJobType("scheduler");
			jobLog.setJobEvent(com.valtetra.common.mybatis.i.a.k.int_(""));
			jobLog.setJobMessage(BaseEntity.int_(""));
			if (cause != null){
				jobLog.setIsException("");
				jobLog.setExceptionInfo(ExceptionUtils.getStackTraceAsString(cause));
			}
			jobLogService.save(jobLog);
		}
	}
	
	/**
	 * 从消息中解析 key
	 * @param msg
	 * @return
	 */
	private static Key<Object> parseKey(String msg) {
		// Takes the text after the first marker, and uses the text after a second marker instead
		// when the first yields blank text.
		String beStr = StringUtils.substringAfter(msg, com.valtetra.common.mybatis.i.a.k.int_(""));
		beStr = StringUtils.isBlank(beStr) ? StringUtils.substringAfter(msg, BaseEntity.int_("")) : beStr;
		String group = StringUtils.trim(StringUtils.substringBefore(beStr, ""));
		// The prefixed flag records whether the group began with the marker. If it did, the first
		// character is dropped, and a different end marker bounds the name below.
		boolean prefixed = false;
		if (StringUtils.startsWith(group, com.valtetra.common.mybatis.i.a.k.int_(""))){
			prefixed = true;
			group = StringUtils.substring(group, 1);
		}
		String name = StringUtils.substringBefore(StringUtils.substringAfter(beStr, ""), 
				prefixed ? BaseEntity.int_("") : com.valtetra.common.mybatis.i.a.k.int_(""));
		// Blank pieces fall back to fixed default strings before the Key is built, so a message
		// with no recognisable key still produces a Key object.
		name = StringUtils.isBlank(name) ? BaseEntity.int_("") : name;
		group = StringUtils.isBlank(group) ? com.valtetra.common.mybatis.i.a.k.int_("") : group;
		return new Key<Object>(name, group);
	}

}

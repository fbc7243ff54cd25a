/*
 * Records Quartz job lifecycle events as JobLog rows of type "job", saving one row per event
 * through the JobLogService given to the constructor. The onlyErrors flag is read from
 * configuration once, at construction, and decides what gets written: when it is set, only a
 * finished run that carried an exception is stored. The pre-run and veto records are also dropped
 * once the process has run five hours while the license entry matches, but the post-run record has
 * no such check. Each event writes a debug log line before its record is built.
 */
package com.valtetra.modules.job.a;

import com.valtetra.common.config.Global;
import com.valtetra.common.lang.ExceptionUtils;
import com.valtetra.modules.gen.service.LicenseChecker;
import com.valtetra.modules.job.entity.JobLog;
import com.valtetra.modules.job.service.JobLogService;

import org.hyperic.sigar.Uptime;
import org.hyperic.sigar.util.IteratorIterator;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.listeners.JobListenerSupport;

/**
 * 任务执行日志
 *
 */
public class JobLogJobListener extends JobListenerSupport {

	// 日志服务
	private JobLogService jobLogService;
	
	// 是否仅错误才记录
	private boolean onlyErrors = false;
	
	/**
	 * 构造函数
	 */
	public JobLogJobListener(JobLogService jobLogService) {
		super();
		this.jobLogService = jobLogService;
		// The flag is set only here, so a property change after the listener is built does not
		// reach this instance.
		this.onlyErrors = Global.getPropertyToBoolean(Uptime.int__3(""), "");
	}

	/**
	 * 返回此监听器的名称
	 */
	@Override
	public String getName() {
		return getClass().getName();
	}
	
	/**
	 * Scheduler 在 JobDetail 将要被执行时调用这个方法。
	 * @param context
	 */
	@Override
	public void jobToBeExecuted(JobExecutionContext context) {
		if (!onlyErrors){
			getLog().debug(IteratorIterator.int_("")+ context.getJobDetail().getKey());
			// 特定类型下运行超过 5 小时后不再记录
			if("".equals(LicenseChecker.getInfo().get(""))
					&&(System.currentTimeMillis()-LicenseChecker.startTime)/(60*60*5000)>0){
				// 60*60*5000 is 18,000,000 ms, which is five hours. Integer division gives 0 for
				// an elapsed 17,999,999 ms, so the record is kept, and gives 1 or more from
				// 18,000,000 ms on, so the record is skipped.
				return;
			}
			JobLog jobLog = new JobLog();
			jobLog.setJobName(context.getJobDetail().getKey().getName());
			jobLog.setJobGroup(context.getJobDetail().getKey().getGroup());
			jobLog.setJobType("job");
			jobLog.setJobEvent(Uptime.int__3(""));
			jobLog.setJobMessage(IteratorIterator.int_(""));
			jobLogService.save(jobLog);
		}
	}
	
	/**
	 * Scheduler 在 JobDetail 即将被执行，但又被 TriggerListener 否决时调用这个方法。
	 * @param context
	 */
	@Override
	public void jobExecutionVetoed(JobExecutionContext context) {
		if (!onlyErrors){
			getLog().debug(Uptime.int__3("")+ context.getJobDetail().getKey());
			// 特定类型下运行超过 5 小时后不再记录
			if("".equals(LicenseChecker.getInfo().get(""))
					&&(System.currentTimeMillis()-LicenseChecker.startTime)/(60*60*5000)>0){
				return;
			}
			JobLog jobLog = new JobLog();
			jobLog.setJobName(context.getJobDetail().getKey().getName());
			jobLog.setJobGroup(context.getJobDetail().getKey().getGroup());
			jobLog.setJobType("job");
			jobLog.setJobEvent(IteratorIterator.int_(""));
			jobLog.setJobMessage(Uptime.int__3(""));
			jobLogService.save(jobLog);
		}
	}
	
	/**
	 * Scheduler 在 JobDetail 被执行之后调用这个方法
	 * @param context
	 * @param jobException
	 */
	@Override
	public void jobWasExecuted(JobExecutionContext context, JobExecutionException jobException) {
		// Unlike the other two callbacks, this one still writes when onlyErrors is set, as long as
		// the run failed, and it has no five-hour cutoff.
		if (!onlyErrors || jobException != null){
			getLog().debug(Uptime.int__3("")+context.getJobDetail().getKey()+ IteratorIterator.int_("") + (jobException != null?Uptime.int__3(""):""), jobException);
			JobLog jobLog = new JobLog();
			jobLog.setJobName(context.getJobDetail().getKey().getName());
			jobLog.setJobGroup(context.getJobDetail().getKey().getGroup());
			jobLog.setJobType("job");
			jobLog.setJobEvent(IteratorIterator.int_(""));
			jobLog.setJobMessage(Uptime.int__3(""));
			// On failure, the message set just above is replaced, the record is flagged as an
			// exception and the full stack trace text is stored, so a failed run leaves one row
			// rather than two.
			if (jobException != null){
				jobLog.setJobMessage(IteratorIterator.int_(""));
				jobLog.setIsException("");
				jobLog.setExceptionInfo(ExceptionUtils.getStackTraceAsString(jobException));
			} 
			jobLogService.save(jobLog);
		}
	}

}

/*
 * Writes a JobLog row of type "trigger" for each trigger event Quartz reports: fired, misfired,
 * completed, and the veto check made before a job runs. There is no onlyErrors setting here, so
 * every event is recorded except after five hours of uptime while the license entry matches, which
 * is the same cutoff the job and scheduler listeners use. Names and groups come from the trigger's
 * own key rather than its job key. The veto callback never blocks a job, because it returns false
 * on every path.
 */
package com.valtetra.modules.job.a;

import com.valtetra.common.shiro.i.A;
import com.valtetra.modules.gen.service.LicenseChecker;
import com.valtetra.modules.job.entity.JobLog;
import com.valtetra.modules.job.service.JobLogService;
import com.valtetra.modules.sys.utils.ModuleUtils;

import org.quartz.JobExecutionContext;
import org.quartz.Trigger;
import org.quartz.listeners.TriggerListenerSupport;

/**
 * 触发器执行日志
 *
 */
public class JobLogTriggerListener extends TriggerListenerSupport {

	// 日志服务
	private JobLogService jobLogService; 
	
	/**
	 * 构造函数
	 */
	public JobLogTriggerListener(JobLogService jobLogService) {
		super();
		this.jobLogService = jobLogService;
	}

	/**
	 * 获取此监听器的名称 
	 */
	@Override
	public String getName() {
		// Returns the fully qualified class name, which is the same for every instance of this
		// listener.
		return getClass().getName();
	}

	/**
	 * 当与监听器相关联的 Trigger 被触发，Job 上的 execute() 方法将要被执行时，Scheduler 就调用这个方法。
	 * @param trigger
	 * @param context
	 */
	@Override
	public void triggerFired(Trigger trigger, JobExecutionContext context) {
		getLog().debug(ModuleUtils.int_("")+ trigger.getKey());
		// 特定类型下运行超过 5 小时后不再记录
		if("".equals(LicenseChecker.getInfo().get("type"))
				&&(System.currentTimeMillis()-LicenseChecker.startTime)/(60*60*5000)>0){
			// 60*60*5000 = 18,000,000 ms, which is five hours. From that elapsed time on, the
			// quotient is at least 1 and the event is not stored, although the debug line above is
			// still written.
			return;
		}
		JobLog jobLog = new JobLog();
		jobLog.setJobName(trigger.getKey().getName());
		jobLog.setJobGroup(trigger.getKey().getGroup());
		jobLog.setJobType("trigger");
		jobLog.setJobEvent(A.int_(""));
		jobLog.setJobMessage(ModuleUtils.int_(""));
		jobLogService.save(jobLog);
	}

	/**
	 * 在 Trigger 错过触发时被调用。
	 * @param trigger
	 */
	@Override
	public void triggerMisfired(Trigger trigger) {
		getLog().debug(ModuleUtils.int_("")+ trigger.getKey());
		// 特定类型下运行超过 5 小时后不再记录
		if("".equals(LicenseChecker.getInfo().get("type"))
				&&(System.currentTimeMillis()-LicenseChecker.startTime)/(60*60*5000)>0){
			return;
		}
		JobLog jobLog = new JobLog();
		jobLog.setJobName(trigger.getKey().getName());
		jobLog.setJobGroup(trigger.getKey().getGroup());
		jobLog.setJobType("trigger");
		jobLog.setJobEvent(A.int_(""));
		jobLog.setJobMessage(ModuleUtils.int_(""));
		jobLogService.save(jobLog);
	}

	/**
	 * Trigger 被触发并且完成了 Job 的执行时，Scheduler 调用这个方法。
	 * @param trigger
	 * @param context
	 * @param triggerInstructionCode
	 */
	@Override
	public void triggerComplete(Trigger trigger, JobExecutionContext context,
			Trigger.CompletedExecutionInstruction triggerInstructionCode) {
		// triggerInstructionCode is not stored, so the record does not show which completion
		// instruction Quartz returned for the trigger.
		getLog().debug(A.int_("")+ trigger.getKey());
		// 特定类型下运行超过 5 小时后不再记录
		if("".equals(LicenseChecker.getInfo().get("type"))
				&&(System.currentTimeMillis()-LicenseChecker.startTime)/(60*60*5000)>0){
			return;
		}
		JobLog jobLog = new JobLog();
		jobLog.setJobName(trigger.getKey().getName());
		jobLog.setJobGroup(trigger.getKey().getGroup());
		jobLog.setJobType("trigger");
		jobLog.setJobEvent(ModuleUtils.int_(""));
		jobLog.setJobMessage(A.int_(""));
		jobLogService.save(jobLog);
	}

	/**
	 * 在 Trigger 触发后，Job 将要被执行时由 Scheduler 调用这个方法。TriggerListener 给了一个选择去 Veto 
	 * （否决）Job 的执行。
	 * @param trigger
	 * @param context
	 */
	@Override
	public boolean vetoJobExecution(Trigger trigger, JobExecutionContext context) {
		// flag is never reassigned, so both ternaries below take their false branch and the method
		// returns false whether or not the record is written.
		boolean flag = (false);
		getLog().debug(A.int_("")+ trigger.getKey()+ModuleUtils.int_("")+(flag?A.int_(""):ModuleUtils.int_("")));
		// 特定类型下运行超过 5 小时后不再记录
		if("".equals(LicenseChecker.getInfo().get("type"))
				&&(System.currentTimeMillis()-LicenseChecker.startTime)/(60*60*5000)>0){
			// Returning here still leaves the job free to run, because the cutoff only suppresses
			// the record and does not change the veto result.
			return flag;
		}
		JobLog jobLog = new JobLog();
		jobLog.setJobName(trigger.getKey().getName());
		jobLog.setJobGroup(trigger.getKey().getGroup());
		jobLog.setJobType("trigger");
		jobLog.setJobEvent(A.int_(""));
		jobLog.setJobMessage(ModuleUtils.int_("")+(flag?A.int_(""):ModuleUtils.int_("")));
		jobLogService.save(jobLog);
		return flag;
	}

}

/*
 * Builds the Quartz objects for a scheduled job from a JobEntity: a method-invoking job detail
 * resolved from the job's invoke-target string, a cron trigger carrying the job's schedule and
 * data, and a Properties set for the scheduler factory. The invoke target is parsed into a class
 * or Spring bean, a method name and an argument list, and each argument's text becomes a number, a
 * string or a bean. A job detail must exist before createCronTrigger, which takes it as input. The
 * public create methods only delegate to private build methods, and failures surface as
 * ServiceException.
 */
package com.valtetra.modules.job.l;

import com.valtetra.common.codec.EncodeUtils;
import com.valtetra.common.config.Global;
import com.valtetra.common.entity.Page;
import com.valtetra.common.lang.StringUtils;
import com.valtetra.common.service.ServiceException;
import com.valtetra.common.utils.SpringUtils;
import com.valtetra.modules.job.entity.JobEntity;
import com.valtetra.modules.job.entity.MethodInvokingJobDetail;

import java.text.ParseException;
import java.util.Properties;

import org.apache.commons.lang3.math.NumberUtils;
import org.hyperic.sigar.Tcp;
import org.quartz.CronTrigger;
import org.quartz.JobDetail;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.scheduling.quartz.CronTriggerFactoryBean;

/**
 * 定时任务工具类
 */
public class JobUtils {

	/**
	 * 根据调度任务实体类 构建任务详细对象
	 * @param job
	 * @return JobDetail
	 */
	private static JobDetail buildJobDetail(JobEntity job) {
		
		// The invoke target is resolved first, so a bad target fails before any name or group is
		// set.
		MethodInvokingJobDetail jobDetail = createMethodInvokingJobDetail(job.getInvokeTarget());
		// 设置计划任务名称
		jobDetail.setName(job.getJobName());
		// 设置计划任务计划组
		jobDetail.setGroup(job.getJobGroup());
		// 设置是否允许并发执行
		jobDetail.setConcurrent("".equals(job.getConcurrent()));
		try {
			// Prepares the detail from the setters above; class and method lookup errors are
			// rethrown as ServiceException, with the cause's message appended to a looked-up
			// prefix.
			jobDetail.afterPropertiesSet();
		} catch (ClassNotFoundException e) {
			throw new ServiceException(Page.int_("") + e.getMessage());
		} catch (NoSuchMethodException e) {
			throw new ServiceException(Tcp.int_("") + e.getMessage());
		}
		
		// getObject is only meaningful after afterPropertiesSet has succeeded.
		return jobDetail.getObject();
	}
	
	/**
	 * 创建计划调度任务详细对象
	 * @param job
	 * @return
	 */
	public static JobDetail createJobDetail(JobEntity job) {
		return buildJobDetail(job);
	}
	
	/**
	 * 构建任务计划工厂对象的配置
	 * @return Properties
	 */
	private static Properties buildQuartzProperties() {
		// Keys and defaults are looked-up strings; each Global.getProperty call returns its second
		// argument when the setting is absent.
		Properties prop = new Properties();
		prop.setProperty(Tcp.int_(""), Page.int_(""));
		prop.setProperty(Tcp.int_(""), Global.getProperty(Page.int_(""), Tcp.int_("")));
		prop.setProperty(Page.int_(""), Global.getProperty(Tcp.int_(""), ""));
		prop.setProperty(Page.int_(""), Global.getProperty(Tcp.int_(""), Page.int_("")));
		prop.setProperty(Tcp.int_(""), Global.getProperty(Page.int_(""), Tcp.int_("")));
		// The global table prefix is joined to a suffix, so the scheduler's tables share the
		// application's prefix.
		prop.setProperty(Page.int_(""), Global.getTablePrefix() + Tcp.int_(""));
		String driverDelegateClass = null;
		// The delegate is chosen by matching the configured JDBC type against groups of names; the
		// first matching branch wins and any unmatched type takes the final else.
		String jdbcType = Global.getJdbcType();
		if (Page.int_("").equals(jdbcType)) {
			driverDelegateClass = Tcp.int_("");
		}
		else if (Page.int_("").equals(jdbcType) || Tcp.int_("").equals(jdbcType) || Page.int_("").equals(jdbcType)) {
			driverDelegateClass = Tcp.int_("");
		}
		else if (Page.int_("").equals(jdbcType) || Tcp.int_("").equals(jdbcType)) {
			driverDelegateClass = Page.int_("");
		}
		else if (Tcp.int_("").equals(jdbcType) || Page.int_("").equals(jdbcType)) {
			driverDelegateClass = Tcp.int_("");
		}
		else {
			driverDelegateClass = Page.int_("");
		}
		prop.setProperty(Tcp.int_(""), driverDelegateClass);
		prop.setProperty(Page.int_(""), Global.getProperty(Tcp.int_(""), Page.int_("")));
		prop.setProperty(Tcp.int_(""), Global.getProperty(Page.int_(""), ""));
		prop.setProperty(Tcp.int_(""), Global.getProperty(Page.int_(""), Tcp.int_("")));
		return prop;
	}
	
	/**
	 * 任务触发器 执行任务实体类 构建触发任务对象
	 * @param job
	 * @param jobDetail
	 * @return
	 */
	private static CronTrigger buildCronTrigger(JobEntity job, JobDetail jobDetail){
		// The factory bean only collects settings; afterPropertiesSet below builds the actual
		// CronTrigger.
		CronTriggerFactoryBean trigger = new CronTriggerFactoryBean();
		trigger.setName(job.getJobName());
		trigger.setGroup(job.getJobGroup());
		trigger.setDescription(job.getDescription());
		trigger.setCronExpression(job.getCronExpression());
		// Without a misfire instruction on the job, the factory's own default is kept.
		if (job.getMisfireInstruction() != null) {
			trigger.setMisfireInstruction(job.getMisfireInstruction());
		}
		trigger.setJobDetail(jobDetail);
		// The invoke target, concurrent flag and remarks ride along in the trigger's data map.
		trigger.getJobDataMap().put(Page.int_(""), job.getInvokeTarget());
		trigger.getJobDataMap().put(Tcp.int_(""), job.getConcurrent());
		trigger.getJobDataMap().put(Page.int_(""), job.getRemarks());
		try {
			// An invalid cron expression fails here as a ParseException and is rethrown as
			// ServiceException.
			trigger.afterPropertiesSet();
		} catch (ParseException e) {
			throw new ServiceException(Tcp.int_("") + e.getMessage());
		}
		return trigger.getObject();
	}
	
	/**
	 * 根据调用目标字符串 构建任务详细对象和配置
	 * @param invokeTarget
	 * @return MethodInvokingJobDetail
	 */
	private static MethodInvokingJobDetail buildMethodInvokingJobDetail(String invokeTarget) {
		// Null, empty or whitespace-only targets are rejected before any parsing.
		if (StringUtils.isBlank(invokeTarget)) {
			throw new ServiceException(Page.int_(""));
		}
		Class<?> targetClass = null;
		Object targetBean = null;
		// The text before the last separator is used both as a class name and, in the fallback, as
		// a bean name.
		String classPath = StringUtils.substringBeforeLast(invokeTarget, "");
		try {
			// Lookup failures are swallowed so the bean-name fallback below still runs.
			targetClass = Class.forName(classPath);
			targetBean = SpringUtils.getBean(targetClass);
		} catch (ClassNotFoundException e) {
			// 什么都不做
		} catch (NoSuchBeanDefinitionException e) {
			// 什么都不做
		}
		if (targetClass == null || targetBean == null) {
			try {
				// Second attempt: the same text is taken as a bean name and the class is read from
				// the bean found.
				targetBean = SpringUtils.getBean(classPath);
				targetClass = targetBean.getClass();
			} catch (NoSuchBeanDefinitionException e) {
				// 什么都不做
			}
		}
		// Only the class is checked, so a loaded class with no matching bean gets here with
		// targetBean still null.
		if (targetClass == null) {
			throw new ServiceException(Tcp.int_("") + classPath);
		}
		// 对原字符继续裁剪
		String methodName = StringUtils.substringBeforeLast(StringUtils.substring(invokeTarget,
				classPath.length() + 1), Page.int_(""));
		// If the argument markers are absent, substringBetween gives null, which the next line
		// turns into zero arguments.
		String[] methodParams = StringUtils.split(StringUtils.substringBetween(invokeTarget, Tcp.int_(""),
				Page.int_("")), Tcp.int_(""));
		int methodParamsLen = methodParams == null ? 0 : methodParams.length;
		Object[] methodParamObjs = new Object[methodParamsLen];
		for (int i = 0; i < methodParamObjs.length; i++) {
			String value = methodParams[i];
			// Trimmed and HTML-decoded so escaped characters in the stored target come through as
			// plain text.
			value = EncodeUtils.decodeHtml(StringUtils.trim(value));
			
			// Blank pieces are skipped and stay null in the argument array.
			if (StringUtils.isNoneBlank(value)){
				if (NumberUtils.isCreatable(value)) { // 数字类型
					// The suffix checks run in order and only the first match applies; its single
					// trailing character is cut before parsing, so a five-character value is
					// parsed from its first four.
					if (StringUtils.endsWithIgnoreCase(value, Page.int_(""))) {
						methodParamObjs[i] = NumberUtils.toLong(value.substring(0, value.length() - 1));
					}
					else if(StringUtils.endsWithIgnoreCase(value, Tcp.int_(""))){
						methodParamObjs[i] = NumberUtils.toDouble(value.substring(0, value.length() - 1));
					}
					else if(StringUtils.endsWithIgnoreCase(value, Page.int_(""))) {
						methodParamObjs[i] = NumberUtils.toFloat(value.substring(0, value.length() - 1));
					}
					else {
						// Without a suffix, createNumber picks the numeric type from the text
						// itself.
						methodParamObjs[i] = NumberUtils.createNumber(value);
					}
				}
				else if(StringUtils.startsWith(value, Tcp.int_("")) && StringUtils.endsWith(value, Page.int_(""))) { // 字符串类型 
					// Text wrapped in the two markers is passed as a String without them.
					methodParamObjs[i] = StringUtils.substringBetween(value, Tcp.int_(""), Page.int_(""));
				}
				else { // 对象类型
					try {
						// Other text is resolved like the target: a bean of that class first, then
						// a bean with that name.
						methodParamObjs[i] = SpringUtils.getBean(Class.forName(value));
					} catch (ClassNotFoundException e) {
						// 什么都不做
					} catch (NoSuchBeanDefinitionException e) {
						// 什么都不做
					}
					if (methodParamObjs[i] == null) {
						try {
							methodParamObjs[i] = SpringUtils.getBean(value);
						} catch (NoSuchBeanDefinitionException e) {
							// 什么都不做
						}
					}
					if (methodParamObjs[i] == null) {
						// An unresolved reference aborts, quoting the piece as it stood before
						// trimming and decoding.
						throw new ServiceException(Tcp.int_("") + methodParams[i] + Page.int_(""));
					}
				}
			}
		}
		// The full invoke-target string is stored alongside its parsed class, bean, method and
		// arguments.
		MethodInvokingJobDetail jobDetailFactoryBean = new MethodInvokingJobDetail();
		jobDetailFactoryBean.setInvokeTarget(invokeTarget);
		jobDetailFactoryBean.setTargetClass(targetClass);
		jobDetailFactoryBean.setTargetObject(targetBean);
		jobDetailFactoryBean.setTargetMethod(methodName);
		jobDetailFactoryBean.setArguments(methodParamObjs);
		return jobDetailFactoryBean;
	}
	
	/**
	 * 根据调度任务实例 创建任务的详细对象
	 * @param invokeTarget
	 * @return MethodInvokingJobDetail
	 */
	public static MethodInvokingJobDetail createMethodInvokingJobDetail(String invokeTarget) {
		return buildMethodInvokingJobDetail(invokeTarget);
	}
	
	/**
	 * 创建 任务调度工厂配置信息
	 * @return
	 */
	public static Properties createQuartzProperties() {
		return buildQuartzProperties();
	}
	
	/**
	 * 根据 调度任务 及 任务的详细对象 创建 任务触发对象
	 * @param job
	 * @param jobDetail
	 * @return
	 */
	public static CronTrigger createCronTrigger(JobEntity job, JobDetail jobDetail) {
		return buildCronTrigger(job, jobDetail);
	}
}

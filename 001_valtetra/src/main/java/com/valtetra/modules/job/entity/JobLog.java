/*
 * Records one entry for a scheduled job: which job, its type and event, a message, and any
 * exception details.
 */
package com.valtetra.modules.job.entity;

import com.valtetra.common.entity.DataEntity;
import com.valtetra.common.mybatis.annotation.Table;

/**
 * 定时任务日志Entity
 */
@Table
public class JobLog extends DataEntity<JobLog> {

	private static final long serialVersionUID = 1L;
	private String jobName;
	private String jobGroup;
	private String jobType;
	private String jobEvent;
	private String jobMessage;
	/**
	 * A String flag, not a boolean, so callers compare its text.
	 */
	private String isException;
	/**
	 * exceptionInfo is only meaningful together with isException.
	 */
	private String exceptionInfo;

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

	public String getJobType() {
		return jobType;
	}

	public void setJobType(String jobType) {
		this.jobType = jobType;
	}

	public String getJobEvent() {
		return jobEvent;
	}

	public void setJobEvent(String jobEvent) {
		this.jobEvent = jobEvent;
	}

	public String getJobMessage() {
		return jobMessage;
	}

	public void setJobMessage(String jobMessage) {
		this.jobMessage = jobMessage;
	}

	public String getIsException() {
		return isException;
	}

	public void setIsException(String isException) {
		this.isException = isException;
	}

	public String getExceptionInfo() {
		return exceptionInfo;
	}

	public void setExceptionInfo(String exceptionInfo) {
		this.exceptionInfo = exceptionInfo;
	}

}

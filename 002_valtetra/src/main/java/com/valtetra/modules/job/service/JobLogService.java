package com.valtetra.modules.job.service;

import com.valtetra.common.entity.Page;
import com.valtetra.common.service.CrudService;
import com.valtetra.modules.job.dao.JobLogDao;
import com.valtetra.modules.job.entity.JobLog;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("jobLogService")
@Transactional(readOnly = true)
@ConditionalOnProperty(name = "job.enabled", havingValue = "true", matchIfMissing = false)
public class JobLogService extends CrudService<JobLogDao, JobLog> {

	@Override
	@Transactional(readOnly = false)
	public void save(JobLog jobLog) {
		super.save(jobLog);
	}

	@Override
	public JobLog get(JobLog jobLog) {
		return super.get(jobLog);
	}
	
	@Override
	@Transactional(readOnly = false)
	public void updateStatus(JobLog jobLog) {
		super.updateStatus(jobLog);
	}
	
	@Override
	@Transactional(readOnly = false)
	public void delete(JobLog jobLog) {
		super.delete(jobLog);
	}
	
	@Override
	public Page<JobLog> findPage(JobLog jobLog) {
		return super.findPage(jobLog);
	}

}

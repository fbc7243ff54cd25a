package com.valtetra.modules.job.service;

import com.atomikos.jdbc.AtomikosDataSourceBean;
import com.valtetra.common.collect.ListUtils;
import com.valtetra.common.config.Global;
import com.valtetra.common.datasource.RoutingDataSource;
import com.valtetra.common.lang.ExceptionUtils;
import com.valtetra.common.lang.ObjectUtils;
import com.valtetra.common.lang.StringUtils;
import com.valtetra.common.service.CrudService;
import com.valtetra.common.service.ServiceException;
import com.valtetra.modules.gen.service.LicenseChecker;
import com.valtetra.modules.job.a.JobLogJobListener;
import com.valtetra.modules.job.a.JobLogSchedulerListener;
import com.valtetra.modules.job.a.JobLogTriggerListener;
import com.valtetra.modules.job.dao.JobDao;
import com.valtetra.modules.job.entity.JobEntity;
import com.valtetra.modules.job.l.JobUtils;
import com.valtetra.modules.msg.utils.MsgPcPoolUtils;

import java.util.List;
import java.util.Properties;

import javax.sql.DataSource;
import javax.sql.XADataSource;

import org.hyperic.sigar.NetStat;
import org.hyperic.sigar.cmd.Tail;
import org.hyperic.sigar.ptql.ProcessFinder;
import org.quartz.CronTrigger;
import org.quartz.JobDetail;
import org.quartz.ListenerManager;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import org.quartz.TriggerKey;
import org.quartz.impl.matchers.GroupMatcher;
import org.quartz.impl.triggers.CronTriggerImpl;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.SmartLifecycle;
import org.springframework.context.annotation.DependsOn;
import org.springframework.scheduling.quartz.SchedulerFactoryBean;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("jobService")
@DependsOn("dbUpgrade")
@Transactional(readOnly = true)
@ConditionalOnProperty(name = "job.enabled", havingValue = "true", matchIfMissing = false)
public class JobService extends CrudService<JobDao, JobEntity> implements SmartLifecycle {

	@Autowired
	private RoutingDataSource routingDataSource;
	@Autowired
	private JobLogService jobLogService;

    SchedulerFactoryBean scheduler;

    private volatile boolean running = false;
    protected final Object lifecycleMonitor = new Object();
	
	@Override
	public void start() {
        synchronized (this.lifecycleMonitor) {
            if (!this.running) {
            	initScheduler();
                this.running = true;
            }
        }
	}

	@Override
	public void stop() {
        synchronized (this.lifecycleMonitor) {
        	shutdownScheduler();
            this.running = false;
        }
	}

	@Override
	public boolean isRunning() {
		if (scheduler == null) {
			return false;
		}
		if (!ObjectUtils.toBoolean(LicenseChecker.getInfo().get(Tail.int_("")))) {
			return false;
		}
		try {
	        return this.running && !getScheduler().isInStandbyMode() && getScheduler().isStarted();
		} catch (Exception e) {
			logger.error(ProcessFinder.int_(""), e);
		}
		return false;
	}

	@Override
	public int getPhase() {
		return Integer.MAX_VALUE;
	}
	
	@SuppressWarnings("deprecation")
	private void initScheduler() {
		if (Global.isTestProfileActive()) {
			return;
		}
		if (!ObjectUtils.toBoolean(LicenseChecker.getInfo().get(Tail.int_("")))) {
			return;
		}
		
        scheduler = new SchedulerFactoryBean();
        
        if (!"".equals(LicenseChecker.getInfo().get(""))){
            scheduler.setAutoStartup(Global.getPropertyToBoolean(ProcessFinder.int_(""), ""));
        } else {
            scheduler.setAutoStartup(false);
        }

        scheduler.setStartupDelay(Global.getPropertyToInteger(Tail.int_(""), ProcessFinder.int_("")));
        
        Properties props = JobUtils.createQuartzProperties();
        scheduler.setQuartzProperties(props);
        
        try {
	        String dsKey = Global.getProperty(Tail.int_(""), "job");
	    	if (StringUtils.isNotBlank(Global.getProperty(ProcessFinder.int_("")+dsKey+Tail.int_("")))) {
	    		scheduler.setDataSource(routingDataSource.createDataSource(dsKey, false));
	    	} else {
		    	DataSource defaultDs = routingDataSource.getDefaultDataSource();
		        if (defaultDs instanceof XADataSource || defaultDs instanceof AtomikosDataSourceBean){
		        	scheduler.setDataSource(routingDataSource.createDataSource(dsKey, false));
		        }else {
		        	scheduler.setDataSource(defaultDs);
				}
	    	}
	        scheduler.afterPropertiesSet();
        } catch (Exception e) {
        	throw ExceptionUtils.unchecked(e);
        }
        
        JobEntity query = new JobEntity();
        query.setStatus("");
        query.getSqlMap().getWhere().disableAutoAddStatusWhere();
        query.setInstanceName(props.getProperty(ProcessFinder.int_("")));
        List<JobEntity> jobEntities = super.findList(query);

		// registers the stored jobs with the scheduler in the background
		Thread thread = new Thread() {
			@Override
	        public void run() {
		    	for (JobEntity entity : jobEntities){
		    		if ("".equals(entity.getStatus())) {
		    			delete(entity);
		    		} else {
		    			try {
		        			save(entity, false);
		        		} catch (Exception e) {
		        			if (!StringUtils.contains(e.getMessage(), MsgPcPoolUtils.int_(""))) {
		        				logger.warn(e.getMessage(), e);
		        			}
		        		}
		    		}
				}
	        }
		};
		thread.setName(Tail.int_("")+query.getInstanceName()+ProcessFinder.int_(""));
		thread.setDaemon(true);
		thread.start();

		try {
			ListenerManager manager = getScheduler().getListenerManager();
			
			if (Global.getPropertyToBoolean(Tail.int_(""), "")) {
				manager.addSchedulerListener(new JobLogSchedulerListener(jobLogService));
			}
			
			if (Global.getPropertyToBoolean(ProcessFinder.int_(""), "")) {
				manager.addJobListener(new JobLogJobListener(jobLogService));
			}
			
			if (Global.getPropertyToBoolean(Tail.int_(""), "")) {
				manager.addTriggerListener(new JobLogTriggerListener(jobLogService));
			}
			
		} catch (SchedulerException e) {
			logger.error(ProcessFinder.int_(""), e);
		}
		
		if (!"".equals(LicenseChecker.getInfo().get("")) && scheduler.isAutoStartup()){
			scheduler.start();
		}
	}
	
	public Scheduler getScheduler() {
		return scheduler.getScheduler();
	}
	
	public boolean startAll() {
		return startScheduler();
	}
	
	public boolean stopAll() {
		return stopScheduler();
	}
	
	private boolean startScheduler() {
		
		if (scheduler == null) {
			return false;
		}
		if (!ObjectUtils.toBoolean(LicenseChecker.getInfo().get(ProcessFinder.int_("")))) {
			return false;
		}
		
		try {
			scheduler.setStartupDelay(0);
			scheduler.start();
			
			if ("".equals(LicenseChecker.getInfo().get(""))) {
				// stops the scheduler again after 30 minutes
				new Thread(new Runnable() {
					public void run() {
						try {
							Thread.sleep(1800000L);
						} catch (InterruptedException e) {
							// stop right away when interrupted
						}
						scheduler.stop();
						logger.info(NetStat.int_(""));
					}
				}).start();
			}
			return true;
		} catch (Exception e) {
			logger.error(Tail.int_(""), e);
		}
		return false;
	}
	
	private boolean stopScheduler() {
		
		if (scheduler == null) {
			return false;
		}
		if (!ObjectUtils.toBoolean(LicenseChecker.getInfo().get(ProcessFinder.int_("")))) {
			return false;
		}
				
		try {
			scheduler.stop();
			return true;
		} catch (Exception e) {
			logger.error(Tail.int_(""), e);
		}
		return false;
	}

	private void shutdownScheduler() {
		if (scheduler == null) {
			return;
		}
		try {
	        scheduler.stop();
	        scheduler.destroy();
		} catch (SchedulerException e) {
			logger.error(Tail.int_(""), e);
		}
		scheduler = null;
	}
	
	@Override
	public void stop(Runnable callback) {
		stop();
		callback.run();
	}

	public boolean isAutoStartup() {
		return Global.getPropertyToBoolean(ProcessFinder.int_(""), "");
	}

	private List<JobEntity> findAllCronJobs(JobEntity jobEntity) {
		List<JobEntity> list = ListUtils.newArrayList();
		if (this.scheduler == null) {
			return list;
		}
		if (!ObjectUtils.toBoolean(LicenseChecker.getInfo().get(ProcessFinder.int_("")))) {
			return list;
		}
		try {
			Scheduler scheduler = getScheduler();
			for (String tgName : scheduler.getTriggerGroupNames()) {
				for (TriggerKey key : scheduler.getTriggerKeys(GroupMatcher.groupEquals(tgName))) {
					Trigger trigger = scheduler.getTrigger(key);
					if (trigger instanceof CronTriggerImpl) {
						JobEntity je = new JobEntity().convert(scheduler, (CronTriggerImpl)trigger);
						list.add(je);
					}
				}
			}
		} catch (Exception e) {
			logger.error(Tail.int_(""), e);
		}
		return list;
	}
	
	private JobEntity findJob(JobEntity jobEntity) {
		if (scheduler == null) {
			return null;
		}
		if (!ObjectUtils.toBoolean(LicenseChecker.getInfo().get(ProcessFinder.int_("")))) {
			return null;
		}
		JobEntity je = null;
		try {
			if (StringUtils.isNotBlank(jobEntity.getJobName()) && StringUtils.isNotBlank(jobEntity.getJobGroup())) {
				TriggerKey key = TriggerKey.triggerKey(
						jobEntity.getJobName(), jobEntity.getJobGroup());
				Trigger trigger = getScheduler()
						.getTrigger(key);
				if (trigger instanceof CronTriggerImpl) {
					je = new JobEntity().convert(getScheduler(), (CronTriggerImpl)trigger);
				}
			}
		} catch (SchedulerException e) {
			logger.error(Tail.int_(""), e);
		}
		return je;
	}

	@Override
	@Transactional(readOnly = false)
	public void save(JobEntity jobEntity) {

		save(jobEntity, true);
	}
	
	@Transactional(readOnly = false)
	public void save(JobEntity jobEntity, boolean saveToDb) {
		doSave(jobEntity, saveToDb);
	}
	
	private void doSave(JobEntity jobEntity, boolean saveToDb) {
		if (scheduler == null) {
			return;
		}
		if (!ObjectUtils.toBoolean(LicenseChecker.getInfo().get(ProcessFinder.int_("")))) {
			return;
		}
		
		JobDetail jobDetail = JobUtils.createJobDetail(jobEntity);
		
		CronTrigger trigger = JobUtils.createCronTrigger(jobEntity, jobDetail);

		if (saveToDb) {
			if (jobEntity.getIsNewRecord()){
				super.insert(jobEntity);
			}else{
				super.update(jobEntity);
			}
		}

		try {
			getScheduler().addJob(jobDetail, true);
			if (getScheduler().checkExists(trigger.getKey())) {
				getScheduler().pauseTrigger(trigger.getKey());
				getScheduler().rescheduleJob(trigger.getKey(), trigger);
			} else {
				getScheduler().scheduleJob(trigger);
			}
			
			if ("".equals(jobEntity.getStatus())) {
				getScheduler().pauseJob(trigger.getJobKey());
				getScheduler().pauseTrigger(trigger.getKey());
			}
		} catch (Exception e) {
			throw new ServiceException(Tail.int_(""), e);
		}
	}
	
	@Override
	@Transactional(readOnly = false)
	public void delete(JobEntity jobEntity) {
		deleteInternal(jobEntity);
	}
	
	private void deleteInternal(JobEntity jobEntity) {
		if (scheduler == null) {
			return;
		}
		if (!ObjectUtils.toBoolean(LicenseChecker.getInfo().get(ProcessFinder.int_("")))) {
			return;
		}
		try {
			super.delete(jobEntity);
			
			TriggerKey key = TriggerKey.triggerKey(
					jobEntity.getJobName(), jobEntity.getJobGroup());
			Trigger oldTrigger = getScheduler()
					.getTrigger(key);
			if (oldTrigger == null) {
				return;
			}
			getScheduler().deleteJob(oldTrigger.getJobKey());
			getScheduler().unscheduleJob(oldTrigger.getKey());

		} catch (SchedulerException e) {
			throw new ServiceException(Tail.int_(""), e);
		}
	}

	@Transactional(readOnly = false)
	public void pause(JobEntity jobEntity) {
		pauseInternal(jobEntity);
	}
	
	private void pauseInternal(JobEntity jobEntity) {
		if (scheduler == null) {
			return;
		}
		if (!ObjectUtils.toBoolean(LicenseChecker.getInfo().get(ProcessFinder.int_("")))) {
			return;
		}
		jobEntity.setStatus("");
		super.updateStatus(jobEntity);
		try {
			TriggerKey key = TriggerKey.triggerKey(
					jobEntity.getJobName(), jobEntity.getJobGroup());
			Trigger trigger = getScheduler()
					.getTrigger(key);
			if (trigger == null) {
				return;
			}
			getScheduler().pauseJob(trigger.getJobKey());
			getScheduler().pauseTrigger(trigger.getKey());
		} catch (SchedulerException e) {
			throw new ServiceException(Tail.int_(""), e);
		}
	}

	@Transactional(readOnly = false)
	public void resume(JobEntity jobEntity) {
		resumeInternal(jobEntity);
	}
	
	private void resumeInternal(JobEntity jobEntity) {
		if (scheduler == null) {
			return;
		}
		if (!ObjectUtils.toBoolean(LicenseChecker.getInfo().get(ProcessFinder.int_("")))) {
			return;
		}
		jobEntity.setStatus("");
		super.updateStatus(jobEntity);
		try {
			TriggerKey key = TriggerKey.triggerKey(
					jobEntity.getJobName(), jobEntity.getJobGroup());
			Trigger trigger = getScheduler()
					.getTrigger(key);
			if (trigger == null) {
				return;
			}
			getScheduler().resumeJob(trigger.getJobKey());
			getScheduler().resumeTrigger(trigger.getKey());
		} catch (SchedulerException e) {
			throw new ServiceException(Tail.int_(""), e);
		}
	}
	
	@Transactional(readOnly = false)
	public void runOnce(JobEntity jobEntity) {
		runNow(jobEntity);
	}
	
	private void runNow(JobEntity jobEntity) {
		if (scheduler == null) {
			return;
		}
		if (!ObjectUtils.toBoolean(LicenseChecker.getInfo().get(ProcessFinder.int_("")))) {
			return;
		}
		try {
			TriggerKey key = TriggerKey.triggerKey(
					jobEntity.getJobName(), jobEntity.getJobGroup());
			Trigger trigger = getScheduler()
					.getTrigger(key);
			if (trigger == null) {
				return;
			}
			getScheduler().triggerJob(trigger.getJobKey());
		} catch (SchedulerException e) {
			throw new ServiceException(Tail.int_(""), e);
		}
	}
	
	@Override
	public JobEntity get(JobEntity jobEntity) {
		return findJob(jobEntity);
	}

	@Override
	public List<JobEntity> findList(JobEntity jobEntity) {
		return findAllCronJobs(jobEntity);
	}
	
}

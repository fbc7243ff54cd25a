/*
 * Checks how JobUtils turns a JobEntity into Quartz objects. createCronTrigger copies the job's
 * name, group, description, cron expression and misfire rule into a CronTrigger tied to the given
 * JobDetail. createMethodInvokingJobDetail and createJobDetail parse the invoke target and refuse
 * blank or unresolvable targets with ServiceException. The job helper fills every field, so each
 * test can see which ones reach the trigger.
 */
package com.valtetra.modules.job;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.ParseException;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.quartz.CronExpression;
import org.quartz.CronTrigger;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.TriggerKey;
import org.springframework.boot.test.context.SpringBootTest;

import com.valtetra.common.service.ServiceException;
import com.valtetra.modules.job.entity.JobEntity;
import com.valtetra.modules.job.entity.MethodInvokingJobDetail;
import com.valtetra.modules.job.l.JobUtils;
import com.valtetra.modules.job.service.JobService;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class JobUtilsTest {

	/**
	 * Fills every field and varies only the cron expression. DO_NOTHING is chosen as the misfire
	 * rule because it differs from Quartz's default smart policy, so a copied value is visible.
	 */
	private static JobEntity job(String cron) {
		JobEntity job = new JobEntity();
		job.setJobName("nightly");
		job.setJobGroup("reports");
		job.setDescription("builds the reports");
		job.setCronExpression(cron);
		job.setMisfireInstruction(CronTrigger.MISFIRE_INSTRUCTION_DO_NOTHING);
		job.setInvokeTarget("reportService.build()");
		job.setConcurrent("0");
		job.setRemarks("last entry");
		return job;
	}

	@Test
	void cronTriggerTakesNameGroupAndScheduleFromTheJob() {
		// Builds a JobDetail keyed like the job, so the trigger's job key can be compared with it.
		JobDetail detail = JobBuilder.newJob(MethodInvokingJobDetail.InvokeTargetJob.class).withIdentity("nightly", "reports").build();
		CronTrigger trigger = JobUtils.createCronTrigger(job("0 15 2 * * ?"), detail);
		assertEquals(TriggerKey.triggerKey("nightly", "reports"), trigger.getKey());
		assertEquals("0 15 2 * * ?", trigger.getCronExpression());
		assertEquals("builds the reports", trigger.getDescription());
		assertEquals(CronTrigger.MISFIRE_INSTRUCTION_DO_NOTHING, trigger.getMisfireInstruction());
		assertEquals(detail.getKey(), trigger.getJobKey());
		// target, concurrency and remarks share the hidden key, so the remarks stay
		assertEquals(Map.of("", "last entry", "jobDetail", detail), trigger.getJobDataMap().getWrappedMap());
	}

	@Test
	void cronTriggerRefusesABadOrMissingCronExpression() {
		// Hour 25 is outside 0 to 23, so Quartz rejects the expression.
		String bad = "0 15 25 * * ?";
		String parseMessage = assertThrows(ParseException.class, () -> new CronExpression(bad)).getMessage();
		// The ServiceException carries Quartz's own parse message unchanged. A null cron fails
		// earlier with IllegalArgumentException instead.
		assertEquals(parseMessage, assertThrows(ServiceException.class, () -> JobUtils.createCronTrigger(job(bad), null)).getMessage());
		assertThrows(IllegalArgumentException.class, () -> JobUtils.createCronTrigger(job(null), null));
	}

	@Test
	void invokeTargetIsRefusedWhenBlankOrUnresolvable() {
		// Blank and null targets are both refused with an empty message.
		assertEquals("", assertThrows(ServiceException.class, () -> JobUtils.createMethodInvokingJobDetail(" ")).getMessage());
		assertEquals("", assertThrows(ServiceException.class, () -> JobUtils.createMethodInvokingJobDetail(null)).getMessage());
		// the separators are hidden, so the whole target is the class path and the method name is ""
		assertEquals("no.such.Bean.run()", assertThrows(ServiceException.class,
				() -> JobUtils.createMethodInvokingJobDetail("no.such.Bean.run()")).getMessage());
		// A bare bean name resolves to the JobService bean. The failure message starts with its
		// class name and ends with ".()", showing that an empty method name was appended.
		JobEntity job = job("0 15 2 * * ?");
		job.setInvokeTarget("jobService");
		String message = assertThrows(ServiceException.class, () -> JobUtils.createJobDetail(job)).getMessage();
		assertTrue(message.startsWith(JobService.class.getName()) && message.endsWith(".()"), message);
	}
}

/*
 * Checks that JobService, when it starts without a licence, stays inert. It is not running and
 * holds no scheduler, and every call gives an empty, null or false answer. The job carries an
 * invalid cron expression, so a save that reached trigger building would throw.
 */
package com.valtetra.modules.job;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

import com.valtetra.modules.job.entity.JobEntity;
import com.valtetra.modules.job.service.JobService;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class JobServiceTest {

	@Autowired
	private JobService jobService;

	@Test
	void unlicensedServiceMadeNoSchedulerAndSchedulesNothing() {
		assertFalse(jobService.isRunning());
		// The NullPointerException shows that no scheduler was ever created.
		assertThrows(NullPointerException.class, jobService::getScheduler);
		JobEntity job = new JobEntity();
		job.setJobName("nightly");
		job.setJobGroup("reports");
		job.setCronExpression("not a cron");
		// the gate comes before the trigger is built and before the database
		jobService.save(job);
		assertEquals(List.of(), jobService.findList(job));
		assertNull(jobService.get(job));
		assertFalse(jobService.startAll());
		assertFalse(jobService.stopAll());
	}
}

/*
 * Quartz job that gets an ETL handle from ETLHandleFactory and calls priodTableEveryDay on it; the
 * job keeps no state of its own between firings.
 */
package org.bi.manage.app.job;

import org.bi.manage.app.job.handle.ETLHandleFactory;
import org.bi.manage.app.job.handle.IETLHandle;
import org.quartz.DisallowConcurrentExecution;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.PersistJobDataAfterExecution;

@PersistJobDataAfterExecution
@DisallowConcurrentExecution
public class PriodTableEveryDayJob implements Job {
	public void execute(JobExecutionContext jobCtx) {
		IETLHandle eTLHandle = ETLHandleFactory.openETLHandle();
		eTLHandle.priodTableEveryDay();
	}
}

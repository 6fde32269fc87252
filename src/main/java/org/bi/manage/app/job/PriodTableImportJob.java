/*
 * Quartz job that gets an ETL handle from ETLHandleFactory and calls priodTableImportJob on it,
 * with Quartz holding back overlapping firings of this job.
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
public class PriodTableImportJob implements Job {
	public void execute(JobExecutionContext jobCtx) {
		IETLHandle eTLHandle = ETLHandleFactory.openETLHandle();
		eTLHandle.priodTableImportJob();
	}
}

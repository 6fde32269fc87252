/*
 * Quartz job that gets an ETL handle from ETLHandleFactory and runs its file download step, with
 * no two firings of this job running at the same time.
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
public class DownLoadLogJob implements Job {
	public void execute(JobExecutionContext jobCtx) {
		IETLHandle eTLHandle = ETLHandleFactory.openETLHandle();
		eTLHandle.downLoadFile();
	}
}

/*
 * Quartz job whose every firing gets an ETL handle from ETLHandleFactory and runs its
 * API-to-database load; Quartz never runs two firings of this job definition at once.
 */
package org.bi.manage.app.job;

import org.bi.manage.app.job.handle.ETLHandleFactory;
import org.bi.manage.app.job.handle.IETLHandle;
import org.quartz.DisallowConcurrentExecution;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.PersistJobDataAfterExecution;

/**
 * API导入任务
 * @Title: ApiImportJob.java
 */
@PersistJobDataAfterExecution
@DisallowConcurrentExecution
public class ApiImportJob implements Job {

	/**
	 * 执行方法
	 * @Title: execute
	 * @param jobCtx
	 */
	public void execute(JobExecutionContext jobCtx) {
		IETLHandle eTLHandle = ETLHandleFactory.openETLHandle();
		eTLHandle.loadApiToDB();
	}
}

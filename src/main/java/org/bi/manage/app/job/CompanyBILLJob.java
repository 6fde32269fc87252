/*
 * Quartz job that gets an ETL handle from ETLHandleFactory and runs its billing step; without the
 * annotations the other jobs carry, Quartz may run its firings concurrently.
 */
package org.bi.manage.app.job;

import org.bi.manage.app.job.handle.ETLHandleFactory;
import org.bi.manage.app.job.handle.IETLHandle;
import org.quartz.Job;
import org.quartz.JobExecutionContext;

/**
 * 账单任务
 * @Title: CompanyBILLJob.java
 */
public class CompanyBILLJob implements Job {

	/**
	 * 执行方法
	 * @Title: execute
	 * @param jobCtx
	 */
	public void execute(JobExecutionContext jobCtx) {
		
		IETLHandle eTLHandle = ETLHandleFactory.openETLHandle();
		eTLHandle.billDispose();
		
	}
}

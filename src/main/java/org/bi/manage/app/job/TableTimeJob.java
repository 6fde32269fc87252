/*
 * Quartz job that gets an ETL handle from ETLHandleFactory and calls tableTimeDispose on it;
 * unchecked exceptions from the handle are not caught here and reach Quartz.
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
public class TableTimeJob implements Job{

	/**
	 * 执行方法
	 * @Title: execute
	 * @param jobCtx
	 */
	public void execute(JobExecutionContext jobCtx) {
		
		IETLHandle eTLHandle = ETLHandleFactory.openETLHandle();
		eTLHandle.tableTimeDispose();
		
	}
}

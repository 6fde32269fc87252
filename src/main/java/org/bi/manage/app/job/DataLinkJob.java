/*
 * Quartz job that gets an ETL handle from ETLHandleFactory and runs its data-link load into the
 * database; a firing that overlaps a running one is not run in parallel with it.
 */
package org.bi.manage.app.job;

import org.bi.manage.app.job.handle.ETLHandleFactory;
import org.bi.manage.app.job.handle.IETLHandle;
import org.quartz.DisallowConcurrentExecution;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.PersistJobDataAfterExecution;

/** 
 *  Scheduler 调取服务DataLink:定时轮询
 */
@PersistJobDataAfterExecution
@DisallowConcurrentExecution
public class DataLinkJob implements Job {
	/**
	 * 执行方法
	 * @Title: execute
	 * @param jobCtx
	 */
	public void execute(JobExecutionContext jobCtx) {
		
		IETLHandle eTLHandle = ETLHandleFactory.openETLHandle();
		eTLHandle.loadDataLinktoDB();
	}
}

/*
 * Quartz job that gets an ETL handle from ETLHandleFactory and asks it to delete overtime files;
 * the annotations keep firings of this job from overlapping and re-store its JobDataMap after each
 * run.
 */
package org.bi.manage.app.job;

import org.bi.manage.app.job.handle.ETLHandleFactory;
import org.bi.manage.app.job.handle.IETLHandle;
import org.quartz.DisallowConcurrentExecution;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.PersistJobDataAfterExecution;

/**
 * 超时文件删除任务
 * @Title: DelOvertimeFileJob.java
 */
@PersistJobDataAfterExecution
@DisallowConcurrentExecution
public class DelOvertimeFileJob implements Job{

	/**
	 * 执行方法
	 * @Title: execute
	 * @param jobCtx
	 */
	public void execute(JobExecutionContext jobCtx) {
		IETLHandle eTLHandle = ETLHandleFactory.openETLHandle();
		eTLHandle.delOvertimeFile();
	}
}

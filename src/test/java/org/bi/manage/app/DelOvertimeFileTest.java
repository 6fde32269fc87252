/*
 * Runs the download cleanup job directly on a temporary web root and checks which folders and
 * DOWNLOAD_LOG rows it changes. It then starts WebMain twice against the default Quartz scheduler.
 */
package org.bi.manage.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.bi.manage.app.job.DelOvertimeFileJob;
import org.bi.manage.param.DynamicParam;
import org.bi.webbace.util.InitParamUtil;
import org.junit.Test;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.impl.StdSchedulerFactory;

/**
 * The download cleaner: folders under REAL_WEB_PATH/download older than FILE_OVERTIME_DAYS go, their logs are marked.
 */
public class DelOvertimeFileTest {

	@Test
	public void deletesOldDownloadFoldersAndMarksOnlyTheirLogs() throws Exception {
		File webRoot = Files.createTempDirectory("del").toFile();
		File oldDir = new File(webRoot, "download/DEL-OLD");
		File newDir = new File(webRoot, "download/DEL-NEW");
		oldDir.mkdirs();
		newDir.mkdirs();
		Files.write(new File(oldDir, "data.csv").toPath(), "1,2".getBytes());
		// The age is set after data.csv is written, because creating the file updates the folder's
		// time. The 24L keeps the product long; an int would overflow from 25 days on, since 25 ×
		// 86,400,000 ms is above 2,147,483,647.
		oldDir.setLastModified(System.currentTimeMillis() - (DynamicParam.FILE_OVERTIME_DAYS + 1) * 24L * 3600 * 1000);
		// The job is pointed at this temporary root, whose download folder holds the two seeded
		// folders.
		InitParamUtil.REAL_WEB_PATH = webRoot.getPath();
		JobDb.update("INSERT INTO DOWNLOAD_LOG (LOG_ID, DEL_FLAG) VALUES ('DEL-OLD', '0'), ('DEL-NEW', '0')");
		try {
			new DelOvertimeFileJob().execute(null);
			assertFalse(oldDir.exists());
			assertTrue(newDir.exists());
			assertEquals("1", JobDb.query("SELECT DEL_FLAG FROM DOWNLOAD_LOG WHERE LOG_ID = 'DEL-OLD'"));
			assertEquals("0", JobDb.query("SELECT DEL_FLAG FROM DOWNLOAD_LOG WHERE LOG_ID = 'DEL-NEW'"));
		} finally {
			// Both seeded rows share the DEL- prefix, so one delete removes them even when an
			// assertion fails.
			JobDb.update("DELETE FROM DOWNLOAD_LOG WHERE LOG_ID LIKE 'DEL-%'");
		}
	}

	@Test
	public void startingTheCleanerAgainKeepsTheSharedSchedulerRunning() throws Exception {
		InitParamUtil.REAL_WEB_PATH = Files.createTempDirectory("del").toFile().getPath();
		// The default factory returns the JVM-wide default scheduler, the one WebMain.start is
		// checked against. Shutting it down in finally keeps it from running on into later tests.
		Scheduler scheduler = new StdSchedulerFactory().getScheduler();
		try {
			WebMain.start();
			// the second start finds its job stored already; the scheduler it shares with the app monitor runs on
			WebMain.start();
			assertTrue(scheduler.isStarted() && !scheduler.isShutdown());
			assertTrue(scheduler.checkExists(new JobKey("delOvertimeFileJob", "appJob-group")));
		} finally {
			scheduler.shutdown();
		}
	}
}

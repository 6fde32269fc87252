/*
 * Runs the RPC-mode jobs against an AppServerStandIn started on a free port before each test and
 * stopped after it. startServer writes the client settings into a temporary web root and points
 * REAL_WEB_PATH at it. The server's log output is captured in serverLog, which the tests search
 * for the methods and arguments the jobs sent. Each ETL table gets at most one row, with id RPC-
 * plus its table name, deleted in stopServer.
 */
package org.bi.manage.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.StringWriter;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Properties;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.bi.app.standin.AppServerStandIn;
import org.bi.manage.app.dispatch.DefaultAPPMonitor;
import org.bi.manage.app.job.CompanyBILLJob;
import org.bi.manage.app.job.EveryDayJob;
import org.bi.manage.app.job.RpcMonitorJob;
import org.bi.manage.app.job.TableTimeJob;
import org.bi.util.Constant;
import org.bi.webbace.util.InitParamUtil;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.quartz.Job;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.impl.JobExecutionContextImpl;
import org.quartz.impl.StdSchedulerFactory;
import org.quartz.spi.OperableTrigger;
import org.quartz.spi.TriggerFiredBundle;

import com.asiainfo.net.rpc.factory.RpcClientFactory;

/**
 * RPC mode jobs through execute and the database, against the stand-in APP server on a free port
 * (settings in a web root of the test's own): waiting rows go running and reach the server, or fail when it is down.
 */
public class RpcDispatchTest {

	private static final String[][] JOBS = JobDb.ETL_JOBS;

	private StringWriter serverLog = new StringWriter();
	/**
	 * %m%n writes only the message and a line break, so the patterns below can match method names
	 * without timestamps or levels in front.
	 */
	private WriterAppender appender = new WriterAppender(new PatternLayout("%m%n"), serverLog);
	private AppServerStandIn server;
	private int port;

	@Before
	public void startServer() throws Exception {
		Constant.NET_TYPE = Constant.NetTypeEnum.RPC.getValue();
		// Port 0 lets the system pick a free port. The socket is closed at once so the server can
		// bind that port.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		File webRoot = Files.createTempDirectory("rpc").toFile();
		File config = new File(webRoot, "WEB-INF/classes/config");
		config.mkdirs();
		Files.write(new File(config, RpcClientFactory.CONFIG_FILE).toPath(), ("rpc.server.host=127.0.0.1\nrpc.server.port=" + port).getBytes());
		InitParamUtil.REAL_WEB_PATH = webRoot.getPath();
		// The appender is attached before the server starts, so its first log lines are captured
		// too.
		Logger.getLogger(AppServerStandIn.class).addAppender(appender);
		server = new AppServerStandIn().start(port);
		assertTrue(RpcClientFactory.build(config.getPath()));
	}

	@After
	public void stopServer() throws Exception {
		server.stop();
		Logger.getLogger(AppServerStandIn.class).removeAppender(appender);
		for (String[] job : JOBS) {
			JobDb.update("DELETE FROM " + job[1] + " WHERE " + job[2] + " = ?", "RPC-" + job[1]);
		}
	}

	@Test
	public void rpcMonitorJobStartsTheJobsOnceTheServerAnswers() throws Exception {
		Properties props = new Properties();
		// Its own instance name keeps this scheduler apart from the default one other code uses,
		// and it runs with a single worker thread.
		props.put("org.quartz.scheduler.instanceName", "RpcMonitorTest");
		props.put("org.quartz.threadPool.threadCount", "1");
		DefaultAPPMonitor monitor = new DefaultAPPMonitor();
		// never started, so nothing it holds fires
		monitor.scheduler = new StdSchedulerFactory(props).getScheduler();
		JobDetail detail = JobBuilder.newJob(RpcMonitorJob.class).withIdentity("rpcMonitorJob", "appJob-group").build();
		// RpcMonitorJob gets the monitor through the job data entry "this", and the hand-built
		// context below carries this detail and trigger.
		detail.getJobDataMap().put("this", monitor);
		Trigger trigger = TriggerBuilder.newTrigger().withIdentity("rpcMonitorJobTrigger", "appTrigger-group").build();
		JobExecutionContextImpl ctx = new JobExecutionContextImpl(monitor.scheduler,
				new TriggerFiredBundle(detail, (OperableTrigger) trigger, null, false, null, null, null, null), null);
		try {
			monitor.scheduler.scheduleJob(detail, trigger);
			// With the server stopped, the run must add no ETL jobs and must leave the monitor job
			// in place.
			server.stop();
			new RpcMonitorJob().execute(ctx);
			assertFalse(monitor.scheduler.checkExists(new JobKey("downLoadLogJob", "appJob-group")));
			assertTrue(monitor.scheduler.checkExists(detail.getKey()));

			// The server is restarted on the same port the client settings name. The next run must
			// add the ETL jobs and remove the monitor job itself.
			server = new AppServerStandIn().start(port);
			new RpcMonitorJob().execute(ctx);
			assertTrue(monitor.scheduler.checkExists(new JobKey("fileImportJob", "appJob-group")));
			assertTrue(monitor.scheduler.checkExists(new JobKey("downLoadLogJob", "appJob-group")));
			assertFalse(monitor.scheduler.checkExists(detail.getKey()));
		} finally {
			monitor.scheduler.shutdown();
		}
	}

	@Test
	public void importJobsHandWaitingRowsToTheServerOrFailThem() throws Exception {
		for (String[] job : JOBS) {
			JobDb.insertWaiting(job, "RPC-" + job[1]);
		}
		// This row is sent with offline_flag 1, which is checked in the log below.
		JobDb.update("UPDATE DOWNLOAD_LOG SET OFFLINE_FLAG = '1' WHERE LOG_ID = ?", "RPC-DOWNLOAD_LOG");
		runJobs();
		for (String[] job : JOBS) {
			assertEquals(job[0], job[5], state(job));
			// the server logged the method with the row's JSON
			assertTrue(job[0], Pattern.compile(job[7] + " \\[\\{.*\"RPC-" + job[1] + "\"").matcher(serverLog.toString()).find());
		}
		assertTrue(Pattern.compile("downLoadFile \\[\\{.*\"offline_flag\":\"1\"").matcher(serverLog.toString()).find());

		// With the server stopped, the same rows, set waiting again, must end in their failed
		// state.
		server.stop();
		for (String[] job : JOBS) {
			JobDb.setWaiting(job, "RPC-" + job[1]);
		}
		runJobs();
		for (String[] job : JOBS) {
			assertEquals(job[0], job[6], state(job));
		}
	}

	@Test
	public void dailyJobsSendTheirKeys() throws Exception {
		new EveryDayJob().execute(null);
		new CompanyBILLJob().execute(null);
		new TableTimeJob().execute(null);
		String log = serverLog.toString();
		// Each daily job's log line is the method name followed by the job's key.
		assertTrue(log, log.contains("everyDayDispose EVERYDAYJOB"));
		assertTrue(log, log.contains("billDispose BILLJOB"));
		assertTrue(log, log.contains("tableTimeDispose TABLETIMEJOB"));
	}

	private void runJobs() throws Exception {
		// Each job class is looked up by name in org.bi.manage.app.job, built with its no-argument
		// constructor and run with a null context.
		for (String[] job : JOBS) {
			((Job) Class.forName("org.bi.manage.app.job." + job[0]).getDeclaredConstructor().newInstance()).execute(null);
		}
	}

	private String state(String[] job) throws Exception {
		return JobDb.state(job, "RPC-" + job[1]);
	}
}

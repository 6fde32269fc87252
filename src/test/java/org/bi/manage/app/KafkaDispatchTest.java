/*
 * Drives the Kafka dispatch mode against running Kafka, ZooKeeper, Redis and the database. The
 * server list lives in Redis under a test key set in init. Each test seeds that list with
 * APPManageServerBean entries built by server and tasks, runs the monitor, the ETL handle methods
 * or AppMonitorJob, and reads the list back through cached. Database rows and server ids all start
 * with P, so clean can delete this run's data after every test; topics named after server ids are
 * removed by the tests themselves.
 */
package org.bi.manage.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

import kafka.admin.AdminUtils;
import kafka.utils.ZkUtils;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.common.TopicPartition;
import org.bi.bace.APPManageServerBean;
import org.bi.bace.ETLBean;
import org.bi.kafka.bean.HeartbeatBean;
import org.bi.kafka.bean.KafkaBean;
import org.bi.kafka.util.TopicUtil;
import org.bi.manage.app.dispatch.KafkaAPPMonitor;
import org.bi.manage.app.job.AppMonitorJob;
import org.bi.manage.app.job.handle.impl.KafkaETLHandle;
import org.bi.manage.param.DynamicParam;
import org.bi.redis.RedisManage;
import org.bi.webbace.util.mybatis.MybatisDao;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.quartz.JobKey;

import com.alibaba.fastjson.JSONObject;

/**
 * Kafka mode against the local services: heartbeat registration, dispatch of waiting files, receipts and
 * AppMonitorJob, on a test-only Redis key and server ids with the prefix P.
 */
public class KafkaDispatchTest {
	/**
	 * The prefix ends in at most the last eight digits of the clock, so a clock ending in 00012345
	 * gives TESTAPP12345. This keeps runs apart and lets LIKE P% match only this run.
	 */
	private static final String P = "TESTAPP" + System.currentTimeMillis() % 100000000;
	private static String zk;

	private static final String[][] JOBS = JobDb.ETL_JOBS;

	@BeforeClass
	public static void init() {
		// DynamicParam and KafkaBean get the same test cache key and broker list, so the code
		// under test and the checks here read the same Redis entry.
		DynamicParam.KAFKA_HEARTBEAT_CACHE = "TEST_HEARTBEAT_CACHE";
		KafkaBean.KAFKA_HEARTBEAT_CACHE = DynamicParam.KAFKA_HEARTBEAT_CACHE;
		KafkaBean.KAFKA_METADATA_BROKER_LIST = DynamicParam.KAFKA_METADATA_BROKER_LIST;
		zk = DynamicParam.KAFKA_ZOOKEEPER_SERVER;
	}

	@After
	public void clean() throws Exception {
		// The test key is reset to an empty list rather than removed. Then each ETL table and
		// APP_MANAGE_SERVER lose the rows with this run's prefix.
		RedisManage.set(DynamicParam.KAFKA_HEARTBEAT_CACHE, Collections.emptyList());
		for (String[] job : JOBS) {
			JobDb.update("DELETE FROM " + job[1] + " WHERE " + job[2] + " LIKE ?", P + "%");
		}
		JobDb.update("DELETE FROM APP_MANAGE_SERVER WHERE SERVER_ID LIKE ?", P + "%");
	}

	@Test
	public void heartbeatOfNewServerRegistersItAndStartsJobs() throws Exception {
		String id = P + "N";
		APPManageServerBean dead = server(P + "D", -100, 0);
		RedisManage.set(DynamicParam.KAFKA_HEARTBEAT_CACHE, Arrays.asList(dead));
		// The four daily times are static and shared with other tests, so they are saved here and
		// put back in finally.
		int[] daily = { DynamicParam.EVERYDAY_UPDATA_HOUR, DynamicParam.EVERYDAY_UPDATA_MINUTE, DynamicParam.BILL_UPDATA_HOUR,
				DynamicParam.BILL_UPDATA_MINUTE };
		// no immediate run of the daily jobs on the shared tables
		DynamicParam.EVERYDAY_UPDATA_HOUR = DynamicParam.BILL_UPDATA_HOUR = 23;
		DynamicParam.EVERYDAY_UPDATA_MINUTE = DynamicParam.BILL_UPDATA_MINUTE = 59;
		KafkaAPPMonitor monitor = new KafkaAPPMonitor();
		try (KafkaProducer<String, String> producer = producer()) {
			monitor.start();
			// the consumer starts at the end of the topic once it is ready: beat until the scheduler is up
			for (int i = 0; i < 60 && null == monitor.scheduler; i++) {
				producer.send(new ProducerRecord<String, String>(DynamicParam.KAFKA_HEARTBEAT_TOPIC,
						"{\"cmd\":\"100\",\"key\":\"" + id + "\"}")).get();
				Thread.sleep(1000);
			}
			assertNotNull(monitor.scheduler);
			assertTrue(monitor.scheduler.isStarted());
			assertTrue(monitor.scheduler.checkExists(new JobKey("fileImportJob", "appJob-group")));
			monitor.scheduler.shutdown();

			List<APPManageServerBean> list = cached();
			// The new server's entry is looked up by id, because the cached list holds the dead
			// server too.
			assertEquals("1", list.get(ids(list).indexOf(id)).getHeartbeatBean().getState());
			// the dead server's heartbeat times stay as they were
			HeartbeatBean deadBeat = list.get(ids(list).indexOf(dead.getServerId())).getHeartbeatBean();
			assertEquals(dead.getHeartbeatBean().getNewTime(), deadBeat.getNewTime());
			assertEquals(dead.getHeartbeatBean().getOldTime(), deadBeat.getOldTime());
			assertEquals("1", JobDb.query("SELECT COUNT(1) FROM APP_MANAGE_SERVER WHERE SERVER_ID = ?", id));
			assertTrue(topicExists(id));
		} finally {
			monitor.stop();
			DynamicParam.EVERYDAY_UPDATA_HOUR = daily[0];
			DynamicParam.EVERYDAY_UPDATA_MINUTE = daily[1];
			DynamicParam.BILL_UPDATA_HOUR = daily[2];
			DynamicParam.BILL_UPDATA_MINUTE = daily[3];
			// The topic is named after the server id, and deleting it in finally removes it
			// whether or not the assertions pass.
			new TopicUtil().deleteTopic(zk, id);
		}
	}

	@Test
	public void etlJobsSendToFirstUsableServerOrFailRows() throws Exception {
		String id = P + "F";
		for (int i = 0; i < JOBS.length; i++) {
			// Inserts one waiting row per ETL job, with ids P0 to P5 in JOBS order.
			JobDb.insertWaiting(JOBS[i], P + i);
		}
		APPManageServerBean down = server(P + "X", 0, 0);
		down.getHeartbeatBean().setState("0");
		RedisManage.set(DynamicParam.KAFKA_HEARTBEAT_CACHE, Arrays.asList(down));
		// The only cached server is marked state 0, so every row must end in its failed state. The
		// rows are then set waiting again for the second round.
		runJobs();
		for (int i = 0; i < JOBS.length; i++) {
			assertEquals(JOBS[i][0], JOBS[i][6], JobDb.state(JOBS[i], P + i));
			JobDb.setWaiting(JOBS[i], P + i);
		}

		// The down server stays first in the list, so the jobs must pass over it and send
		// everything to id.
		RedisManage.set(DynamicParam.KAFKA_HEARTBEAT_CACHE, Arrays.asList(down, server(id, 0, 0)));
		assertTrue(new TopicUtil().createTopic(zk, id));
		// The consumer is made before the jobs run, but it is assigned and rewound to the start of
		// partition 0 afterwards, so it reads every packet sent during runJobs.
		try (KafkaConsumer<String, String> consumer = consumer()) {
			runJobs();
			APPManageServerBean server = cached().get(1);
			List<String> queued = new ArrayList<String>();
			for (ETLBean etlBean : server.getQueueRunTask()) {
				queued.add(etlBean.getDataId() + ":" + etlBean.getEtlType());
			}
			assertEquals(queued.size(), server.getTaskRunNum());

			TopicPartition partition = new TopicPartition(id, 0);
			consumer.assign(Arrays.asList(partition));
			consumer.seekToBeginning(Arrays.asList(partition));
			// the packets come in the order of JOBS: read up to the last job's
			StringBuilder packets = new StringBuilder();
			// Polls at most 20 times for 500 ms each, about ten seconds. The closing quote makes
			// the search match the last id only as a whole value.
			for (int i = 0; i < 20 && !packets.toString().contains("\"" + P + (JOBS.length - 1) + "\""); i++) {
				for (ConsumerRecord<String, String> record : consumer.poll(500)) {
					assertEquals(id, JSONObject.parseObject(record.value()).getString("key"));
					packets.append(record.value());
				}
			}
			for (int i = 0; i < JOBS.length; i++) {
				assertEquals(JOBS[i][0], JOBS[i][5], JobDb.state(JOBS[i], P + i));
				assertTrue(JOBS[i][0], queued.contains(P + i + ":" + JOBS[i][8]));
				// For FileImportJob, for example, the packet must hold
				// {"dataId":"P0","etlType":1}, with P0 meaning this run's prefix followed by 0.
				assertTrue(JOBS[i][0], packets.toString().contains("{\"dataId\":\"" + P + i + "\",\"etlType\":" + JOBS[i][8] + "}"));
			}
		} finally {
			new TopicUtil().deleteTopic(zk, id);
		}
	}

	@Test
	public void receiptRemovesFinishedTasksFromItsServer() {
		String id = P + "R";
		// Both servers queue a task with data id a, so the receipt's key decides which server
		// loses it.
		APPManageServerBean other = server(P + "O", 0, 1);
		other.setQueueRunTask(tasks(1, "a"));
		APPManageServerBean server = server(id, 0, 3);
		server.setQueueRunTask(tasks(1, "a", "b", "c"));
		RedisManage.set(DynamicParam.KAFKA_HEARTBEAT_CACHE, Arrays.asList(other, server));
		new KafkaAPPMonitor().MessageCallback("{\"cmd\":\"50\",\"key\":\"" + id
				+ "\",\"packet\":[{\"dataId\":\"a\",\"etlType\":1},{\"dataId\":\"c\",\"etlType\":1}]}");
		List<APPManageServerBean> list = cached();
		// Of a, b and c only b is left, and the run count drops from 3 to 1 with them. The other
		// server keeps its a and its count of 1.
		assertEquals(1, list.get(1).getTaskRunNum());
		assertEquals(1, list.get(1).getQueueRunTask().size());
		assertEquals("b", list.get(1).getQueueRunTask().get(0).getDataId());
		assertEquals(1, list.get(0).getTaskRunNum());
		assertEquals(1, list.get(0).getQueueRunTask().size());
	}

	@Test
	public void appMonitorJobPutsFreeServerFirstAndDropsStaleOneOnThirdMiss() throws Exception {
		String s = P + "S", a = P + "A", b = P + "B";
		// The stale server last beat 100 seconds ago and holds four running tasks of types 1, 2, 3
		// and 6. Each task is matched by a row in state 2 in that type's table.
		APPManageServerBean stale = server(s, -100, 4);
		LinkedList<ETLBean> run = tasks(1, P + "1");
		run.addAll(tasks(2, P + "2"));
		run.addAll(tasks(3, P + "3"));
		run.addAll(tasks(6, P + "6"));
		stale.setQueueRunTask(run);
		JobDb.update("INSERT INTO MODSRC_FILE_INFO (DATA_ID, IMPORT_STATE) VALUES (?, '2')", P + "1");
		JobDb.update("INSERT INTO DATA_IMP_INFO (DATA_ID, IMPORT_STATE) VALUES (?, '2')", P + "2");
		JobDb.update("INSERT INTO DATA_LINK_INFO (DATA_ID, RUN_STATE) VALUES (?, '2')", P + "3");
		JobDb.update("INSERT INTO API_TABLE_INFO (DATA_ID, IMPORT_STATE) VALUES (?, '2')", P + "6");
		// Its APP_MANAGE_SERVER row and its topic exist so the third run can be seen marking the
		// row and deleting the topic.
		MybatisDao.getDAO().insert("AppManageMapper.insertAPPServer", stale);
		assertTrue(new TopicUtil().createTopic(zk, s));
		// a busy server first, then a free one that beat later
		RedisManage.set(DynamicParam.KAFKA_HEARTBEAT_CACHE, Arrays.asList(stale, server(a, -5, 40), server(b, -2, 0)));

		AppMonitorJob job = new AppMonitorJob();
		job.execute(null);
		List<APPManageServerBean> list = cached();
		// After one run, the free server b comes first, the busy a second and the stale s last,
		// marked state 0 with one reconnect counted.
		assertEquals(Arrays.asList(b, a, s), ids(list));
		assertEquals("0", list.get(2).getHeartbeatBean().getState());
		assertEquals(1, list.get(2).getReconnectNums());
		assertEquals("1", list.get(0).getHeartbeatBean().getState());
		job.execute(null);
		// A second miss only raises the count to 2, and the task rows stay running.
		assertEquals(2, cached().get(2).getReconnectNums());
		assertEquals("2", fileState(P + "1"));

		job.execute(null);
		// On the third miss, s leaves the list, each of its tasks' rows is set to 7, and its
		// server row gets status 0 and a discard time.
		assertEquals(Arrays.asList(b, a), ids(cached()));
		assertEquals("7", fileState(P + "1"));
		assertEquals("7", JobDb.query("SELECT IMPORT_STATE FROM DATA_IMP_INFO WHERE DATA_ID = ?", P + "2"));
		assertEquals("7", JobDb.query("SELECT RUN_STATE FROM DATA_LINK_INFO WHERE DATA_ID = ?", P + "3"));
		assertEquals("7", JobDb.query("SELECT IMPORT_STATE FROM API_TABLE_INFO WHERE DATA_ID = ?", P + "6"));
		assertEquals("0", JobDb.query("SELECT SERVER_STATUS FROM APP_MANAGE_SERVER WHERE SERVER_ID = ?", s));
		assertNotNull(JobDb.query("SELECT DISCARD_TIME FROM APP_MANAGE_SERVER WHERE SERVER_ID = ?", s));
		// Topic deletion finishes in the background, so the check waits up to 30 × 500 ms = 15
		// seconds.
		for (int i = 0; i < 30 && topicExists(s); i++) {
			Thread.sleep(500);
		}
		assertFalse(topicExists(s));
	}

	/**
	 * beatSecondsAgo is added to the clock, so a negative value puts the beat in the past. For
	 * example, -100 gives a newTime 100 seconds back and an oldTime 110 seconds back.
	 */
	private static APPManageServerBean server(String id, int beatSecondsAgo, int taskRunNum) {
		HeartbeatBean heartbeatBean = new HeartbeatBean();
		heartbeatBean.setNewTime(new Date(System.currentTimeMillis() + beatSecondsAgo * 1000L));
		heartbeatBean.setOldTime(new Date(System.currentTimeMillis() + beatSecondsAgo * 1000L - 10000));
		heartbeatBean.setState("1");
		APPManageServerBean bean = new APPManageServerBean();
		bean.setServerId(id);
		bean.setRegisterTime("2026-01-01 00:00:00");
		bean.setHeartbeatBean(heartbeatBean);
		bean.setTaskNum(50);
		bean.setTaskRunNum(taskRunNum);
		bean.setDispatchStatus("1");
		bean.setServerStatus("1");
		return bean;
	}

	private static LinkedList<ETLBean> tasks(int etlType, String... dataIds) {
		LinkedList<ETLBean> queue = new LinkedList<ETLBean>();
		for (String dataId : dataIds) {
			ETLBean etlBean = new ETLBean();
			etlBean.setDataId(dataId);
			etlBean.setEtlType(etlType);
			queue.add(etlBean);
		}
		return queue;
	}

	private static List<APPManageServerBean> cached() {
		return RedisManage.getList(DynamicParam.KAFKA_HEARTBEAT_CACHE, APPManageServerBean.class);
	}

	private static List<String> ids(List<APPManageServerBean> list) {
		List<String> ids = new ArrayList<String>();
		for (APPManageServerBean bean : list) {
			ids.add(bean.getServerId());
		}
		return ids;
	}

	private static boolean topicExists(String topic) {
		ZkUtils zkUtils = ZkUtils.apply(zk, 10000, 10000, false);
		try {
			return AdminUtils.topicExists(zkUtils, topic);
		} finally {
			zkUtils.close();
		}
	}

	private static KafkaProducer<String, String> producer() {
		Properties props = new Properties();
		props.put("bootstrap.servers", DynamicParam.KAFKA_METADATA_BROKER_LIST);
		props.put("key.serializer", "org.apache.kafka.common.serialization.StringSerializer");
		props.put("value.serializer", "org.apache.kafka.common.serialization.StringSerializer");
		return new KafkaProducer<String, String>(props);
	}

	private static KafkaConsumer<String, String> consumer() {
		Properties props = new Properties();
		props.put("bootstrap.servers", DynamicParam.KAFKA_METADATA_BROKER_LIST);
		props.put("key.deserializer", "org.apache.kafka.common.serialization.StringDeserializer");
		props.put("value.deserializer", "org.apache.kafka.common.serialization.StringDeserializer");
		return new KafkaConsumer<String, String>(props);
	}

	private static void runJobs() throws Exception {
		KafkaETLHandle handle = new KafkaETLHandle();
		for (String[] job : JOBS) {
			// Each handle method named in JOBS[7] is called by reflection on one KafkaETLHandle,
			// in JOBS order, which is the packet order the dispatch test expects.
			KafkaETLHandle.class.getMethod(job[7]).invoke(handle);
		}
	}

	private static String fileState(String dataId) throws Exception {
		return JobDb.query("SELECT IMPORT_STATE FROM MODSRC_FILE_INFO WHERE DATA_ID = ?", dataId);
	}
}

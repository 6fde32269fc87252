/*
 * Sends batches of data ids to one APP dispatch service through Kafka. For each send it reads the
 * service list from Redis and takes the first entry whose heartbeat state, dispatch status and
 * server status are all something other than "0". It records the tasks in that entry and writes
 * the entry back to Redis, then publishes a JSON packet to the topic named by the service id. The
 * single instance holds one lazily built producer, and sends are synchronized so they run one at a
 * time within this process.
 */
package org.bi.kafka.logic;

import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.bi.bace.APPManageServerBean;
import org.bi.bace.ETLBean;
import org.bi.kafka.bean.HeartbeatBean;
import org.bi.kafka.bean.KafkaBean;
import org.bi.redis.RedisManage;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * 把任务分发给APP调度服务：取缓存中第一个可用的服务，任务加入其正在执行的队列，
 * 数据包发到以服务编号命名的主题
 * 
 */
public class DistributeMessage {
	private Logger logger = LogManager.getLogger(this.getClass());

	// 数据包命令字
	private static final String CMD_DATA_PACKET = "10";

	/**
	 * Lazily created by getInstance; getInstance is synchronized, so concurrent first calls still
	 * produce one object.
	 */
	private static DistributeMessage instance = null;

	/**
	 * Built on the first send and reused afterwards; it is only reached through the synchronized
	 * sendDataPacket.
	 */
	private KafkaProducer<String, String> producer = null;

	private DistributeMessage() {
	}

	public static synchronized DistributeMessage getInstance() {
		if (null == instance) {
			instance = new DistributeMessage();
		}
		return instance;
	}

	/**
	 * 发送数据包
	 * @param queue		数据编号
	 * @param etlType	任务类型
	 * @return 发送成功为true，没有可用服务或发送失败为false
	 */
	public synchronized boolean sendDataPacket(LinkedList<String> queue, int etlType) {
		try {
			// Reads the whole heartbeat list, so index below matches the position in Redis that
			// modList later overwrites.
			List<APPManageServerBean> listHearBeat = RedisManage.getList(KafkaBean.KAFKA_HEARTBEAT_CACHE, APPManageServerBean.class);
			APPManageServerBean appManageServerBean = null;
			HeartbeatBean heartbeatBean = null;
			int index = 0;
			for (; index < listHearBeat.size(); index++) {
				appManageServerBean = listHearBeat.get(index);
				heartbeatBean = appManageServerBean.getHeartbeatBean();
				// A null status also passes, because "0".equals(null) is false; for example, with
				// [A(state "0"), B(all "1")] the loop stops at index 1 and picks B.
				if (!"0".equals(heartbeatBean.getState()) && !"0".equals(appManageServerBean.getDispatchStatus())
						&& !"0".equals(appManageServerBean.getServerStatus())) {
					break;
				}
			}
			// Reaching the end, including when the list is empty, means no entry qualified.
			if (index == listHearBeat.size()) {
				logger.error("没有可用的APP调度服务,任务类型[" + etlType + "],数据编号" + queue);
				return false;
			}
			String serverId = appManageServerBean.getServerId();

			//加入正在执行的队列
			LinkedList<ETLBean> queueRunTask = appManageServerBean.getQueueRunTask();
			if (null == queueRunTask) {
				queueRunTask = new LinkedList<ETLBean>();
				appManageServerBean.setQueueRunTask(queueRunTask);
			}
			JSONArray packet = new JSONArray();
			ETLBean etlBean = null;
			JSONObject jSONObject = null;
			// Each id becomes a running-task entry and a packet element carrying the same etlType,
			// so a queue of ["d1","d2"] with type 2 gives
			// [{"dataId":"d1","etlType":2},{"dataId":"d2","etlType":2}].
			for (String dataId : queue) {
				etlBean = new ETLBean();
				etlBean.setDataId(dataId);
				etlBean.setEtlType(etlType);
				queueRunTask.add(etlBean);
				jSONObject = new JSONObject();
				jSONObject.put("dataId", dataId);
				jSONObject.put("etlType", etlType);
				packet.add(jSONObject);
			}
			appManageServerBean.setTaskRunNum(appManageServerBean.getTaskRunNum() + queue.size());
			// The cache is written before the Kafka send, so if the send throws, the method
			// returns false but the tasks are already recorded against this service.
			RedisManage.modList(KafkaBean.KAFKA_HEARTBEAT_CACHE, index, appManageServerBean);

			// Message shape: {"cmd":"10","key":<serverId>,"packet":[...]}, with the service id
			// repeated inside the body.
			JSONObject message = new JSONObject();
			message.put("cmd", CMD_DATA_PACKET);
			message.put("key", serverId);
			message.put("packet", packet);
			//等待kafka确认
			getProducer().send(new ProducerRecord<String, String>(serverId, message.toJSONString())).get();
			logger.info("调度服务编号[" + serverId + "],发送数据包:" + message.toJSONString());
			return true;
		} catch (Exception e) {
			logger.error("发送数据包失败", e);
			return false;
		}
	}

	private KafkaProducer<String, String> getProducer() {
		if (null == producer) {
			Properties props = new Properties();
			// Read from the static field when the producer is first built; later changes to the
			// field are not picked up.
			props.put("bootstrap.servers", KafkaBean.KAFKA_METADATA_BROKER_LIST);
			// "1" waits for the partition leader's acknowledgement only.
			props.put("acks", "1");
			props.put("key.serializer", "org.apache.kafka.common.serialization.StringSerializer");
			props.put("value.serializer", "org.apache.kafka.common.serialization.StringSerializer");
			producer = new KafkaProducer<String, String>(props);
		}
		return producer;
	}
}

/*
 * Carries the settings for one consumer, one topic with its callback and the zookeeper and commit
 * timings, into the KafkaServerFix constructor. That constructor copies them once, so later
 * changes to a bean do not reach a consumer that is already built. The two static fields are
 * process-wide rather than per-consumer: DistributeMessage reads the heartbeat cache key for every
 * send and the broker list when it first builds its producer.
 */
package org.bi.kafka.bean;

import org.bi.kafka.iface.KafkaInterface;

/**
 * kafka消费者配置实体
 * 
 */
public class KafkaBean {

	// APP心跳缓存key（redis）
	public static String KAFKA_HEARTBEAT_CACHE;

	// kafka地址，ip:端口，多个用逗号分隔
	public static String KAFKA_METADATA_BROKER_LIST;

	// 接收的主题
	private String topic;

	// 消息回调
	private KafkaInterface kafkaInterface;

	// zookeeper地址
	private String kafka_zookeeper_server;

	// zookeeper超时时间，毫秒
	private int kafka_zookeeper_session_timeout;

	// zookeeper同步时间，毫秒
	private int kafka_zookeeper_sync_time;

	// 偏移量自动提交间隔，毫秒
	private int kafka_auto_commit_interval;

	public String getTopic() {
		return topic;
	}

	public void setTopic(String topic) {
		this.topic = topic;
	}

	public KafkaInterface getKafkaInterface() {
		return kafkaInterface;
	}

	/**
	 * The callback runs on the consumer's own thread, once per message, in the order the messages
	 * arrive.
	 */
	public void setKafkaInterface(KafkaInterface kafkaInterface) {
		this.kafkaInterface = kafkaInterface;
	}

	public String getKafka_zookeeper_server() {
		return kafka_zookeeper_server;
	}

	public void setKafka_zookeeper_server(String kafka_zookeeper_server) {
		this.kafka_zookeeper_server = kafka_zookeeper_server;
	}

	/**
	 * Passed to the consumer as zookeeper.session.timeout.ms after being turned into a string, so
	 * a 0 left unset is sent as "0".
	 */
	public int getKafka_zookeeper_session_timeout() {
		return kafka_zookeeper_session_timeout;
	}

	public void setKafka_zookeeper_session_timeout(int kafka_zookeeper_session_timeout) {
		this.kafka_zookeeper_session_timeout = kafka_zookeeper_session_timeout;
	}

	public int getKafka_zookeeper_sync_time() {
		return kafka_zookeeper_sync_time;
	}

	public void setKafka_zookeeper_sync_time(int kafka_zookeeper_sync_time) {
		this.kafka_zookeeper_sync_time = kafka_zookeeper_sync_time;
	}

	/**
	 * Passed as auto.commit.interval.ms, so offsets are committed on this timer rather than after
	 * each callback returns.
	 */
	public int getKafka_auto_commit_interval() {
		return kafka_auto_commit_interval;
	}

	public void setKafka_auto_commit_interval(int kafka_auto_commit_interval) {
		this.kafka_auto_commit_interval = kafka_auto_commit_interval;
	}

}

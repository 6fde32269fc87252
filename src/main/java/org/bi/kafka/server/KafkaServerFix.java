/*
 * Consumes one topic through the zookeeper-based consumer API and passes each message, decoded as
 * UTF-8, to the configured callback. The constructor takes a snapshot of the topic and callback
 * from KafkaBean and builds the consumer properties. receiveMessage opens the connector, requests
 * a single stream and reads it on a daemon thread. shutDown closes the connector, which ends the
 * stream loop; after that, receiveMessage can be called again to open a new connector.
 */
package org.bi.kafka.server;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import kafka.consumer.ConsumerConfig;
import kafka.consumer.ConsumerIterator;
import kafka.consumer.KafkaStream;
import kafka.javaapi.consumer.ConsumerConnector;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.bi.kafka.bean.KafkaBean;
import org.bi.kafka.iface.KafkaInterface;

/**
 * 基于zookeeper的kafka消费者：一个主题一个线程，收到的每条消息交给KafkaInterface.MessageCallback
 * 
 */
public class KafkaServerFix implements KafkaServer {
	private Logger logger = LogManager.getLogger(this.getClass());

	// 主题在构建时取出，之后KafkaBean可以改成别的主题
	private String topic = null;

	private KafkaInterface kafkaInterface = null;

	private Properties props = null;

	private ConsumerConnector consumer = null;

	public KafkaServerFix(KafkaBean kafkaBean) {
		this.topic = kafkaBean.getTopic();
		this.kafkaInterface = kafkaBean.getKafkaInterface();
		props = new Properties();
		props.put("zookeeper.connect", kafkaBean.getKafka_zookeeper_server());
		// 每个主题一个消费组
		props.put("group.id", "bi-manage-" + topic);
		props.put("zookeeper.session.timeout.ms", String.valueOf(kafkaBean.getKafka_zookeeper_session_timeout()));
		props.put("zookeeper.sync.time.ms", String.valueOf(kafkaBean.getKafka_zookeeper_sync_time()));
		props.put("auto.commit.interval.ms", String.valueOf(kafkaBean.getKafka_auto_commit_interval()));
	}

	public void receiveMessage() {
		consumer = kafka.consumer.Consumer.createJavaConsumerConnector(new ConsumerConfig(props));
		Map<String, Integer> topicCountMap = new HashMap<String, Integer>();
		// One stream per topic, so messages are handled one after another on a single thread.
		topicCountMap.put(topic, 1);
		Map<String, List<KafkaStream<byte[], byte[]>>> streamMap = consumer.createMessageStreams(topicCountMap);
		final KafkaStream<byte[], byte[]> stream = streamMap.get(topic).get(0);
		Thread thread = new Thread("kafka-consumer-" + topic) {
			public void run() {
				ConsumerIterator<byte[], byte[]> it = stream.iterator();
				String json = null;
				try {
					// shutDown()后hasNext返回false，线程结束
					while (it.hasNext()) {
						json = new String(it.next().message(), StandardCharsets.UTF_8);
						kafkaInterface.MessageCallback(json);
					}
				} catch (Exception e) {
					logger.error("主题[" + topic + "]接收消息出现异常", e);
				}
				logger.info("主题[" + topic + "]停止接收消息");
			}
		};
		// Daemon, so this thread does not keep the JVM alive on exit.
		thread.setDaemon(true);
		thread.start();
		logger.info("开始接收主题[" + topic + "]的消息");
	}

	public void shutDown() {
		if (null != consumer) {
			consumer.shutdown();
			// Cleared so a second shutDown does nothing.
			consumer = null;
		}
	}
}

package org.bi.app.standin;

import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.bi.manage.param.DynamicParam;

import com.alibaba.fastjson.JSONObject;

/**
 * A plain stand-in of the other program (the APP server of Kafka mode), to run and test this one
 * without it. It does no ETL work: given its server id, it sends a heartbeat {"cmd":"100","key":id}
 * to KAFKA_HEARTBEAT_TOPIC every KAFKA_HEARTBEAT_INTERVAL seconds, reads the topic named by its id
 * and answers each packet with a receipt {"cmd":"50","key":id,"packet":[...same dataId/etlType...]}
 * on KAFKA_APP_ACK_TOPIC, logging what it does. Topic names, interval and broker are DynamicParam's
 * (the parameter table).
 * Start: java -cp target/classes:$(cat target/services.cp) org.bi.app.standin.KafkaAppServerStandIn <server id>
 */
public class KafkaAppServerStandIn {

	private Logger logger = LogManager.getLogger(KafkaAppServerStandIn.class);

	private String serverId = null;

	private KafkaProducer<String, String> producer = null;

	public static void main(String[] args) {
		new KafkaAppServerStandIn(args[0]).run();
	}

	public KafkaAppServerStandIn(String serverId) {
		this.serverId = serverId;
	}

	public void run() {
		Properties props = new Properties();
		props.put("bootstrap.servers", DynamicParam.KAFKA_METADATA_BROKER_LIST);
		props.put("key.serializer", "org.apache.kafka.common.serialization.StringSerializer");
		props.put("value.serializer", "org.apache.kafka.common.serialization.StringSerializer");
		producer = new KafkaProducer<String, String>(props);

		final String heartbeat = "{\"cmd\":\"100\",\"key\":\"" + serverId + "\"}";
		Executors.newSingleThreadScheduledExecutor().scheduleAtFixedRate(new Runnable() {
			public void run() {
				send(DynamicParam.KAFKA_HEARTBEAT_TOPIC, heartbeat);
			}
		}, 0, DynamicParam.KAFKA_HEARTBEAT_INTERVAL, TimeUnit.SECONDS);

		props = new Properties();
		props.put("bootstrap.servers", DynamicParam.KAFKA_METADATA_BROKER_LIST);
		props.put("group.id", "app-standin-" + serverId);
		props.put("auto.offset.reset", "earliest");
		// the manage side creates the topic on registration: a pattern does not create it first, and the
		// short metadata age finds it soon after
		props.put("metadata.max.age.ms", "1000");
		props.put("key.deserializer", "org.apache.kafka.common.serialization.StringDeserializer");
		props.put("value.deserializer", "org.apache.kafka.common.serialization.StringDeserializer");
		KafkaConsumer<String, String> consumer = new KafkaConsumer<String, String>(props);
		consumer.subscribe(Pattern.compile(Pattern.quote(serverId)));
		logger.info("APP server stand-in [" + serverId + "] beats every " + DynamicParam.KAFKA_HEARTBEAT_INTERVAL
				+ " s on " + DynamicParam.KAFKA_HEARTBEAT_TOPIC + ", reads topic " + serverId);
		while (true) {
			for (ConsumerRecord<String, String> record : consumer.poll(1000)) {
				logger.info("packet received: " + record.value());
				JSONObject packet = JSONObject.parseObject(record.value());
				JSONObject receipt = new JSONObject();
				receipt.put("cmd", "50");
				receipt.put("key", serverId);
				receipt.put("packet", packet.getJSONArray("packet"));
				send(DynamicParam.KAFKA_APP_ACK_TOPIC, receipt.toJSONString());
			}
		}
	}

	private void send(String topic, String json) {
		try {
			producer.send(new ProducerRecord<String, String>(topic, json)).get();
			logger.info("sent to " + topic + ": " + json);
		} catch (Exception e) {
			logger.error("send to " + topic + " failed: " + json, e);
		}
	}
}

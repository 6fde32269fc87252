/*
 * Creates and deletes Kafka topics by connecting straight to zookeeper for each call. Both methods
 * open a ZkUtils with a 10-second session and connection timeout, close it in finally, and turn
 * any exception into a logged false.
 */
package org.bi.kafka.util;

import java.util.Properties;

import kafka.admin.AdminUtils;
import kafka.admin.RackAwareMode;
import kafka.utils.ZkUtils;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * kafka主题管理（通过zookeeper）
 * 
 */
public class TopicUtil {
	private Logger logger = LogManager.getLogger(this.getClass());

	// zookeeper会话及连接超时，毫秒
	private static final int ZK_TIMEOUT = 10000;

	/**
	 * 创建主题，一个分区一个副本
	 * @param zookeeperServer	zookeeper地址
	 * @param topic				主题
	 * @return 创建成功为true
	 */
	public boolean createTopic(String zookeeperServer, String topic) {
		ZkUtils zkUtils = null;
		try {
			// The last argument turns off secure zookeeper ACLs.
			zkUtils = ZkUtils.apply(zookeeperServer, ZK_TIMEOUT, ZK_TIMEOUT, false);
			// One partition and one replica, with rack-aware placement enforced; an existing topic
			// name makes AdminUtils throw, so the method returns false.
			AdminUtils.createTopic(zkUtils, topic, 1, 1, new Properties(), RackAwareMode.Enforced$.MODULE$);
			logger.info("创建主题[" + topic + "]成功");
			return true;
		} catch (Exception e) {
			logger.error("创建主题[" + topic + "]失败", e);
			return false;
		} finally {
			if (null != zkUtils) {
				zkUtils.close();
			}
		}
	}

	/**
	 * 删除主题
	 * @param zookeeperServer	zookeeper地址
	 * @param topic				主题
	 * @return 删除成功为true
	 */
	public boolean deleteTopic(String zookeeperServer, String topic) {
		ZkUtils zkUtils = null;
		try {
			zkUtils = ZkUtils.apply(zookeeperServer, ZK_TIMEOUT, ZK_TIMEOUT, false);
			// True only means the request raised no exception.
			AdminUtils.deleteTopic(zkUtils, topic);
			logger.info("删除主题[" + topic + "]成功");
			return true;
		} catch (Exception e) {
			logger.error("删除主题[" + topic + "]失败", e);
			return false;
		} finally {
			if (null != zkUtils) {
				zkUtils.close();
			}
		}
	}
}

/*
 * Stores lists of objects in Redis, one JSON string per element, through a single JedisPool built
 * when the class loads. getList reads a whole list back and parses each element. set replaces a
 * list, and modList overwrites one position. Each call borrows a connection and returns it when
 * its try-with-resources block ends.
 */
package org.bi.redis;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

import com.alibaba.fastjson.JSON;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;

/**
 * redis操作：一个key对应一个列表，每个元素是一个对象的JSON串
 * 
 */
public class RedisManage {
	private static Logger logger = LogManager.getLogger(RedisManage.class);

	private static JedisPool jedisPool = null;

	static {
		Properties props = new Properties();
		try {
			// If the file is absent, the stream is null and load throws; the exception is only
			// logged, and parseInt(null) below then fails class initialisation.
			InputStream in = RedisManage.class.getClassLoader().getResourceAsStream("redis.properties");
			props.load(in);
			in.close();
		} catch (Exception e) {
			logger.error("读取redis.properties出现异常", e);
		}
		String host = props.getProperty("redis.host");
		int port = Integer.parseInt(props.getProperty("redis.port"));
		jedisPool = new JedisPool(host, port);
		logger.info("redis地址:" + host + ":" + port);
	}

	/**
	 * 读取整个列表
	 * @param key	缓存key
	 * @param clazz	元素类型
	 * @return 列表，key不存在时为空列表
	 */
	public static <T> List<T> getList(String key, Class<T> clazz) {
		List<T> list = new ArrayList<T>();
		try (Jedis jedis = jedisPool.getResource()) {
			// The range 0..-1 covers the whole list; a missing key gives no elements, so the
			// result is an empty list.
			for (String json : jedis.lrange(key, 0, -1)) {
				list.add(JSON.parseObject(json, clazz));
			}
		}
		return list;
	}

	/**
	 * 用list替换整个列表，空列表即删除key
	 * @param key	缓存key
	 * @param list	元素
	 */
	public static void set(String key, List<?> list) {
		// Every element is serialized before the connection is borrowed, so a serialization
		// failure leaves the existing key untouched.
		String[] values = new String[list.size()];
		for (int i = 0; i < values.length; i++) {
			values[i] = JSON.toJSONString(list.get(i));
		}
		try (Jedis jedis = jedisPool.getResource()) {
			// The key is deleted first so old elements never mix with new ones; when the list is
			// empty, nothing is pushed and the key stays deleted.
			jedis.del(key);
			if (0 < values.length) {
				jedis.rpush(key, values);
			}
		}
	}

	/**
	 * 修改列表中第index个元素
	 * @param key	缓存key
	 * @param index	下标
	 * @param obj	新的元素
	 */
	public static void modList(String key, int index, Object obj) {
		try (Jedis jedis = jedisPool.getResource()) {
			// LSET needs the list to exist and the index to be within it; otherwise Redis returns
			// an error and Jedis throws it to the caller.
			jedis.lset(key, index, JSON.toJSONString(obj));
		}
	}
}

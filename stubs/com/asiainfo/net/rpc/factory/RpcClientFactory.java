package com.asiainfo.net.rpc.factory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * Small replacement of an RPC client library that cannot be had here (it is in no public
 * repository). It speaks its own plain protocol: one call per connection, the request one JSON
 * line {"iface":..,"method":..,"arg":..}, the answer one JSON line {"code":"ok"} or
 * {"code":"error","msg":..}. build() reads the server address from rpc-client.properties in the
 * given config folder; openChannel() gives a proxy of an interface whose calls go to that server.
 */
public class RpcClientFactory {

	private static Logger logger = LogManager.getLogger(RpcClientFactory.class);

	// 配置目录下的客户端配置文件
	public static final String CONFIG_FILE = "rpc-client.properties";

	private static volatile String host = null;
	private static volatile int port = 0;
	private static volatile int timeout = 5000;

	/**
	 * 读取客户端配置并探测服务端
	 * 
	 * @param configDir
	 *            配置目录
	 * @return 服务端应答时为true
	 */
	public static boolean build(String configDir) {
		Properties props = new Properties();
		try (InputStream in = new FileInputStream(new File(configDir, CONFIG_FILE))) {
			props.load(in);
			host = props.getProperty("rpc.server.host").trim();
			port = Integer.parseInt(props.getProperty("rpc.server.port").trim());
			timeout = Integer.parseInt(props.getProperty("rpc.timeout", "5000").trim());
			call(null, "ping", null);
			logger.info("rpc服务[" + host + ":" + port + "]连接成功");
			return true;
		} catch (Exception e) {
			logger.warn("rpc服务连接失败：" + e);
			return false;
		}
	}

	/**
	 * 打开接口通道
	 * 
	 * @param ifaceName
	 *            接口类名
	 * @return 该接口的代理，每次调用发往服务端，不可达或被拒绝时抛出异常
	 */
	public static Object openChannel(String ifaceName) throws ClassNotFoundException {
		final Class<?> iface = Class.forName(ifaceName);
		return Proxy.newProxyInstance(iface.getClassLoader(), new Class<?>[] { iface }, new InvocationHandler() {
			public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
				if (Object.class == method.getDeclaringClass()) {
					return method.invoke(this, args);
				}
				call(iface.getName(), method.getName(), null == args ? null : args[0]);
				return null;
			}
		});
	}

	private static void call(String iface, String method, Object arg) throws IOException {
		JSONObject request = new JSONObject(true);
		request.put("iface", iface);
		request.put("method", method);
		request.put("arg", arg);
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress(host, port), timeout);
			socket.setSoTimeout(timeout);
			Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
			out.write(request.toJSONString() + "\n");
			out.flush();
			String line = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)).readLine();
			if (null == line) {
				throw new IOException("rpc服务[" + host + ":" + port + "]无应答：" + method);
			}
			JSONObject answer = JSON.parseObject(line);
			if (!"ok".equals(answer.getString("code"))) {
				throw new IOException("rpc服务拒绝调用" + method + "：" + answer.getString("msg"));
			}
		}
	}
}

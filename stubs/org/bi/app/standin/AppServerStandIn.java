package org.bi.app.standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.bi.app.handle.api.AppHandleService;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.asiainfo.net.rpc.factory.RpcClientFactory;

/**
 * A plain stand-in of the other program (the APP server of RPC mode), to run and test this one
 * without it. It does no ETL work: it listens on 127.0.0.1 at the port of
 * config/rpc-client.properties, accepts the calls of RpcClientFactory (one JSON line each), logs
 * each method with its JSON and answers ok; a method AppHandleService.Iface lacks is refused.
 * Start: java -cp target/classes:$(cat target/services.cp) org.bi.app.standin.AppServerStandIn
 */
public class AppServerStandIn {

	private Logger logger = LogManager.getLogger(AppServerStandIn.class);

	private ServerSocket serverSocket = null;
	private Thread listener = null;

	public static void main(String[] args) throws IOException {
		Properties props = new Properties();
		try (InputStream in = AppServerStandIn.class.getResourceAsStream("/config/" + RpcClientFactory.CONFIG_FILE)) {
			props.load(in);
		}
		new AppServerStandIn().start(Integer.parseInt(props.getProperty("rpc.server.port").trim()));
	}

	/**
	 * 在端口上开始监听，每个连接由单独线程应答
	 */
	public AppServerStandIn start(int port) throws IOException {
		serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		logger.info("APP服务替身已在127.0.0.1:" + port + "监听");
		listener = new Thread(() -> {
			try {
				while (true) {
					Socket socket = serverSocket.accept();
					new Thread(() -> answer(socket)).start();
				}
			} catch (IOException e) {
				logger.info("APP服务替身停止监听：" + e.getMessage());
			}
		}, "app-standin");
		listener.start();
		return this;
	}

	/**
	 * 停止监听；等监听线程结束，之后的连接才会被拒绝
	 */
	public void stop() throws IOException, InterruptedException {
		serverSocket.close();
		listener.join();
	}

	private void answer(Socket socket) {
		try (Socket s = socket) {
			String line = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8)).readLine();
			JSONObject request = JSON.parseObject(line);
			String method = request.getString("method");
			JSONObject answer = new JSONObject(true);
			if ("ping".equals(method) || isIfaceMethod(request.getString("iface"), method)) {
				logger.info("收到调用 " + method + " " + request.getString("arg"));
				answer.put("code", "ok");
			} else {
				logger.warn("拒绝调用 " + line);
				answer.put("code", "error");
				answer.put("msg", "unknown method " + request.getString("iface") + "." + method);
			}
			Writer out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
			out.write(answer.toJSONString() + "\n");
			out.flush();
		} catch (Exception e) {
			logger.error("error", e);
		}
	}

	private boolean isIfaceMethod(String iface, String method) {
		if (!AppHandleService.Iface.class.getName().equals(iface)) {
			return false;
		}
		for (Method m : AppHandleService.Iface.class.getMethods()) {
			if (m.getName().equals(method)) {
				return true;
			}
		}
		return false;
	}
}

/*
 * Gives tests direct access to the named queue on a RabbitMQ broker reached with ConnectionFactory
 * defaults. purge empties the queue, next polls it for one message and parses the body as a
 * MonitorData list, and byMetric indexes points by metric name. Each call opens and closes its own
 * connection.
 */
package cn.melvoza.monitorapi;

import cn.melvoza.monitorapi.model.MonitorData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.rabbitmq.client.Channel;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.GetResponse;

/**
 * The tests' own push config and queue, on the RabbitMQ of this machine, and their points by metric.
 */
public class TestQueue {
	public static final String CONFIG = "monitortest.properties";
	private static final String QUEUE = "monitorapi.test";

	private static Channel channel() throws Exception {
		Channel channel = new ConnectionFactory().newConnection().createChannel();
		// Declared durable, not exclusive and not auto-deleted, so it exists before the first
		// push; a declaration with other flags for the same name is refused by the broker.
		channel.queueDeclare(QUEUE, true, false, false, null);
		return channel;
	}

	public static void purge() throws Exception {
		Channel channel = channel();
		channel.queuePurge(QUEUE);
		channel.getConnection().close();
	}

	/** The next message as points, or null when none comes within the time. */
	@SuppressWarnings("unchecked")
	public static List<MonitorData> next(long millis) throws Exception {
		Channel channel = channel();
		try {
			// Polls every 100 ms until the deadline, so a 5000 ms wait makes about 50 tries.
			for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(100)) {
				// With autoAck true, the message is removed as it is read, so each message is
				// returned once.
				GetResponse response = channel.basicGet(QUEUE, true);
				if (response != null) {
					// The body is decoded with the platform's default charset.
					return (List<MonitorData>) JsonUtil.toCollectionType(new String(response.getBody()), List.class,
							MonitorData.class);
				}
			}
			return null;
		} finally {
			channel.getConnection().close();
		}
	}

	public static Map<String, MonitorData> byMetric(List<MonitorData> points) {
		Map<String, MonitorData> map = new HashMap<String, MonitorData>();
		for (MonitorData point : points) {
			// A later point with the same metric replaces an earlier one.
			map.put(point.getMetric(), point);
		}
		return map;
	}
}

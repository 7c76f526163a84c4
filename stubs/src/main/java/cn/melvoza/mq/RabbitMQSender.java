package cn.melvoza.mq;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.rabbitmq.client.Address;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.MessageProperties;

/**
 * Stand-in for the maker's MQ client, which no registry serves: sends to one durable queue
 * through com.rabbitmq:amqp-client. Keys: hosts (host:port[,host:port]), mquser, mqpwd,
 * queuename, autoack ("true" sends without waiting for the broker's confirm).
 */
public class RabbitMQSender {
	private Map<String, String> properties;
	private Connection connection;
	private Channel channel;
	private boolean autoack;

	public void setProperties(Map<String, String> properties) {
		this.properties = properties;
	}

	public void initial() throws Exception {
		List<Address> addresses = new ArrayList<Address>();
		for (String host : properties.get("hosts").split(",")) {
			addresses.add(Address.parseAddress(host.trim()));
		}
		ConnectionFactory factory = new ConnectionFactory();
		factory.setUsername(properties.get("mquser"));
		factory.setPassword(properties.get("mqpwd"));
		connection = factory.newConnection(addresses);
		channel = connection.createChannel();
		channel.queueDeclare(properties.get("queuename"), true, false, false, null);
		autoack = "true".equalsIgnoreCase(properties.get("autoack"));
		if (!autoack) {
			channel.confirmSelect();
		}
	}

	public void send(MQMessage message) throws Exception {
		channel.basicPublish("", properties.get("queuename"), MessageProperties.PERSISTENT_BASIC,
				message.getBody());
		if (!autoack) {
			channel.waitForConfirmsOrDie(10000);
		}
	}

	public void stop() {
		try {
			if (channel != null && channel.isOpen()) {
				channel.close();
			}
			if (connection != null && connection.isOpen()) {
				connection.close();
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}

package cn.melvoza.mq;

/**
 * Stand-in for the maker's MQ client, which no registry serves: one message body.
 */
public class MQMessage {
	private byte[] body;

	public MQMessage(byte[] body) {
		this.body = body;
	}

	public byte[] getBody() {
		return body;
	}
}

/*
 * Sends batches of MonitorData to RabbitMQ as one JSON message each. A single lazily created
 * instance owns the sender, which is set up from the mq.* keys in the push config file. Callers
 * get it through getInstance, push lists, and call stop on shutdown.
 */
package cn.melvoza.monitorapi;

import cn.melvoza.monitorapi.model.MonitorData;
import cn.melvoza.monitorapi.util.Constants;
import cn.melvoza.mq.MQMessage;
import cn.melvoza.mq.RabbitMQSender;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PushUtil {
	
	private static Logger logger = LoggerFactory.getLogger(PushUtil.class);
    // 这个配置文件名可以外部通过配置进行指定
	public static String pushconfigfilename = "pushtype.properties";
	
	private static PushUtil pushUtil = null;
	private RabbitMQSender sender = null ;
	
	/**
	 * The settings are read from pushconfigfilename when the instance is first created, so that
	 * name must be set beforehand. Later changes to the name or to the file do not affect the
	 * existing sender.
	 */
	private PushUtil()  throws Exception {
		sender = new RabbitMQSender();
		Map<String,String> pushParm = new HashMap<String,String>();
		pushParm.put("hosts", ConfigHelper.getInstance().getConfig("mq.hosts", pushconfigfilename));
		pushParm.put("mquser", ConfigHelper.getInstance().getConfig("mq.mquser", pushconfigfilename));
		pushParm.put("mqpwd", ConfigHelper.getInstance().getConfig("mq.mqpwd", pushconfigfilename));
		pushParm.put("queuename", ConfigHelper.getInstance().getConfig("mq.queuename", pushconfigfilename));
		pushParm.put("role", "sender");
		//Sender是否自动确认消息
		pushParm.put("autoack", ConfigHelper.getInstance().getConfig("mq.autoack", pushconfigfilename));
		sender.setProperties(pushParm);
		sender.initial();
	}
	
	/**
	 * The method is synchronized, so threads racing on the first call still create only one
	 * sender.
	 */
	public static synchronized PushUtil getInstance() throws Exception {
		if(pushUtil==null) {
			pushUtil = new PushUtil();
		}
		return pushUtil;
	}
	
	public void stop() {
		this.sender.stop();
		logger.info("MQ sender stop!");
	}

	/**
	 * The whole list goes out as one JSON array in one message. Send failures are logged and not
	 * thrown, so the calling thread keeps running.
	 */
	public void push(List<MonitorData> dataList) {		
		try {
            logger.info("发送到MQ数据："+dataList);
			sender.send(new MQMessage(JsonUtil.toJsonStr(dataList).getBytes()));
		} catch (Exception e) {
			logger.error(dataList.toString());
			logger.error(e.getMessage(), e);
		}
	}
	/**
	 * Sends one sample thread-pool record built from Constants and then stops the sender, giving a
	 * manual check of the MQ connection.
	 */
	public static void main(String[] args) {
		List<MonitorData> dataList = new ArrayList<MonitorData>();
		MonitorData monitorData = new MonitorData("TOMCATTHREADPOOL", Constants.APPID,
				60, 100D, "port="+Constants.PORT+",project="+Constants.APPID);
		dataList.add(monitorData);
		try {
			PushUtil.getInstance().push(dataList);
			PushUtil.getInstance().stop();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

/*
 * Reports one QUEUECONDITION point whose value is the number of free slots in the payment queue of
 * the capitalBackService bean. That bean is looked up through AppBean on every call. The project
 * tag comes from the appid entry of PushUtil's push config file instead of Constants.APPID.
 */
package cn.melvoza.monitorapi.comm;

import cn.melvoza.monitorapi.AppBean;
import cn.melvoza.monitorapi.CollectData;
import cn.melvoza.monitorapi.ConfigHelper;
import cn.melvoza.monitorapi.PushUtil;
import cn.melvoza.monitorapi.model.MonitorData;
import cn.melvoza.monitorapi.util.Constants;
import cn.melvoza.trade.capital.CapitalBackService;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 获取支付队列
 */
public class CollectDataPayQueue implements CollectData {

	private static Logger logger = LoggerFactory.getLogger(CollectDataPayQueue.class);

	@Override
	public List<MonitorData> getData() throws Exception {
		List<MonitorData> dataList = new ArrayList<MonitorData>();
		try {
			CapitalBackService service=(CapitalBackService)AppBean.getBean("capitalBackService");
			int depth=service.getPayQueue().getDepth();//队列总长度
			// Free slots are capacity minus current size, e.g. depth 100 with 30 queued gives 70.
			int idle=depth-service.getPayQueue().getSize();//队列闲置长度
			String project=ConfigHelper.getInstance().getConfig("appid", PushUtil.pushconfigfilename);
			String tags="project="+project+",port="+Constants.PORT;
			MonitorData monitorData = new MonitorData("QUEUECONDITION", Constants.ADDRESS, Integer.parseInt(Constants.PUSHINTERVAL),
					idle, tags);
			dataList.add(monitorData);
			return dataList;
		} catch (Exception ex) {
			// Failures are logged and rethrown, so the caller gets the exception instead of a
			// list.
			logger.warn("", ex);
			throw ex;
		}
	}

}

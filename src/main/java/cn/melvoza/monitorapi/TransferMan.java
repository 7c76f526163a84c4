/*
 * Runs the periodic collect-and-push cycle. prepareWorker reads the interval and the
 * semicolon-separated type list from the push config. Each work call waits for the interval,
 * creates the collector class set for every type, gathers all their MonitorData into one list, and
 * pushes the list through PushUtil.
 */
package cn.melvoza.monitorapi;

import cn.melvoza.monitorapi.model.MonitorData;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Pushlish包的调度组件

 */
public class TransferMan extends BaseThread {
	private static Logger logger = LoggerFactory.getLogger(TransferMan.class);
	/**
	 * The interval is in seconds, 60 unless the pushinterval key sets another value.
	 */
	private int interval = 60;
	private String types[] = null;

	@Override
	protected void work() throws Exception {
		// Sleeping one second at a time lets a halt stop the wait within about a second.
		for (int i = 0; i < interval; i++) {
			if (!isRunning())
				return;
			Thread.sleep(1000);
		}
		String className = null;
		CollectData collect = null;
		List<MonitorData> allDataList = new ArrayList<MonitorData>();					//一次推送的所有数据汇总。
		for (int i = 0; i < types.length; i++) {
			// Blank entries are skipped, such as the empty piece that "a;;b" splits into.
			if (types[i].trim().length() == 0)
				continue;
			// For example, type "cpu" looks up the key "push_cpu" for the collector class name.
			className = ConfigHelper.getInstance().getConfig(
					"push_" + types[i],PushUtil.pushconfigfilename);
			// A new collector is made through its no-argument constructor on every cycle, so
			// collectors keep no state between pushes.
			collect = (CollectData) Class.forName(className).newInstance();
			List<MonitorData> singleData= collect.getData();
			allDataList.addAll(singleData);
		}
		//向监控中心发送数据
		if(allDataList.size() > 0){
			PushUtil.getInstance().push(allDataList);
		}
	}

	@Override
	protected boolean isCondition() {
		return true;
	}

	@Override
	protected void prepareWorker() throws Exception {
		String intervalText = ConfigHelper.getInstance().getConfig("pushinterval",PushUtil.pushconfigfilename);
		if (intervalText != null) {
			interval = Integer.parseInt(intervalText);
		}
		String ltypes = ConfigHelper.getInstance().getConfig("pushtypes",PushUtil.pushconfigfilename);
		logger.info("types=" + ltypes);
		types = ltypes.split(";");
	}

	@Override
	protected void releaseWorker() throws Exception {

	}

	@Override
	protected void handleError(Throwable t) {
		logger.warn("", t);
	}

}

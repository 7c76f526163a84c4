/*
 * Reports heap usage as a JAVAMEMORY point holding the percent of the maximum heap currently in
 * use; main runs one collection for a quick check.
 */
package cn.melvoza.monitorapi.monitor;

import cn.melvoza.monitorapi.CollectData;
import cn.melvoza.monitorapi.model.MonitorData;
import cn.melvoza.monitorapi.util.Constants;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MemoryInfo implements CollectData {
	private static Logger logger = LoggerFactory.getLogger(MemoryInfo.class);

	public static void main(String[] args) throws Exception {
		new MemoryInfo().getData();
	}

	@Override
	public List<MonitorData> getData() {
		List<MonitorData> dataList = new ArrayList<MonitorData>();
		try {
			long totalMemory = Runtime.getRuntime().totalMemory();
			long freeMemory = Runtime.getRuntime().freeMemory();
			long maxMemory = Runtime.getRuntime().maxMemory();
			// Multiplying by 100 before dividing keeps integer division from yielding 0, e.g.
			// total 512 MB, free 128 MB and max 1024 MB give 100*384/1024 = 37 after truncation.
			long memoryRatio = 100 * (totalMemory - freeMemory) / maxMemory;
			logger.info("totalMemory:" + totalMemory + ";freeMemory:" + freeMemory + ":MaxMemory" + maxMemory);
			String tags="project="+Constants.APPID+","+"port="+Constants.PORT;
			MonitorData monitorData = new MonitorData("JAVAMEMORY", Constants.ADDRESS, Integer.parseInt(Constants.PUSHINTERVAL), memoryRatio, tags);
			dataList.add(monitorData);
			return dataList;
		} catch (Exception e) {
			// On any failure the error is logged and the still-empty list is returned, so a failed
			// sample yields no point rather than an exception.
			logger.error("获取系统内存使用率错误" + e.getMessage(), e);
			return dataList;
		}
	}
}

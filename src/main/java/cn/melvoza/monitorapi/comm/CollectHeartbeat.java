/*
 * Emits a single HEARTBEAT point per call, tagged with application id and port; its value is
 * always 0D and its step is the configured push interval.
 */
package cn.melvoza.monitorapi.comm;

import cn.melvoza.monitorapi.CollectData;
import cn.melvoza.monitorapi.model.MonitorData;
import cn.melvoza.monitorapi.util.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取心跳信息
 */
public class CollectHeartbeat implements CollectData {
	@Override
	public List<MonitorData> getData() throws Exception {
		List<MonitorData> dataList = new ArrayList<MonitorData>();
		String tags="project="+Constants.APPID+","+"port="+Constants.PORT;
		MonitorData monitorData = new MonitorData("HEARTBEAT", Constants.ADDRESS, Integer.parseInt(Constants.PUSHINTERVAL),
				0D, tags);
		dataList.add(monitorData);
		return dataList;
	}
}

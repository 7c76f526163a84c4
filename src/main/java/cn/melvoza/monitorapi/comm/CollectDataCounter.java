/*
 * Turns the call counts gathered by CounterMan into monitoring data points. Each getData call
 * drains the counters, because CounterMan.getCounterInfo resets them, so every entry covers the
 * interval since the previous call. For each key, the service name found inside it selects a
 * metric pair and a tag string. The method then emits a count point and, for any key not
 * containing EXECUTE, a failure-rate point.
 */
package cn.melvoza.monitorapi.comm;

import cn.melvoza.monitorapi.CollectData;
import cn.melvoza.monitorapi.model.MonitorData;
import cn.melvoza.monitorapi.util.Constants;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 获取counter信息
 */
public class CollectDataCounter implements CollectData {
	private static Logger logger = LoggerFactory.getLogger(CollectDataCounter.class);
	@Override
	public List<MonitorData> getData() throws Exception {
		//获取counter信息
		Map<String,String> resMap=CounterMan.getCounterInfo();
		List<MonitorData> resList=new ArrayList<MonitorData>();
		String key="",counts[]=null;
		String timesMetric="",failRateMetric="";
		String endpoint=Constants.ADDRESS;
		String tags="";
		long times=0L,failRate=0L;
		for(Map.Entry<String, String> entry:resMap.entrySet()){
			key=entry.getKey().trim();
			// Every branch except EXECUTE reads a second '|' separated part of the key, e.g.
			// "HS_QUERY|1001" gives functionno=1001; a key without that part makes the split index
			// throw.
			if(key.indexOf("HS_QUERY")>=0){
				timesMetric="OQ_TIMES";
				failRateMetric="OQ_FAILRATE";
				tags="project="+Constants.APPID+","+"serviceName=HS_QUERY"+",functionno="+key.split("\\|")[1];
			}else if(key.indexOf("HS_TRANSACTION")>=0){
				timesMetric="OT_TIMES";
				failRateMetric="OT_FAILRATE";
				tags="project="+Constants.APPID+","+"serviceName=HS_TRANSACTION"+",functionno="+key.split("\\|")[1];
			}else if(key.indexOf("JS_TRANSACTION")>=0){
				timesMetric="RT_TIMES";
				failRateMetric="RT_FAILRATE";
				tags="project="+Constants.APPID+","+"serviceName=JS_TRANSACTION"+",functionno="+key.split("\\|")[1];
			}else if(key.indexOf("JS_QUERY")>=0){
				timesMetric="RQ_TIMES";
				failRateMetric="RQ_FAILRATE";
				tags="project="+Constants.APPID+","+"serviceName=JS_QUERY"+",functionno="+key.split("\\|")[1];
			}else if(key.indexOf("TMONITORCAPITAL")>=0){
				timesMetric="CAPITAL_TIMES";
				failRateMetric="CAPITAL_FAILRATE";
				tags="project="+Constants.APPID+","+"serviceName=TMONITORCAPITAL"+",capitalmode="+key.split("\\|")[1];
			}else if(key.indexOf("EXECUTE")>=0){
				timesMetric="EXECUTE_TIMES";
				tags="project="+Constants.APPID+","+"serviceName=EXECUTE";
			}
			// Values arrive as "total|fail", e.g. "200|3" gives times 200 and 3 failures.
			counts=entry.getValue().trim().split("\\|");
			times=Long.parseLong(counts[0]);
			resList.add(new MonitorData(timesMetric, endpoint, Integer.parseInt(Constants.PUSHINTERVAL), times, tags));
			if(key.indexOf("EXECUTE")<0){
				// A zero total or zero failures gives rate 0, which also avoids dividing by zero;
				// otherwise the rate is an integer percentage rounded down, e.g. 3*100/200 = 1.
				if(counts[1].equals("0")||counts[0].equals("0")){
					failRate=0;
				}else{
					failRate=Long.parseLong(counts[1])*100/Long.parseLong(counts[0]);
				}
				resList.add(new MonitorData(failRateMetric, endpoint, Integer.parseInt(Constants.PUSHINTERVAL), failRate, tags));
			}
		}
		return resList;
	}
}

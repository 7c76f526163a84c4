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
		String key="",value[]=null;
		String metric1="",metric2="";
		String endpoint=Constants.ADDRESS;
		String tags="";
		long value1=0L,value2=0L;
		// Each value is "count|failCount", and reading the map resets the counters, so each call
		// reports only what was counted since the previous call.
		for(Map.Entry<String, String> map:resMap.entrySet()){
			key=map.getKey().trim();
			// Keys are matched by substring and the first matching branch wins, so the order of
			// these checks matters.
			if(key.indexOf("HS_QUERY")>=0){
				metric1="OQ_TIMES";
				metric2="OQ_FAILRATE";
				// The text after the first "|" in the key becomes the tag, e.g. "HS_QUERY|1001"
				// gives functionno=1001.
				tags="project="+Constants.APPID+","+"serviceName=HS_QUERY"+",functionno="+key.split("\\|")[1];
			}else if(key.indexOf("HS_TRANSACTION")>=0){
				metric1="OT_TIMES";
				metric2="OT_FAILRATE";
				tags="project="+Constants.APPID+","+"serviceName=HS_TRANSACTION"+",functionno="+key.split("\\|")[1];
			}else if(key.indexOf("JS_TRANSACTION")>=0){
				metric1="RT_TIMES";
				metric2="RT_FAILRATE";
				tags="project="+Constants.APPID+","+"serviceName=JS_TRANSACTION"+",functionno="+key.split("\\|")[1];
			}else if(key.indexOf("JS_QUERY")>=0){
				metric1="RQ_TIMES";
				metric2="RQ_FAILRATE";
				tags="project="+Constants.APPID+","+"serviceName=JS_QUERY"+",functionno="+key.split("\\|")[1];
			}else if(key.indexOf("TMONITORCAPITAL")>=0){
				metric1="CAPITAL_TIMES";
				metric2="CAPITAL_FAILRATE";
				tags="project="+Constants.APPID+","+"serviceName=TMONITORCAPITAL"+",capitalmode="+key.split("\\|")[1];
			}else if(key.indexOf("EXECUTE")>=0){
				metric1="EXECUTE_TIMES";
				tags="project="+Constants.APPID+","+"serviceName=EXECUTE";
			}
			value=map.getValue().trim().split("\\|");
			value1=Long.parseLong(value[0]);
			resList.add(new MonitorData(metric1, endpoint, Integer.parseInt(Constants.PUSHINTERVAL), value1, tags));
			// EXECUTE keys report only a call count and have no failure-rate metric.
			if(key.indexOf("EXECUTE")<0){
				if(value[1].equals("0")||value[0].equals("0")){
					value2=0;
				}else{
					// This is the failure rate as a whole percentage, truncated: 3 failures in 40
					// calls gives 300/40 = 7.
					value2=Long.parseLong(value[1])*100/Long.parseLong(value[0]);
				}
				resList.add(new MonitorData(metric2, endpoint, Integer.parseInt(Constants.PUSHINTERVAL), value2, tags));
			}
		}
		return resList;
	}
}

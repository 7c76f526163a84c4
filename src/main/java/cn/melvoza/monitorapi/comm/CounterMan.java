/*
 * Keeps process-wide named counters in a static concurrent map, with a failure count stored under
 * the base name plus "_FAIL". getCounterInfo reads and zeroes each pair, so each result covers the
 * interval since the previous call.
 */
package cn.melvoza.monitorapi.comm;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 对于一些特定的数字类型的统计可以用此类进行统计，如调用次数，调用失败次数, 用于按时间间隔统计一段时间的一些数据
 */
public class CounterMan {
	private static final ConcurrentHashMap<String, AtomicLong> counterMap = new ConcurrentHashMap<String, AtomicLong>();
	public CounterMan() {
	}
	
	/**
	 * 计数器自增1，并返回之后的值，即返回加后的计数器的值
	 * @param item 计数项
	 * @return 返回加后的计数器的值
	 */
	public static long increment(String item){
		AtomicLong counter=counterMap.get(item);
		// putIfAbsent followed by get lets concurrent first callers share the one stored
		// AtomicLong.
		if(counter==null){
			counterMap.putIfAbsent(item, new AtomicLong());
			counter=counterMap.get(item);
		}
		long count=counter.incrementAndGet();
		counterMap.put(item, counter);
		return count;
	}

	/**
	 * 计数器自增1，并返回之后的值，即返回加后的失败计数器的值
	 * @param item 计数项
	 * @return 返回加后的计数器的值
	 */
	public static long incrementFail(String item){
		return increment(item+"_FAIL");
	}
	public static Map getCounterInfo(){
		Map info=new HashMap();
		Iterator<String> it=counterMap.keySet().iterator();
		String key=null;
		while(it.hasNext()){
			key=it.next();
			// Any key ending in FAIL is skipped here, so a failure counter whose base key was
			// never incremented is never reported or reset.
			if(key.endsWith("FAIL"))continue;
			AtomicLong counter=counterMap.get(key);
			if(counter==null)
                continue;
			AtomicLong failCounter=counterMap.get(key+"_FAIL");
			// getAndSet(0) reads and clears in one step, e.g. 5 calls and 2 failures give "5|2".
			if(failCounter==null)
				info.put(key, counter.getAndSet(0)+"|0");
			else{
				info.put(key, counter.getAndSet(0)+"|"+failCounter.getAndSet(0));
				counterMap.put(key+"_FAIL", failCounter);
			}
			counterMap.put(key, counter);
		}
		return info;
	}
}

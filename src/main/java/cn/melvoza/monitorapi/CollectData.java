/*
 * Contract for one kind of metric source; TransferMan instantiates implementations by class name.
 */
package cn.melvoza.monitorapi;

import cn.melvoza.monitorapi.model.MonitorData;

import java.util.List;

/**
 * 每一种类型的提取数据，都要实现该接口， 输出一到多值

 */
public interface CollectData {
	public List<MonitorData> getData() throws Exception;
}

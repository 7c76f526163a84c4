/*
 * Points PushUtil at the test config and runs its main. It then expects exactly one message within
 * 5 seconds, holding a single TOMCATTHREADPOOL point of value 100.
 */
package cn.melvoza.monitorapi;

import static org.junit.Assert.assertEquals;

import cn.melvoza.monitorapi.model.MonitorData;

import java.util.List;

import org.junit.Test;

public class PushUtilTest {

	@Test
	public void mainSendsOneSamplePoint() throws Exception {
		PushUtil.pushconfigfilename = TestQueue.CONFIG;
		TestQueue.purge();
		PushUtil.main(new String[0]);
		List<MonitorData> points = TestQueue.next(5000);
		assertEquals(1, points.size());
		assertEquals("TOMCATTHREADPOOL", points.get(0).getMetric());
		assertEquals(100, points.get(0).getValue(), 0);
	}
}

/*
 * Runs MonitorService against the test queue after one counter hit. The first message within 10
 * seconds must carry points from every collector in one JSON array: an OQ count of 1, and a
 * heartbeat step of 1 from the test config. After stop, no further message may arrive.
 */
package cn.melvoza.monitorapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.melvoza.monitorapi.comm.CounterMan;
import cn.melvoza.monitorapi.model.MonitorData;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class MonitorServiceTest {

	@Test
	public void startPushesAllCollectorsAsOneArrayAndStopHalts() throws Exception {
		// Drops messages left by earlier tests, so the first message read comes from this run.
		TestQueue.purge();
		MonitorService service = new MonitorService();
		service.setFileName(TestQueue.CONFIG);
		CounterMan.increment("HS_QUERY|1001");
		service.start();
		List<MonitorData> points = TestQueue.next(10000);
		service.stop();
		assertNotNull(points);
		Map<String, MonitorData> byMetric = TestQueue.byMetric(points);
		assertTrue(byMetric.keySet().toString(), byMetric.keySet().containsAll(Arrays.asList(
				"HEARTBEAT", "JAVAMEMORY", "OQ_TIMES", "OQ_FAILRATE", "QUEUECONDITION", "TOMCATDCPOOL")));
		assertEquals(1, byMetric.get("OQ_TIMES").getValue(), 0);
		// The test config gives step 1, where the shipped file gives 60 in CollectorsTest.
		assertEquals(1, byMetric.get("HEARTBEAT").getStep());
		// The 1.5 s wait lets a push already under way arrive before the purge, so only a push
		// made after stop is caught in the next 2.5 s.
		Thread.sleep(1500);
		TestQueue.purge();
		assertNull("pushes went on after stop()", TestQueue.next(2500));
	}
}

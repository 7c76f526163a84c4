/*
 * Calls each collector's getData directly, with no push thread, and checks the points against the
 * shipped push config. It covers the heartbeat, heap use, counter rates with reset, Tomcat busy
 * and session rules, the JSON round trip and config lookups. The tests share static state:
 * CounterMan's counts, TomcatInfo's fields and ConfigHelper's cache. Values left by one test can
 * therefore reach another test run in the same JVM.
 */
package cn.melvoza.monitorapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.melvoza.monitorapi.comm.CollectDataCounter;
import cn.melvoza.monitorapi.comm.CollectHeartbeat;
import cn.melvoza.monitorapi.comm.CounterMan;
import cn.melvoza.monitorapi.model.MonitorData;
import cn.melvoza.monitorapi.monitor.MemoryInfo;
import cn.melvoza.monitorapi.monitor.TomcatInfo;
import cn.melvoza.monitorapi.util.Constants;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * The collectors and the rules beneath them, with the shipped pushtype.properties.
 */
public class CollectorsTest {

	@Test
	public void heartbeatIsOneZeroPoint() throws Exception {
		List<MonitorData> points = new CollectHeartbeat().getData();
		assertEquals(1, points.size());
		assertEquals("HEARTBEAT", points.get(0).getMetric());
		assertEquals(0, points.get(0).getValue(), 0);
		assertEquals(60, points.get(0).getStep());
		// The port value stays empty while Constants.PORT is unset; TomcatMonitorInfoTest expects
		// the same tag to end in the AJP port once that port has been read.
		assertEquals("project=monitorapi,port=", points.get(0).getTags());
	}

	private static double usedPercent() {
		Runtime runtime = Runtime.getRuntime();
		// Used heap as a percent of the maximum heap: 300 MB used of 1000 MB gives 30.0.
		return 100.0 * (runtime.totalMemory() - runtime.freeMemory()) / runtime.maxMemory();
	}

	@Test
	public void memoryIsUsedHeapPercentOfMax() {
		// Takes a third of the maximum heap, so the used share is at least about 33 %, which the
		// >= 30 bound checks. The array stays referenced through the assertion message.
		byte[] ballast = new byte[(int) (Runtime.getRuntime().maxMemory() / 3)];
		double before = usedPercent();
		MonitorData point = new MemoryInfo().getData().get(0);
		double after = usedPercent();
		assertEquals("JAVAMEMORY", point.getMetric());
		// The sample must lie between the readings taken just before and just after it, with 1
		// point of slack either way.
		assertTrue(point.getValue() + " of " + ballast.length, point.getValue() >= Math.min(before, after) - 1
				&& point.getValue() <= Math.max(before, after) + 1 && point.getValue() >= 30);
	}

	@Test
	public void countersGiveTimesAndFailRateThenReset() throws Exception {
		for (int i = 0; i < 40; i++) {
			CounterMan.increment("HS_QUERY|1001");
		}
		for (int i = 0; i < 3; i++) {
			CounterMan.incrementFail("HS_QUERY|1001");
		}
		CounterMan.increment("JS_QUERY|2002");
		CounterMan.increment("EXECUTE");
		Map<String, MonitorData> points = TestQueue.byMetric(new CollectDataCounter().getData());
		assertEquals(40, points.get("OQ_TIMES").getValue(), 0);
		// 3 failures in 40 calls is 7.5 %, and the expected 7 shows that the rate is reported in
		// whole percent, truncated.
		assertEquals(7, points.get("OQ_FAILRATE").getValue(), 0);
		// The service|function key is split into serviceName and functionno tags; HS_ keys feed
		// the OQ_ metrics and JS_ keys feed the RQ_ metrics.
		assertEquals("project=monitorapi,serviceName=HS_QUERY,functionno=1001", points.get("OQ_TIMES").getTags());
		// One call with no failures gives a 0 % rate.
		assertEquals(0, points.get("RQ_FAILRATE").getValue(), 0);
		assertEquals(1, points.get("EXECUTE_TIMES").getValue(), 0);
		assertEquals(5, points.size());
		// Collecting clears the counts, so a second collection reports 0 for both.
		points = TestQueue.byMetric(new CollectDataCounter().getData());
		assertEquals(0, points.get("OQ_TIMES").getValue(), 0);
		assertEquals(0, points.get("OQ_FAILRATE").getValue(), 0);
		CounterMan.incrementFail("HS_QUERY|1001");
		points = TestQueue.byMetric(new CollectDataCounter().getData());
		// A failure with no call since the reset still reports 0, so a zero call count does not
		// produce a non-zero rate.
		assertEquals(0, points.get("OQ_FAILRATE").getValue(), 0);
	}

	@Test
	public void busyAboveNinetyPercentAndSessionCount() {
		// Busy means more than 90 % of max threads: 182 of 200 is 91 % and busy, while 180 is
		// exactly 90 % and not busy.
		TomcatInfo.HTTPMAXTHREADS = 200;
		TomcatInfo.HTTPBUSYTHREADS = 182;
		assertTrue(TomcatInfo.isBusy());
		TomcatInfo.HTTPBUSYTHREADS = 180;
		assertFalse(TomcatInfo.isBusy());
		// Each true adds a session and each false removes one, so 1 + 1 - 1 leaves 1.
		TomcatInfo.updateSessions(true);
		TomcatInfo.updateSessions(true);
		TomcatInfo.updateSessions(false);
		assertEquals(1, TomcatInfo.getSessions());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void jsonRoundTrip() throws Exception {
		MonitorData point = new MonitorData("HEARTBEAT", "host", 60, 1.5, "project=a");
		// The list is read back as typed MonitorData elements, and each element is compared
		// through its JSON form.
		String json = JsonUtil.toJsonStr(Arrays.asList(point, point));
		List<MonitorData> back = (List<MonitorData>) JsonUtil.toCollectionType(json, List.class, MonitorData.class);
		assertEquals(2, back.size());
		assertEquals(JsonUtil.toJsonStr(point), JsonUtil.toJsonStr(back.get(1)));
		MonitorData one = JsonUtil.toObject(JsonUtil.toJsonStr(point), MonitorData.class);
		assertEquals(point.getTimestamp(), one.getTimestamp());
		assertEquals("GAUGE", one.getCounterType());
	}

	@Test
	public void settingsFromThePushConfig() throws Exception {
		// Values come from pushtype.properties on the test class path; ADDRESS is the local host
		// name, not a configured value.
		assertEquals("monitorapi", Constants.APPID);
		assertEquals("60", Constants.PUSHINTERVAL);
		assertEquals(InetAddress.getLocalHost().getHostName(), Constants.ADDRESS);
		assertEquals("guest", ConfigHelper.getInstance().getConfig("mq.mquser", "pushtype.properties"));
		// A key missing from the file and a file missing from the class path both give null rather
		// than an error.
		assertNull(ConfigHelper.getInstance().getConfig("port", "pushtype.properties"));
		assertNull(ConfigHelper.getInstance().getConfig("appid", "missing.properties"));
	}
}

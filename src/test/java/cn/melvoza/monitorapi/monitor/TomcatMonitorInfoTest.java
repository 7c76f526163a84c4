/*
 * Starts the embedded host Tomcat once for the class, on a free port, and opens one session. It
 * then checks that TomcatMonitorInfo reads the running server: three points, an idle AJP pool, one
 * data source at 0, and one session. It also checks that the AJP port is copied into
 * Constants.PORT and into the tags.
 */
package cn.melvoza.monitorapi.monitor;

import static org.junit.Assert.assertEquals;

import cn.melvoza.monitorapi.TestQueue;
import cn.melvoza.monitorapi.TomcatHost;
import cn.melvoza.monitorapi.model.MonitorData;
import cn.melvoza.monitorapi.util.Constants;

import java.net.ServerSocket;
import java.util.Map;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class TomcatMonitorInfoTest {
	private static Tomcat tomcat;
	private static int port;

	@BeforeClass
	public static void startTomcat() throws Exception {
		// Port 0 makes the OS pick a free port; the socket is closed so that Tomcat can bind the
		// port.
		ServerSocket socket = new ServerSocket(0);
		port = socket.getLocalPort();
		socket.close();
		tomcat = TomcatHost.startTomcat(port);
	}

	@AfterClass
	public static void stopTomcat() throws Exception {
		tomcat.stop();
		tomcat.destroy();
	}

	@Test
	public void readsTheHostTomcatsMBeans() throws Exception {
		((Context) tomcat.getHost().findChild("")).getManager().createSession(null);
		TomcatMonitorInfo info = new TomcatMonitorInfo();
		Map<String, MonitorData> points = TestQueue.byMetric(info.getData());
		assertEquals(3, points.size());
		// No AJP requests are sent, so no threads are busy.
		assertEquals(0, points.get("TOMCATTHREADPOOLAJP").getValue(), 0);
		// Reading the MBeans also sets TomcatInfo's static max-thread count to the connector's
		// maxThreads.
		assertEquals(tomcat.getConnector().getProperty("maxThreads"), TomcatInfo.HTTPMAXTHREADS);
		assertEquals(1, info.dataSource.size());
		assertEquals(0, points.get("TOMCATDCPOOL").getValue(), 0);
		assertEquals(1, points.get("TOMCATSESSIONS").getValue(), 0);
		assertEquals(String.valueOf(port), info.getTomcatAJPPort());
		// The AJP port read from the server also fills Constants.PORT, which then appears in the
		// tags below.
		assertEquals(String.valueOf(port), Constants.PORT);
		assertEquals("project=monitorapi,port=" + port, points.get("TOMCATSESSIONS").getTags());
	}
}

/*
 * Starts MonitorService on the test config, then rewrites that file on disk with a new appid. It
 * polls the pay-queue collector until the tags carry the new project, which shows a running thread
 * reloads the file into ConfigHelper. The finally block restores the original bytes and stops the
 * service even when an assertion fails.
 */
package cn.melvoza.monitorapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.melvoza.monitorapi.comm.CollectDataPayQueue;

import java.io.File;
import java.net.URLDecoder;
import java.nio.file.Files;

import org.junit.Test;

public class ConfigReloadTest {

	@Test
	public void changedPushConfigIsReloadedByTheWatchThread() throws Exception {
		// URL-decoded so that a class path directory with spaces or other escaped characters maps
		// to a real file path.
		File file = new File(URLDecoder.decode(Thread.currentThread().getContextClassLoader()
				.getResource(TestQueue.CONFIG).getFile(), "UTF-8"));
		byte[] original = Files.readAllBytes(file.toPath());
		MonitorService service = new MonitorService();
		service.setFileName(TestQueue.CONFIG);
		service.start();
		try {
			// Gives the service time to load the original file, so the rewrite is seen as a
			// change.
			Thread.sleep(1000);
			Files.write(file.toPath(), new String(original, "UTF-8").replace("appid=monitorapi", "appid=reloaded")
					.getBytes("UTF-8"));
			// Moves the modified time 2 seconds ahead, so it differs from the time at start even
			// where file timestamps are coarse.
			file.setLastModified(System.currentTimeMillis() + 2000);
			String tags = "";
			// 150 tries of 100 ms give the reload up to 15 seconds.
			for (int i = 0; i < 150 && !tags.contains("project=reloaded"); i++) {
				Thread.sleep(100);
				tags = new CollectDataPayQueue().getData().get(0).getTags();
			}
			assertTrue(tags, tags.contains("project=reloaded"));
			assertEquals("reloaded", ConfigHelper.getInstance().getConfig("appid", TestQueue.CONFIG));
		} finally {
			Files.write(file.toPath(), original);
			service.stop();
		}
	}
}

/*
 * Tests AppBean's static bean lookup; reset clears web mode, the context and both bean-reference
 * settings before each test. The tests check these cases: the pay-queue collector reports depth
 * minus queued count. Outside web mode, a context is built from one Spring file or from an array
 * of files, an unknown name gives null, and concurrent first lookups share one instance. In web
 * mode, getBean waits for the host's context, and close closes that context.
 */
package cn.melvoza.monitorapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import cn.melvoza.monitorapi.comm.CollectDataPayQueue;
import cn.melvoza.monitorapi.model.MonitorData;
import cn.melvoza.trade.capital.CapitalBackService;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.springframework.context.support.StaticApplicationContext;

public class AppBeanTest {

	@Before
	public void reset() {
		AppBean.WEBMODE = false;
		AppBean.setApplicationContext(null);
		AppBean.setBeanRef(null);
		AppBean.setBeanRefs(null);
	}

	@Test
	public void payQueueConditionIsDepthLessWaiting() throws Exception {
		// No bean reference is set here, so this relies on AppBean finding a definition of
		// capitalBackService by itself.
		CapitalBackService service = (CapitalBackService) AppBean.getBean("capitalBackService");
		for (int i = 0; i < 30; i++) {
			service.getPayQueue().offer("payment" + i);
		}
		MonitorData point = new CollectDataPayQueue().getData().get(0);
		assertEquals("QUEUECONDITION", point.getMetric());
		// The expected value is depth minus the 30 queued items, so a depth of 100 gives 70.
		assertEquals(service.getPayQueue().getDepth() - 30, point.getValue(), 0);
	}

	@Test
	public void nonWebModeBuildsFromBeanRefsAndUnknownBeanGivesNull() throws Exception {
		AppBean.setBeanRef("servicelayer-context.xml");
		assertTrue(AppBean.getBean("capitalBackService") instanceof CapitalBackService);
		assertNull(AppBean.getBean("noSuchBean"));
		AppBean.close();
		// Cleared after close so that the next getBean has to build a new context from the refs
		// instead of reusing the closed one.
		AppBean.setApplicationContext(null);
		AppBean.setBeanRefs(new String[] { "servicelayer-context.xml" });
		assertTrue(AppBean.getBean("capitalBackService") instanceof CapitalBackService);
		AppBean.close();
		AppBean.setApplicationContext(null);
		Callable<Object> get = new Callable<Object>() {
			public Object call() {
				return AppBean.getBean("capitalBackService");
			}
		};
		// Two threads ask at once with no context; assertSame shows that the lazy build yields one
		// shared bean, not one per thread.
		List<Future<Object>> beans = Executors.newFixedThreadPool(2).invokeAll(Arrays.asList(get, get));
		assertSame(beans.get(0).get(), beans.get(1).get());
		AppBean.close();
	}

	@Test
	public void webModeWaitsForTheHostsContext() throws Exception {
		AppBean.WEBMODE = true;
		Future<Object> bean = Executors.newSingleThreadExecutor().submit(new Callable<Object>() {
			public Object call() {
				return AppBean.getBean("host");
			}
		});
		Thread.sleep(700);
		// After 700 ms with no context, the lookup must still be pending, which shows getBean
		// waits instead of returning null.
		assertTrue(!bean.isDone());
		StaticApplicationContext context = new StaticApplicationContext();
		context.getBeanFactory().registerSingleton("host", "hostBean");
		context.refresh();
		// Handing in the host's context must release the waiting lookup within 2 seconds.
		AppBean.setApplicationContext(context);
		assertEquals("hostBean", bean.get(2, TimeUnit.SECONDS));
		AppBean.close();
		assertTrue(!context.isActive());
	}
}

/*
 * Calls BaseThread.run directly on the test thread with a recorder that logs each hook. The first
 * run shows that a failing work call is reported and retried before release. The second shows that
 * a failing prepare ends run at once, with no release and with running false.
 */
package cn.melvoza.monitorapi;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class BaseThreadTest {

	private static class Recorder extends BaseThread {
		List<String> calls = new ArrayList<String>();
		boolean failPrepare;

		protected void prepareWorker() throws Exception {
			calls.add("prepare");
			if (failPrepare) {
				throw new Exception("prepare");
			}
		}

		protected void work() throws Exception {
			calls.add("work");
			// The list holds prepare and this work only on the first call, so only that call
			// throws; the second call halts and ends the loop.
			if (calls.size() == 2) {
				throw new Exception("work");
			}
			halt();
		}

		protected boolean isCondition() {
			return true;
		}

		protected void releaseWorker() {
			calls.add("release");
		}

		protected void handleError(Throwable t) {
			calls.add("error:" + t.getMessage());
		}
	}

	@Test
	public void workErrorsGoOnAndPrepareErrorEnds() {
		Recorder recorder = new Recorder();
		recorder.run();
		assertEquals("[prepare, work, error:work, work, release]", recorder.calls.toString());
		recorder = new Recorder();
		recorder.failPrepare = true;
		recorder.run();
		assertEquals("[prepare, error:prepare]", recorder.calls.toString());
		assertEquals(false, recorder.isRunning());
	}
}

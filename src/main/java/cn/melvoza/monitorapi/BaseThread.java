/*
 * Runs a worker lifecycle on whichever thread calls run. It calls prepareWorker once, then calls
 * work repeatedly while both the volatile running flag and isCondition hold, then calls
 * releaseWorker. Every Throwable goes to handleError. A failed prepare clears running and skips
 * work and release, while a failed work only goes round the loop again. halt from another thread
 * ends the loop after the current work call.
 */
package cn.melvoza.monitorapi;

/**
 * 工作线程基类：先prepareWorker，运行中且条件成立时反复work，结束时releaseWorker
 */
public abstract class BaseThread implements Runnable {
	private volatile boolean running = true;

	@Override
	public void run() {
		try {
			prepareWorker();
		} catch (Throwable t) {
			handleError(t);
			running = false;
			return;
		}
		while (running && isCondition()) {
			try {
				work();
			} catch (Throwable t) {
				handleError(t);
			}
		}
		try {
			releaseWorker();
		} catch (Throwable t) {
			handleError(t);
		}
	}

	public void halt() {
		running = false;
	}

	public boolean isRunning() {
		return running;
	}

	protected abstract void work() throws Exception;

	protected abstract boolean isCondition();

	protected abstract void prepareWorker() throws Exception;

	protected abstract void releaseWorker() throws Exception;

	protected abstract void handleError(Throwable t);
}

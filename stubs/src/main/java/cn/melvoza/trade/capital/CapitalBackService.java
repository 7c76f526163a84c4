package cn.melvoza.trade.capital;

import java.util.concurrent.ArrayBlockingQueue;

/**
 * Stand-in for the host trade application's service, declared as the Spring bean
 * capitalBackService: it holds the bounded pay queue whose depth the host's Spring file sets.
 */
public class CapitalBackService {
	private PayQueue payQueue;

	public CapitalBackService(int depth) {
		payQueue = new PayQueue(depth);
	}

	public PayQueue getPayQueue() {
		return payQueue;
	}

	public static class PayQueue {
		private int depth;
		private ArrayBlockingQueue<Object> payments;

		public PayQueue(int depth) {
			this.depth = depth;
			payments = new ArrayBlockingQueue<Object>(depth);
		}

		public boolean offer(Object payment) {
			return payments.offer(payment);
		}

		public int getDepth() {
			return depth;
		}

		public int getSize() {
			return payments.size();
		}
	}
}

/*
 * One shared fixed pool of five threads; any further tasks wait in its queue.
 */
package com.cloud.app.assist;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs network and other slow work off the main thread on a small shared pool.
 */
public class NetAccessThread {

	private ExecutorService pool;

	private NetAccessThread() {
		pool = Executors.newFixedThreadPool(5);
	}

	/**
	 * The holder class is initialised on the first getInstance call, which creates the single
	 * instance once without explicit locking.
	 */
	private static class NetAccessThreadInstance {
		public static NetAccessThread mInstance = new NetAccessThread();
	}

	public static NetAccessThread getInstance() {
		return NetAccessThreadInstance.mInstance;
	}

	public void startThread(Runnable rb) {
		pool.execute(rb);
	}
}

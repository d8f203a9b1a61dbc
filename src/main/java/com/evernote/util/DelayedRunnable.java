/*
 * Sleeps for a fixed delay on whatever thread runs it, then hands the wrapped task to ThreadHelper
 * to run on the main thread or a background thread.
 */
package com.evernote.util;

class DelayedRunnable implements Runnable {

	DelayedRunnable(long delayMs, boolean runOnMainThread, Runnable runnable) {
		this.delayMs = delayMs;
		this.runOnMainThread = runOnMainThread;
		this.runnable = runnable;
	}

	final long delayMs;
	final boolean runOnMainThread;
	final Runnable runnable;

	@Override
	public void run() {
		try {
			Thread.sleep(delayMs);
		} catch (Exception e) {
			ThreadHelper.LOG.warn("runAfterDelayImpl - exception thrown while sleeping: ", e);
		}

		ThreadHelper.LOG.debug("runAfterDelayImpl - delay done; calling run() on runnable", null);
		if (runOnMainThread) {
			ThreadHelper.runOnMainThread(runnable);
		} else {
			ThreadHelper.runOnBackgroundThread(runnable);
		}
	}

}

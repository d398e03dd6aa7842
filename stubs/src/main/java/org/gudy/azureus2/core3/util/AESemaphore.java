/* Stand-in for the host client (not the real host): a counting semaphore that can be opened for good. */
package org.gudy.azureus2.core3.util;

public class AESemaphore
{
	private int permits;

	private int waiting;

	private boolean releasedForever;

	public AESemaphore(String name) {
	}

	public void reserve() {
		reserve(0);
	}

	/**
	 * Waits for a release; 0 waits for ever. Gives false when the time ran out.
	 */
	public synchronized boolean reserve(long millis) {
		long end = System.currentTimeMillis() + millis;
		while (permits == 0 && !releasedForever) {
			long left = millis == 0 ? 0 : end - System.currentTimeMillis();
			if (millis != 0 && left <= 0) {
				return false;
			}
			waiting++;
			try {
				wait(left);
			} catch (InterruptedException e) {
				return false;
			} finally {
				waiting--;
			}
		}
		if (!releasedForever) {
			permits--;
		}
		return true;
	}

	public synchronized void release() {
		permits++;
		notifyAll();
	}

	public synchronized void releaseAllWaiters() {
		permits += waiting;
		notifyAll();
	}

	public synchronized void releaseForever() {
		releasedForever = true;
		notifyAll();
	}

	public synchronized boolean isReleasedForever() {
		return releasedForever;
	}
}

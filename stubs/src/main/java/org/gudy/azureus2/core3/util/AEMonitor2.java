/* Stand-in for the host client (not the real host): a re-entrant lock. */
package org.gudy.azureus2.core3.util;

import java.util.concurrent.locks.ReentrantLock;

public class AEMonitor2
{
	private final ReentrantLock lock = new ReentrantLock();

	public AEMonitor2(String name) {
	}

	public void enter() {
		lock.lock();
	}

	public void exit() {
		lock.unlock();
	}
}

/* Stand-in for the host client (not the real host): a Thread running runSupport. */
package org.gudy.azureus2.core3.util;

public abstract class AEThread
	extends Thread
{
	public AEThread(String name, boolean daemon) {
		super(name);
		setDaemon(daemon);
	}

	public void run() {
		try {
			runSupport();
		} catch (Throwable e) {
			Debug.out(e);
		}
	}

	public abstract void runSupport();
}

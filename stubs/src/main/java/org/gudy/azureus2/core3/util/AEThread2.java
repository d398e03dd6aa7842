/* Stand-in for the host client (not the real host): a named thread whose work is run. */
package org.gudy.azureus2.core3.util;

public abstract class AEThread2
{
	private final Thread thread;

	public AEThread2(String name, boolean daemon) {
		thread = new Thread(new AERunnable() {
			public void runSupport() {
				AEThread2.this.run();
			}
		}, name);
		thread.setDaemon(daemon);
	}

	public void start() {
		thread.start();
	}

	public abstract void run();
}

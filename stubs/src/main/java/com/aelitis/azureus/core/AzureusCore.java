/* Stand-in for the host client (not the real host): the core, with its lifecycle listeners and global manager. */
package com.aelitis.azureus.core;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.gudy.azureus2.core3.global.GlobalManager;

public class AzureusCore
{
	private final GlobalManager globalManager;

	private final List<AzureusCoreLifecycleListener> listeners = new CopyOnWriteArrayList<AzureusCoreLifecycleListener>();

	public AzureusCore(GlobalManager globalManager) {
		this.globalManager = globalManager;
	}

	public GlobalManager getGlobalManager() {
		return globalManager;
	}

	public void addLifecycleListener(AzureusCoreLifecycleListener l) {
		listeners.add(l);
	}

	public void removeLifecycleListener(AzureusCoreLifecycleListener l) {
		listeners.remove(l);
	}

	/**
	 * Tells the listeners that the core stops, then that it stopped.
	 */
	public void stop() {
		for (AzureusCoreLifecycleListener l : listeners) {
			l.stopping(this);
		}
		for (AzureusCoreLifecycleListener l : listeners) {
			l.stopped(this);
		}
	}
}

/* Stand-in for the host client (not the real host): tells listeners once the core runs. */
package com.aelitis.azureus.core;

import java.util.ArrayList;
import java.util.List;

public class AzureusCoreFactory
{
	private static AzureusCore core;

	private static final List<AzureusCoreRunningListener> waiting = new ArrayList<AzureusCoreRunningListener>();

	public static AzureusCore getSingleton() {
		return core;
	}

	/**
	 * Runs the listener now if the core runs, else once it does.
	 */
	public static void addCoreRunningListener(AzureusCoreRunningListener l) {
		synchronized (waiting) {
			if (core == null) {
				waiting.add(l);
				return;
			}
		}
		l.azureusCoreRunning(core);
	}

	public static void setRunning(AzureusCore running) {
		List<AzureusCoreRunningListener> listeners;
		synchronized (waiting) {
			core = running;
			listeners = new ArrayList<AzureusCoreRunningListener>(waiting);
			waiting.clear();
		}
		for (AzureusCoreRunningListener l : listeners) {
			l.azureusCoreRunning(running);
		}
	}
}

/* Stand-in for the host client (not the real host): the checks asked before the window closes. */
package org.gudy.azureus2.ui.swt;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UIExitUtilsSWT
{
	public interface canCloseListener
	{
		public boolean canClose();
	}

	private static final List<canCloseListener> listeners = new CopyOnWriteArrayList<canCloseListener>();

	public static void addListener(canCloseListener l) {
		listeners.add(l);
	}

	public static void removeListener(canCloseListener l) {
		listeners.remove(l);
	}

	/**
	 * Any listener answering false keeps the window open.
	 */
	public static boolean canClose() {
		for (canCloseListener l : listeners) {
			if (!l.canClose()) {
				return false;
			}
		}
		return true;
	}
}

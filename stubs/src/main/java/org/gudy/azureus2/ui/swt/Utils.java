/* Stand-in for the host client (not the real host): runs work on the SWT thread of the host's display. */
package org.gudy.azureus2.ui.swt;

import org.eclipse.swt.widgets.Display;
import org.gudy.azureus2.core3.util.AERunnableObject;
import org.gudy.azureus2.core3.util.AESemaphore;
import org.gudy.azureus2.core3.util.Debug;

public class Utils
{
	private static volatile Display display;

	public static void setDisplay(Display d) {
		display = d;
	}

	public static Display getDisplay() {
		return display;
	}

	public static boolean isThisThreadSWT() {
		Display d = display;
		return d != null && d.getThread() == Thread.currentThread();
	}

	/**
	 * Runs the work at once on the SWT thread, else queues it there.
	 */
	public static void execSWTThread(Runnable r) {
		Display d = display;
		if (isThisThreadSWT()) {
			r.run();
		} else if (d != null && !d.isDisposed()) {
			d.asyncExec(r);
		}
	}

	/**
	 * Runs the work on the SWT thread and waits for it; nothing runs once the display is gone.
	 */
	public static void execSWTThreadAndWait(Runnable r) {
		Display d = display;
		if (d != null && !d.isDisposed()) {
			d.syncExec(r);
		}
	}

	/**
	 * Runs the work on the SWT thread and waits for it, at most millis.
	 */
	public static Object execSWTThreadWithObject(String name, final AERunnableObject r, long millis) {
		if (isThisThreadSWT()) {
			return r.runSupport();
		}
		final Object[] result = new Object[1];
		final AESemaphore sem = new AESemaphore(name);
		execSWTThread(new Runnable() {
			public void run() {
				try {
					result[0] = r.runSupport();
				} catch (Throwable e) {
					Debug.out(e);
				} finally {
					sem.release();
				}
			}
		});
		sem.reserve(millis);
		return result[0];
	}
}

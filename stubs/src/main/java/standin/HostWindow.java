/* Stand-in for the host client (not the real host): the main window. */
package standin;

import org.eclipse.swt.widgets.Display;
import org.gudy.azureus2.core3.util.AESemaphore;
import org.gudy.azureus2.plugins.PluginInterface;
import org.gudy.azureus2.ui.swt.Utils;

public class HostWindow
{
	private static final AESemaphore closed = new AESemaphore("closed");

	/**
	 * Starts the SWT thread and its display.
	 */
	public static void startDisplay() {
		final AESemaphore ready = new AESemaphore("display");
		Thread t = new Thread("SWT") {
			public void run() {
				Display display = new Display();
				Utils.setDisplay(display);
				ready.release();
				while (!display.isDisposed()) {
					if (!display.readAndDispatch()) {
						display.sleep();
					}
				}
				closed.releaseForever();
			}
		};
		t.start();
		ready.reserve();
	}

	/**
	 * Builds the window and tells the plug-in that the UI is attached.
	 */
	public static void open(PluginInterface pi) {
	}

	public static void waitUntilClosed() {
		closed.reserve();
	}
}

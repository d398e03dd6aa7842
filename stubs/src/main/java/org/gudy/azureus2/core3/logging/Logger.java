/* Stand-in for the host client (not the real host): shows alerts to the user in a message box. */
package org.gudy.azureus2.core3.logging;

import org.gudy.azureus2.core3.util.Debug;
import org.gudy.azureus2.ui.swt.shells.MessageBoxShell;

public class Logger
{
	public static void log(LogAlert alert) {
		String text = alert.text;
		if (alert.error != null) {
			text += ": " + Debug.getNestedExceptionMessage(alert.error);
		}
		System.err.println("ALERT: " + text);
		new MessageBoxShell("Alert", text, new String[] { "OK" }, 0).open(null);
	}
}

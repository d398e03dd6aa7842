/* Stand-in for the host client (not the real host): a plain message box with buttons. */
package org.gudy.azureus2.ui.swt.shells;

import com.aelitis.azureus.ui.UserPrompterResultListener;

public class MessageBoxShell
{
	public MessageBoxShell(String title, String text, String[] buttons, int defaultOption) {
	}

	public void open(UserPrompterResultListener l) {
	}

	public int waitUntilClosed() {
		return -1;
	}
}

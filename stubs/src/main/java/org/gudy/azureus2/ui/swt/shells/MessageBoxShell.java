/* Stand-in for the host client (not the real host): a plain message box with buttons. */
package org.gudy.azureus2.ui.swt.shells;

import standin.HostDialog;

public class MessageBoxShell
	extends HostDialog
{
	public MessageBoxShell(String title, String text, String[] buttons, int defaultOption) {
		super(title, text, buttons, defaultOption);
	}
}

/* Stand-in for the host client (not the real host): a dialog with title, subtitle, icon, text, an extra area and buttons. */
package com.aelitis.azureus.ui.swt.views.skin;

import standin.HostDialog;

public class VuzeMessageBox
	extends HostDialog
{
	public VuzeMessageBox(String title, String text, String[] buttons, int defaultOption) {
		super(title, text, buttons, defaultOption);
	}
}

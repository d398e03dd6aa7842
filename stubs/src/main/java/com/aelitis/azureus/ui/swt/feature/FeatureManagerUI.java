/* Stand-in for the host client (not the real host): the licence windows, plain ones. */
package com.aelitis.azureus.ui.swt.feature;

import org.gudy.azureus2.core3.internat.MessageText;
import org.gudy.azureus2.plugins.utils.FeatureManager.Licence;
import org.gudy.azureus2.ui.swt.shells.MessageBoxShell;

public class FeatureManagerUI
{
	private static void show(String key) {
		new MessageBoxShell(MessageText.getString("standin.licence.title"), MessageText.getString(key),
				new String[] { MessageText.getString("Button.ok") }, 0).open(null);
	}

	public static void openTrialAskWindow() {
		show("standin.licence.none");
	}

	/**
	 * The licence is ignored here and a fixed message shown, unlike the host, whose windows
	 * describe the licence.
	 */
	public static void openLicenceRevokedWindow(Licence licence) {
		show("standin.licence.revoked");
	}

	public static void openLicenceCancelledWindow(Licence licence) {
		show("standin.licence.cancelled");
	}

	public static void openLicenceActivationDeniedWindow(Licence licence) {
		show("standin.licence.denied");
	}
}

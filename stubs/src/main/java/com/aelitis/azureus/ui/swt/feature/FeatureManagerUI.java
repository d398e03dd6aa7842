/* Stand-in for the host client (not the real host): the licence windows, plain ones. */
package com.aelitis.azureus.ui.swt.feature;

import org.gudy.azureus2.plugins.utils.FeatureManager.Licence;

public class FeatureManagerUI
{
	public static void openTrialAskWindow() {
	}

	public static void openLicenceRevokedWindow(Licence licence) {
	}

	public static void openLicenceCancelledWindow(Licence licence) {
	}

	public static void openLicenceActivationDeniedWindow(Licence licence) {
	}
}

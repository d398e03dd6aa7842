/* Stand-in for the host client (not the real host): the upgrade page; it only keeps where a request came from. */
package com.aelitis.azureus.ui.swt.views.skin;

public class SBC_PlusFTUX
{
	private static String sourceRef;

	public static void setSourceRef(String ref) {
		sourceRef = ref;
	}

	public static String getSourceRef() {
		return sourceRef;
	}
}

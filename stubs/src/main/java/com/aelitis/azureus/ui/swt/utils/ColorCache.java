/* Stand-in for the host client (not the real host): shared colours. */
package com.aelitis.azureus.ui.swt.utils;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Device;

public class ColorCache
{
	public static Color getColor(Device device, String hex) {
		return null;
	}

	public static Color getColor(Device device, int red, int green, int blue) {
		return null;
	}
}

/* Stand-in for the host client (not the real host): shared colours. */
package com.aelitis.azureus.ui.swt.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Device;

public class ColorCache
{
	private static final Map<Integer, Color> colors = new ConcurrentHashMap<Integer, Color>();

	/**
	 * hex is "#rrggbb".
	 */
	public static Color getColor(Device device, String hex) {
		int rgb = Integer.parseInt(hex.substring(1), 16);
		return getColor(device, rgb >> 16, (rgb >> 8) & 0xff, rgb & 0xff);
	}

	public static Color getColor(Device device, int red, int green, int blue) {
		return colors.computeIfAbsent((red << 16) | (green << 8) | blue,
				k -> new Color(device, red, green, blue));
	}
}

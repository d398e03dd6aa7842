/* Stand-in for the host client (not the real host): formats sizes and times for display. */
package org.gudy.azureus2.core3.util;

public class DisplayFormatters
{
	private static final String[] UNITS = { "B", "KB", "MB", "GB", "TB" };

	public static String formatByteCountToKiBEtc(long n) {
		double value = n;
		int unit = 0;
		while (Math.abs(value) >= 1024 && unit < UNITS.length - 1) {
			value /= 1024;
			unit++;
		}
		return unit == 0 ? n + " B" : String.format("%.2f %s", value, UNITS[unit]);
	}

	public static String formatETA(long secs) {
		if (secs < 60) {
			return secs + "s";
		}
		if (secs < 3600) {
			return (secs / 60) + "m " + (secs % 60) + "s";
		}
		return (secs / 3600) + "h " + (secs % 3600 / 60) + "m";
	}
}

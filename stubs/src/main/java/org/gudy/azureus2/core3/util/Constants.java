/* Stand-in for the host client (not the real host): platform and build flags. */
package org.gudy.azureus2.core3.util;

public class Constants
{
	private static final String OS = System.getProperty("os.name", "").toLowerCase();

	public static final boolean isWindows = OS.startsWith("windows");

	public static final boolean isOSX = OS.startsWith("mac");

	public static final boolean IS_CVS_VERSION = false;

	public static boolean isCVSVersion() {
		return IS_CVS_VERSION;
	}
}

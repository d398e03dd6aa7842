/* Stand-in for the host client (not the real host): the clock. */
package org.gudy.azureus2.core3.util;

public class SystemTime
{
	public static long getCurrentTime() {
		return System.currentTimeMillis();
	}
}

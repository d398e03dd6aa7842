/* Stand-in for the host client (not the real host): shares equal strings. */
package org.gudy.azureus2.core3.util;

public class StringInterner
{
	public static String intern(String s) {
		return s == null ? null : s.intern();
	}
}

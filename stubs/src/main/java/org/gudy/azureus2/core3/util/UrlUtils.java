/* Stand-in for the host client (not the real host): XML escaping. */
package org.gudy.azureus2.core3.util;

public class UrlUtils
{
	public static String escapeXML(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}
}

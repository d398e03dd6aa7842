/* Stand-in for the host client (not the real host): display formats for plug-ins. */
package org.gudy.azureus2.plugins.utils;

import org.gudy.azureus2.core3.util.DisplayFormatters;

public class Formatters
{
	public String formatByteCountToKiBEtc(long bytes) {
		return DisplayFormatters.formatByteCountToKiBEtc(bytes);
	}

	public String formatETAFromSeconds(long secs) {
		return DisplayFormatters.formatETA(secs);
	}
}

/* Stand-in for the host client (not the real host): a failed download lookup. */
package org.gudy.azureus2.plugins.download;

public class DownloadException
	extends Exception
{
	public DownloadException(String message) {
		super(message);
	}
}

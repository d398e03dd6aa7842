/* Stand-in for the host client (not the real host): the core's view of a download. */
package org.gudy.azureus2.core3.download;

import org.gudy.azureus2.plugins.download.Download;
import org.gudy.azureus2.plugins.torrent.Torrent;

public class DownloadManager
{
	private final Download download;

	public DownloadManager(Download download) {
		this.download = download;
	}

	public Torrent getTorrent() {
		return download.getTorrent();
	}

	public String getDisplayName() {
		return download.getName();
	}
}

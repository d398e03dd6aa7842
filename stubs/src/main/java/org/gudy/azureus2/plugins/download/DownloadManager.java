/* Stand-in for the host client (not the real host): the downloads given at start. */
package org.gudy.azureus2.plugins.download;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DownloadManager
{
	private final List<Download> downloads = new CopyOnWriteArrayList<Download>();

	public void addDownload(Download download) {
		downloads.add(download);
	}

	public void removeDownload(Download download) {
		downloads.remove(download);
	}

	public Download[] getDownloads() {
		return downloads.toArray(new Download[0]);
	}

	public Download getDownload(byte[] hash) throws DownloadException {
		for (Download download : downloads) {
			if (Arrays.equals(hash, download.getTorrent().getHash())) {
				return download;
			}
		}
		return null;
	}
}

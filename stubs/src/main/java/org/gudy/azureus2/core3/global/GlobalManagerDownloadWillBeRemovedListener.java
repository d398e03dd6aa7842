/* Stand-in for the host client (not the real host): asked before a download is removed. */
package org.gudy.azureus2.core3.global;

import org.gudy.azureus2.core3.download.DownloadManager;

public interface GlobalManagerDownloadWillBeRemovedListener
{
	public void downloadWillBeRemoved(DownloadManager manager, boolean remove_torrent,
			boolean remove_data) throws GlobalManagerDownloadRemovalVetoException;
}

/* Stand-in for the host client (not the real host): removes downloads once no listener vetoes it. */
package org.gudy.azureus2.core3.global;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.gudy.azureus2.core3.download.DownloadManager;
import org.gudy.azureus2.plugins.download.Download;

public class GlobalManager
{
	private final org.gudy.azureus2.plugins.download.DownloadManager downloads;

	private final List<GlobalManagerDownloadWillBeRemovedListener> listeners = new CopyOnWriteArrayList<GlobalManagerDownloadWillBeRemovedListener>();

	public GlobalManager(org.gudy.azureus2.plugins.download.DownloadManager downloads) {
		this.downloads = downloads;
	}

	public void addDownloadWillBeRemovedListener(GlobalManagerDownloadWillBeRemovedListener l) {
		listeners.add(l);
	}

	public void removeDownloadWillBeRemovedListener(GlobalManagerDownloadWillBeRemovedListener l) {
		listeners.remove(l);
	}

	public void removeDownload(Download download) throws GlobalManagerDownloadRemovalVetoException {
		DownloadManager manager = new DownloadManager(download);
		for (GlobalManagerDownloadWillBeRemovedListener l : listeners) {
			// Listeners get a new wrapper and false flags here; the real host passes its own
			// manager and the removal's flags.
			l.downloadWillBeRemoved(manager, false, false);
		}
		downloads.removeDownload(download);
	}
}

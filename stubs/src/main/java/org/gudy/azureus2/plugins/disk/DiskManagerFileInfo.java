/* Stand-in for the host client (not the real host): one file of a download. */
package org.gudy.azureus2.plugins.disk;

import java.io.File;

import org.gudy.azureus2.plugins.download.Download;
import org.gudy.azureus2.plugins.download.DownloadException;

public interface DiskManagerFileInfo
{
	public int getIndex();

	public File getFile(boolean followLink);

	public long getLength();

	public long getDownloaded();

	public boolean isDeleted();

	public boolean isSkipped();

	public Download getDownload() throws DownloadException;

	public byte[] getDownloadHash() throws DownloadException;
}

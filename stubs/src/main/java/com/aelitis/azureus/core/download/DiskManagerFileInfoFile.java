/* Stand-in for the host client (not the real host): a file on disk seen as a download's file; fully downloaded. */
package com.aelitis.azureus.core.download;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.gudy.azureus2.plugins.disk.DiskManagerFileInfo;
import org.gudy.azureus2.plugins.download.Download;

public class DiskManagerFileInfoFile
	implements DiskManagerFileInfo
{
	private final File file;

	private final Download download;

	private final int index;

	/**
	 * A file of no download: index 0, hash from its path.
	 */
	public DiskManagerFileInfoFile(File file) {
		this(file, null, 0);
	}

	public DiskManagerFileInfoFile(File file, Download download, int index) {
		this.file = file;
		this.download = download;
		this.index = index;
	}

	public static byte[] hashOf(File file) {
		try {
			return MessageDigest.getInstance("SHA-1").digest(
					file.getAbsolutePath().getBytes(StandardCharsets.UTF_8));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public int getIndex() {
		return index;
	}

	public File getFile(boolean followLink) {
		return file;
	}

	public long getLength() {
		return file.length();
	}

	public long getDownloaded() {
		return file.length();
	}

	public boolean isDeleted() {
		return false;
	}

	public boolean isSkipped() {
		return false;
	}

	public Download getDownload() {
		return download;
	}

	public byte[] getDownloadHash() {
		return download == null ? hashOf(file) : download.getTorrent().getHash();
	}
}

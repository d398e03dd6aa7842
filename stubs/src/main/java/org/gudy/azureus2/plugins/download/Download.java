/* Stand-in for the host client (not the real host): a fully downloaded download made from a file or a folder. */
package org.gudy.azureus2.plugins.download;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import com.aelitis.azureus.core.download.DiskManagerFileInfoFile;

import org.gudy.azureus2.plugins.disk.DiskManagerFileInfo;
import org.gudy.azureus2.plugins.torrent.Torrent;

public class Download
{
	private final File path;

	private final Torrent torrent;

	private final DiskManagerFileInfo[] files;

	/**
	 * A file gives a one-file download; a folder gives a download of the files under it.
	 */
	public Download(File path) throws IOException {
		this.path = path.getAbsoluteFile();
		torrent = new Torrent(DiskManagerFileInfoFile.hashOf(this.path));
		File[] list;
		if (path.isDirectory()) {
			try (Stream<java.nio.file.Path> walk = Files.walk(path.toPath())) {
				list = walk.filter(Files::isRegularFile).sorted().map(p -> p.toFile()).collect(
						Collectors.toList()).toArray(new File[0]);
			}
		} else {
			list = new File[] { this.path };
		}
		files = new DiskManagerFileInfo[list.length];
		for (int i = 0; i < list.length; i++) {
			files[i] = new DiskManagerFileInfoFile(list[i].getAbsoluteFile(), this, i);
		}
	}

	public String getName() {
		return path.getName();
	}

	public Torrent getTorrent() {
		return torrent;
	}

	public DiskManagerFileInfo[] getDiskManagerFileInfo() {
		return files.clone();
	}

	public DiskManagerFileInfo getDiskManagerFileInfo(int index) {
		return files[index];
	}
}

/* Stand-in for the host client (not the real host): file helpers and the bencoded resilient file. */
package org.gudy.azureus2.core3.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;

public class FileUtil
{
	/**
	 * The extension with its dot, e.g. ".mkv"; "" when the name has none.
	 */
	public static String getExtension(String name) {
		int dot = name.lastIndexOf('.');
		int sep = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
		return dot > sep ? name.substring(dot) : "";
	}

	/**
	 * Writes the map bencoded through a temporary file, so a crash leaves the old file whole.
	 */
	public static void writeResilientFile(File file, Map<?, ?> map) {
		try {
			file.getParentFile().mkdirs();
			File tmp = new File(file.getParentFile(), file.getName() + ".saving");
			Files.write(tmp.toPath(), BEncoder.encode(map));
			Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			Debug.out("Failed to save " + file, e);
		}
	}

	/**
	 * The bencoded map in the file; an empty map when it is missing or unreadable.
	 */
	public static Map<String, Object> readResilientFile(File file) {
		try {
			if (file.exists()) {
				return BDecoder.decode(Files.readAllBytes(file.toPath()));
			}
		} catch (IOException e) {
			Debug.out("Failed to read " + file, e);
		}
		return new HashMap<String, Object>();
	}

	public static void recursiveDeleteNoCheck(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				recursiveDeleteNoCheck(child);
			}
		}
		file.delete();
	}

	public static long getUsableSpace(File file) {
		return file.getUsableSpace();
	}

	public static void writeBytesAsFile(String fileName, byte[] bytes) throws IOException {
		Files.write(new File(fileName).toPath(), bytes);
	}

	public static boolean copyFile(File from, File to) {
		try {
			Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
			return true;
		} catch (IOException e) {
			Debug.out(e);
			return false;
		}
	}
}

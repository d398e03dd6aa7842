/* Stand-in for the host client (not the real host): temporary folders. */
package org.gudy.azureus2.core3.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class AETemporaryFileHandler
{
	public static File createTempDir() throws IOException {
		return Files.createTempDirectory("host").toFile();
	}
}

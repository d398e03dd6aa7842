/* Stand-in for the host client (not the real host): gives out the plug-in's log channels. */
package org.gudy.azureus2.plugins.logging;

import java.io.File;

public class Logger
{
	private final File logDir;

	public Logger(File userDir) {
		logDir = new File(userDir, "logs");
	}

	public LoggerChannel getTimeStampedChannel(String name) {
		return new LoggerChannel(name, new File(logDir, name + ".log"));
	}
}

/* Stand-in for the host client (not the real host): a time-stamped log channel, written to a file and to the window's log page. */
package org.gudy.azureus2.plugins.logging;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LoggerChannel
{
	/**
	 * The file part of the channel. Its force flag is set by the plug-in through reflection.
	 */
	static class DiagnosticLogger
	{
		boolean force;

		long maxSize;
	}

	private final DiagnosticLogger diagnostic_logger = new DiagnosticLogger();

	private final String name;

	private final File file;

	private final List<LoggerChannelListener> listeners = new CopyOnWriteArrayList<LoggerChannelListener>();

	LoggerChannel(String name, File file) {
		this.name = name;
		this.file = file;
	}

	public String getName() {
		return name;
	}

	public void setDiagnostic(long maxSize, boolean timestamp) {
		diagnostic_logger.maxSize = maxSize;
	}

	/**
	 * The listener hears the lines logged so far first.
	 */
	public synchronized void addListener(LoggerChannelListener l) {
		try {
			for (String line : Files.readAllLines(file.toPath())) {
				l.messageLogged(line);
			}
		} catch (IOException e) {
		}
		listeners.add(l);
	}

	public void removeListener(LoggerChannelListener l) {
		listeners.remove(l);
	}

	public synchronized void log(String text) {
		String line = "[" + new SimpleDateFormat("HH:mm:ss").format(new Date()) + "] " + text;
		file.getParentFile().mkdirs();
		if (diagnostic_logger.maxSize > 0 && file.length() > diagnostic_logger.maxSize) {
			file.renameTo(new File(file.getPath() + ".prev"));
		}
		try (Writer out = new FileWriter(file, true)) {
			out.write(line + "\n");
		} catch (IOException e) {
			System.err.println(line);
		}
		for (LoggerChannelListener l : listeners) {
			l.messageLogged(line);
		}
	}
}

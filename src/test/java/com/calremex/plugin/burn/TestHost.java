package com.calremex.plugin.burn;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;
import java.util.concurrent.Callable;

import org.gudy.azureus2.core3.util.AERunnableObject;
import org.gudy.azureus2.plugins.PluginInterface;
import org.gudy.azureus2.ui.swt.Utils;

import standin.Host;

/**
 * Starts the stand-in host with the plug-in, as a user does, in fresh folders; one host per test
 * class (each class runs in its own JVM).
 */
public class TestHost
{
	public static File root;

	public static PluginInterface pi;

	/**
	 * settings are written to the plug-in config before start, as key, value pairs.
	 */
	public static PluginInterface start(String[] settings, File... downloads) throws Exception {
		root = Files.createTempDirectory("burntest").toFile();
		File userDir = new File(root, "user");
		userDir.mkdirs();
		Properties config = new Properties();
		for (int i = 0; i + 1 < settings.length; i += 2) {
			config.setProperty(settings[i], settings[i + 1]);
		}
		try (OutputStream out = new FileOutputStream(new File(userDir, "plugin.config"))) {
			config.store(out, null);
		}
		pi = Host.start(new File("002_burn/plugin"), userDir, new File(root, "save"),
				Arrays.asList(downloads));
		return pi;
	}

	/**
	 * Runs the work on the SWT thread and gives back its result.
	 */
	public static <T> T swt(final Callable<T> work) {
		@SuppressWarnings("unchecked")
		T result = (T) Utils.execSWTThreadWithObject("test", new AERunnableObject() {
			public Object runSupport() {
				try {
					return work.call();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		}, 60000);
		return result;
	}

	/**
	 * Waits up to the time given for the condition; fails the test when it stays false.
	 */
	public static void waitFor(String what, long millis, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(50);
		}
	}
}

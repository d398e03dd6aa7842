/*
 * Stand-in for the host client (not the real host): the start. It loads the plug-in named by its
 * plugin.properties, hands it a PluginInterface and plays the host's part around it.
 *
 * Settings, as system properties: host.plugin.dir (the plug-in directory, holding bin/ and
 * assets/), host.user.dir (plug-in config and user files), host.save.path (the default save
 * path), host.downloads (files or folders shown as downloads, separated by the path separator);
 * arguments are more files or folders to show as downloads.
 */
package standin;

import com.aelitis.azureus.core.AzureusCore;
import com.aelitis.azureus.core.AzureusCoreFactory;
import com.aelitis.azureus.core.devices.DeviceManagerFactory;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.gudy.azureus2.core3.config.COConfigurationManager;
import org.gudy.azureus2.core3.global.GlobalManager;
import org.gudy.azureus2.plugins.Plugin;
import org.gudy.azureus2.plugins.PluginException;
import org.gudy.azureus2.plugins.PluginInterface;
import org.gudy.azureus2.plugins.PluginListener;
import org.gudy.azureus2.plugins.UnloadablePlugin;
import org.gudy.azureus2.plugins.download.Download;
import org.gudy.azureus2.plugins.download.DownloadManager;

public class Host
{
	private static PluginInterface pi;

	private static Plugin plugin;

	private static AzureusCore core;

	public static void main(String[] args) throws Exception {
		List<File> downloads = new ArrayList<File>();
		for (String path : System.getProperty("host.downloads", "").split(File.pathSeparator)) {
			if (path.length() > 0) {
				downloads.add(new File(path));
			}
		}
		for (String path : args) {
			downloads.add(new File(path));
		}
		start(new File(System.getProperty("host.plugin.dir", "plugin")),
				new File(System.getProperty("host.user.dir", "target/host-user")),
				new File(System.getProperty("host.save.path", "target/host-save")), downloads);
		HostWindow.waitUntilClosed();
		System.exit(0);
	}

	/**
	 * Loads the plug-in, starts the core and opens the window.
	 */
	public static PluginInterface start(File pluginDir, File userDir, File savePath,
			List<File> downloadPaths) throws Exception {
		HostWindow.startDisplay();
		savePath.mkdirs();
		COConfigurationManager.setParameter("Default save path", savePath.getAbsolutePath());

		DownloadManager downloads = new DownloadManager();
		for (File path : downloadPaths) {
			downloads.addDownload(new Download(path));
		}

		Properties props = new Properties();
		try (InputStream in = Host.class.getClassLoader().getResourceAsStream("plugin.properties")) {
			props.load(in);
		}
		pi = new PluginInterface(pluginDir, userDir, props, downloads);
		core = new AzureusCore(new GlobalManager(downloads));

		plugin = (Plugin) Class.forName(props.getProperty("plugin.class")).getDeclaredConstructor().newInstance();
		plugin.initialize(pi);
		for (PluginListener l : pi.getListeners()) {
			l.initializationComplete();
		}
		DeviceManagerFactory.getSingleton().fireLoaded();
		AzureusCoreFactory.setRunning(core);

		HostWindow.open(pi);
		return pi;
	}

	public static PluginInterface getPluginInterface() {
		return pi;
	}

	/**
	 * The closedown, once the window may close.
	 */
	public static void shutdown() {
		for (PluginListener l : pi.getListeners()) {
			l.closedownInitiated();
		}
		core.stop();
		for (PluginListener l : pi.getListeners()) {
			l.closedownComplete();
		}
	}

	/**
	 * Unloads the plug-in, unless its plugin.unload.disabled property is "true"; gives false then.
	 */
	public static boolean unloadPlugin() throws PluginException {
		if ("true".equals(pi.getPluginProperties().getProperty("plugin.unload.disabled"))) {
			return false;
		}
		((UnloadablePlugin) plugin).unload();
		return true;
	}
}

/* Stand-in for the host client (not the real host): what the host hands a plug-in. */
package org.gudy.azureus2.plugins;

import java.io.File;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import org.gudy.azureus2.plugins.download.DownloadManager;
import org.gudy.azureus2.plugins.logging.Logger;
import org.gudy.azureus2.plugins.ui.UIManager;
import org.gudy.azureus2.plugins.utils.Utilities;

public class PluginInterface
{
	private final File pluginDir;

	private final Properties pluginProperties;

	private final PluginConfig config;

	private final DownloadManager downloadManager;

	private final Logger logger;

	private final Utilities utilities = new Utilities();

	private final UIManager uiManager;

	private final List<PluginListener> listeners = new CopyOnWriteArrayList<PluginListener>();

	public PluginInterface(File pluginDir, File userDir, Properties pluginProperties,
			DownloadManager downloadManager) {
		this.pluginDir = pluginDir;
		this.pluginProperties = pluginProperties;
		this.downloadManager = downloadManager;
		config = new PluginConfig(userDir);
		logger = new Logger(userDir);
		uiManager = new UIManager(config);
	}

	public String getPluginDirectoryName() {
		return pluginDir.getAbsolutePath();
	}

	public String getPluginName() {
		return pluginProperties.getProperty("plugin.name");
	}

	public String getPluginVersion() {
		return pluginProperties.getProperty("plugin.version");
	}

	public Properties getPluginProperties() {
		return pluginProperties;
	}

	public PluginConfig getPluginconfig() {
		return config;
	}

	public DownloadManager getDownloadManager() {
		return downloadManager;
	}

	public Logger getLogger() {
		return logger;
	}

	public Utilities getUtilities() {
		return utilities;
	}

	public UIManager getUIManager() {
		return uiManager;
	}

	/**
	 * The listener is only stored, and this class never calls it, whereas the real host calls
	 * initializationComplete and the closedown methods itself as those events happen.
	 */
	public void addListener(PluginListener l) {
		listeners.add(l);
	}

	public List<PluginListener> getListeners() {
		return listeners;
	}
}

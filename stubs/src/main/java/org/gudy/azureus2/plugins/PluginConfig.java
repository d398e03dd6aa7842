/* Stand-in for the host client (not the real host): the plug-in's settings, kept in a file in the user folder. */
package org.gudy.azureus2.plugins;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.gudy.azureus2.core3.util.Debug;

public class PluginConfig
{
	private final File userDir;

	private final File file;

	private final Properties values = new Properties();

	private final Map<String, Object> defaults = new ConcurrentHashMap<String, Object>();

	private final List<PluginConfigListener> listeners = new CopyOnWriteArrayList<PluginConfigListener>();

	/**
	 * This stub keeps the settings in a properties file named plugin.config in the user folder,
	 * whereas the host keeps plug-in settings in its own configuration.
	 */
	public PluginConfig(File userDir) {
		this.userDir = userDir;
		file = new File(userDir, "plugin.config");
		if (file.exists()) {
			try (InputStream in = new FileInputStream(file)) {
				values.load(in);
			} catch (IOException e) {
				Debug.out(e);
			}
		}
	}

	/**
	 * The settings model registers the default of each of its parameters here.
	 */
	public void registerDefault(String key, Object def) {
		defaults.put(key, def);
	}

	private String get(String key) {
		String value = values.getProperty(key);
		if (value == null && defaults.containsKey(key)) {
			value = String.valueOf(defaults.get(key));
		}
		return value;
	}

	public String getPluginStringParameter(String key) {
		String value = get(key);
		return value == null ? "" : value;
	}

	public String getPluginStringParameter(String key, String def) {
		String value = values.getProperty(key);
		return value == null ? def : value;
	}

	public int getPluginIntParameter(String key) {
		String value = get(key);
		return value == null ? 0 : Integer.parseInt(value);
	}

	public int getPluginIntParameter(String key, int def) {
		String value = values.getProperty(key);
		return value == null ? def : Integer.parseInt(value);
	}

	public boolean getPluginBooleanParameter(String key, boolean def) {
		String value = values.getProperty(key);
		return value == null ? def : Boolean.parseBoolean(value);
	}

	public void setPluginParameter(String key, String value) {
		values.setProperty(key, value);
		write();
	}

	public void setPluginParameter(String key, int value) {
		setPluginParameter(key, String.valueOf(value));
	}

	public void setPluginParameter(String key, boolean value) {
		setPluginParameter(key, String.valueOf(value));
	}

	public void removePluginParameter(String key) {
		values.remove(key);
		write();
	}

	public void addListener(PluginConfigListener l) {
		listeners.add(l);
	}

	/**
	 * Called by the settings page when the user saves.
	 */
	public void save() {
		write();
		for (PluginConfigListener l : listeners) {
			l.configSaved();
		}
	}

	private synchronized void write() {
		userDir.mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			values.store(out, "plug-in settings");
		} catch (IOException e) {
			Debug.out(e);
		}
	}

	public File getPluginUserFile(String name) {
		return new File(userDir, name);
	}
}

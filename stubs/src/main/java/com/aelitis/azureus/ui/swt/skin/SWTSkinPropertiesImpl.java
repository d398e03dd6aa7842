/* Stand-in for the host client (not the real host): skin properties read from a properties file of a class loader. */
package com.aelitis.azureus.ui.swt.skin;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.ResourceBundle;

import org.gudy.azureus2.core3.util.Debug;

public class SWTSkinPropertiesImpl
	implements SWTSkinProperties
{
	private final Properties values = new Properties();

	private ClassLoader loader;

	private String path;

	/**
	 * Empty properties, filled by addResourceBundle.
	 */
	public SWTSkinPropertiesImpl() {
	}

	/**
	 * Reads path + file of the loader, when it is there.
	 */
	public SWTSkinPropertiesImpl(ClassLoader loader, String path, String file) {
		this.loader = loader;
		this.path = path;
		try (InputStream in = loader.getResourceAsStream(path + file)) {
			if (in != null) {
				values.load(in);
			}
		} catch (IOException e) {
			Debug.out(e);
		}
	}

	public void addResourceBundle(ResourceBundle bundle, String path, ClassLoader loader) {
		for (String key : bundle.keySet()) {
			values.setProperty(key, bundle.getString(key));
		}
	}

	public String getStringValue(String key) {
		return values.getProperty(key);
	}

	/**
	 * A resource named relative to the path these properties were read from.
	 */
	public InputStream getResourceAsStream(String name) {
		return loader == null ? null : loader.getResourceAsStream(path + name);
	}
}

/* Stand-in for the host client (not the real host): message lookup in the host's and the plug-ins' bundles. */
package org.gudy.azureus2.core3.internat;

import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.concurrent.CopyOnWriteArrayList;

public class MessageText
{
	private static final List<ResourceBundle> bundles = new CopyOnWriteArrayList<ResourceBundle>();

	static {
		integrateBundle("standin.messages", MessageText.class.getClassLoader());
	}

	public static void integrateBundle(String name, ClassLoader loader) {
		bundles.add(0, ResourceBundle.getBundle(name, Locale.getDefault(), loader));
	}

	public static boolean keyExists(String key) {
		return find(key) != null;
	}

	private static String find(String key) {
		for (ResourceBundle bundle : bundles) {
			try {
				return bundle.getString(key);
			} catch (MissingResourceException e) {
			}
		}
		return null;
	}

	/**
	 * "!text!" gives the text itself; an unknown key gives the key back.
	 */
	public static String getString(String key) {
		if (key.length() > 1 && key.startsWith("!") && key.endsWith("!")) {
			return key.substring(1, key.length() - 1);
		}
		String text = find(key);
		return text == null ? key : text;
	}

	/**
	 * Fills %1, %2, ... with the parameters.
	 */
	public static String getString(String key, String[] params) {
		String text = getString(key);
		if (params != null) {
			for (int i = params.length; i > 0; i--) {
				text = text.replace("%" + i, String.valueOf(params[i - 1]));
			}
		}
		return text;
	}
}

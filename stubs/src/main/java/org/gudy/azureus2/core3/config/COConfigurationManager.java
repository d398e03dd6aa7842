/* Stand-in for the host client (not the real host): the host's own settings, set by the start. */
package org.gudy.azureus2.core3.config;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class COConfigurationManager
{
	private static final Map<String, String> parameters = new ConcurrentHashMap<String, String>();

	public static String getStringParameter(String key) {
		return parameters.getOrDefault(key, "");
	}

	public static void setParameter(String key, String value) {
		parameters.put(key, value);
	}
}

/* Stand-in for the host client (not the real host): a text setting. */
package org.gudy.azureus2.plugins.ui.config;

import org.gudy.azureus2.plugins.PluginConfig;

public class StringParameter
	extends Parameter
{
	private final String def;

	public StringParameter(PluginConfig config, String key, String labelKey, String def) {
		super(config, key, labelKey);
		this.def = def;
		config.registerDefault(key, def);
	}

	public String getValue() {
		return config.getPluginStringParameter(key, def);
	}
}

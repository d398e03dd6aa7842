/* Stand-in for the host client (not the real host): a number setting. */
package org.gudy.azureus2.plugins.ui.config;

import org.gudy.azureus2.plugins.PluginConfig;

public class IntParameter
	extends Parameter
{
	private final int def;

	public IntParameter(PluginConfig config, String key, String labelKey, int def) {
		super(config, key, labelKey);
		this.def = def;
		config.registerDefault(key, def);
	}

	public int getValue() {
		return config.getPluginIntParameter(key, def);
	}
}

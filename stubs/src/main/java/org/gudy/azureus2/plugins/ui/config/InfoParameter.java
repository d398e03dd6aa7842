/* Stand-in for the host client (not the real host): a line of text on the settings page. */
package org.gudy.azureus2.plugins.ui.config;

import org.gudy.azureus2.plugins.PluginConfig;

public class InfoParameter
	extends Parameter
{
	private final String text;

	public InfoParameter(PluginConfig config, String key, String text) {
		super(config, key, null);
		this.text = text;
	}

	public String getText() {
		return text;
	}
}

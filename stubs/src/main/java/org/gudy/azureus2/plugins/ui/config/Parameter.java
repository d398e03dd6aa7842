/* Stand-in for the host client (not the real host): one setting on the plug-in's settings page. */
package org.gudy.azureus2.plugins.ui.config;

import org.gudy.azureus2.plugins.PluginConfig;

public class Parameter
{
	protected final PluginConfig config;

	protected final String key;

	protected final String labelKey;

	private boolean enabled = true;

	public Parameter(PluginConfig config, String key, String labelKey) {
		this.config = config;
		this.key = key;
		this.labelKey = labelKey;
	}

	public String getKey() {
		return key;
	}

	public String getLabelKey() {
		return labelKey;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}

/* Stand-in for the host client (not the real host): a choice among listed values. */
package org.gudy.azureus2.plugins.ui.config;

import org.gudy.azureus2.plugins.PluginConfig;

public class StringListParameter
	extends StringParameter
{
	private final String[] values;

	private final String[] labels;

	public StringListParameter(PluginConfig config, String key, String labelKey, String[] values,
			String[] labels, String def) {
		super(config, key, labelKey, def);
		this.values = values;
		this.labels = labels;
	}

	public String[] getValues() {
		return values;
	}

	public String[] getLabels() {
		return labels;
	}
}

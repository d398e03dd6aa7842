/* Stand-in for the host client (not the real host): an on/off setting that can grey out others. */
package org.gudy.azureus2.plugins.ui.config;

import java.util.ArrayList;
import java.util.List;

import org.gudy.azureus2.plugins.PluginConfig;

public class BooleanParameter
	extends Parameter
{
	private final boolean def;

	private final List<Parameter> dependants = new ArrayList<Parameter>();

	public BooleanParameter(PluginConfig config, String key, String labelKey, boolean def) {
		super(config, key, labelKey);
		this.def = def;
		config.registerDefault(key, def);
	}

	public boolean getValue() {
		return config.getPluginBooleanParameter(key, def);
	}

	public void addEnabledOnSelection(Parameter p) {
		dependants.add(p);
		p.setEnabled(getValue());
	}

	public List<Parameter> getDependants() {
		return dependants;
	}
}

/* Stand-in for the host client (not the real host): the parameters of one section of the settings page. */
package org.gudy.azureus2.plugins.ui.model;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.gudy.azureus2.plugins.PluginConfig;
import org.gudy.azureus2.plugins.ui.config.BooleanParameter;
import org.gudy.azureus2.plugins.ui.config.InfoParameter;
import org.gudy.azureus2.plugins.ui.config.IntParameter;
import org.gudy.azureus2.plugins.ui.config.Parameter;
import org.gudy.azureus2.plugins.ui.config.StringListParameter;
import org.gudy.azureus2.plugins.ui.config.StringParameter;

/**
 * Offers only five of the many parameter kinds the host's config model can add, and destroy just
 * drops this model from its owner's list.
 */
public class BasicPluginConfigModel
{
	private final PluginConfig config;

	private final String section;

	private final List<BasicPluginConfigModel> owner;

	private final List<Parameter> parameters = new CopyOnWriteArrayList<Parameter>();

	public BasicPluginConfigModel(PluginConfig config, String section, List<BasicPluginConfigModel> owner) {
		this.config = config;
		this.section = section;
		this.owner = owner;
	}

	public String getSection() {
		return section;
	}

	public PluginConfig getConfig() {
		return config;
	}

	public List<Parameter> getParameters() {
		return parameters;
	}

	private <P extends Parameter> P add(P p) {
		parameters.add(p);
		return p;
	}

	public BooleanParameter addBooleanParameter2(String key, String labelKey, boolean def) {
		return add(new BooleanParameter(config, key, labelKey, def));
	}

	public IntParameter addIntParameter2(String key, String labelKey, int def) {
		return add(new IntParameter(config, key, labelKey, def));
	}

	public StringParameter addStringParameter2(String key, String labelKey, String def) {
		return add(new StringParameter(config, key, labelKey, def));
	}

	public StringListParameter addStringListParameter2(String key, String labelKey, String[] values,
			String[] labels, String def) {
		return add(new StringListParameter(config, key, labelKey, values, labels, def));
	}

	public InfoParameter addInfoParameter2(String key, String text) {
		return add(new InfoParameter(config, key, text));
	}

	public void destroy() {
		owner.remove(this);
	}
}

/* Stand-in for the host client (not the real host): a log view of one of the plug-in's channels. */
package org.gudy.azureus2.plugins.ui.model;

import java.util.List;

import org.gudy.azureus2.plugins.logging.LoggerChannel;

public class BasicPluginViewModel
{
	private final LoggerChannel channel;

	private final List<BasicPluginViewModel> owner;

	private String configSectionID;

	public BasicPluginViewModel(LoggerChannel channel, List<BasicPluginViewModel> owner) {
		this.channel = channel;
		this.owner = owner;
	}

	public LoggerChannel getChannel() {
		return channel;
	}

	public void setConfigSectionID(String id) {
		configSectionID = id;
	}

	public String getConfigSectionID() {
		return configSectionID;
	}

	public void destroy() {
		owner.remove(this);
	}
}

/* Stand-in for the host client (not the real host): a plug-in the host loads. */
package org.gudy.azureus2.plugins;

public interface Plugin
{
	public void initialize(PluginInterface pi) throws PluginException;
}

/* Stand-in for the host client (not the real host): a plug-in that can be unloaded. */
package org.gudy.azureus2.plugins;

public interface UnloadablePlugin
	extends Plugin
{
	public void unload() throws PluginException;
}

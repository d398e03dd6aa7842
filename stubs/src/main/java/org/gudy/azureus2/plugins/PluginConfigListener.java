/* Stand-in for the host client (not the real host): hears that the plug-in's settings were saved. */
package org.gudy.azureus2.plugins;

public interface PluginConfigListener
{
	public void configSaved();
}

/* Stand-in for the host client (not the real host): the host's start and closedown events. */
package org.gudy.azureus2.plugins;

public interface PluginListener
{
	public void initializationComplete();

	public void closedownInitiated();

	public void closedownComplete();
}

/* Stand-in for the host client (not the real host): a failure reported to a plug-in. */
package org.gudy.azureus2.plugins;

public class PluginException
	extends Exception
{
	public PluginException(String message) {
		super(message);
	}
}

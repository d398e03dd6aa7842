/* Stand-in for the host client (not the real host): hears each line a log channel writes. */
package org.gudy.azureus2.plugins.logging;

public interface LoggerChannelListener
{
	public void messageLogged(String line);
}

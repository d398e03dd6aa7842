/* Stand-in for the host client (not the real host): hears that the core runs. */
package com.aelitis.azureus.core;

public interface AzureusCoreRunningListener
{
	public void azureusCoreRunning(AzureusCore core);
}

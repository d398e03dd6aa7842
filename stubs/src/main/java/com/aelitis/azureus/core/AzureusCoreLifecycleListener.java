/* Stand-in for the host client (not the real host): hears the core's lifecycle. */
package com.aelitis.azureus.core;

public interface AzureusCoreLifecycleListener
{
	public void componentCreated(AzureusCore core, AzureusCoreComponent component);

	public void started(AzureusCore core);

	public void stopping(AzureusCore core);

	public void stopped(AzureusCore core);

	public boolean stopRequested(AzureusCore core) throws AzureusCoreException;

	public boolean restartRequested(AzureusCore core) throws AzureusCoreException;

	public boolean syncInvokeRequired();

	public boolean requiresPluginInitCompleteBeforeStartedEvent();
}

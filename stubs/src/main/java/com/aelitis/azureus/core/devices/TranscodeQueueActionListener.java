/* Stand-in for the host client (not the real host): asked before an action on a job; action 1 is remove. */
package com.aelitis.azureus.core.devices;

public interface TranscodeQueueActionListener
{
	public void jobWillBeActioned(TranscodeJob job, int action) throws TranscodeActionVetoException;
}

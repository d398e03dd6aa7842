/* Stand-in for the host client (not the real host): hears jobs added to, changed in and removed from the queue. */
package com.aelitis.azureus.core.devices;

public interface TranscodeQueueListener
{
	public void jobAdded(TranscodeJob job);

	public void jobChanged(TranscodeJob job);

	public void jobRemoved(TranscodeJob job);
}

/* Stand-in for the host client (not the real host): the transcode queue and providers. */
package com.aelitis.azureus.core.devices;

public class TranscodeManager
{
	private final TranscodeQueue queue = new TranscodeQueue();

	private final TranscodeProvider[] providers = { new TranscodeProvider() };

	public TranscodeQueue getQueue() {
		return queue;
	}

	public TranscodeProvider[] getProviders() {
		return providers;
	}
}
